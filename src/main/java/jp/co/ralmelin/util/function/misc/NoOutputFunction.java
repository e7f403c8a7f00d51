/*
 * Discards every value. call, close and flush all do nothing, so it can be flushed or closed any
 * number of times.
 */
package jp.co.ralmelin.util.function.misc;

import jp.co.ralmelin.util.function.OutputFunctionEx;

public class NoOutputFunction<T, Ex extends Exception> implements OutputFunctionEx<T, Ex> {

	@Override
	public void call(T obj) {
	}

	@Override
	public void close() {
	}

	@Override
	public void flush() {
	}

}
