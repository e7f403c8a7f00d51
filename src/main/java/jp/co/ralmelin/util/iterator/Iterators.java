/*
 * Iterator helpers; emptyIterator wraps the shared empty list's iterator so callers get an
 * InputIterator that yields nothing.
 */
package jp.co.ralmelin.util.iterator;

import java.util.Collections;

/**
 * java.util.Iterator のユーティリティクラス。<br>
 * 
 * 
 *
 */
public class Iterators {
	/**
	 * 空イテレータ<br>
	 * throws ユーティリティでイテレータが返すものがない場合に渡す空のイテレータ
	 * 
	 * @return 空イテレータ
	 */
	@SuppressWarnings("unchecked")
	static public <T> InputIterator<T> emptyIterator() {
		return new WrapInputIterator<T>(Collections.EMPTY_LIST.iterator());
	}
}
