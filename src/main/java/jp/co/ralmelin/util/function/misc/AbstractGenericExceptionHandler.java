/*
 * Gives an ExceptionHandler over any Throwable: call first logs through loggingFirst, then
 * dispatches to type-specific hooks, each of which defaults to unknown. Subclasses must implement
 * loggingFirst and unknown, and may override the other hooks.
 */
package jp.co.ralmelin.util.function.misc;

import jp.co.ralmelin.util.function.ExceptionHandler;
import jp.co.ralmelin.util.java.CannotContinue;

public abstract class AbstractGenericExceptionHandler<Ex extends Exception> implements ExceptionHandler<Throwable, Ex> {
	@Override
	public void call(Throwable e) throws Ex, CannotContinue {
		loggingFirst(e);
		// The checks are not chained with else, so a hook that returns normally lets later
		// matching hooks run too. For example, with all defaults a RuntimeException reaches
		// exception, runtime and then the final unknown, so unknown runs three times unless one of
		// them throws.
		if (e instanceof CannotContinue) {
			cannotContinue((CannotContinue) e);
		}
		if (e instanceof Exception) {
			exception((Exception) e);
		}
		if (e instanceof RuntimeException) {
			runtime((RuntimeException) e);
		}
		if (e instanceof Error) {
			error((Error) e);
		}
		unknown(e);
	}

	protected abstract void loggingFirst(Throwable e);

	protected abstract void unknown(Throwable e) throws Ex, CannotContinue;

	protected void cannotContinue(CannotContinue e) throws Ex, CannotContinue {
		unknown(e);
	}

	protected void exception(Exception e) throws Ex, CannotContinue {
		unknown(e);
	}

	protected void runtime(RuntimeException e) throws Ex, CannotContinue {
		unknown(e);
	}

	protected void error(Error e) throws Ex, CannotContinue {
		unknown(e);
	}
}
