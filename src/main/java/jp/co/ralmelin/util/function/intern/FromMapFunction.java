/*
 * Adapts a Map to the Function interface: call returns whatever the map holds for the argument, or
 * null for an absent key. The map is kept by reference, so later changes to it show up in later
 * calls.
 */
package jp.co.ralmelin.util.function.intern;

import java.util.Map;

import jp.co.ralmelin.util.function.Function;

public class FromMapFunction<From, To> implements Function<From, To> {
	private final Map<From, To> originalMap;

	public FromMapFunction(Map<From, To> originalMap) {
		this.originalMap = originalMap;
	}

	@Override
	public To call(From obj) {
		return originalMap.get(obj);
	}

	public static <From, To> FromMapFunction<From, To> create(final Map<From, To> originalMap) {
		return new FromMapFunction<From, To>(originalMap);
	}
}
