/*
 * Checks eviction in the LRU map and set, keyword matching in text, lazy wrapping views, and the
 * range and generator collections.
 */
package jp.co.ralmelin.util.collection;

import static org.junit.Assert.*;

import java.io.Closeable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import org.junit.Test;

public class CollectionTest {

	@Test
	public void lruCachesEvictTheLeastRecentlyUsed() {
		final LRUMap<String, Integer> map = new LRUMap<>(2);
		map.put("a", 1);
		map.put("b", 2);
		map.get("a");
		// The get made "a" the most recent, so with capacity 2, putting "c" evicts "b".
		map.put("c", 3);
		assertEquals(new HashSet<>(Arrays.asList("a", "c")), map.keySet());
		assertEquals(10000, map.getHitRatioPerMil());

		final List<String> closed = new ArrayList<>();
		final CloseableLRUMap<String, Closeable> closeables = new CloseableLRUMap<>(1);
		closeables.put("x", () -> closed.add("x"));
		// The capacity is 1, so putting "y" evicts "x" and closes it.
		closeables.put("y", () -> closed.add("y"));
		closeables.get("y");
		assertEquals(Arrays.asList("x"), closed);
		assertEquals(10000, closeables.getHitRatioPerMil());

		final LRUSet<Closeable> set = new LRUSet<>(1);
		final Closeable z = () -> closed.add("z");
		set.add(z);
		assertFalse(set.add(z));
		set.add(() -> closed.add("w"));
		assertEquals(Arrays.asList("x", "z"), closed);
	}

	@Test
	public void prefixMatchFindsKeysInText() {
		final PrefixMatchSet set = new PrefixMatchSet(Arrays.asList("ab", "abc", "b"));
		assertTrue(set.contained("xabd"));
		// Matches may overlap: "ab" and "abc" match at the start and "b" at index 1.
		assertEquals(new HashSet<>(Arrays.asList("ab", "abc", "b")), set.containedAll("abc"));
		set.setWordMode(true);
		assertFalse(set.contained("abd"));
		assertTrue(set.contained("x ab"));
		assertEquals(new HashSet<>(Arrays.asList("ab")), set.containedAll("ab x"));
		// In word mode a key must not run into letters: "ab" inside "abc" fails, while "abc" and
		// "b" are split by "-".
		assertEquals(new HashSet<>(Arrays.asList("abc", "b")), set.containedAll("abc-b"));

		assertFalse(set.add("ab"));
		assertTrue(set.add("cd"));
		assertTrue(set.remove("cd"));
		assertFalse(set.remove("cd"));

		final PrefixMatchMap<Integer> folded = new PrefixMatchMap<>(java.util.Collections.singletonMap("ＡＢ", 1), true, false);
		// The key "ＡＢ" is stored folded to "ab", and fitString folds the text the same way before
		// matching.
		assertEquals(1, (int) folded.containedAll(folded.fitString(" xxab ")).get("ab"));
		assertTrue(folded.contained("AB"));
		assertFalse(new PrefixMatchMap<>(folded).contained("ab"));
	}

	@Test
	public void lazyViewsReadTheirBase() {
		final List<Integer> base = new ArrayList<>(Arrays.asList(1, 2));
		final WrapCollection<String> wrapped = new WrapCollection<>((Integer i) -> "#" + i, base);
		base.add(3);
		// The element added after wrapping shows up, so the view reads its base when iterated.
		assertEquals(Arrays.asList("#1", "#2", "#3"), new ArrayList<>(wrapped));

		final FixLengthArrayList<Character> chars = new FixLengthArrayList<>("abcd".toCharArray(), 3);
		assertEquals(Arrays.asList('a', 'b', 'c'), chars);
		chars.set(0, 'z');
		assertEquals('z', ((char[]) chars.baseArray())[0]);
		try {
			// Index 3 fails although the array holds four chars, because the list length is 3.
			chars.get(3);
			fail();
		} catch (IndexOutOfBoundsException e) {
		}
	}
	@Test
	public void rangeAndGeneratorYieldTheirSequences() {
		final RangeCollection<Integer> range = RangeCollection.newIntegerCollection(0, 10, 3);
		assertEquals(Arrays.asList(0, 3, 6, 9), new ArrayList<>(range));
		assertEquals(4, range.size());
		// With true the end 3 is included, while the step-3 range above stops at 9, below its end
		// 10.
		assertEquals(Arrays.asList(1, 2, 3), new ArrayList<>(new RangeCollection<>(1, 3, i -> i + 1, true)));

		final Generator<Integer> doubling = new Generator<>(i -> i < 100 ? i * 2 : null, 25);
		// 25 doubles to 50 and then 100; at 100 the function returns null, which ends the sequence
		// after 100.
		assertEquals(Arrays.asList(25, 50, 100), new ArrayList<>(doubling));
		assertTrue(new Generator<Integer>(i -> i, null).isEmpty());
	}
}
