package jp.co.ralmelin.util.collection;

import static org.junit.Assert.*;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;

public class LazyCollectionTest {

	@Test
	public void rangeAndGeneratorYieldTheirSequences() {
		final RangeCollection<Integer> range = RangeCollection.newIntegerCollection(0, 10, 3);
		assertEquals(Arrays.asList(0, 3, 6, 9), new ArrayList<>(range));
		assertEquals(4, range.size());
		assertEquals(Arrays.asList(1, 2, 3), new ArrayList<>(new RangeCollection<>(1, 3, i -> i + 1, true)));

		final Generator<Integer> doubling = new Generator<>(i -> i < 100 ? i * 2 : null, 25);
		assertEquals(Arrays.asList(25, 50, 100), new ArrayList<>(doubling));
		assertTrue(new Generator<Integer>(i -> i, null).isEmpty());
	}
}
