/*
 * Declares a closeable iterator whose element methods report read failures as the unchecked
 * IOError, while close keeps the checked IOException.
 */
package jp.co.ralmelin.util.iterator;

import java.io.Closeable;
import java.io.IOError;
import java.io.IOException;
import java.util.Iterator;

/**
 * 入力イテレータ
 * 
 * 
 *
 * @param <T> イテレータ型
 */
public interface InputIterator<T> extends Iterator<T>, Closeable {

	@Override
	boolean hasNext() throws IOError;

	@Override
	T next() throws IOError;

	@Override
	void remove() throws IOError;

	@Override
	void close() throws IOException;
}
