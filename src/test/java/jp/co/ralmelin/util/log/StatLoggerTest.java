/*
 * Tests StatLogger: typed message formats, cached instances, warn and error output through log4j,
 * and start/end timing. A WriterAppender with the layout "%p %m%n" captures each event as level, a
 * space, the formatted message and a newline. The enum provides the format that each logged event
 * fills in with its arguments.
 */
package jp.co.ralmelin.util.log;

import static org.junit.Assert.*;

import java.io.StringWriter;

import org.apache.log4j.Logger;
import org.apache.log4j.PatternLayout;
import org.apache.log4j.WriterAppender;
import org.junit.Test;

public class StatLoggerTest {
	/**
	 * Each constant supplies a printf-style format; SAVED takes a string and a number.
	 */
	enum Event implements StatLogger.Messageable {
		SAVED("saved %s of %d");
		private final String format;
		Event(String format) {
			this.format = format;
		}
		@Override
		public String getMessageFormat() {
			return format;
		}
	}

	@Test
	public void logsTypedOccurrencesAndTimings() {
		StringWriter log = new StringWriter();
		// The appender is added to the logger named by this test class, which is where
		// StatLogger.get writes here.
		Logger.getLogger(StatLoggerTest.class).addAppender(new WriterAppender(new PatternLayout("%p %m%n"), log));
		StatLogger<Event> stat = StatLogger.get(StatLoggerTest.class, Event.class, "test");
		// The first argument does not split the cache: Object.class with the same enum and name
		// gives back the same instance.
		assertSame(stat, StatLogger.get(Object.class, Event.class, "test"));
		assertEquals("saved %s of %d", stat.occurence(Event.SAVED));
		stat.warn(null, Event.SAVED, "a", 2);
		// The error line is followed by the exception's text, as the expected prefix shows.
		stat.error(new IllegalStateException("why"), Event.SAVED, "b", 3);
		assertTrue(log.toString(), log.toString().startsWith("WARN saved a of 2\nERROR saved b of 3\njava.lang.IllegalStateException: why"));
		stat.start(Event.SAVED);
		stat.end(Event.SAVED);
		try {
			stat.end(Event.SAVED);
			fail();
		} catch (NullPointerException e) {
			// end needs a start on this thread
		}
	}
}
