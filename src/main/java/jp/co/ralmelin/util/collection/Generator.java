/*
 * Produces a lazy sequence that starts at initial and gets each next element by applying advance
 * to the previous one. The sequence ends when advance returns null, and a null initial gives an
 * empty sequence. Each call to iterator restarts from initial.
 */
package jp.co.ralmelin.util.collection;

import java.util.Iterator;
import java.util.NoSuchElementException;

import jp.co.ralmelin.util.function.Function;

public class Generator<T> extends ViewAsCollectionByIterable<T>{
	private final Function<T, T> advance;
	private final T initial;
	
	public Generator(final Function<T, T> advanceFunc,final  T initial) {
		advance = advanceFunc;
		this.initial = initial;
	}

	public Iterator<T> iterator() {
		return new Iterator<T>() {
			private T nextValue;
			{
				nextValue = initial;
			}
			
			@Override
			public boolean hasNext() {
				if (nextValue != null) {
					return true;
				}
				return false;
			}

			@Override
			public T next() {
				if (!hasNext()) {
					throw new NoSuchElementException("Generator can't generate");
				}
				T ret = nextValue;
				// advance runs as soon as an element is returned, e.g. initial 1 with x -> x < 3 ?
				// x + 1 : null yields 1, 2, 3 and calls advance three times.
				nextValue = advance.call(nextValue);
				return ret;
			}

			@Override
			public void remove() {
				throw new UnsupportedOperationException();
			}
		};
	}
}
