/*
 * Runs JSVParser over files, directories or standard input, and can then count the parsed records
 * by chosen fields. All parsers share one MapDB database in a new temporary file, so the info set
 * and the set of URLs seen by -x span every input of the run. After parsing, -s groups the stored
 * info rows and prints a count per group. In those rows, index 0 is the source name, 1 the URL
 * field, and 2 and 3 the leading tokens of the second and third fields.
 */
package vn.com.ralmelin.ioutil.validator;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import jp.co.ralmelin.util.Util;
import jp.co.ralmelin.util.function.Dispatcher;
import jp.co.ralmelin.util.io.IOUtil;
import jp.co.ralmelin.util.java.CannotContinue;

import org.apache.commons.cli.BasicParser;
import org.apache.commons.cli.CommandLine;
import org.apache.commons.cli.HelpFormatter;
import org.apache.commons.cli.Options;
import org.apache.commons.cli.ParseException;
import org.apache.commons.cli.Parser;
import org.apache.commons.lang3.exception.ExceptionUtils;
import org.apache.log4j.Logger;
import org.mapdb.DB;
import org.mapdb.DBMaker;

public class Validator {
	public static void main(String[] args) {
		Options options = new Options();
		options.addOption("h", "help", false, "print messages");
		options.addOption("i", "input", true, "input files/directories('-' for input stream)");
		options.addOption("o", "output", true, "output file('-' for output stream)");
		options.addOption("r", "recursive", false, "recursive finding input directories");
		options.addOption("s", "stat", false, "statistic");
		options.addOption("v", "validate", false, "validate");
		options.addOption("g", "group", true, "group result by domain(d), group result by files(f), group result by pubdate(p), group result by crawldate(c).\nIf there're many group options, results will be grouped by first group option, then for each group, results will be grouped by second group, etc.");
		options.addOption("x", "extract", false, "remove duplicate");
		options.addOption("e", "error", false, "output error");
		
		Parser parser = new BasicParser();
		try {
			CommandLine cmd = parser.parse(options, args);
			// Help appears for -h or when no option is given.
			if(cmd.hasOption('h') || cmd.getOptions().length == 0){
				HelpFormatter formatter = new HelpFormatter();
				formatter.printHelp("java -jar " + new File(Validator.class.getProtectionDomain().getCodeSource().getLocation().getFile()).getName(), "JSV Utilities", options, "Copyright 2014 Sample Labs");
			}else{
				// Group letters map to the info index they read: f=0, d=1, p=3 (publish date),
				// c=2 (crawl date). Any other letter maps to -1.
				// Without -g, the ids are four entries of -1.
				int[] gids = null;
				String[] groups = cmd.getOptionValues('g');
				if(groups != null){
					gids = new int[groups.length];
					for(int i = 0; i < groups.length; i++){
						if(groups[i].equals("f")){
							gids[i] = 0;
						}else if(groups[i].equals("d")){
							gids[i] = 1;
						}else if(groups[i].equals("p")){
							gids[i] = 3;
						}else if(groups[i].equals("c")){
							gids[i] = 2;
						}else{
							gids[i] = -1;
						}
					}
				}
				else{
					// With all ids negative, every row gets the empty key, so -s prints a single
					// total.
					gids = new int[]{-1, -1, -1, -1};
				}
				String[] inputs = cmd.getOptionValues('i');
				boolean recursive = cmd.hasOption('r');
				
				// Without any -i, nothing is parsed or printed.
				if(inputs != null && inputs.length > 0){
					DB db = null;
					try {
						// closeOnJvmShutdown lets MapDB close the file when the JVM exits; this
						// method never closes the database itself.
						db = DBMaker.newFileDB(File.createTempFile("jsvutil", ".tmp")).closeOnJvmShutdown().make();
					} catch (IOException e) {
						Logger.getLogger(Validator.class).error(ExceptionUtils.getStackTrace(e));
					}
					String output = cmd.getOptionValue('o', "-");
					// Output is UTF-8 with autoflush on; '-' means standard output, which is left
					// open at the end.
					final PrintStream out = new PrintStream(output.equals("-") ? System.out : new FileOutputStream(output), true, "UTF-8");
					final boolean validate = cmd.hasOption('v'), error = cmd.hasOption('e'), extract = cmd.hasOption('x');
					final DB store = db;
					// Each file is parsed by its own JSVParser, under its own path.
					Dispatcher<File, RuntimeException> parseFile = new Dispatcher<File, RuntimeException>() {
						@Override
						public void call(File file) {
							try {
								new JSVParser(file, store).parse(out, validate, error, extract);
							} catch (IOException e) {
								e.printStackTrace();
							}
						}
					};
					for(String filein : inputs){
						if(!filein.equals("-")){
							File file = new File(filein);
							// A directory gives its regular files; with -r every file below it.
							File[] files = file.isDirectory() && !recursive ? file.listFiles(File::isFile) : new File[]{file};
							try {
								IOUtil.scanFiles(parseFile, files);
							} catch (CannotContinue e) {
								Logger.getLogger(Validator.class).error(ExceptionUtils.getStackTrace(e));
							}
						}else{
							// Standard input is parsed under the source name "Standard input".
							new JSVParser(System.in, "Standard input", db).parse(out, validate, error, extract);
						}
					}
					if(cmd.hasOption('s')){
						// Records counted per group values, in the order of the -g options.
						Map<String, Integer> counts = new TreeMap<String, Integer>();
						// The info set holds each distinct row once, so identical rows from one
						// source are counted once.
						for(List<String> info : db.<List<String>>getHashSet("info")){
							StringBuilder key = new StringBuilder();
							for(int gid : gids){
								if(gid >= 0)
									key.append(gid == 1 ? host(info.get(1)) : info.get(gid)).append('\t');
							}
							Util.countUp(counts, key.toString());
						}
						for(Map.Entry<String, Integer> count : counts.entrySet())
							out.println(count.getKey() + count.getValue());
					}
					out.flush();
					if(!output.equals("-"))
						out.close();
					// Returns after the run; the catch below prints option parsing and output-file
					// errors.
					return;
				}
			}
		} catch (ParseException | IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Host of a URL, or an empty string when it cannot be parsed, which puts all such rows into
	 * one group.
	 */
	private static String host(String url){
		try {
			return new URL(url).getHost();
		} catch (MalformedURLException e) {
			return "";
		}
	}
}
