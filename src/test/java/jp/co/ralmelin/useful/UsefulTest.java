/*
 * Checks three helpers by worked examples. DSDate is tested for calendar arithmetic and
 * comparisons. Converter pairs parse forward and back and can be chained or swapped.
 * POJODescribeHelper's describe array drives equals, hashCode and toString.
 */
package jp.co.ralmelin.useful;

import static org.junit.Assert.*;

import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;

import org.junit.Test;

public class UsefulTest {

	@Test
	public void dsDateCalendarArithmetic() {
		DSDate date = new DSDate(2016, 1, 31);
		assertEquals("2016-01-31 00:00:00", date.toString());
		// Adding a month to 31 January lands on 29 February 2016, so the day is cut to the end of
		// the shorter month.
		assertEquals("2016-02-29 00:00:00", date.addMonths(1).toString());
		// The expected 2017-03-01 matches adding a year (2017-01-31), then a month cut to
		// 2017-02-28, then a day.
		assertEquals("2017-03-01 00:00:00", date.after(1, 1, 1).toString());
		assertEquals(29, date.addMonths(1).startOfMonth().dayOfMonth());
		// dayOfMonth gives the number of days in the month, 31 for January, not the day of the
		// date.
		assertEquals(31, new DSDate(2016, 1, 15).dayOfMonth());
		assertEquals(new DSDate(2016, 1, 1), date.startOfYear());
		assertEquals(new DSDate(2016, 1, 31), date.after(5, TimeUnit.HOURS).startOfDay());
		assertEquals(30, date.timeFrom(new DSDate(2016, 1, 1), TimeUnit.DAYS));
		assertEquals(13, date.monthFrom(new DSDate(2015, 1, 1)));
		// The expected 2 is the difference of the year numbers, although only about a year and
		// eight months pass between the dates.
		assertEquals(2, date.yearFrom(new DSDate(2014, 6, 1)));
		// 2016-01-31 is a Sunday, and three days later startOfWeek goes back to it, so weeks start
		// on Sunday.
		assertEquals(date, date.addDays(3).startOfWeek());
		assertTrue(date.isSameDay(date.after(23, TimeUnit.HOURS)));
		assertEquals(date, DSDate.fromUnixtime(date.toUnixtime()));
		assertEquals(date, DSDate.future(date.before(1, 0, 0), date));
		assertEquals(2015, DSDate.past(date.before(1, 0, 0), date).year());
	}

	@Test
	public void convertersComposeAndReverse() throws Exception {
		Converter<String, Integer> parse = Converters.make(Integer::parseInt, (Integer i) -> Integer.toString(i));
		Converter<Integer, Integer> twice = Converters.make(i -> i * 2, (Integer i) -> i / 2);
		Converter<String, Integer> both = Converters.compose(parse, twice);
		assertEquals(Integer.valueOf(42), both.convert("21"));
		assertEquals("21", both.invert(42));
		assertEquals(Integer.valueOf(5), Converters.reverse(parse).invert("5"));
		assertEquals(Integer.valueOf(8), Converters.converter(twice).call(4));
		assertEquals(Integer.valueOf(2), Converters.inverter(twice).call(4));
		try {
			parse.convert("x");
			fail();
		} catch (ExecutionException e) {
			assertTrue(e.getCause() instanceof NumberFormatException);
		}
	}

	private static class Point extends POJODescribeHelper {
		final int x, y;
		Point(int x, int y) {
			this.x = x;
			this.y = y;
		}
		@Override
		protected Object[] describe() {
			return createArray(x, y);
		}
	}

	@Test
	public void describeGivesEqualsHashCodeAndText() {
		assertEquals(new Point(1, 2), new Point(1, 2));
		assertNotEquals(new Point(1, 2), new Point(2, 1));
		assertEquals(new Point(1, 2).hashCode(), new Point(1, 2).hashCode());
		assertEquals("[1, 2]", new Point(1, 2).toString());
	}
}
