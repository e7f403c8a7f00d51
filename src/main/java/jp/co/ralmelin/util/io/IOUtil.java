package jp.co.ralmelin.util.io;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.Flushable;
import java.io.IOError;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;
import java.util.zip.GZIPInputStream;

import jp.co.ralmelin.util.Util;
import jp.co.ralmelin.util.collection.ViewAsCollectionByIterable;
import jp.co.ralmelin.util.function.AbstractSimpleOutputFunction;
import jp.co.ralmelin.util.function.Dispatcher;
import jp.co.ralmelin.util.function.FunctionEx;
import jp.co.ralmelin.util.iterator.AbstractInputIterator;
import jp.co.ralmelin.util.iterator.InputIterable;
import jp.co.ralmelin.util.iterator.InputIterator;
import jp.co.ralmelin.util.java.CannotContinue;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.tukaani.xz.XZInputStream;

/** 
 * IO系の各種補助メソッドを統一して扱うクラス
 */
public final class IOUtil {
	
	/**
	 * ディレクトリの再帰的なファイル取得を行うメソッド。<br/><br/>
	 *
	 * <code>
	 * IOUtil.scanFiles(
	 *     new Dispatcher<File, IOException>() {
	 *         &@Override
	 *         public void call(File file) throws IOException, CannotContinue {
	 *             //　処理
	 *         }
	 *     },
	 *     <対象記述>
	 * );
	 * </code>
	 * @param output 処理するDispatcher
	 * @param need1 最初のファイルまたはディレクトリ
	 * @param rest 二個目以降のファイルまたはディレクトリ（可変長引数による配列）
	 * @throws CannotContinue
	 * @throws Ex
	 */
	public static <Ex extends Exception> void scanFiles(Dispatcher<File, Ex> output, File need1, File ...rest) throws Ex, CannotContinue {
		// need1 is placed in front of rest, so the scan starts from need1 followed by rest.
		scanFiles(output, Util.joinToFront(rest, need1, new File[0]));
	}
	
	/**
	 * ディレクトリの再帰的なファイル取得を行うメソッド。<br/><br/>
	 *
	 * @param output 処理
	 * <code>
	 * IOUtil.scanFiles(
	 *     new Dispatcher<File, IOException>() {
	 *         &@Override
	 *         public void call(File file) throws IOException, CannotContinue {
	 *             //　処理
	 *         }
	 *     },
	 *     <対象記述>
	 * );
	 * @throws CannotContinue
	 * @throws Ex
	 */
	public static <Ex extends Exception> void scanFiles(Dispatcher<File, Ex> output, File[] dirOrFiles) throws Ex, CannotContinue {
		scanFiles(output, Arrays.asList(dirOrFiles));
	}
	
	/**
	 * ディレクトリの再帰的なファイル取得を行うメソッド。<br/><br/>
	 *
	 * @param output 処理
	 * <code>
	 * IOUtil.scanFiles(
	 *     new Dispatcher<File, IOException>() {
	 *         &@Override
	 *         public void call(File file) throws IOException, CannotContinue {
	 *             //　処理
	 *         }
	 *     },
	 *     <対象記述>
	 * );
	 * @throws CannotContinue
	 * @throws Ex
	 */
	public static <Ex extends Exception> void scanFiles(Dispatcher<File, Ex> output, final Iterable<File> dirOrFiles) throws Ex, CannotContinue {
		// Copies the Iterable into a list so it can be sorted. Sorting by File order makes the
		// visit order independent of listFiles order. Each directory level is sorted on its own,
		// giving a depth-first walk in sorted order.
		List<File> fileList = new ArrayList<File>(new ViewAsCollectionByIterable<File>() {
			@Override
			public Iterator<File> iterator() {
				return dirOrFiles.iterator();
			}
		});
		Collections.sort(fileList);
		
		for(File file : fileList) {
			// Anything that is not a directory goes to output, including paths that do not exist. A
			// directory that cannot be listed, e.g. for lack of permission, is skipped.
			if(file.isDirectory()) {
				final File[] children = file.listFiles();
				if(children != null) {
					scanFiles(output, children); // 再帰
				}
			} else {
				output.call(file);
			}
		}
	}
	
