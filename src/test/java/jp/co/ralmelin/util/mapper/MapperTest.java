/*
 * Tests CSVMapper and ArgumentMapper, which turn text columns into a TypedMap of typed values and
 * format values back. Columns are declared in order on a Configure builder; modifiers such as
 * ignoreOr and option affect the columns declared after them. Parse errors come as ParseException,
 * and the tests check the message and offset. rows feeds lines to the multi-line parser, which
 * returns null while a quoted column continues on the next line.
 */
package jp.co.ralmelin.util.mapper;

import static org.junit.Assert.*;

import java.io.File;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import jp.co.ralmelin.util.function.FunctionEx;

import org.junit.Test;

public class MapperTest {

	@Test
	public void csvMapperParsesAndFormatsNumbers() throws Exception {
		// ignoreOr makes a score that does not parse get left out of the map instead of failing
		// the row, as the "none" case shows.
		final CSVMapper mapper = new CSVMapper.Configure(",").string("name").integer("age").longInt("id")
				.ignoreOr().floatingPoint("score").build();
		// 12345678901 is larger than an int can hold, which is why id is declared as longInt.
		final TypedMap row = mapper.parse("bob,3,12345678901,1.5");
		assertEquals(Integer.valueOf(3), row.get("age"));
		assertEquals(Long.valueOf(12345678901L), row.get("id"));
		assertEquals(Double.valueOf(1.5), row.get("score"));
		assertEquals("bob,3,12345678901,1.5", mapper.format(row));
		assertFalse(mapper.parse("bob,3,1,none").containsKey("score"));
		try {
			mapper.parse("bob,three,1,1.5");
			fail();
		} catch (final ParseException e) {
			// The message begins with the zero-based column index and the bad text: "three" is
			// column [1].
			assertTrue(e.getMessage(), e.getMessage().startsWith("column[1] three"));
		}
	}

	@Test
	public void csvMapperSplitsTheRestByTail() throws Exception {
		final CSVMapper.Configure configure = new CSVMapper.Configure(",").string("a");
		// all gathers the remaining columns into a String[]: after "a" takes x, rest is [y, z].
		assertArrayEquals(new String[] {"y", "z"}, (String[]) configure.all("rest").build().parse("x,y,z").get("rest"));
		try {
			// With a limit of 1, the two columns left make parse fail.
			configure.all("rest", 1).build().parse("x,y,z");
			fail();
		} catch (final ParseException e) {
		}
		// A raw column keeps the rest of the line unsplit, separators included, so c gets "c,d".
		assertEquals("c,d", configure.string("b").raw("c").build().parse("a,b,c,d").get("c"));
	}

	/**
	 * Lines that continue a quoted column give null and add no row; each row is recorded as its
	 * values in column order.
	 */
	private static List<Object> rows(CSVMapper mapper, String... lines) throws ParseException {
		final FunctionEx<String, TypedMap, ParseException> parser = mapper.multiLineParser();
		final List<Object> rows = new ArrayList<>();
		for (final String line : lines) {
			final TypedMap row = parser.call(line);
			if (row != null) {
				rows.add(new ArrayList<>(row.values()));
			}
		}
		return rows;
	}

	@Test
	public void csvMultiLineParserReadsQuotedColumns() throws Exception {
		final CSVMapper mapper = new CSVMapper.Configure(",").string("a").string("b").string("c").build();
		assertEquals("a,b,c", mapper.getHeader());
		// Commas inside quotes stay in the value, a quoted column may span lines and is rejoined
		// with \n, a doubled quote gives one quote, and empty columns give "".
		assertEquals(Arrays.asList(Arrays.asList("x", "y", "z"), Arrays.asList("1", "a,b", "3"), Arrays.asList("a,b", "2", "3"),
				Arrays.asList("1", "hello, \nworld", "3"), Arrays.asList("1", "2", "ab,\ncd"), Arrays.asList("say \"hi\"", "", "")),
				rows(mapper, "x,y,z", "1,\"a,b\",3", "\"a,b\",2,3", "1,\"hello, ", "world\",3", "1,2,\"ab,", "cd\"",
						"\"say \"\"hi\"\"\",,"));
		try {
			mapper.parse("1,2");
			fail();
		} catch (final ParseException e) {
			// Two columns where three are declared fail with error offset 2.
			assertEquals(2, e.getErrorOffset());
		}
		final FunctionEx<String, TypedMap, ParseException> parser = mapper.multiLineParser();
		try {
			// After a failed line the same parser still parses the next line, 4,5,6, normally.
			parser.call("1,2");
			fail();
		} catch (final ParseException e) {
		}
		assertEquals(Arrays.asList("4", "5", "6"), new ArrayList<>(parser.call("4,5,6").values()));
		// With fewer values than columns, the missing last column is formatted empty, leaving a
		// trailing comma.
		assertEquals("x,1,", mapper.format("x", 1));
		assertEquals("x,1,2", mapper.format("x", 1, 2));
	}

	@Test
	public void argumentMapperParsesFormatsAndNamesColumns() throws Exception {
		// option marks the columns after it as optional; extra is absent after parsing and
		// formatted as "".
		final ArgumentMapper mapper = new ArgumentMapper.Configure().string("cmd").integer("count").file("path")
				.option().string("extra").build();
		final TypedMap args = mapper.parse("run", "2", "/tmp/x");
		assertEquals(Integer.valueOf(2), args.get("count"));
		assertEquals(new File("/tmp/x"), args.get("path"));
		assertFalse(args.containsKey("extra"));
		assertEquals(Arrays.asList("run", "2", "/tmp/x", ""), Arrays.asList(mapper.format(args)));
		assertEquals("cmd count path extra", mapper.getHeader());
		try {
			// A missing required column, path, fails the parse.
			mapper.parse("run", "2");
			fail();
		} catch (final ParseException e) {
		}
	}
}
