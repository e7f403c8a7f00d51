/*
 * Turns a byte stream into an iterator of text lines. It always reads one line ahead: the
 * constructor reads the first line, and each next() returns the held line and reads the following
 * one. hasNext() only checks whether a line is held, so it never touches the reader.
 */
package jp.co.ralmelin.util.io;

import java.io.BufferedReader;
import java.io.IOError;
import java.io.IOException;
import java.io.InputStream;
import java.util.NoSuchElementException;

import jp.co.ralmelin.util.iterator.AbstractInputIterator;

/**
 * 1行ごとにStringの{@link jp.co.ralmelin.util.iterator.InputIterator}
 */
public class LineStreamInputIterator extends AbstractInputIterator<String> {
	
	private final BufferedReader br;
	private String nextLine;
	
	/**
	 * ストリームをテキストとして1行1要素で分解する。
	 *
	 * @param inputStream
	 * @param encode
	 * @throws IOException
	 */
	public LineStreamInputIterator(final InputStream inputStream, final String encode) throws IOException {
		this.br = IOUtil.newBufferedReader(inputStream, encode);
		// Reading ahead here means an empty stream gives hasNext() false before next() is ever
		// called.
		this.nextLine = this.br.readLine();
	}
	
	@Override
	public boolean hasNext() {
		if(this.nextLine != null) {
			return true;
		}
		return false;
	}
	
	@Override
	public String next() {
		if(this.nextLine == null) {
			throw new NoSuchElementException();
		}
		final String ret = this.nextLine;
		try {
			// The iterator methods cannot throw the checked IOException, so read errors surface as
			// IOError.
			this.nextLine = this.br.readLine();
		} catch (IOException e) {
			throw new IOError(e);
		}
		return ret;
	}
	
	@Override
	public void close() throws IOException {
		this.br.close();
	}
}
