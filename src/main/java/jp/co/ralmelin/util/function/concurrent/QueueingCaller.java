/*
 * Passes values to a function on worker threads through a bounded queue: call(value) queues them,
 * and each thread running call() takes them one at a time and hands them to the function.
 * freeSpaceCounter holds one permit per free slot and requestCounter one per queued value, so
 * senders block when the queue is full and workers when it is empty. flush and close wait until
 * every slot is free again, and close then stops the workers. The first function failure stops the
 * workers and is reported to later senders.
 */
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
import jp.co.ralmelin.util.java.CannotContinue;

@ThreadSafe
public class QueueingCaller<T> implements Callable<Void>, OutputFunctionEx<T, InterruptedException> {
	private final OutputFunctionEx<T, RuntimeException> function;
	/**
	 * A slot permit comes back only after the function has handled a value, so having all capacity
	 * permits free means nothing is queued or in progress.
	 */
	private final Semaphore freeSpaceCounter;
	private final Semaphore requestCounter = new Semaphore(0);
	private final Queue<Packet<T>> queue;
	private final AtomicBoolean threadDeath = new AtomicBoolean(false);
	private volatile Throwable reason = null;
	/**
	 * Cleared on a failure, on close, or when any worker loop ends; after that call(value) refuses
	 * values.
	 */
	private volatile boolean acceptable = true;
	private volatile boolean terminate = false;
	private final int capacity;


	public QueueingCaller(final OutputFunctionEx<T, RuntimeException> function, final Queue<Packet<T>> queue,
						  final int qCapacity) {
		this.function = function;
		this.queue = queue;
		this.capacity = qCapacity;
		this.freeSpaceCounter = new Semaphore(qCapacity);
	}

	public QueueingCaller(final OutputFunctionEx<T, RuntimeException> function, final int qCapacity) {
		this(function, new ConcurrentLinkedQueue<Packet<T>>(), qCapacity);
	}

	@Override
	public Void call() throws Exception {
		try {
			while (true) {
				if (this.threadDeath.get()) {
					return null;
				}

				// Blocks until a value is queued or close() releases its stop permit.
				requestCounter.acquire();

				if (this.terminate) {
					/*
					 * close()からの通知を受けた場合、突入禁止をアナウンスします。
					 */
					this.acceptable = false;

					/*
					 * このスレッドと同バッチに
					 * close()を呼び出す処理があるかも
					 * しれないので同時読み取りでも
					 * クローズ処理が適切に行われるように
					 * 自身(or 代理)の通知をリレーします。
					 */
					this.requestCounter.release();
					return null;
				}
				else  {
					/*
					 * 値を処理します。
					 */

					final Packet<T> packet = this.queue.poll();
					assert(packet != null);

					try {
						this.function.call(packet.get());
					} catch (final Throwable e) {
						/*
						 * 何かしらの理由で
						 * 何もできないのでクラッシュします。
						 */
						// The first failure is recorded before the flags that stop the queue, so a
						// caller that sees them finds it.
						if (this.reason == null) {
							this.reason = e;
						}
						this.acceptable = false;
						this.threadDeath.set(true);
						throw new ExecutionException(e);
					}
					finally {
						// Frees the slot even when the function throws; with capacity 4 and three
						// queued values, flush can take all 4 permits only after all three
						// releases.
						this.freeSpaceCounter.release();
					}

				}

			}
		}
		finally {
			// Any exit, including an interrupt while waiting, stops further values being accepted.
			this.acceptable = false;
		}
	}

	@Override
	public void call(final T value) throws InterruptedException, CannotContinue {
		// Blocks while the queue is full; the permit is handed back below if the value is refused.
		this.freeSpaceCounter.acquire();		// 空容量指定
		if (!this.threadDeath.get() && this.acceptable) {
			if (value == null) {
				this.queue.add(Packet.<T>emptyPacket());
			}
			else {
				this.queue.add(new ValuePacket<T>(value));
			}

			this.requestCounter.release(); // リクエスト処理をしたのでリクエストを伝えます。
		}
		else {
			/*
			 * 実行スレッドが停止している可能性
			 */
			this.freeSpaceCounter.release();		// 空容量指定キャンセル
			// A null reason means the queue stopped through close or a worker exit rather than a
			// function failure.
			if (this.reason == null) {
				throw new RejectedExecutionException();
			}
			else {
				throw CannotContinue.wrap(this.reason);
			}
		}
	}

	public boolean isEmpty() {
		if (!this.threadDeath.get() && this.acceptable) {
			return this.queue.isEmpty();
		}
		else {
			throw new IllegalStateException();
		}
	}

	@Override
	public void flush() throws IOException {
		try {
			// Succeeds only when all capacity permits are free; the 200 ms timeout lets a failure
			// end the wait with its recorded reason.
			while(!freeSpaceCounter.tryAcquire(this.capacity, 200L, TimeUnit.MILLISECONDS)) { // 今キューに入っているものがすべて消化されるまで待ちます。
				if (this.threadDeath.get() || !this.acceptable) {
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
		this.freeSpaceCounter.release(this.capacity);

		this.function.flush();
	}

	@Override
	public void close() throws IOException {
		try {
			while(!freeSpaceCounter.tryAcquire(this.capacity, 200L, TimeUnit.MILLISECONDS)) { // 今キューに入っているものがすべて消化されるまで待ちます。
				if (this.threadDeath.get() || !this.acceptable) {
					throw new IOException(this.reason);
				}
			}
		} catch (final InterruptedException e) {
			throw new IOException(e);
		}

		// Set while this method still holds every slot permit, so no value can be queued behind
		// the stop signal.
		this.terminate = true;

		// One permit wakes one worker, which passes it on to the next until all have returned.
		this.requestCounter.release();

		function.close();

	}

}
