package jp.co.ralmelin.util.iterator;

import java.util.Iterator;

/**
 * 先取り式イテレータ基本クラス
 * 
 * 
 *
 * @param <E> 要素型
 */
public abstract class FetchFirstIterator<E> implements Iterator<E> {
	/**
	 * True until the first fetch; the first element is read lazily by hasNext or next, never by
	 * the constructor.
	 */
	private boolean isInit = true;
	
	/**
	 * これから取り出す要素
	 * 
	 */
	protected E fetchObject;

	/**
	 * 要素を読み込む。
	 *
	 * @return 要素
	 */
	protected abstract E fetch();

	/*
	 * (非 Javadoc)
	 * 
	 * @see java.util.Iterator#hasNext()
	 */
	@Override
	public final boolean hasNext() {
		if (isInit) {
			// 初期処理
			fetchObject = fetch();
			isInit = false;
		}
		// A null from fetch() marks the end, so null cannot be used as an element.
		if (fetchObject != null) {
			// 次の要素あり
			return true;
		} else {
			return false;
		}
	}

	/*
	 * (非 Javadoc)
	 * 
	 * @see java.util.Iterator#next()
	 */
	@Override
	public final E next() {
		if (isInit) {
			// 初期処理
			fetchObject = fetch();
			isInit = false;
		}
		E ret = fetchObject;
		// Reads one ahead, so fetch() runs once more than the number of elements taken.
		fetchObject = fetch();

		return ret;
	}

	/*
	 * (非 Javadoc)
	 * @see java.util.Iterator#remove()
	 */
	@Override
	public void remove() {
		throw new UnsupportedOperationException();
	}
}
