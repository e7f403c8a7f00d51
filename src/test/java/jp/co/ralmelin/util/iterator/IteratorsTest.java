/*
 * Tests for the iterator helpers: a comparator-driven merge of several sources, a window over part
 * of a sequence, and an iterator driven by a fetch method. drain collects whatever an iterator
 * yields. Source wraps fixed values and records its close, so the test can count how many sources
 * the merged iterator closes.
 */
package jp.co.ralmelin.util.iterator;

import static org.junit.Assert.*;

import java.io.Closeable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.NoSuchElementException;

import org.junit.Test;

public class IteratorsTest {

	private static <T> List<T> drain(Iterator<T> iterator) {
		List<T> list = new ArrayList<>();
		while (iterator.hasNext()) {
			list.add(iterator.next());
		}
		return list;
	}

	/** An iterator over values that records its close. */
	private static class Source extends WrapInputIterator<Integer> implements Closeable {
		final List<String> closed;
		Source(List<String> closed, Integer... values) {
			super(Arrays.asList(values).iterator());
			this.closed = closed;
		}
		@Override
		public void close() {
			closed.add("closed");
		}
	}

	@Test
	public void iteratorsYieldInOrder() throws Exception {
		final List<String> closed = new ArrayList<>();
		// Each source is already ascending, and the empty middle source must be skipped; the merge
		// interleaves them into 1 to 5.
		MergedIterator<Integer> merged = new MergedIterator<>(Arrays.<Iterator<Integer>>asList(
				new Source(closed, 1, 4), new Source(closed), new Source(closed, 2, 3, 5)), Comparator.<Integer>naturalOrder());
		assertEquals(Arrays.asList(1, 2, 3, 4, 5), drain(merged));
		merged.close();
		// All three sources are closed, the empty one included.
		assertEquals(3, closed.size());

		// Over 1, 2, 3, 4 these arguments yield [2, 3]: the first value is passed over and two are
		// taken.
		WindowIterator<Integer> window = new WindowIterator<>(Arrays.asList(1, 2, 3, 4).iterator(), 1, 2);
		assertEquals(Arrays.asList(2, 3), drain(window));
		try {
			// Once the window is used up, next throws NoSuchElementException instead of giving
			// null.
			window.next();
			fail();
		} catch (NoSuchElementException e) {
		}
		// With a one-value source these arguments leave nothing to yield.
		assertFalse(new WindowIterator<>(Arrays.asList(1).iterator(), 3, 2).hasNext());

		Iterator<Integer> countdown = new FetchFirstIterator<Integer>() {
			int next = 3;
			@Override
			protected Integer fetch() {
				// Returning null ends the iteration, so the values run 3, 2, 1 and then stop.
				return next > 0 ? next-- : null;
			}
		};
		assertEquals(Arrays.asList(3, 2, 1), drain(countdown));
		assertFalse(Iterators.emptyIterator().hasNext());
	}
}
