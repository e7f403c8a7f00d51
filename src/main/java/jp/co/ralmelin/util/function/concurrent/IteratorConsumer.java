package jp.co.ralmelin.util.function.concurrent;

import java.util.Iterator;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;

import javax.annotation.concurrent.ThreadSafe;

import jp.co.ralmelin.util.function.OutputFunctionEx;
import jp.co.ralmelin.util.java.CannotContinue;

/**
 * 
 * 複数のIteratorを消化するワーカーを複数スレッドで並列処理します。
 * 
 * 
 * {@link IteratorConsumer}は、複数スレッド間で共有可能
 * 例) {@code
 * 		ExcecutorService es = Excecutors.newFixedThreadPool(threads);
 * 		...
 * 		es.submit(
 * 			new IteratorConsumer<Integer>(targetFunction,	// 後述
 * 				new RatherParallelRandomIterator<Integer>(2, iterators)	// 後述
 * 				)
 * 			);
 * 		...
 * }
 * 
 * @param <T>
 */
@ThreadSafe
public class IteratorConsumer<T> implements Callable<Void> {
	private final OutputFunctionEx<T, RuntimeException> function;
	private final Iterator<T> iterator;

	/**
	 * 
	 * @param function Iterableで受け取った値を処理する関数です。
	 * @param iterable {@link Iterable}で要素を提供するオブジェクトです。
	 *
	 *
	 */
	public IteratorConsumer(final OutputFunctionEx<T, RuntimeException> function, final Iterable<T> iterable) {
		// The iterator is taken once here, so every run of call() on this instance draws from the
		// same one.
		this(function, iterable.iterator());
	}

	public IteratorConsumer(final OutputFunctionEx<T, RuntimeException> function, final Iterator<T> iterator) {
		this.function = function;
		this.iterator = iterator;
	}

	@Override
	public Void call() throws Exception {
		// Runs until the iterator is exhausted; an empty iterator returns at once without calling
		// the function. hasNext and next run under one lock, so workers sharing the iterator
		// cannot both take its last element.
		while (true) {
			final T value;
			synchronized (iterator) {
				if (!iterator.hasNext()) {
					break;
				}
				value = iterator.next();
			}
			try {
				function.call(value);
			} catch (final CannotContinue e) {
				// Only CannotContinue stops this worker, surfacing through the Future as
				// ExecutionException; elements not yet taken stay in the iterator.
				throw new ExecutionException(e);
			}
		}

		return null;
	}


}
