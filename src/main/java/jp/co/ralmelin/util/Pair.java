package jp.co.ralmelin.util;

import java.util.AbstractMap;

/**
 * An immutable pair of two values, usable as a {@link java.util.Map.Entry}.
 */
public class Pair<K, V> extends AbstractMap.SimpleImmutableEntry<K, V> {

	public Pair(K first, V second) {
		super(first, second);
	}

	public static <K, V> Pair<K, V> make(K first, V second) {
		return new Pair<>(first, second);
	}

	public K first() {
		return getKey();
	}

	public V second() {
		return getValue();
	}
}
