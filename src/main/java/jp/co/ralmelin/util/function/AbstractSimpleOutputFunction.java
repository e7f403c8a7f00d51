/*
 * Base for output functions with nothing to buffer or release: subclasses write call, and close
 * and flush do nothing.
 */
package jp.co.ralmelin.util.function;

import jp.co.ralmelin.util.java.CannotContinue;

public abstract class AbstractSimpleOutputFunction<T, Ex extends Exception> implements OutputFunctionEx<T, Ex>
{

    @Override
    public abstract void call(final T f) throws Ex, CannotContinue;


    @Override
    public void close()
    {}


    @Override
    public void flush()
    {}

}
