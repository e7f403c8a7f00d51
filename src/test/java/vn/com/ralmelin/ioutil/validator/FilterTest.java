/*
 * Tests the Filter command line program by running its main with the options it reads: input,
 * output, type and database settings. filter writes the input to a temporary file, runs the
 * program over it, and returns the first column of each output line. The "red" case needs a
 * MariaDB or MySQL database, found through system properties or environment variables with local
 * defaults. It then reads the stored row back over JDBC.
 */
package vn.com.ralmelin.ioutil.validator;

import static org.junit.Assert.*;
import static vn.com.ralmelin.ioutil.validator.ValidatorTest.*;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class FilterTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/** A setting from a system property, else the environment (JSV_DB_URL for jsv.db.url). */
	private static String setting(String name, String fallback) {
		return System.getProperty(name, System.getenv().getOrDefault(name.toUpperCase().replace('.', '_'), fallback));
	}

	/**
	 * The URL is the first tab-separated column; empty lines are skipped.
	 */
	private static List<String> urls(String lines) {
		List<String> urls = new ArrayList<>();
		for (String line : lines.split("\n"))
			if (!line.isEmpty())
				urls.add(line.split("\t")[0]);
		return urls;
	}

	private List<String> filter(String input, String... args) throws Exception {
		File in = tmp.newFile(), out = tmp.newFile();
		write(new FileOutputStream(in), input);
		List<String> all = new ArrayList<>(Arrays.asList("-i", in.getPath(), "-o", out.getPath()));
		all.addAll(Arrays.asList(args));
		// Standard input is empty, since the input comes from the file given with -i.
		run(Filter::main, "", all.toArray(new String[0]));
		return urls(new String(Files.readAllBytes(out.toPath()), "UTF-8"));
	}

	@Test
	public void usageWithoutOptionsOrWithH() {
		// With no options, the usage text is printed.
		assertTrue(run(Filter::main, "").contains("-t,--type <arg>"));
		assertTrue(run(Filter::main, "", "-h").contains("-c,--connection <arg>"));
	}

	@Test
	public void reDropsMalformedLines() throws Exception {
		assertEquals(Arrays.asList("http://example.com/a", "http://example.com/b"),
				filter(A + "\nbroken line\n" + B + "\n", "-t", "re"));
		assertEquals(Arrays.asList("http://example.com/b"),
				urls(run(Filter::main, B + "\nu\tv\n", "-t", "re", "-i", "-", "-o", "-")));
	}

	@Test
	public void redDropsDuplicatesStoredInMariaDB() throws Exception {
		// A host name built from nanoTime keeps each run's URLs apart from rows stored in the
		// shared database by earlier runs.
		String site = "http://t" + System.nanoTime() + ".example.org/";
		String times = "\t2014/05/31 02:50:00\t2014/05/30 10:00:00\t";
		String same = times + "{\"title\":\"Tiêu đề\",\"content\":\"Nội dung, cùng\",\"lang\":\"vi\",\"crawler\":\"c\"}\n";
		// The content differs from same only in punctuation, and that is enough for the record to
		// count as new.
		String other = times + "{\"title\":\"Tiêu đề\",\"content\":\"Nội dung cùng!\",\"lang\":\"vi\",\"crawler\":\"c\"}\n";
		String[] db = {"-t", "red", "-c", setting("jsv.db.url", "jdbc:mysql://localhost/data"),
				"-u", setting("jsv.db.user", "jsv"), "-p", setting("jsv.db.password", "jsv")};
		// The second site+1 record is a duplicate and the broken line is malformed, so only site+1
		// remains.
		assertEquals(Arrays.asList(site + "1"), filter(site + 1 + same + "broken\n" + site + 1 + same, db));
		// site+1 is already stored and site+2 repeats its content, so both are dropped; the first
		// site+3 has new content and is kept, and its repeat is dropped.
		assertEquals(Arrays.asList(site + "3"), filter(site + 1 + same + site + 2 + same + site + 3 + other + site + 3 + other, db));
		// a record without the flags is stored with htmlencode and valid true
		try (Connection connection = DriverManager.getConnection(db[3], db[5], db[7]);
				PreparedStatement statement = connection.prepareStatement("SELECT htmlencode, valid FROM document WHERE url = ?")) {
			statement.setString(1, site + "1");
			ResultSet row = statement.executeQuery();
			assertTrue(row.next());
			assertEquals(Arrays.asList(1, 1), Arrays.asList(row.getInt(1), row.getInt(2)));
		}
	}
}
