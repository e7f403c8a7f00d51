/*
 * Limits string values to a set of allowed strings fixed at construction; parsing, acceptance and
 * printing all test membership in that set.
 */
package jp.co.ralmelin.util.mapper.inter;

import java.text.ParseException;
import java.util.Collection;
import java.util.HashSet;
import java.util.Set;

import jp.co.ralmelin.util.mapper.TypeDefinition;

/**
 * <p>予め、値の候補が列挙できる場合
 * </p>
 * @see TypeDefinition
 */
public class EnumerationType implements TypeDefinition<String> {
	
	/**
	 * parseするときに有効な値文字列か検査するためのフィールド
	 */
	private final Set<String> availableSet;

	public EnumerationType(Collection<String> availableSet) {
		// Copied into a HashSet, so later changes to the caller's collection have no effect.
		this.availableSet = new HashSet<>(availableSet);
	}
	
	@Override
	public String fromString(String value) throws ParseException {
		// An allowed string comes back unchanged; any other string throws with itself as the
		// message and offset 0.
		if (availableSet.contains(value))
			return value;
		else
			throw new ParseException(value, 0);
	}

	/**
	 * 必ずToStringのmethodを利用してください。<br />
	 * fromString()→toString()も、逆もおなじになるよ。
	 */
	@Override
	public boolean isAcceptable(Object value) {
		if (!(value instanceof String))
			return false;
		else {
			return availableSet.contains(value);
		}
	}

	/**
	 * もし、文字列が含まれれば、そのままStringを利用します。<br />
	 * それ以外は、nullを送ります。
	 */
	@Override
	public String toString(Object value) {
		// Non-strings and strings outside the set both give null instead of throwing.
		if (!(value instanceof String))
			return null;
		else if (availableSet.contains(value))
			return (String)value;
		else
			return null;
	}
	
	
}
