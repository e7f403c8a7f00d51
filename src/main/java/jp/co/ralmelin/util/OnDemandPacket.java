/*
 * Runs a Callable at most once, on whichever thread first reaches runOnce through get, the timed
 * get or run. Every caller then gets its value or the stored ExecutionException. An AtomicBoolean
 * picks the runner, and the other threads wait on a one-count latch, or skip the wait once the
 * volatile isDone flag is set.
 */
package jp.co.ralmelin.util;

import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;
import java.util.concurrent.atomic.AtomicBoolean;

public class OnDemandPacket<T> extends Packet<T> {

	private final Callable<T> callable;
	private T value = null;
	private final AtomicBoolean executeOnce = new AtomicBoolean(false);
	private final CountDownLatch latch = new CountDownLatch(1);
	private volatile boolean isDone = false;
	private volatile ExecutionException runException;

	public OnDemandPacket(Callable<T> callable) {
		this.callable = callable;
		this.value = null;
	}

	/* (非 Javadoc)
	 * @see java.util.concurrent.Future#get()
	 */

	@Override
	public T get() throws InterruptedException, ExecutionException {
		// A caller that wins runOnce computes the value itself, while one that loses waits for the
		// winner to open the latch.
		if (!isDone && !runOnce()) {
			latch.await();
		}
		if (runException != null) {
			throw runException;
		}
		return value;
	}

	/* (非 Javadoc)
	 * @see java.util.concurrent.Future#get(long, java.util.concurrent.TimeUnit)
	 */

	@Override
	public T get(long timeout, TimeUnit unit) throws InterruptedException, ExecutionException, TimeoutException {
		// If this caller runs the callable and it fails, runOnce throws the ExecutionException
		// straight out of here.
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
				// value is a plain field, but it is written before the volatile isDone write and
				// the latch countdown, which makes it visible to readers that pass either one.
				value = callable.call();
			} catch (Exception e) {
				// Stored before finally opens the latch, so waiters in get rethrow it.
				throw (runException = new ExecutionException(e));
			} finally {
				// This is in finally so waiters are released even when the callable throws.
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
