package jp.co.ralmelin.util.iterator;

import java.util.Iterator;
import java.util.NoSuchElementException;

/**
 * オフセットと長さを与え、それ以外を無視するイテレータ
 * 
 * 
 *
 * @param <E> 要素型
 */
public class WindowIterator<E> extends WrapInputIterator<E> {
	private int length;

	/**
	 * コンストラクタ
	 * 
	 * @param baseIterator 基本となるイテレータ
	 * @param offset 読み飛ばす個数
	 * @param length 取り出す個数
	 */
	public WindowIterator(Iterator<E> baseIterator, int offset, int length) {
		// Skips offset elements eagerly here; a base shorter than offset leaves an empty window.
		super(baseIterator);
		this.length = length;
		while (offset > 0 && super.hasNext()) {
			super.next();
			offset--;
		}
	}

	/*
	 * (非 Javadoc)
	 * 
	 * @see jp.co.ralmelin.util.iterator.WrapInputIterator#hasNext()
	 */
	@Override
	public final boolean hasNext() {
		if (super.hasNext() && length > 0) {
			return true;
		} else {
			return false;
		}
	}

	/*
	 * (非 Javadoc)
	 * 
	 * @see jp.co.ralmelin.util.iterator.WrapInputIterator#next()
	 */
	@Override
	public final E next() {
		// Post-decrement: with length 2, two calls succeed and the third throws.
		if ((length--) > 0) {
			return super.next();
		} else {
			throw new NoSuchElementException("length exceed");
		}
	}
}
