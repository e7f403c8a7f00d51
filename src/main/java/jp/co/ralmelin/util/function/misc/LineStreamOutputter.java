/*
 * Writes each non-null object's toString, followed by a chosen line separator, to an OutputStream
 * through a BufferedWriter in the named charset. Output stays buffered until flush or close, and
 * close also closes the underlying stream through the writer.
 */
package jp.co.ralmelin.util.function.misc;

import java.io.BufferedWriter;
import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;

import jp.co.ralmelin.util.function.OutputFunction;
import jp.co.ralmelin.util.java.CannotContinue;

public class LineStreamOutputter implements OutputFunction<Object> {
	private final OutputStream ost;
	private final BufferedWriter bufferedWriter;
	private final String newLine;

	public LineStreamOutputter(OutputStream ost, String charSet, String newLine) throws UnsupportedEncodingException {
		this.ost = ost;
		// An unknown charset name fails here with UnsupportedEncodingException, not on the first
		// write.
		this.bufferedWriter = new BufferedWriter(new OutputStreamWriter(ost, charSet));
		this.newLine = newLine;
	}

	public LineStreamOutputter(OutputStream ost, String charSet) throws UnsupportedEncodingException {
		// Uses "\n" whatever the platform's line separator is.
		this(ost, charSet, "\n");
	}

	@Override
	public void call(Object obj) throws CannotContinue {
		if (obj != null) {
			try {
				// call may throw only CannotContinue, so a write failure is wrapped in it.
				bufferedWriter.append(obj.toString()).append(newLine);
			} catch (IOException e) {
				throw new CannotContinue(e);
			}
		}
	}

	@Override
	public void close() throws IOException {
		flush();
		bufferedWriter.close();
	}

	@Override
	public void flush() throws IOException {
		bufferedWriter.flush();
	}

	public OutputStream getOutputStream() {
		return ost;
	}
}
