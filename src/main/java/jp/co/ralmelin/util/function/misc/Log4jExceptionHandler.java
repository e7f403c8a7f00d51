/*
 * Logs every throwable to the given log4j Logger at the given Level, then rethrows it.
 * CannotContinue, other Exceptions and Errors are rethrown as they are; any other Throwable is
 * wrapped in a new CannotContinue. Because every hook throws, the base call never goes past the
 * first matching hook.
 */
package jp.co.ralmelin.util.function.misc;

import jp.co.ralmelin.util.java.CannotContinue;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;

public class Log4jExceptionHandler extends AbstractGenericExceptionHandler<Exception> {
	private final Logger logger;
	private final Level level;

	public Log4jExceptionHandler(Logger logger, Level level) {
		this.logger = logger;
		this.level = level;
	}

	@Override
	protected void loggingFirst(Throwable e) {
		logger.log(level, e);
	}

	@Override
	protected void unknown(Throwable e) throws Exception, CannotContinue {
		throw new CannotContinue(e);
	}

	@Override
	protected void cannotContinue(CannotContinue e) throws Exception, CannotContinue {
		throw e;
	}

	@Override
	protected void exception(Exception e) throws Exception, CannotContinue {
		throw e;
	}

	@Override
	protected void runtime(RuntimeException e) throws Exception, CannotContinue {
		throw e;
	}

	@Override
	protected void error(Error e) throws Exception, CannotContinue {
		throw e;
	}
}
