/*
 * Merges several individually sorted iterators into one sorted sequence. Each non-empty source is
 * wrapped in a node that holds its pending value, and the nodes form a singly linked list kept in
 * ascending order, so the head holds the smallest pending value. next hands out the head's value,
 * advances that source, then reinserts or unlinks the node. Closeable sources are gathered so that
 * close releases them together.
 */
package jp.co.ralmelin.util.iterator;

import java.io.Closeable;
import java.io.IOException;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Iterator;

import jp.co.ralmelin.util.io.IOResourceContainer;

/**
 * マージソート順でイテレータを作成するユーティリティクラス<br>
 * 複数のソート済みイテレータを、各イテレータを読み進めながら1つのソート順のイテレータとして統合する<br>
 * ソートユーティリティ。<br>
 * 
 * @param <T> イテレータ型
 */
public class MergedIterator<T> implements InputIterator<T> {

	/**
	 * Orders nodes by their current values only, delegating to the caller's comparator.
	 */
	private class NodeComparator implements Comparator<IteratorNode<T>> {

		private final Comparator<T> valueComparator;

		public NodeComparator(Comparator<T> comparator) {
			this.valueComparator = comparator;
		}

		@Override
		public int compare(IteratorNode<T> o1, IteratorNode<T> o2) {
			T v1 = o1._curVal;
			T v2 = o2._curVal;
			return valueComparator.compare(v1, v2);
		}
	}

	/**
	 * Pairs one source with its pending value; next links the nodes in comparator order.
	 */
	private static class IteratorNode<T> {
		public Iterator<T> _iterator;

		public T _curVal;

		public IteratorNode<T> next;

		public IteratorNode(Iterator<T> iterator) {
			this._iterator = iterator;
			this._curVal = null;
		}

		/**
		 * Advances the source by one; on exhaustion it clears the held value and returns false so
		 * the caller can unlink the node.
		 */
		public boolean fetch() {
			if (_iterator.hasNext()) {
				_curVal = _iterator.next();
				return true;
			} else {
				// 要素が取り出し終わったら、値を削除
				_curVal = null;
				return false;
			}
		}

	}

	/**
	 * Every Closeable source is registered here before its first fetch, so close also releases
	 * sources that were empty and never joined the list.
	 */
	private final IOResourceContainer container = new IOResourceContainer();

	private IteratorNode<T> nodeList;

	private Comparator<IteratorNode<T>> comparator;

	private MergedIterator(Comparator<T> comparator) {
		this.comparator = new NodeComparator(comparator);
	}

	/**
	 * コンストラクタ
	 * 
	 * @param iterators 複数を統合する種になるイテレータ群
	 * @param comparator 比較を行うコンパレータ
	 */
	public MergedIterator(Iterable<? extends Iterator<T>> iterators, Comparator<T> comparator) {

		this(comparator);

		for (Iterator<T> iterator : iterators) {
			if (iterator instanceof Closeable) {
				// クローズ可能なイテレータは、close() でまとめてクローズする。
				container.append((Closeable) iterator);
			}
			// イテレータを最初に調べてみる。空のものは使わない。
			IteratorNode<T> ctx = new IteratorNode<T>(iterator);
			if (ctx.fetch()) {
				if (nodeList == null) {
					nodeList = ctx;
				} else {
					nodeList = insertNode(nodeList, ctx);
				}
			}
		}
	}

	/**
	 * コンストラクタ
	 * 
	 * @param iterators 統合を種になるイテレータ配列
	 * @param comparator 比較を行うコンパレータ
	 */
	public MergedIterator(Iterator<T>[] iterators, Comparator<T> comparator) {
		this(Arrays.asList(iterators), comparator);
	}

	/**
	 * ソート順序にしたがって、ノードを挿入する。
	 * 
	 * @param nodeList ノードリスト
	 * @param ctx 新しい値を保持しているコンテキスト
	 * @return 新しい ノードリスト
	 */
	private IteratorNode<T> insertNode(IteratorNode<T> nodeList, IteratorNode<T> ctx) {
		// The new node goes first only when the head compares strictly greater; on a tie it goes
		// after, so equal values keep the order in which they were inserted.
		if (comparator.compare(nodeList, ctx) > 0) {
			ctx.next = nodeList;
			return ctx;
		} else {
			IteratorNode<T> node = nodeList;
			// 先頭に挿入されることはないのでこれでよい。
			for (;;) {
				if (node.next == null) {
					// 末尾に到達
					ctx.next = null;
					node.next = ctx;
					return nodeList;
				}
				if (comparator.compare(node.next, ctx) > 0) {
					// 中間に挿入
					ctx.next = node.next;
					node.next = ctx;
					return nodeList;
				}
				node = node.next;
			}
		}
	}

	/*
	 * (非 Javadoc)
	 * 
	 * @see java.util.Iterator#hasNext()
	 */
	@Override
	public boolean hasNext() {
		if (nodeList != null) {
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
	public T next() {
		// hasNext must be true here, because nodeList is read without a null check. Example with
		// sources [1,4] and [2,3]: list 1→2 yields 1, the head refetches 4 and moves after 2; 2 is
		// yielded and 3 is placed before 4; 3 is yielded and its exhausted node dropped; then 4.
		T val = nodeList._curVal;
		if (nodeList.fetch()) {
			if (nodeList.next != null) {
				// 次の要素と比較して、挿入
				nodeList = insertNode(nodeList.next, nodeList);
			}
			// そうでなければ、先頭なので何もしない。
		} else {
			// ここで削除する。
			nodeList = nodeList.next;
		}
		return val;
	}

	/*
	 * (非 Javadoc)
	 * 
	 * @see java.util.Iterator#remove()
	 */
	@Override
	public void remove() {
		throw new UnsupportedOperationException();
	}

	/*
	 * (非 Javadoc)
	 * 
	 * @see java.io.Closeable#close()
	 */
	@Override
	public void close() throws IOException {
		container.close();
	}
}
