/*
 * Adapts an OutputFunctionEx declared with RuntimeException to OutputFunction, forwarding call,
 * close and flush to it unchanged. The wildcard type lets a sink for a supertype of V, such as
 * Object, accept V values.
 */
package jp.co.ralmelin.util.function.misc;

import java.io.IOException;

import jp.co.ralmelin.util.function.OutputFunction;
import jp.co.ralmelin.util.function.OutputFunctionEx;
import jp.co.ralmelin.util.java.CannotContinue;

public class WrapOutputFunction<V> implements OutputFunction<V> {
	private final OutputFunctionEx<? super V, RuntimeException> function;

	public WrapOutputFunction(OutputFunctionEx<? super V, RuntimeException> function) {
		this.function = function;
	}
	@Override
	public void call(V value) throws CannotContinue {
		this.function.call(value);
	}
	@Override
	public void close() throws IOException {
		this.function.close();
	}
	@Override
	public void flush() throws IOException {
		this.function.flush();
	}
}
