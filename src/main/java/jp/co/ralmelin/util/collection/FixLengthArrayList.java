/*
 * Presents an array of any component type, primitive arrays included, as a fixed-size List through
 * java.lang.reflect.Array. Elements are boxed on get and unboxed on set. Writes go straight into
 * the array, which baseArray returns.
 */
package jp.co.ralmelin.util.collection;

import java.lang.reflect.Array;
import java.util.AbstractList;

public class FixLengthArrayList<E> extends AbstractList<E> {
	private final Object baseArray;
	private int validLength;
	
	/**
	 * length may be smaller than the array, hiding its tail, e.g. a 10-element array with length 4
	 * gives a list of size 4.
	 */
	public FixLengthArrayList(Object baseArray, int length) {
		this.baseArray = baseArray;
		this.validLength = length;
		if (!baseArray.getClass().isArray()) {
			throw new IllegalArgumentException("配列しか受け取ることができません。");
		}
	}
	
	public FixLengthArrayList(Object baseArray) {
		this(baseArray, Array.getLength(baseArray));
	}

	@SuppressWarnings("unchecked")
	public E get(int index) {
		// Only the upper bound is checked here; a negative index fails inside Array.get.
		if (size() <= index) {
			throw new IndexOutOfBoundsException(String.format("index:%s limit:%s", index, size()));
		}
		return (E) Array.get(baseArray, index);
	}

	@Override
	public int size() {
		return validLength;
	}

	@Override
	@SuppressWarnings("unchecked")
	public E set(int index, E element) {
		E oldValue = (E) Array.get(baseArray, index);
		Array.set(baseArray, index, element);
		return oldValue;
	}
	public Object baseArray() {
		return baseArray;
	}
	
	public static void main(String[] args) {
		final FixLengthArrayList<Character> self = new FixLengthArrayList<>("abc".toCharArray());
		System.out.println(self.get(4));

	}
}
