/*
 * Declares a no-argument creator that returns a T value.
 */
package jp.co.ralmelin.util;

public interface Factory<T> {

	public T create();

}
