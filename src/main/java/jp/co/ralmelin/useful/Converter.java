/*
 * Declares a two-way conversion whose forward and reverse steps may both fail with
 * ExecutionException.
 */
package jp.co.ralmelin.useful;

import java.util.concurrent.ExecutionException;

public interface Converter<From, To> {

	public To convert(From from) throws ExecutionException;

	public From invert(To to) throws ExecutionException;
}
