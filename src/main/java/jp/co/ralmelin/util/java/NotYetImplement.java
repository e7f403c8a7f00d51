/*
 * Bare Error subclass; only the default constructor exists, so it carries no message or cause.
 */
package jp.co.ralmelin.util.java;

/**
 * NotYetimplementation<br>
 * 未実装のメソッドを示すもの。
 * 
 */
public class NotYetImplement extends Error {
	private static final long serialVersionUID = 1004580405834627306L;
}
