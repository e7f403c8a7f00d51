/*
 * Holds the result of a Callable that runs at most once, with the runner chosen by an
 * AtomicBoolean. A one-count latch and the volatile isDone flag let other threads wait for it.
 * Plain get only waits, while run, runOnce and the timed get can start the callable. After
 * completion every caller receives the value or the stored ExecutionException.
 */
package jp.co.ralmelin.util;

import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;
import java.util.concurrent.atomic.AtomicBoolean;

public class RunOncePacket<T> extends Packet<T> {

	private final Callable<T> callable;
	private T value = null;
	private final AtomicBoolean executeOnce = new AtomicBoolean(false);
	private final CountDownLatch latch = new CountDownLatch(1);
	private volatile boolean isDone = false;
	private volatile ExecutionException runException;

	public RunOncePacket(Callable<T> callable) {
		this.callable = callable;
		this.value = null;
	}

	/* (非 Javadoc)
	 * @see java.util.concurrent.Future#get()
	 */

	@Override
	public T get() throws InterruptedException, ExecutionException {
		if (!isDone) {
			// This does not start the callable, so it blocks until run, runOnce or a timed get has
			// run it on some thread.
			latch.await();
		}
		if (runException != null) {
			throw runException;
		} else {
			return value;
		}
	}

	/* (非 Javadoc)
	 * @see java.util.concurrent.Future#get(long, java.util.concurrent.TimeUnit)
	 */

	@Override
	public T get(long timeout, TimeUnit unit) throws InterruptedException, ExecutionException, TimeoutException {
		if (!isDone && !runOnce() && !latch.await(timeout, unit)) {
			throw new TimeoutException();
		}
		if (runException != null) {
			throw runException;
		}
		return value;
	}

	/* (非 Javadoc)
	 * @see java.util.concurrent.Future#isDone()
	 */
	@Override
	public boolean isDone() {
		return isDone;
	}

	public boolean runOnce() throws ExecutionException {
		if (executeOnce.compareAndSet(false, true)) {
			try {
				value = callable.call();
			} catch (Exception e) {
				// The exception is stored before finally opens the latch, so waiting callers
				// rethrow this same exception.
				throw (runException = new ExecutionException(e));
			} finally {
				// This sits in finally so waiters are released even when the callable throws.
				isDone = true;
				latch.countDown();
			}
			return true;
		}
		return false;
	}

	@Override
	public void run() {
		try {
			runOnce();
		} catch (ExecutionException e) {
			// Runnable cannot throw checked exceptions, so the failure is rethrown unchecked.
			throw new RuntimeException(e);
		}
	}

}
