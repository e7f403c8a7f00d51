/*
 * Single-method test that answers true or false for one value.
 */
package jp.co.ralmelin.util.function;

public interface Predicate<T> {

	public boolean match(T value);
}
