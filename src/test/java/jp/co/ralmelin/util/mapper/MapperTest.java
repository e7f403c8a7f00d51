package jp.co.ralmelin.util.mapper;

import static org.junit.Assert.*;

import java.io.File;
import java.text.ParseException;
import java.util.Arrays;

import org.junit.Test;

public class MapperTest {

	@Test
	public void csvMapperParsesAndFormatsNumbers() throws Exception {
		final CSVMapper mapper = new CSVMapper.Configure(",").string("name").integer("age").longInt("id")
				.ignoreOr().floatingPoint("score").build();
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
			assertTrue(e.getMessage(), e.getMessage().startsWith("column[1] three"));
		}
	}

	@Test
	public void argumentMapperParsesFormatsAndNamesColumns() throws Exception {
		final ArgumentMapper mapper = new ArgumentMapper.Configure().string("cmd").integer("count").file("path")
				.option().string("extra").build();
		final TypedMap args = mapper.parse("run", "2", "/tmp/x");
		assertEquals(Integer.valueOf(2), args.get("count"));
		assertEquals(new File("/tmp/x"), args.get("path"));
		assertFalse(args.containsKey("extra"));
		assertEquals(Arrays.asList("run", "2", "/tmp/x", ""), Arrays.asList(mapper.format(args)));
		assertEquals("cmd count path extra", mapper.getHeader());
		try {
			mapper.parse("run", "2");
			fail();
		} catch (final ParseException e) {
		}
	}
}