	/**
	 * ファイルの拡張子による自動圧縮対応
	 * @param file
	 * @return
	 * @throws IOException
	 */
	public static InputStream newAutoCompressedStream(File file) throws IOException {
		InputStream ist = new FileInputStream(file);
		try {
			// The format is chosen only by a case-sensitive name suffix. A zero-length file is
			// returned as a plain stream, because the GZIP and XZ constructors read a header and
			// would fail with EOF on empty input.
			if(file.getName().endsWith(".gz")) {
				if(0 < file.length()) {
					ist = new GZIPInputStream(ist);
				}
				
			} else if(file.getName().endsWith(".xz")) {
				if(0 < file.length()) {
					ist = new XZInputStream(ist);
				}
			}
			return ist;
			
		} catch(IOException e) {
			closeSilently(ist);
			throw e;
		}
	}
	
	public static BufferedWriter newBufferedFileWriter(final File file, final String encode) throws IOException {
		return newBufferedWriter(new FileOutputStream(file), encode);
	}
	
	/**
	 * The stream is closed on an unknown encoding, so the caller does not need to close it on
	 * failure.
	 */
	public static BufferedWriter newBufferedWriter(final OutputStream ost, final String encode) throws IOException {
		try {
			@SuppressWarnings("resource")
			final OutputStreamWriter streamWriter = new OutputStreamWriter(ost, encode);
			return new BufferedWriter(streamWriter);
			
		} catch(UnsupportedEncodingException e) {
			ost.close();
			throw e;
		}
	}

	public static BufferedReader newBufferedFileReader(final File file, final String encode) throws IOException {
		return newBufferedReader(new FileInputStream(file), encode);
	}

	/**
	 * Same rule as newBufferedWriter: on failure the input stream is closed before the exception
	 * propagates.
	 */
	public static BufferedReader newBufferedReader(final InputStream ist, final String encode) throws IOException {
		try {
			@SuppressWarnings("resource")
			final InputStreamReader streamReader = new InputStreamReader(ist, encode);
			return new BufferedReader(streamReader);
		} catch(IOException e) {
			ist.close();
			throw e;
		}
	}
	
	/**
	 * An IOException is returned as the same instance. Anything else is wrapped as the cause of a
	 * new IOException.
	 */
	public static IOException IOException(Throwable e) {
		if(e instanceof IOException) {
			return (IOException)e;
		}
		return new IOException(e);
	}
	
	public static IOError IOError(Throwable e) {
		if(e instanceof IOError) {
			return (IOError)e;
		}
		return new IOError(e);
	}
	
	/**
	 * Stringパラメータを{@link File}の配列に変換する。<br/>
	 * 先頭引数とそれ以降は分けて扱う。
	 *
	 * @param need1
	 * @param rest
	 * @return
	 */
	public static List<File> newFiles(String need1, String... rest) {
		return newFiles(Util.joinToFront(rest, need1, new String[0]));
	}
	
	/**
	 * Stringパラメータを{@link File}の配列に変換する。<br/>
	 * パラメータは一絡げとして扱う。
	 *
	 * @param args
	 * @return
	 */
	public static List<File> newFiles(String[] args) {
		return newFiles(Arrays.asList(args));
	}
	
	/**
	 * パラメータは一絡げとして扱う。{@link File}の配列に変換する。
	 *
	 * @param args
	 * @param offset
	 * @return
	 */
	public static List<File> newFiles(String[] args, int offset) {
		// offset must be between 0 and args.length, otherwise subList throws
		// IndexOutOfBoundsException. For example, 3 args with offset 1 gives the last two.
		return newFiles(Arrays.asList(args).subList(offset, args.length));
	}
	
	/**
	 * First-class functionのようにListをFileのコレクションに変換
	 *
	 * @param args
	 * @return
	 */
	public static List<File> newFiles(Iterable<String> args) {
		List<File> ret = new ArrayList<File>();
		for(String f : args) {
			ret.add(new File(f));
		}
		return ret;
	}
	
	/**
	 * null and objects that are not Closeable are ignored without error.
	 */
	public static void tryClose(final Object resource) throws IOException {
		if(resource instanceof Closeable) {
			((Closeable)resource).close();
		}
	}
	
	public static void tryFlush(final Object resource) throws IOException {
		if(resource instanceof Flushable) {
			((Flushable)resource).flush();
		}
	}
	
	/**
	 * Close runs first, and the flush in finally runs even when close throws. If both throw, the
	 * flush exception replaces the close exception. LineStreams relies on this to flush its line
	 * function after closing the reader.
	 */
	public static void close_and_flush(final Closeable closeResource, final Flushable flushResource) throws IOException {
		try {
			closeResource.close();
		} finally {
			flushResource.flush();
		}
	}
	
