/*
 * Holds charset name strings for APIs that take a charset by name.
 */
package jp.co.ralmelin.useful.constant;

public final class Charset {
	public static final String Windows31J = "Windows-31J";
	public static final String UTF8 = "UTF-8";
}
