/*
 * Streams JSV records from a file, a directory or standard input, one per line of URL, crawl time,
 * publication time and JSON separated by tabs. open queues the starting path and calls next, which
 * works through a queue of paths, expanding directories, until it opens a regular file. read(int)
 * pulls lines from that reader and calls next at the end of each file, so a single batch can span
 * files. A null reader marks exhaustion; after that read(int) returns empty arrays and read()
 * returns null.
 */
package vn.com.ralmelin.ioutil;

import java.io.BufferedReader;
import java.io.EOFException;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;

import jp.co.ralmelin.util.io.IOUtil;

import net.minidev.json.JSONObject;
import net.minidev.json.parser.JSONParser;

import org.apache.commons.lang3.exception.ExceptionUtils;
import org.apache.log4j.Logger;

public class JSVFileReader implements IReader<JSV> {

	private File file;

	private BufferedReader reader;

	/**
	 * When false, subdirectories are skipped and only direct files are queued; the starting
	 * directory itself is expanded either way.
	 */
	private boolean recursive;

	/**
	 * Queue of pending paths, consumed from the front by next.
	 */
	private ArrayList<File> fileList;

	public JSVFileReader(File file) {
		this(file, false);
	}

	public JSVFileReader(File input, boolean recursive) {
		this.file = input;
		this.recursive = recursive;
		fileList = new ArrayList<File>();
	}

	/**
	 * Closes the current file and opens the next regular file from the queue, expanding
	 * directories into it. A queue without one sets reader to null, which ends read. The file
	 * "-" stands for standard input.
	 */
	protected void next() {
		if (reader != null) {
			try {
				reader.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
			reader = null;
		}
		if (!fileList.isEmpty()) {
			try {
				File file = null;
				// Keeps popping until a non-directory comes out or the queue empties. For example,
				// the queue [dir], where dir holds a.txt, becomes [a.txt] after the first pass,
				// and a.txt is then taken.
				do {
					file = fileList.remove(0);
					if (file.isDirectory() && file.exists()) {
						for (File f : file.listFiles()) {
							if (recursive || f.isFile()) {
								fileList.add(f);
							}
						}
					}
				} while ((file == null || file.isDirectory()) && !fileList.isEmpty());
				boolean stdin = file.getPath().equals("-");
				// If the last path popped is a directory or a missing file, reader stays null, and
				// read stops without looking at any paths still queued.
				if (stdin || file.isFile() && file.exists()) {
					Logger.getLogger(getClass()).info(fileList.size() + " files/directories remain");
					Logger.getLogger(getClass()).info("Read file: " + file.getAbsolutePath());
					reader = new BufferedReader(new InputStreamReader(
							stdin ? System.in : IOUtil.newAutoCompressedStream(file), "UTF-8"));
				}
			} catch (FileNotFoundException e) {
				Logger.getLogger(getClass()).error(
						ExceptionUtils.getStackTrace(e));
			} catch (IOException e) {
				Logger.getLogger(getClass()).error(
						ExceptionUtils.getStackTrace(e));
			}
		} else {
			Logger.getLogger(getClass()).info("0 file remains");
			reader = null;
		}
	}

	@Override
	public void open() {
		fileList.add(file);
		next();
	}

	@Override
	public JSV read() {
		JSV[] jsvs = read(1);
		if (jsvs != null && jsvs.length > 0)
			return jsvs[0];
		else
			return null;
	}

	@Override
	public JSV[] read(int limit) {
		// A limit below 1 is raised to 1, so every call tries for at least one record.
		if (limit < 1)
			limit = 1;
		ArrayList<JSV> jsvs = new ArrayList<JSV>(limit);
		if (reader != null) {
			// The parser and the date format are local to this call, so no parsing state is shared
			// between calls.
			JSONParser parser = new JSONParser(JSONParser.DEFAULT_PERMISSIVE_MODE);
			DateFormat df = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
			String line = null;
			// The inner loop drains the current reader; when it reaches end of input, next opens
			// the following file, until limit records are collected or reader is null.
			while (jsvs.size() < limit && reader != null) {
				try {
					while (jsvs.size() < limit && (line = reader.readLine()) != null) {
						String[] fields = line.split("\t");
						// Lines without exactly four tab-separated fields are dropped silently,
						// for example a line whose JSON contains a raw tab and so splits into five
						// fields.
						if (fields.length == 4) {
							// Malformed JSON, or JSON that is not an object, throws here. The
							// catch below logs it, and because line is not null, reading resumes
							// at the next line of the same file.
							JSONObject data = (JSONObject) parser.parse(fields[3]);
							JSV jsv = new JSV();
							jsv.setUrl(fields[0]);
							Calendar ctime = Calendar.getInstance();
							Calendar ptime = Calendar.getInstance();
							// If a date fails to parse, that calendar and any not yet parsed keep
							// the current time, and the record is still added.
							try {
								ctime.setTime(df.parse(fields[1]));
								ptime.setTime(df.parse(fields[2]));
							} catch (ParseException e) {
								e.printStackTrace();
							}
							jsv.setCtime(ctime);
							jsv.setPtime(ptime);
							jsv.setData(data);
							jsvs.add(jsv);
						}
					}
				} catch (Exception e) {
					Logger.getLogger(getClass()).error(
							ExceptionUtils.getStackTrace(e));
					// An EOFException ends all reading: close clears the queue and nulls reader,
					// so the outer loop returns what has been collected.
					if (e.getClass() == EOFException.class)
						close();
					// Another read error ends the current file, since it may repeat on every read.
					else if (e instanceof IOException)
						line = null;
				}
				if (line == null)// end of the current file, move to the next one
					next();
			}
		}
		return jsvs.toArray(new JSV[jsvs.size()]);
	}

	@Override
	public void close() {
		// Acts only while a reader is open; once the last file is exhausted, reader is already
		// null and the queue is left untouched.
		if (reader != null) {
			try {
				file = null;
				fileList.clear();
				reader.close();
				reader = null;
			} catch (IOException e) {
				Logger.getLogger(getClass()).error(
						ExceptionUtils.getStackTrace(e));
			}
		}
	}

}
