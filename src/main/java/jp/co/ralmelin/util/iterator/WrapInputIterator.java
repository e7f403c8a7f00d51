package jp.co.ralmelin.util.iterator;

import java.io.Closeable;
import java.io.IOError;
import java.io.IOException;
import java.util.Iterator;

/**
 * 入力イテレータ基本実装クラス
 *
 * 実装クラスは、コンストラクタに基礎となるイテレータを渡すものとする。
 * 
 * @param <T> イテレータ型
 */
public class WrapInputIterator<T> implements InputIterator<T> {
	/**
	 * Every call delegates here; subclasses reach it through super.
	 */
	private final Iterator<T> baseIterator;

	/**
	 * コンストラクタ
	 * 
	 * @param baseIterator 基本イテレータ
	 */
	public WrapInputIterator(Iterator<T> baseIterator) {
		this.baseIterator = baseIterator;
	}

	/*
	 * (非 Javadoc)
	 *
	 * @see java.io.Closeable#close()
	 */
	@Override
	public void close() throws IOException {
		// Only a Closeable base is closed; otherwise close() does nothing.
		if (baseIterator instanceof Closeable) {
			((Closeable) baseIterator).close();
		}
	}

	/*
	 * (非 Javadoc)
	 *
	 * @see java.util.Iterator#hasNext()
	 */
	@Override
	public boolean hasNext() throws IOError {
		return baseIterator.hasNext();
	}

	/*
	 * (非 Javadoc)
	 *
	 * @see java.util.Iterator#next()
	 */
	@Override
	public T next() throws IOError {
		return baseIterator.next();
	}

	/*
	 * (非 Javadoc)
	 *
	 * @see java.util.Iterator#remove()
	 */
	@Override
	public void remove() throws IOError {
		// Removal is delegated, so whether it works depends on the base iterator.
		baseIterator.remove();
	}
}
