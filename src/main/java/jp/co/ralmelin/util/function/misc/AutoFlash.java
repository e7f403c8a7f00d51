/*
 * Wraps a BufferedDispatcher so it is flushed automatically: after every countTrigger calls, on a
 * fixed timer, or both. The timed constructors start a daemon thread that sleeps and flushes until
 * close sets stopThread. Whatever ends that thread is stored in failure and rethrown as
 * CannotContinue from the next call.
 */
package jp.co.ralmelin.util.function.misc;

import java.io.Closeable;
import java.io.IOException;
import java.util.concurrent.TimeUnit;

import jp.co.ralmelin.util.function.BufferedDispatcher;
import jp.co.ralmelin.util.function.OutputFunction;
import jp.co.ralmelin.util.io.IOUtil;
import jp.co.ralmelin.util.java.CannotContinue;

public class AutoFlash<T> implements OutputFunction<T> {

	private BufferedDispatcher<? super T, RuntimeException> dispatcher;
	private final int countTrigger;
	private int count = 0;
	private volatile boolean stopThread = false;
	private Thread thread = null;
	/**
	 * Holds whatever ended the timer thread, including an InterruptedException raised during the
	 * sleep or an exception from flush.
	 */
	private Throwable failure = null;

	public AutoFlash(final BufferedDispatcher<? super T, RuntimeException> dispatcher, int count) {
		this.dispatcher = dispatcher;
		this.countTrigger = count;
	}

	public AutoFlash(final BufferedDispatcher<? super T, RuntimeException> dispatcher, long time, TimeUnit timeUnit) {
		// Integer.MAX_VALUE as the count trigger means the count path fires only after that many
		// calls, so in practice the timer alone flushes.
		this(dispatcher, Integer.MAX_VALUE, time, timeUnit);
	}

	public AutoFlash(final BufferedDispatcher<? super T, RuntimeException> dispatcher, int count, final long time, final TimeUnit timeUnit) {
		this(dispatcher, count);
		this.thread = new Thread() {
			@Override
			public void run() {
				try {
					// The loop flushes at least once after the first sleep. stopThread is checked
					// only after each flush, so close may wait up to one full period in join.
					do {
						timeUnit.sleep(time);
						flush();
					} while (!stopThread);
				} catch (Throwable e) {
					failure = e;
				}
			}
		};
		this.thread.setDaemon(true);
		this.thread.start();
	}

	@Override
	public void call(final T obj) throws CannotContinue {
		dispatcher.call(obj);
		count++;
		// For example, with count 3, calls 3, 6 and 9 each flush and reset count to 0.
		if (countTrigger <= count) {
			count = 0;
			try {
				flush();
			} catch (IOException e) {
				throw CannotContinue.wrap(e);
			}
		}
		// failure is never cleared, so every later call throws again.
		if (failure != null) {
			throw CannotContinue.wrap(failure);
		}
	}

	@Override
	public void close() throws IOException {
		// The flush thread is stopped first, so it never flushes a closed dispatcher.
		if (this.thread != null) {
			this.stopThread = true;
			try {
				this.thread.join();
				this.thread = null;
			} catch (InterruptedException e) {
				throw IOUtil.IOException(e);
			}
		}
		if (dispatcher instanceof Closeable) {
			((Closeable)dispatcher).close();
		}
	}

	@Override
	public void flush() throws IOException {
		dispatcher.flush();
	}

}
