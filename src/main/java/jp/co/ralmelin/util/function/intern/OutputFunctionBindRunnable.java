/*
 * Binds an OutputFunctionEx to one fixed value so it can run as a Runnable. Each run() passes that
 * value to the function once.
 */
package jp.co.ralmelin.util.function.intern;

import jp.co.ralmelin.util.function.OutputFunctionEx;

public class OutputFunctionBindRunnable<T, Ex extends Exception> implements Runnable {
	private final OutputFunctionEx<T, Ex> function;
	private final T value;

	public OutputFunctionBindRunnable(OutputFunctionEx<T, Ex> function, T value) {
		this.function = function;
		this.value = value;
	}

	@Override
	public void run() {
		try {
			function.call(value);
		} catch (Exception e) {
			throw new IllegalStateException(e);
		} catch (Error e) {
			throw e;
		} catch (Throwable e) {
			throw new IllegalStateException(e); // impossible
		}
	}

	public static <T, Ex extends Exception> OutputFunctionBindRunnable<T, Ex> bind(OutputFunctionEx<T, Ex> function, T value) {
		return new OutputFunctionBindRunnable<T, Ex>(function, value);
	}
}
