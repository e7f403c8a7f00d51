/*
 * Binds a FunctionEx to one fixed argument so it can run as a java.util.concurrent Callable, for
 * example when submitted to an executor. Each call() invokes the function with that stored value.
 */
package jp.co.ralmelin.util.function.intern;

import java.util.concurrent.Callable;

import jp.co.ralmelin.util.function.FunctionEx;

public class FunctionBindCallable<T, U, Ex extends Exception> implements Callable<U> {
	private final FunctionEx<T, U, Ex> function;
	private final T value;

	public FunctionBindCallable(FunctionEx<T, U, Ex> function, T value) {
		this.function = function;
		this.value = value;
	}

	@Override
	public U call() throws Exception {
		try {
			return function.call(value);
		} catch (Exception e) {
			throw e;
		} catch (Error e) {
			throw e;
		} catch (Throwable e) {
			throw new IllegalStateException(e); // impossible
		}
	}

	public static <T, U, Ex extends Exception> FunctionBindCallable<T, U, Ex> bind(FunctionEx<T, U, Ex> function, T value) {
		return new FunctionBindCallable<T, U, Ex>(function, value);
	}
}
