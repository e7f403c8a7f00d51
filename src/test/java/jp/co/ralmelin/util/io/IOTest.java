/*
 * Tests for the IO utilities: reading with automatic decompression, copying, directory scanning,
 * joined input streams, line streams and resource holders. The write helper creates files under a
 * temporary folder and gzips them when the name ends in .gz. Most checks feed a UTF-8 byte stream
 * and compare the text that comes back. IOUtil.readAll appears to normalise line ends and end
 * every line with a newline, so several checks trim its result. The resource tests record flush
 * and close events into a shared list to check their order.
 */
package jp.co.ralmelin.util.io;

import static org.junit.Assert.*;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.Flushable;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.zip.GZIPOutputStream;

import jp.co.ralmelin.compatible.IteratorEnumeration;
import jp.co.ralmelin.util.function.Dispatcher;
import jp.co.ralmelin.util.iterator.InputIterator;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class IOTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * Parent directories are created first, so callers may pass nested paths such as d/sub/b.txt.
	 */
	private File write(String path, String text) throws IOException {
		File file = new File(tmp.getRoot(), path);
		file.getParentFile().mkdirs();
		OutputStream stream = new FileOutputStream(file);
		// Only the name decides compression, so d/a.txt.gz holds gzip data that
		// newAutoCompressedStream has to expand.
		if (path.endsWith(".gz")) {
			stream = new GZIPOutputStream(stream);
		}
		stream.write(text.getBytes(StandardCharsets.UTF_8));
		stream.close();
		return file;
	}

	private static InputStream text(String text) {
		return new ByteArrayInputStream(text.getBytes(StandardCharsets.UTF_8));
	}

	@Test
	public void ioUtilReadsCopiesScansAndLoads() throws Throwable {
		File gz = write("d/a.txt.gz", "một\r\nhai");
		write("d/sub/b.txt", "b");
		write("d/empty.gz", "");
		// The CRLF becomes \n, and the last line "hai", which had no terminator, also gets one.
		assertEquals("một\nhai\n", IOUtil.readAll(IOUtil.newAutoCompressedStream(gz), "UTF-8"));
		// A gzip stream of zero bytes still has a header and trailer, and must read back as empty
		// text.
		assertEquals("", IOUtil.readAll(IOUtil.newAutoCompressedStream(new File(tmp.getRoot(), "d/empty.gz")), "UTF-8"));
		assertEquals("xyz", IOUtil.copyStream(text("xyz"), new ByteArrayOutputStream()).toString("UTF-8"));

		final List<String> scanned = new ArrayList<>();
		// The cast picks the Dispatcher overload; the expected order lists the directory's own
		// files before those in sub.
		IOUtil.scanFiles((Dispatcher<File, RuntimeException>) f -> scanned.add(f.getName()), new File(tmp.getRoot(), "d"));
		assertEquals(Arrays.asList("a.txt.gz", "empty.gz", "b.txt"), scanned);
		assertEquals(Arrays.asList(new File("x"), new File("y")), IOUtil.newFiles("x", "y"));

		File props = write("p.properties", "key=value\n");
		assertEquals("value", IOUtil.loadProperties(props).getProperty("key"));

		final List<String> closed = new ArrayList<>();
		try {
			// The failure in the second closer does not stop the third: "c" is still closed, and
			// the IOException from "b" reaches the caller afterwards.
			IOUtil.closeAll(() -> closed.add("a"), () -> {
				throw new IOException("b fails");
			}, () -> closed.add("c"));
			fail();
		} catch (IOException e) {
			assertEquals("b fails", e.getMessage());
		}
		assertEquals(Arrays.asList("a", "c"), closed);
		IOUtil.flushAll(() -> closed.add("flushed"));
		// Index 2, because "a" and "c" from closeAll are already in the list.
		assertEquals("flushed", closed.get(2));

		// Each line is mapped through String::length; the trailing newline gives no extra empty
		// line, so two values then the end.
		InputIterator<Integer> lengths = IOUtil.wrapIterator(LineStreams.toInputIterator(text("a\nbcd\n"), "UTF-8"), String::length);
		assertEquals(Arrays.asList(1, 3), Arrays.asList(lengths.next(), lengths.next()));
		assertFalse(lengths.hasNext());
		lengths.close();
	}

	@Test
	public void lineStreamsReadAndFilterLines() throws Exception {
		// The CRLF is stripped, and the last line counts even without a terminator.
		assertEquals(Arrays.asList("a", "b"), LineStreams.read(text("a\r\nb"), "UTF-8"));
		assertEquals(Arrays.asList(1, 2), LineStreams.read(text("a\nbb\n"), "UTF-8", String::length));
		// The filter returns null to drop a line; kept lines come back upper-cased and each ends
		// with \n, including the unterminated last one.
		ByteArrayOutputStream out = LineStreams.toStreamWithLineFilter(text("keep\ndrop\nkeep too"), "UTF-8",
				new ByteArrayOutputStream(), "UTF-8", line -> line.startsWith("keep") ? line.toUpperCase() : null);
		assertEquals("KEEP\nKEEP TOO\n", out.toString("UTF-8"));
		// Values are written one after another with no separator or newline, and the 1 is written
		// as its text.
		assertEquals("ab1", LineStreams.writeToCharacterStream(new ByteArrayOutputStream(), "UTF-8", "a", "b", 1).toString("UTF-8"));

		LineStreamInputIterator lines = new LineStreamInputIterator(text("x\ny"), "UTF-8");
		assertEquals("x", lines.next());
		assertTrue(lines.hasNext());
		assertEquals("y", lines.next());
		assertFalse(lines.hasNext());
		lines.close();
	}

	@Test
	public void joinedInputReadsEachSourceInTurn() throws Exception {
		write("m/a", "12");
		write("m/b", "");
		write("m/sub/c", "3");
		// The empty file b adds nothing; trim removes the newline that readAll adds at the end.
		assertEquals("123", IOUtil.readAll(new MultiFileInputStream(Arrays.asList(
				new File(tmp.getRoot(), "m/a"), new File(tmp.getRoot(), "m/b"), new File(tmp.getRoot(), "m/sub/c"))), "UTF-8").trim());
		// With the flag true, files in m/sub are included as well: 1, 2 and 3 give three
		// characters.
		assertEquals(3, IOUtil.readAll(new MultiFileInputStream(new File(tmp.getRoot(), "m"), true), "UTF-8").trim().length());
		// Given a path string, only m's own files a and b are read, giving two characters.
		assertEquals(2, IOUtil.readAll(new MultiFileInputStream(new File(tmp.getRoot(), "m").getPath()), "UTF-8").trim().length());
		// an empty directory gives an empty stream, and close ends the file being read
		tmp.newFolder("none");
		// An empty directory gives a stream that ends at once.
		assertEquals(-1, new MultiFileInputStream(new File(tmp.getRoot(), "none")).read());
		MultiFileInputStream early = new MultiFileInputStream(new File(tmp.getRoot(), "m/a"));
		assertEquals('1', early.read());
		// Close ends the file still open, so a further read fails instead of continuing.
		early.close();
		try {
			early.read();
			fail();
		} catch (IOException e) {
		}
		assertEquals("xy", IOUtil.readAll(new MultiInputStream(text("x"), text("y")), "UTF-8").trim());
		IteratorEnumeration<String> enumeration = new IteratorEnumeration<>(Collections.singletonList("e"));
		assertEquals("e", enumeration.nextElement());
		assertFalse(enumeration.hasMoreElements());
	}

	@Test(expected = FileNotFoundException.class)
	public void multiFileInputStreamNeedsItsFiles() throws Exception {
		// A missing file fails in the constructor, before any read.
		new MultiFileInputStream(new String[] {new File(tmp.getRoot(), "missing").getPath()});
	}

	/**
	 * Records each flush and close as "flush name" or "close name" in a shared list, so tests can
	 * check the order.
	 */
	private static class Resource implements Closeable, Flushable {
		final List<String> events;
		final String name;
		Resource(List<String> events, String name) {
			this.events = events;
			this.name = name;
		}
		@Override
		public void close() {
			events.add("close " + name);
		}
		@Override
		public void flush() {
			events.add("flush " + name);
		}
	}

	@Test
	public void resourceHoldersCloseInTurn() throws Exception {
		final List<String> events = new ArrayList<>();
		IOResourceContainer container = new IOResourceContainer().append(new Resource(events, "a"));
		container.join(new Resource(events, "b"));
		container.flush();
		container.close();
		// Both flush and close reach the resources in the reverse of the order they were added, b
		// before a.
		assertEquals(Arrays.asList("flush b", "flush a", "close b", "close a"), events);

		events.clear();
		IOResourceReference<Resource> first = new IOResourceReference<>(new Resource(events, "r"));
		// The clone shares the same resource, as assertSame shows.
		IOResourceReference<Resource> second = first.clone();
		assertSame(first.get(), second.get());
		first.flush();
		first.close(true);
		// Neither first.flush nor the first close(true) has reached the resource while a second
		// reference is open.
		assertTrue(events.isEmpty());
		second.close(true);
		// Closing the last reference gives the resource exactly one flush and then one close.
		assertEquals(Arrays.asList("flush r", "close r"), events);
	}
}