	/**
	 * An IOException is logged at the given level and not rethrown.
	 */
	public static void closeSafety(final Closeable closeResource, final Logger logger, Level level) {
		try {
			closeResource.close();
		} catch(IOException e) {
			logger.log(level, e);
		}
	}
	
	/**
	 * 例外を無視してcloseする。nullの場合は何もしない。
	 *
	 * @param closeResource
	 */
	public static void closeSilently(final Closeable closeResource) {
		tryCloseSilently(closeResource);
	}
	
	/**
	 * IOException is swallowed, but runtime exceptions still propagate.
	 */
	public static void tryCloseSilently(final Object closeResource) {
		try {
			tryClose(closeResource);
		} catch(IOException e) {}
	}
	
	/**
	 * Flush happens before close. If flush fails, the resource is still closed quietly and the
	 * flush exception is the one thrown.
	 */
	public static <Resource extends Flushable & Closeable> void flushClose(final Resource resource) throws IOException {
		try {
			resource.flush();
		} catch(IOException e) {
			closeSilently(resource);
			throw e;
		}
		resource.close();
	}
	
	public static void tryFlushClose(final Object resource) throws IOException {
		try {
			tryFlush(resource);
		} catch(IOException e) {
			tryCloseSilently(resource);
			throw e;
		}
		tryClose(resource);
	}
	
	/**
	 * {@link Iterable#iterator()}は通常複数回呼ぶことができるが、
	 * 特殊な場合もあるのでiteratorを再度返すことはできないInputIterableのスタブ。
	 * @param inputIterator
	 * @param <T>
	 * @return
	 */
	public static <T> InputIterable<T> iterableOnce(final InputIterator<T> inputIterator) {
		// Every iterator() call returns the same iterator, so a second loop sees only the elements
		// that remain.
		return new InputIterable<T>() {
			@Override
			public void close() throws IOException {
				inputIterator.close();
			}
			@Override
			public Iterator<T> iterator() throws IOError {
				return inputIterator;
			}
		};
	}
	
	/**
	 *
	 * @param ist the input stream bringing the bytes to be copied
	 * @param readBufferSize  If you don't want default read buffer size
	 * @param ost the output stream to write the copy to
	 * @param writeBufferSize If you don't want default write buffer size
	 * @return ost the output stream to write the copy to （連鎖的なstreamの生成に便利）
	 * @throws IOException error
	 */
	public static <ExtendedOutputStream extends OutputStream> ExtendedOutputStream copyStream(
			final InputStream ist, Integer readBufferSize, final ExtendedOutputStream ost, Integer writeBufferSize) throws IOException {

		final BufferedOutputStream bufferedOut;
		// An already buffered stream is used as is, and the given buffer size is then ignored. A
		// null size means the default buffer size.
		if(ost instanceof BufferedOutputStream) {
			bufferedOut = (BufferedOutputStream)ost;
			
		} else if(writeBufferSize == null) {
			bufferedOut = new BufferedOutputStream(ost);
			
		} else {
			bufferedOut = new BufferedOutputStream(ost, writeBufferSize);
		}
		
		final BufferedInputStream bufferedInput;
		if(ist instanceof BufferedInputStream) {
			bufferedInput = (BufferedInputStream)ist;
			
		} else if(readBufferSize == null) {
			bufferedInput = new BufferedInputStream(ist);
			
		} else {
			bufferedInput = new BufferedInputStream(ist, readBufferSize);
		}
		
		// In finally, the input is always closed and the buffered output is flushed into ost. ost
		// itself is never closed, so the caller keeps ownership and can keep writing. ost is
		// returned, not the wrapper, to keep the caller's type.
		try {
			for(int c = bufferedInput.read(); c >= 0; c = bufferedInput.read()) {
				bufferedOut.write(c);
			}
			return ost;
			
		} finally {
			bufferedInput.close();
			bufferedOut.flush();
		}
	}

	/**
	 * InputStreamからOutputStreamに転送する。
	 *
	 * @param ist the input stream bringing the bytes to be copied
	 * @param ost the output stream to write the copy to
	 * @return ost the output stream to write the copy to （連鎖的なstreamの生成に便利）
	 * @throws IOException error
	 */
	public static <ExtendedOutputStream extends OutputStream> ExtendedOutputStream copyStream(
			final InputStream ist, final ExtendedOutputStream ost) throws IOException {
		return copyStream(ist, null, ost, null);
	}
	
