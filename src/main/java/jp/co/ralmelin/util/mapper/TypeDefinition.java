/*
 * Converts a column value between its typed object and its string form.
 */
package jp.co.ralmelin.util.mapper;

import java.text.ParseException;

public interface TypeDefinition<T> {
	public String toString(Object value);
	public T fromString(String value)
	throws ParseException;

	public boolean isAcceptable(Object obj);
}
