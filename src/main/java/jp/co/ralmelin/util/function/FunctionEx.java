/*
 * Maps one possibly null input to a result, possibly throwing Ex.
 */
package jp.co.ralmelin.util.function;

import javax.annotation.CheckForNull;

public interface FunctionEx<From, To, Ex extends Exception>
{

    public To call(@CheckForNull final From f) throws Ex;

}
