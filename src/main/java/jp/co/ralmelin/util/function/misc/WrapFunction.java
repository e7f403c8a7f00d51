/*
 * Adapts a FunctionEx declared with RuntimeException to the plain Function interface by delegating
 * each call. Exceptions propagate unchanged.
 */
package jp.co.ralmelin.util.function.misc;

import jp.co.ralmelin.util.function.Function;
import jp.co.ralmelin.util.function.FunctionEx;

public class WrapFunction<From, To> implements Function<From, To> {

	private final FunctionEx<From, To, RuntimeException> function;

	public WrapFunction(FunctionEx<From, To, RuntimeException> function) {
		this.function = function;
	}

	@Override
	public To call(From value) {
		return this.function.call(value);
	}
}
