/*
 * A Dispatcher whose input is a Throwable subtype; the argument may be null.
 */
package jp.co.ralmelin.util.function;

import javax.annotation.CheckForNull;

import jp.co.ralmelin.util.java.CannotContinue;

public interface ExceptionHandler<T extends Throwable, Ex extends Exception> extends Dispatcher<T, Ex>
{

    @Override
    void call(@CheckForNull final T t) throws Ex, CannotContinue;

}
