/*
 * Adapts an Iterable to the Enumeration interface by taking one iterator at construction, so each
 * instance can be walked only once.
 */
package jp.co.ralmelin.compatible;

import java.util.Enumeration;
import java.util.Iterator;

public class IteratorEnumeration<E> implements Enumeration<E> {

	private final Iterator<E> baseIterator;

	public IteratorEnumeration(Iterable<E> collection) {
		this.baseIterator = collection.iterator();
	}

	@Override
	public boolean hasMoreElements() {
		return baseIterator.hasNext();
	}

	@Override
	public E nextElement() {
		return baseIterator.next();
	}

}
