/*
 * Writes JSV records as UTF-8 lines of URL, crawl time, publication time and JSON, separated by
 * tabs, in the layout JSVFileReader parses. open creates the writer in append mode, write formats
 * each record and flushes either on every record or every hundredth, and close flushes before
 * closing. Calls made before open or after close are ignored through isOpen. open, single-record
 * write, flush and close are synchronized on the instance.
 */
package vn.com.ralmelin.ioutil;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import jp.co.ralmelin.util.io.IOUtil;

import org.apache.commons.lang3.exception.ExceptionUtils;
import org.apache.log4j.Logger;

public class JSVFileWriter implements IWriter<JSV> {

	/**
	 * With autoflush off, a flush comes each time the counter reaches 100, and an explicit flush
	 * does not reset the counter. For example, after 250 writes up to 50 lines may wait in the
	 * buffer until flush or close.
	 */
	private static final int BUFFER_SIZE = 100;

	private File file;

	private BufferedWriter writer;

	private boolean autoflush;

	private int bufferedCount = 0;

	private DateFormat df;

	private boolean isOpen;

	/**
	 * Matches ${...} placeholders; the text inside the braces is used as a SimpleDateFormat
	 * pattern.
	 */
	private static final Pattern ptn = Pattern.compile("\\$\\{([^}]+)\\}");

	public JSVFileWriter() {
		this(null, false);
	}

	public JSVFileWriter(File file) {
		this(file, false);
	}

	public JSVFileWriter(String filepattern) {
		this(null, false);
		String filepath = filepattern;
		try {
			Matcher mt = ptn.matcher(filepath);
			// Each placeholder becomes the current time in its own format; for example,
			// out/${HH}.jsv written at 15:00 becomes out/15.jsv. replace swaps every identical
			// placeholder at once.
			while (mt.find()) {
				DateFormat df = new SimpleDateFormat(mt.group(1));
				filepath = filepath.replace(mt.group(0), df.format(Calendar
						.getInstance().getTime()));
			}
			File file = new File(filepath);
			// Missing parent directories are created now, so that open can create the file. Any
			// exception leaves file null.
			if (file.getParentFile() != null && !file.getParentFile().exists())
				file.getParentFile().mkdirs();
			setFile(file);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public JSVFileWriter(File file, boolean autoflush) {
		this.df = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
		this.file = file;
		this.autoflush = autoflush;
		this.isOpen = false;
	}

	public void setFile(File file) {
		this.file = file;
	}

	public File getFile() {
		return file;
	}

	public boolean isOpen() {
		return isOpen;
	}

	@Override
	public synchronized void open() {
		if (!isOpen()) {
			try {
				// Append mode, so reopening the same path keeps earlier lines. On failure isOpen
				// stays false. The file "-" stands for standard output.
				writer = IOUtil.newBufferedWriter(file.getPath().equals("-") ? System.out : new FileOutputStream(file, true), "UTF-8");
				isOpen = true;
			} catch (IOException e) {
				Logger.getLogger(getClass()).error(ExceptionUtils.getStackTrace(e));
			}
		}
	}

	@Override
	public synchronized void write(JSV jsv) {
		// A null record is skipped and does not count toward the flush threshold.
		if (isOpen() && jsv != null) {
			try {
				writer.write(jsv.getUrl());
				writer.write('\t');
				// Both times must be set: a null ctime or ptime throws NullPointerException out of
				// write, possibly after the URL has already been written.
				writer.write(df.format(jsv.getCtime().getTime()));
				writer.write('\t');
				writer.write(df.format(jsv.getPtime().getTime()));
				writer.write('\t');
				writer.write(jsv.getData().toJSONString());
				writer.write('\n');
				if (autoflush)
					flush();
				else {
					bufferedCount++;
					if (bufferedCount == BUFFER_SIZE) {
						flush();
						bufferedCount = 0;
					}
				}
			} catch (IOException e) {
				Logger.getLogger(getClass()).error(ExceptionUtils.getStackTrace(e));
			}
		}
	}

	@Override
	public void write(JSV[] jsvs) {
		if (isOpen()) {
			// Not locked as a whole, so writes from other threads may fall between elements,
			// though each element still writes a whole line under the lock.
			for (JSV jsv : jsvs)
				write(jsv);
		}
	}

	@Override
	public synchronized void flush() {
		if (isOpen()) {
			try {
				writer.flush();
			} catch (IOException e) {
				Logger.getLogger(getClass()).error(ExceptionUtils.getStackTrace(e));
			}
		}
	}

	@Override
	public synchronized void close() {
		if (isOpen() && writer != null) {
			flush();
			try {
				writer.close();
			} catch (IOException e) {
				Logger.getLogger(getClass()).error(ExceptionUtils.getStackTrace(e));
			}
			// isOpen is cleared even if closing fails, so a later open creates a fresh writer.
			isOpen = false;
		}
	}
}
