package jp.co.ralmelin.util.function.misc;

import jp.co.ralmelin.util.java.CannotContinue;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;

/**
 * Logs every throwable. A CannotContinue is rethrown as it is.
 */
public class Log4jSilentExceptionHandler extends AbstractGenericExceptionHandler<RuntimeException> {
	private final Logger logger;
	private final Level level;

	public Log4jSilentExceptionHandler(Logger logger, Level level) {
		this.logger = logger;
		this.level = level;
	}

	@Override
	protected void loggingFirst(Throwable e) {
		logger.log(level, e);
	}

	/**
	 * Reached for every throwable except CannotContinue, because the typed handlers below return
	 * and call then falls through to unknown. It is logged already, so nothing more is done.
	 */
	@Override
	protected void unknown(Throwable e) throws RuntimeException, CannotContinue {
	}

	/**
	 * Rethrown unchanged, without wrapping.
	 */
	@Override
	protected void cannotContinue(CannotContinue e) throws RuntimeException, CannotContinue {
		throw e;
	}

	@Override
	protected void exception(Exception e) throws RuntimeException, CannotContinue {
		// do nothing;
	}

	@Override
	protected void runtime(RuntimeException e) throws RuntimeException, CannotContinue {
		// do nothing;
	}

	@Override
	protected void error(Error e) throws RuntimeException, CannotContinue {
		// do nothing;
	}
}
