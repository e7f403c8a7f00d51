/*
 * Fixes OutputFunctionEx's exception type to RuntimeException, leaving CannotContinue from call
 * and IOException from close and flush as the declared failures.
 */
package jp.co.ralmelin.util.function;

import java.io.IOException;

import javax.annotation.CheckForNull;

import jp.co.ralmelin.util.java.CannotContinue;

public interface OutputFunction<T> extends OutputFunctionEx<T, RuntimeException>{
	
	public void call(@CheckForNull T obj) throws CannotContinue;

	public void close() throws IOException;

	public void flush() throws IOException;
}