	/**
	 * InputStreamの内容をFileに登録する
	 *
	 * @param stream
	 * @param file
	 * @throws IOException
	 */
	public static void copyStreamtoFile(InputStream stream, File file) throws IOException {
		// An existing file is truncated. copyStream closes the input stream.
		OutputStream ost = new FileOutputStream(file);   // 既に存在時上書き
		try {
			copyStream(stream, ost);
			ost.flush();
		} finally {
			ost.close();
		}
	}
	
	public static String readAll(final InputStream stream, String charset) throws IOException {
		final StringBuilder ret = new StringBuilder();
		try {
			// Every line, including the last, gets a '\n', so "a\r\nb" becomes "a\nb\n" and empty
			// input gives "". The function never throws CannotContinue, so that case is turned
			// into an unchecked exception.
			LineStreams.toLineFunction(stream, charset, new AbstractSimpleOutputFunction<String, RuntimeException>() {
				@Override
				public void call(String obj) {
					ret.append(obj);
					ret.append('\n');
				}
			});
		} catch (CannotContinue e) {
			throw new IllegalStateException(e);
		}
		return ret.toString();
	}
	
	public static <From, To> InputIterator<To> wrapIterator(final InputIterator<From> iterator, final FunctionEx<From, To, RuntimeException> function) {
		return new WrapIterator<>(iterator, function);
	}
	
	/**
	 * The function runs lazily, once per next call. close closes the wrapped iterator.
	 */
	private static class WrapIterator<From, To> extends AbstractInputIterator<To> {
		
		private final InputIterator<From> iterator;
		private final FunctionEx<From, To, RuntimeException> function;
		
		public WrapIterator(final InputIterator<From> iterator, FunctionEx<From, To, RuntimeException> function) {
			this.iterator = iterator;
			this.function = function;
		}
		
		@Override
		public void close() throws IOException {
			this.iterator.close();
		}

		@Override
		public boolean hasNext() throws IOError {
			return this.iterator.hasNext();
		}

		@Override
		public To next() throws IOError {
			return this.function.call(this.iterator.next());
		}
	}
	
	/**
	 * 全てをcloseする。例外が発生してもあとまでcloseする。
	 *
	 * @param need1
	 * @param handles
	 * @throws IOException
	 */
	public static void closeAll(Closeable need1, Closeable ...handles) throws IOException {
		closeAll(Util.joinToFront(handles, need1, new Closeable[0]));
	}
	
	public static void closeAll(final Closeable[] handles) throws IOException {
		closeAll(Arrays.asList(handles));
	}
	
	/**
	 * Iterableに含まれる全てをcloseする。
	 *
	 * @param handles
	 * @throws IOException
	 */
	public static void closeAll(final Iterable<? extends Closeable> handles) throws IOException {
		
		// Closes in iteration order and keeps the first failure, unlike IOResourceContainer, which
		// goes in reverse order and keeps the last. Every handle is still tried.
		IOException firstException = null;
		for(Closeable c : handles) {
			try {
				c.close();
				
			} catch(IOException e) {
				// 1つ閉じれなくてもcloseするようにしておく
				if(firstException == null) {
					firstException = e;
				}
			}
		}
		if(firstException != null) {
			throw firstException;
		}
	}
	
	public static void flushAll(final Flushable[] handles) throws IOException {
		flushAll(Arrays.asList(handles));
	}
	
	public static void flushAll(Flushable need1, Flushable... flushables) throws IOException {
		flushAll(Util.joinToFront(flushables, need1, new Flushable[0]));
	}
	
	/**
	 * 全てをflushする。例外が発生してもあとまでflushする。
	 *
	 * @param handles
	 * @throws IOException
	 */
	public static void flushAll(final Iterable<? extends Flushable> handles) throws IOException {
		
		// Every handle is flushed even after a failure, and only the first IOException is
		// rethrown.
		IOException firstException = null;
		for(Flushable f : handles) {
			try {
				f.flush();
				
			} catch(IOException e) {
				// 1つflushできなくてもflushするようにしておく
				if(firstException == null) {
					firstException = e;
				}
			}
		}
		if(firstException != null) {
			throw firstException;
		}
	}
	
	/**
	 * @param propFile プロパティファイル
	 * @return プロパティ
	 * @throws IOException
	 */
	public static Properties loadProperties(final File propFile) throws IOException {
		final Properties props = new Properties();
		// Properties.load(InputStream) reads the bytes as ISO 8859-1. The stream is closed even
		// when load fails.
		final InputStream ist = new FileInputStream(propFile);
		try {
			props.load(ist);
		} finally {
			ist.close();
		}
		return props;
	}

}
