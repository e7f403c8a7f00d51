/*
 * Is a LinkedHashSet capped at limit elements: when it is full, it drops the oldest element before
 * adding a new one, and closes that element first if it is Closeable. Re-adding an element that is
 * present moves it to the end, so it becomes the newest.
 */
package jp.co.ralmelin.util.collection;

import java.io.Closeable;
import java.io.IOException;
import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedHashSet;

public class LRUSet<T> extends LinkedHashSet<T> {
	private static final long serialVersionUID = 370706578219460627L;

	private int limit;

	public LRUSet(int limit) {
		super(limit);
		this.limit = limit;
	}

	public int getLimit() {
		return limit;
	}

	public void setLimit(int limit) {
		this.limit = limit;
	}

	protected boolean purgeEntry(T eldest) {
		if (eldest instanceof Closeable) {
			final Closeable closeable = (Closeable) eldest;
			try {
				closeable.close();
			} catch (IOException e) {
				// A failed close keeps the element, so the set can grow past limit.
				return false;
			}
		}
		return true;
	}

	@Override
	public void clear() {
		for (T entry : this) {
			purgeEntry(entry);
		}
		super.clear();
	}

	@Override
	public boolean add(T e) {
		if (contains(e)) {
			remove(e);
			super.add(e);
			// リセットしている為
			return false;
		}
		// Checked before inserting, so a full set stays at limit.
		if (size() >= limit) {
			final Iterator<T> iterator = super.iterator();
			if (purgeEntry(iterator.next())) {
				iterator.remove();
			}
		}
		boolean r = super.add(e);
		assert (r);
		return r;
	}

	@Override
	public boolean addAll(Collection<? extends T> c) {
		boolean r = false;
		for (T e : c) {
			// add comes before r so that every element is added even after one returned true.
			r = add(e) || r;
		}
		return r;
	}

}
