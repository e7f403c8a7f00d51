/*
 * Tests the Validator command line program and holds helpers and records that the other test
 * classes share. files builds a directory with a plain file and a gzipped file in sub, mixing good
 * records, a malformed line, an empty line and a record without lang. run swaps System.in and
 * System.out around a call to main and returns what was printed. Tests with -o read the result
 * file instead. Records are tab-separated: a URL, two times and a JSON object.
 */
package vn.com.ralmelin.ioutil.validator;

import static org.junit.Assert.*;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.function.Consumer;
import java.util.zip.GZIPOutputStream;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class ValidatorTest {
	public static final String A = "http://example.com/a\t2014/05/31 02:50:00\t2014/05/30 10:00:00\t{\"title\":\"A\",\"content\":\"Alpha\",\"lang\":\"vi\",\"crawler\":\"c1\"}";
	public static final String B = "http://example.com/b\t2014/05/31 02:51:00\t2014/05/30 11:00:00\t{\"title\":\"B\",\"content\":\"Beta\",\"lang\":\"vi\",\"crawler\":\"c1\"}";
	/**
	 * Like A and B but without "lang" in its JSON, so it parses yet fails validation.
	 */
	public static final String NO_LANG = "http://other.org/x\t2014/06/01 01:00:00\t2014/05/29 09:00:00\t{\"title\":\"X\",\"content\":\"Xc\",\"crawler\":\"c2\"}";

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();
	private File dir, plain, gz, out;

	@Before
	public void files() throws Exception {
		dir = tmp.newFolder("dir");
		// a.jsv holds A, a malformed line, an empty line and B; sub/b.jsv.gz holds NO_LANG and A.
		write(new FileOutputStream(new File(dir, "a.jsv")), A + "\nbroken line\n\n" + B + "\n");
		new File(dir, "sub").mkdir();
		write(new GZIPOutputStream(new FileOutputStream(new File(dir, "sub/b.jsv.gz"))), NO_LANG + "\n" + A + "\n");
		plain = new File(dir, "a.jsv");
		gz = new File(dir, "sub/b.jsv.gz");
		out = new File(tmp.getRoot(), "out.txt");
	}

	/**
	 * The stream is closed here, which is also what finishes gzip and xz data.
	 */
	public static void write(OutputStream stream, String text) throws Exception {
		stream.write(text.getBytes(StandardCharsets.UTF_8));
		stream.close();
	}

	static String run(String stdin, String... args) {
		return run(Validator::main, stdin, args);
	}

	/** Runs a program's main with the given standard input and gives what it printed. */
	static String run(Consumer<String[]> main, String stdin, String... args) {
		final InputStream in = System.in;
		final PrintStream stdout = System.out;
		final ByteArrayOutputStream buffer = new ByteArrayOutputStream();
		System.setIn(new ByteArrayInputStream(stdin.getBytes(StandardCharsets.UTF_8)));
		// Autoflush makes printed text reach the buffer without an explicit flush.
		System.setOut(new PrintStream(buffer, true));
		try {
			main.accept(args);
		} finally {
			System.setIn(in);
			System.setOut(stdout);
		}
		return new String(buffer.toByteArray(), StandardCharsets.UTF_8);
	}

	private String output() throws Exception {
		return new String(Files.readAllBytes(out.toPath()), StandardCharsets.UTF_8);
	}

	@Test
	public void usageWithoutOptionsOrWithH() {
		assertTrue(run("").contains("-v,--validate"));
		assertTrue(run("", "-h").contains("-g,--group <arg>"));
	}

	@Test
	public void parsePrintsRecordsAndMalformedCounts() {
		// Three sources in turn: the plain file, the gzip file and standard input, given as "-"
		// and holding B twice and two bad lines.
		final String printed = run(B + "\n" + B + "\nbad\nbad\n", "-i", plain.getPath(), "-i", gz.getPath(), "-i", "-");
		// Each record prints as its source, URL and the date parts of its two times.
		assertTrue(printed, printed.startsWith("[" + plain.getAbsolutePath() + ", http://example.com/"));
		assertTrue(printed, printed.contains("[" + gz.getAbsolutePath() + ", http://other.org/x, 2014/06/01, 2014/05/29]\n"));
		// a repeated line is stored once
		assertEquals(printed, printed.indexOf("[Standard input, http://example.com/b, 2014/05/31, 2014/05/30]\n"),
				printed.lastIndexOf("[Standard input, http://example.com/b, 2014/05/31, 2014/05/30]\n"));
		assertTrue(printed, printed.contains("[Standard input, http://example.com/b, 2014/05/31, 2014/05/30]\n"));
		// Standard input's two bad lines make it end with 2; a count of 1 for another source shows
		// up before it.
		assertTrue(printed, printed.endsWith("]\n2\n"));
		assertTrue(printed, printed.contains("]\n1\n"));
	}

	@Test
	public void directoryGivesItsFilesAndAllBelowWithR() throws Exception {
		// Without -r only a.jsv is read: A and B give 2. With -r, sub/b.jsv.gz adds NO_LANG and A,
		// giving 4.
		run("", "-i", dir.getPath(), "-s", "-o", out.getPath());
		assertEquals("2\n", output());
		run("", "-i", dir.getPath(), "-r", "-s", "-o", out.getPath());
		assertEquals("4\n", output());
	}

	@Test
	public void statisticGroupsInTheOrderGiven() throws Exception {
		run("", "-i", dir.getPath(), "-r", "-s", "-g", "f", "-g", "x", "-g", "d", "-o", out.getPath());
		// Lines follow the -g order and end with the count; A in both files is counted once per
		// file.
		assertEquals(plain.getAbsolutePath() + "\texample.com\t2\n"
				+ gz.getAbsolutePath() + "\texample.com\t1\n"
				+ gz.getAbsolutePath() + "\tother.org\t1\n", output());
		run("", "-i", dir.getPath(), "-r", "-s", "-g", "p", "-g", "c", "-o", out.getPath());
		// NO_LANG alone has 05/29 and 06/01; A, B and the second A share 05/30 and 05/31, giving
		// 3.
		assertEquals("2014/05/29\t2014/06/01\t1\n2014/05/30\t2014/05/31\t3\n", output());
	}

	@Test
	public void validateReportsEachFailure() throws Exception {
		run("", "-v", "-i", dir.getPath(), "-r", "-o", out.getPath());
		assertEquals(plain.getAbsolutePath() + "\t2\t" + Error.INVALID_TSV_COLUMS + "\n"
				+ gz.getAbsolutePath() + "\t1\t" + Error.INVALID_JSON_LANG + "\n", output());
		run("u\t2014/05/31 02:50:00\t2014/05/30 10:00:00\t[1]\nu\tt\tt\t{\"title\":\"\",\"content\":\"c\",\"lang\":\"vi\",\"crawler\":\"c\"}\n", "-v", "-i", "-", "-o", out.getPath());
		assertEquals("Standard input\t1\t" + Error.INVALID_JSON_TITLE + "\nStandard input\t1\t" + Error.INVALID_JSON_CONTENT
				+ "\nStandard input\t1\t" + Error.INVALID_JSON_LANG + "\nStandard input\t1\t" + Error.INVALID_JSON_CRAWLER
				+ "\nStandard input\t2\t" + Error.INVALID_JSON_TITLE + "\n", output());
	}

	@Test
	public void errorAndExtractWriteTheLines() throws Exception {
		run("", "-e", "-i", plain.getPath(), "-i", gz.getPath(), "-o", out.getPath());
		// -e writes the failing lines, the malformed one and NO_LANG, but not the empty line.
		assertEquals("broken line\n" + NO_LANG + "\n", output());
		run("", "-x", "-i", plain.getPath(), "-i", gz.getPath(), "-o", out.getPath());
		// -x writes the passing lines in input order.
		assertEquals(A + "\n" + B + "\n" + NO_LANG + "\n", output());
	}

	@Test
	public void inputThatCannotBeOpenedIsSkipped() throws Exception {
		run("", "-i", new File(dir, "missing.jsv").getPath(), "-i", plain.getPath(), "-s", "-o", out.getPath());
		// The missing file is skipped and a.jsv is still counted: 2.
		assertEquals("2\n", output());
	}
}
