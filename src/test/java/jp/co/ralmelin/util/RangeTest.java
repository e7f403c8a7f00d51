/*
 * Checks Range.make(0, 10) by example. narrow and join both give the intersection, but a disjoint
 * join gives null while a disjoint narrow throws. bound clamps -3 to 0 and keeps 10. compareTo
 * puts -1 below the range and 10 above it. (3, 3) is empty, and the length of (3, 7) is 4.
 */
package jp.co.ralmelin.util;

import static org.junit.Assert.*;

import org.junit.Test;

public class RangeTest {

	@Test
	public void narrowJoinBoundAndCompare() {
		final Range<Integer> range = Range.make(0, 10);
		assertEquals(Range.make(3, 10), range.narrow(3, 20));
		assertEquals(Range.make(5, 10), range.join(Range.make(5, 20)));
		assertEquals(Range.make(5, 10), Range.make(5, 10).join(Range.make(0, 20)));
		assertNull(range.join(Range.make(20, 30)));
		assertEquals(Integer.valueOf(0), range.bound(-3));
		assertEquals(Integer.valueOf(10), range.bound(10));
		assertEquals(Integer.valueOf(4), range.bound(4));
		assertEquals(1, range.compareTo(-1));
		assertEquals(-1, range.compareTo(10));
		assertTrue(Range.make(3, 3).isEmpty());
		assertFalse(range.isEmpty());
		assertEquals(4, Range.length(Range.make(3, 7)));
	}

	@Test(expected = IllegalArgumentException.class)
	public void disjointNarrowIsRejected() {
		Range.make(0, 10).narrow(20, 30);
	}
}
