package jp.co.ralmelin.util.function.concurrent;

import java.io.IOException;
import java.util.Queue;
import java.util.concurrent.Callable;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.annotation.concurrent.ThreadSafe;

import jp.co.ralmelin.util.Packet;
import jp.co.ralmelin.util.ValuePacket;
import jp.co.ralmelin.util.function.OutputFunctionEx;
import jp.co.ralmelin.util.io.IOResourceContainer;
import jp.co.ralmelin.util.java.CannotContinue;

/**
 * Bounded queue fed by call() and drained by every Callable from bind(). freeSpaceCounter counts
 * free slots, starting at capacity; requestCounter counts queued values. A slot comes back only
 * after its value is processed, so all capacity permits free means nothing is queued or in
 * progress.
 */
@ThreadSafe
public class QueueConsumerFactory<T> implements OutputFunctionEx<T, InterruptedException> {
	private final Semaphore freeSpaceCounter;
	private final Semaphore requestCounter = new Semaphore(0);
	private final Queue<Packet<T>> queue;
	private final AtomicBoolean threadDeath = new AtomicBoolean(false);
	private volatile Throwable reason = null;
	private volatile boolean acceptable = true;
	private volatile boolean terminate = false;
	private final int capacity;

	private final IOResourceContainer resourceContainer = new IOResourceContainer();

	public QueueConsumerFactory(final Queue<Packet<T>> queue, final int qCapacity) {
		this.queue = queue;
		this.capacity = qCapacity;
		this.freeSpaceCounter = new Semaphore(qCapacity);
	}

	public QueueConsumerFactory(final int qCapacity) {
		this(new ConcurrentLinkedQueue<Packet<T>>(), qCapacity);
	}


	public Callable<Void> bind(final OutputFunctionEx<T, RuntimeException> function) {
		// Each bound function is registered so flush() and close() reach it through the container.
		this.resourceContainer.append(function);

		return new Callable<Void>() {
			@Override
			public Void call() throws Exception {
				try {
					while (true) {
						if (threadDeath.get()) {
							return null;
						}

						requestCounter.acquire();

						// terminate is set only by close() while it holds every slot, so the queue
						// is empty when a worker sees it.
						if (terminate) {
							/*
							 * close()からの通知を受けた場合、突入禁止をアナウンスします。
							 */
							acceptable = false;

							/*
							 * このスレッドと同バッチに
							 * close()を呼び出す処理があるかも
							 * しれないので同時読み取りでも
							 * クローズ処理が適切に行われるように
							 * 自身(or 代理)の通知をリレーします。
							 */
							requestCounter.release();
							return null;
						}
						else {
							/*
							 * 値を処理します。
							 */

							final Packet<T> packet = queue.poll();
							assert packet != null;

							try {
								function.call(packet.get());
							}
							catch (final Throwable e) {
								/*
								 * 何かしらの理由で
								 * 何もできないのでクラッシュします。
								 */
								// Only the first failure is kept as reason; later failures still
								// stop their own worker. It is recorded before the flags that stop
								// the queue, so a caller that sees them finds it.
								if (reason == null) {
									reason = e;
								}
								acceptable = false;
								threadDeath.set(true);
								throw new ExecutionException(e);
							}
							finally {
								// The slot is returned even on failure, so flush() and close() can
								// still collect all permits.
								freeSpaceCounter.release();
							}
						}
					}
				}
				finally {
					acceptable = false;
				}
			}
		};
	}

	@Override
	public void call(final T value) throws InterruptedException, CannotContinue {
		freeSpaceCounter.acquire();		// 空容量指定
		if (!threadDeath.get() && acceptable) {
			// A null value is queued as an empty packet rather than rejected.
			if (value == null) {
				queue.add(Packet.<T> emptyPacket());
			}
			else {
				queue.add(new ValuePacket<>(value));
			}

			requestCounter.release(); // リクエスト処理をしたのでリクエストを伝えます。
		}
		else {
			/*
			 * 実行スレッドが停止している可能性
			 */
			freeSpaceCounter.release();		// 空容量指定キャンセル
			if (this.reason == null) {
				// No recorded failure means the workers stopped through close(); otherwise the
				// first failure is rethrown.
				throw new RejectedExecutionException();
			}
			else {
				throw CannotContinue.wrap(this.reason);
			}
		}
	}

	public boolean isEmpty() {
		if (!threadDeath.get() && acceptable) {
			return queue.isEmpty();
		}
		else {
			throw new IllegalStateException();
		}
	}

	@Override
	public void flush() throws IOException {
		try {
			// Polls every 200 ms so a worker failure, before or during the wait, ends flush with
			// IOException instead of blocking, since the slots of values left queued never return.
			while(!freeSpaceCounter.tryAcquire(capacity, 200L, TimeUnit.MILLISECONDS)) { // 今キューに入っているものがすべて消化されるまで待ちます。
				if (threadDeath.get() || !acceptable) {
					throw new IOException(this.reason);
				}
			}
		} catch (final InterruptedException e) {
			throw new IOException(e);
		}

		/*
		 * 投入可今から関数を殺すわけではないので
		 * 許可証は必ず返します。
		 */
		freeSpaceCounter.release(capacity);

		resourceContainer.flush();
	}

	@Override
	public void close() throws IOException {
		try {
			// Waits until every queued value is processed and keeps all permits, so no value can
			// be queued after terminate is set. Same wait as flush(), so a worker failure ends it.
			while(!freeSpaceCounter.tryAcquire(capacity, 200L, TimeUnit.MILLISECONDS)) {
				if (threadDeath.get() || !acceptable) {
					throw new IOException(this.reason);
				}
			}

			terminate = true;

			// One release wakes one worker; each worker relays it before returning, so every bound
			// loop stops.
			requestCounter.release();

		} catch (final InterruptedException e) {
			throw new IOException(e);
		}

		resourceContainer.close();

	}

}
