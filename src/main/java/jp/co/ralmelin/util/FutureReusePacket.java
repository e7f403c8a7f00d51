package jp.co.ralmelin.util;

import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

/**
 * Keeps the first non-null result of the wrapped future. Later get calls return it without asking
 * the future again.
 */
public class FutureReusePacket<T> extends Packet<T> {

	private final Future<T> future;
	private T value = null;

	public FutureReusePacket(Future<T> future) {
		this.future = future;
		this.value = null;
	}

	/* (非 Javadoc)
	 * @see java.util.concurrent.Future#get()
	 */

	@Override
	public synchronized T get() throws InterruptedException, ExecutionException {
		// A null result is not kept, so every get that yields null queries the future again.
		if (value == null) {
			value = future.get();
		}
		return value;
	}

	/* (非 Javadoc)
	 * @see java.util.concurrent.Future#get(long, java.util.concurrent.TimeUnit)
	 */

	@Override
	public synchronized T get(long timeout, TimeUnit unit) throws InterruptedException, ExecutionException, TimeoutException {
		if (value == null) {
			value = future.get(timeout, unit);
		}
		return value;
	}

	/* (非 Javadoc)
	 * @see java.util.concurrent.Future#isDone()
	 */
	@Override
	public boolean isDone() {
		return future.isDone();
	}

	/* (非 Javadoc)
	 * @see java.util.concurrent.Future#cancel(boolean)
	 */
	@Override
	public boolean cancel(boolean mayInterruptIfRunning) {
		return future.cancel(mayInterruptIfRunning);
	}

	/* (非 Javadoc)
	 * @see java.util.concurrent.Future#isCancelled()
	 */
	@Override
	public boolean isCancelled() {
		return future.isCancelled();
	}

	@Override
	public void run() {
		// run only forces the result. A failure is dropped here and is thrown again by the next
		// get. An interrupt is kept on the thread.
		try {
			get();
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		} catch (ExecutionException e) {
		}
	}

}
