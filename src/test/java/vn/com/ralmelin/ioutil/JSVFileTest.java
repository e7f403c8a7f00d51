/*
 * Tests JSVFileReader, JSVFileWriter and JSVScheduleFileWriter against files in a temporary
 * folder. Input records come from ValidatorTest, whose write helper also closes each stream, which
 * finishes the gzip and xz data. count opens a reader, reads batches of 10 until an empty batch
 * comes back, and closes it. The writer tests count the lines written to the files and read them
 * back.
 */
package vn.com.ralmelin.ioutil;

import static org.junit.Assert.*;
import static vn.com.ralmelin.ioutil.validator.ValidatorTest.*;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.Calendar;
import java.util.concurrent.TimeUnit;
import java.util.zip.GZIPOutputStream;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.tukaani.xz.LZMA2Options;
import org.tukaani.xz.XZOutputStream;

public class JSVFileTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private static int count(JSVFileReader reader) {
		reader.open();
		int count = 0;
		// An empty array marks the end of all input.
		for (JSV[] jsvs; (jsvs = reader.read(10)).length > 0; )
			count += jsvs.length;
		reader.close();
		return count;
	}

	private static JSV record(String url) {
		JSV jsv = new JSV();
		jsv.setUrl(url);
		jsv.setCtime(Calendar.getInstance());
		jsv.setPtime(Calendar.getInstance());
		jsv.setTitle("title");
		return jsv;
	}

	private static int lines(File file) throws Exception {
		return Files.readAllLines(file.toPath()).size();
	}

	@Test(timeout = 20000)
	public void readerReadsXzAndDirectoryTrees() throws Exception {
		File dir = tmp.newFolder("dir");
		// The malformed line between A and B is skipped, so the file yields two records.
		write(new XZOutputStream(new FileOutputStream(new File(dir, "a.jsv.xz")), new LZMA2Options()), A + "\nbad\n" + B + "\n");
		new File(dir, "sub/empty").mkdirs();
		write(new FileOutputStream(new File(dir, "sub/b.jsv")), NO_LANG + "\n");
		JSVFileReader xz = new JSVFileReader(new File(dir, "a.jsv.xz"));
		xz.open();
		// This read returns only A, since the following read(5) still finds B.
		JSV first = xz.read(-1)[0];
		assertEquals("http://example.com/a", first.getUrl());
		assertEquals("Alpha", first.getContent());
		assertEquals(1, xz.read(5).length);
		assertEquals(0, xz.read(5).length);
		// Without the flag only the files directly in dir are read; with true, sub/b.jsv adds its
		// record, 2 becomes 3.
		assertEquals(2, count(new JSVFileReader(dir)));
		assertEquals(3, count(new JSVFileReader(dir, true)));
		// queues that end in directories
		assertEquals(0, count(new JSVFileReader(new File(dir, "sub/empty"))));
		assertEquals(0, count(new JSVFileReader(new File(dir, "sub/empty"), true)));
		// The root holds only directories, so without the flag nothing is read.
		assertEquals(0, count(new JSVFileReader(tmp.getRoot())));

		// a read error that repeats, here a broken gzip trailer, ends that file and not the reading
		File broken = tmp.newFolder("broken");
		ByteArrayOutputStream gz = new ByteArrayOutputStream();
		write(new GZIPOutputStream(gz), A + "\n");
		byte[] bytes = gz.toByteArray();
		// The last eight bytes of a gzip stream hold the CRC-32 and the length, so flipping a bit
		// at length - 8 breaks the checksum while the data still inflates.
		bytes[bytes.length - 8] ^= 1;
		Files.write(new File(broken, "a.jsv.gz").toPath(), bytes);
		write(new FileOutputStream(new File(broken, "b.jsv")), B + "\n");
		// Two: A still comes from the broken file, and B from the next one.
		assertEquals(2, count(new JSVFileReader(broken)));
	}

	@Test
	public void writerAppendsToThePatternPath() throws Exception {
		// ${yyyy} becomes the current year, as the path checked below shows.
		String pattern = tmp.getRoot() + "/${yyyy}/out.jsv";
		// The second writer adds to the same file instead of replacing it, giving two lines.
		for (int i = 0; i < 2; i++) {
			JSVFileWriter writer = new JSVFileWriter(pattern);
			writer.open();
			writer.write(record("http://example.com/" + i));
			writer.close();
		}
		File file = new File(tmp.getRoot(), Calendar.getInstance().get(Calendar.YEAR) + "/out.jsv");
		assertEquals(2, lines(file));
		assertEquals(2, count(new JSVFileReader(file)));

		JSVFileWriter buffered = new JSVFileWriter(tmp.newFile(), false);
		buffered.open();
		for (int i = 0; i < 100; i++) {
			buffered.write(record("http://example.com/" + i));
			// With this writer nothing reaches the file during the first 99 writes, and all 100
			// lines appear after the 100th.
			assertEquals(i < 99 ? 0 : 100, lines(buffered.getFile()));
		}
		buffered.close();
	}

	@Test
	public void scheduleWriterRotates() throws Exception {
		// Time down to milliseconds in the name gives each rotation its own file; 300 ms of
		// writing at a 50 ms period should make at least two.
		JSVScheduleFileWriter writer = new JSVScheduleFileWriter(tmp.getRoot() + "/${HHmmssSSS}.jsv", 50, TimeUnit.MILLISECONDS);
		writer.open();
		// writes from right after open and on through the rotations are all kept
		int written = 0;
		for (long end = System.currentTimeMillis() + 300; System.currentTimeMillis() < end; written++)
			writer.write(record("http://example.com/" + written));
		writer.close();
		// The temporary root holds only files the writer made, so summing their lines counts every
		// record written.
		File[] files = tmp.getRoot().listFiles();
		assertTrue(files.length >= 2);
		int total = 0;
		for (File file : files)
			total += lines(file);
		assertEquals(written, total);
	}
}
