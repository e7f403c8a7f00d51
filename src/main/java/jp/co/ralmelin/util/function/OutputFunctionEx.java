/*
 * Consumer of possibly null values that may fail with Ex or CannotContinue, combining the
 * BufferedDispatcher contract with Closeable so it can be flushed and closed.
 */
package jp.co.ralmelin.util.function;

import java.io.Closeable;
import java.io.IOException;

import javax.annotation.CheckForNull;

import jp.co.ralmelin.util.java.CannotContinue;

public interface OutputFunctionEx<T, Ex extends Exception> extends BufferedDispatcher<T, Ex>, Closeable{

	public void call(@CheckForNull T obj) throws Ex, CannotContinue;

	public void close() throws IOException;

	public void flush() throws IOException;
}
