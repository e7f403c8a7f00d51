/*
 * Identity filter: call returns its argument unchanged, null included.
 */
package jp.co.ralmelin.util.function.misc;

import jp.co.ralmelin.util.function.Filter;

public class ThroughFilter<T> implements Filter<T> {

	@Override
	public T call(T obj) {
		return obj;
	}

}
