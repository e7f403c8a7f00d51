import java.io.File;

import vn.com.ralmelin.ioutil.JSV;
import vn.com.ralmelin.ioutil.JSVFileReader;
import vn.com.ralmelin.ioutil.JSVFileWriter;

/**
 * Reads the JSV records of a file (plain, .gz or .xz) and appends them to FILE.out.
 * Run: java -cp target/jsv-validator.jar examples/LibraryExample.java FILE
 */
public class LibraryExample {
	public static void main(String[] args) {
		JSVFileReader reader = new JSVFileReader(new File(args[0]));
		JSVFileWriter writer = new JSVFileWriter(new File(args[0] + ".out"));
		reader.open();
		writer.open();
		int count = 0;
		JSV[] jsvs;
		while ((jsvs = reader.read(100)).length > 0) {
			for (JSV jsv : jsvs) {
				System.out.println(jsv.getUrl() + "\t" + jsv.getTitle());
			}
			writer.write(jsvs);
			count += jsvs.length;
		}
		writer.close();
		reader.close();
		System.out.println(count + " records written to " + args[0] + ".out");
	}
}
