/*
 * Static helpers that decode a byte stream into lines with a given charset. The lines go to a lazy
 * iterator, a list, a Dispatcher or, after a per-line function, to another stream. The two public
 * static buffer sizes are shared by every call in the process; null keeps the reader's and
 * writer's default sizes. The input is closed once it has been read. Output is flushed but never
 * closed, so the caller still owns it.
 */
package jp.co.ralmelin.util.io;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.Flushable;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.List;

import jp.co.ralmelin.util.function.Dispatcher;
import jp.co.ralmelin.util.function.FunctionEx;
import jp.co.ralmelin.util.iterator.InputIterator;
import jp.co.ralmelin.util.java.CannotContinue;

/**
 * 行単位での各種処理を行う。
 */
public final class LineStreams {
	
	/**
	 * 読み込みバッファサイズの変更したい場合に使う
	 */
	public static Integer readBufferSize = null;
	/**
	 * 書き込みバッファサイズの変更したい場合に使う
	 */
	public static Integer writeBufferSize = null;
	/**
	 * ストリームをテキストとして1行1要素で分解する。
	 *
	 * @param stream
	 * @param charset
	 * @return
	 * @throws IOException
	 */
	public static InputIterator<String> toInputIterator(final InputStream stream, final String charset) throws IOException {
		return new LineStreamInputIterator(stream, charset);
	}
	
	/**
	 * ストリームをテキストとして1行1要素で分解する。
	 * @param <T>
	 * @param stream
	 * @param charset
	 * @param converter
	 * @return
	 * @throws IOException
	 */
	public static <T, Ex extends Exception> InputIterator<T> toInputIterator(
			final InputStream stream, final String charset, final FunctionEx<String, T, RuntimeException> converter) throws IOException {
		// The converter runs lazily, once per next() call. close() passes through to the
		// underlying line iterator.
		return IOUtil.wrapIterator(toInputIterator(stream, charset), converter);
	}
	
	public static List<String> read(final InputStream stream, String charset) throws IOException {
		return read(stream, charset, new FunctionEx<String, String, RuntimeException>() {
			@Override
			public String call(String obj) {
				return obj;
			}
		});
	}
	
	/**
	 * Reads the whole stream eagerly, so memory grows with its size.
	 */
	public static <T> List<T> read(final InputStream stream, String charset, final FunctionEx<String, T, RuntimeException> converter) throws IOException {
		final List<T> ret = new ArrayList<T>();
		try {
			toLineFunction(stream, charset, new Dispatcher<String, RuntimeException>() {
				@Override
				public void call(String obj) throws CannotContinue {
					final T converted = converter.call(obj);
					// A null result drops that line, so the converter can filter lines as well as
					// map them.
					if(converted != null) {
						ret.add(converted);
					}
				}
			});
		} catch (CannotContinue e) {
			// The dispatcher here never throws CannotContinue, but toLineFunction declares it, so
			// it is rethrown unchecked.
			throw new IllegalStateException(e);
		}
		return ret;
	}
	
	public static <F extends Dispatcher<String, RuntimeException>>
			F toLineFunction(final InputStream stream, final String charset, final F function) throws IOException, CannotContinue {
		
		// Char Encoding + Buffered = I/O Reader
		final BufferedReader br;
		if(readBufferSize == null) {
			br = new BufferedReader(new InputStreamReader(stream, charset));
		} else {
			br = new BufferedReader(new InputStreamReader(stream, charset), readBufferSize);
		}
		try {
			// readLine strips the line terminators, and an empty line arrives as "".
			for(String line = br.readLine(); line != null; line = br.readLine()) {
				function.call(line);
			}
			// Returning the function lets a caller pass in a fresh accumulator and read its result
			// in one expression.
			return function;
		} finally {
			if(function instanceof Flushable) {
				// The reader is closed first, and the Flushable function is flushed in a finally
				// even if that close throws.
				IOUtil.close_and_flush(br, (Flushable)function);
			} else {
				br.close();
			}
		}
	}
	
	public static <ExtendedOutputStream extends OutputStream, Ex extends Exception>
			ExtendedOutputStream toStreamWithLineFilter(final InputStream ist, final String inCharset, final ExtendedOutputStream ost, final String outCharset, final FunctionEx<String, String, Ex> function) throws IOException, Ex {
		// The default separator is "\n" whatever the platform is.
		return toStreamWithLineFilter(ist, inCharset, ost, outCharset, function, "\n");
	}
	
	public static <ExtendedOutputStream extends OutputStream, Ex extends Exception>
			ExtendedOutputStream toStreamWithLineFilter(final InputStream ist, final String inCharset, final ExtendedOutputStream ost, final String outCharset, final FunctionEx<String, String, Ex> function, String lineSeparator) throws IOException, Ex {
		// output Char Encoding + Buffered = I/O Writer
		final BufferedWriter bw;
		if(writeBufferSize == null) {
			bw = new BufferedWriter(new OutputStreamWriter(ost, outCharset));
		} else {
			bw = new BufferedWriter(new OutputStreamWriter(ost, outCharset), writeBufferSize);
		}
		
		// input Char Encoding + Buffered = I/O Reader
		final BufferedReader br;
		if(readBufferSize == null) {
			br = new BufferedReader(new InputStreamReader(ist, inCharset));
		} else {
			br = new BufferedReader(new InputStreamReader(ist, inCharset), readBufferSize);
		}
		try {
			
			for(String line = br.readLine(); line != null; line = br.readLine()) {
				final String result = function.call(line);
				// For a line "a" mapped to "A", the output gets "A\n". A null result writes
				// nothing, not even the separator.
				if(result != null) {
					bw.append(result).append(lineSeparator);
				}
			}
			
			return ost;
			
		} finally {
			// Closing the reader also closes ist. bw is only flushed, so ost stays open and can be
			// returned for more writes.
			br.close();
			
			bw.flush();
		}
	}
	
	public static <ExtendedOutputStream extends OutputStream>
			ExtendedOutputStream writeToCharacterStream(final ExtendedOutputStream stream, final String charset, Object toWrite, Object ... toWriteAddList) throws IOException {
		final BufferedWriter bw = new BufferedWriter(new OutputStreamWriter(stream, charset));
		try {
			// No separator is put between the values. For example, "a" and 1 are written as "a1",
			// and a null value throws NullPointerException.
			bw.append(toWrite.toString());
			for(Object toWriteAdd : toWriteAddList) {
				bw.append(toWriteAdd.toString());
			}
			
			return stream;
		} finally {
			// The flush pushes the text into stream without closing it, so the caller can keep
			// writing.
			bw.flush();
		}
	}
}
