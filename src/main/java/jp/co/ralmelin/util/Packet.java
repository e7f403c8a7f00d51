package jp.co.ralmelin.util;

import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

/**
 * A result that can be run and then read as a {@link Future}. The defaults fit a value that is
 * already there: get with a timeout does not wait, nothing can be cancelled, and it is done.
 */
public abstract class Packet<T> implements Future<T>, Runnable {

	/**
	 * The packet that the queues put in for a null value: its get gives null.
	 */
	public static <T> Packet<T> emptyPacket() {
		return new ValuePacket<T>(null);
	}

	@Override
	public T get(long timeout, TimeUnit unit) throws InterruptedException, ExecutionException, TimeoutException {
		return get();
	}

	@Override
	public boolean cancel(boolean mayInterruptIfRunning) {
		return false;
	}

	@Override
	public boolean isCancelled() {
		return false;
	}

	@Override
	public boolean isDone() {
		return true;
	}
}
