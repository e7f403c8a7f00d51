/*
 * Ignores its argument and always returns the value given at construction, null included.
 */
package jp.co.ralmelin.util.function.misc;

import jp.co.ralmelin.util.function.Function;

public class FixedValueFunction<K, T> implements Function<K, T> {

	private final T value;

	public FixedValueFunction(T value) {
		this.value = value;
	}

	@Override
	public T call(K obj) {
		return value;
	}

}
