/*
 * Consumes one possibly null value and may throw Ex or CannotContinue.
 */
package jp.co.ralmelin.util.function;

import javax.annotation.CheckForNull;

import jp.co.ralmelin.util.java.CannotContinue;

public interface Dispatcher<T, Ex extends Exception>
{

    /**
     * @param t nullable
     */
    void call(@CheckForNull final T t) throws Ex, CannotContinue;

}
