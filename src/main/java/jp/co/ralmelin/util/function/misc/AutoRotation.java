/*
 * Writes through a BufferedDispatcher and replaces it with a fresh one from the factory, flushing
 * and closing the old one. Rotation happens when a countdown of calls reaches zero, on a fixed
 * schedule, or both. A read-write lock lets call and flush run together, while rotate takes the
 * write lock to swap dispatchers. A failure in a scheduled rotation is stored and rethrown as
 * CannotContinue from the next call.
 */
package jp.co.ralmelin.util.function.misc;

import java.io.IOException;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReadWriteLock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

import jp.co.ralmelin.util.Factory;
import jp.co.ralmelin.util.function.BufferedDispatcher;
import jp.co.ralmelin.util.function.OutputFunctionEx;
import jp.co.ralmelin.util.io.IOUtil;
import jp.co.ralmelin.util.java.CannotContinue;

public class AutoRotation<T> implements OutputFunctionEx<T, IOException> {

	private Factory<? extends BufferedDispatcher<? super T, IOException>> dispatcherFactory;
	private BufferedDispatcher<? super T, IOException> dispatcher = null;
	private final int countTrigger;
	/**
	 * Counts down from countTrigger. Each rotation adds countTrigger back rather than resetting,
	 * so a timed rotation extends the current budget. For example, with trigger 100, after 30
	 * calls count is 70; a timed rotation makes it 170, so the next count rotation comes after 170
	 * more calls.
	 */
	private final AtomicInteger count;
	private Throwable failure = null;
	private ScheduledThreadPoolExecutor scheduledThreadPool = null;
	private Lock writeLock;
	private Lock readLock;

	public AutoRotation(final Factory<? extends BufferedDispatcher<? super T, IOException>> dispatcherFactory, int count) {
		this.dispatcherFactory = dispatcherFactory;
		// The first dispatcher is created at construction, so the factory is called once before
		// any value arrives.
		this.dispatcher = dispatcherFactory.create();
		this.countTrigger = count;
		this.count = new AtomicInteger(count);
		final ReadWriteLock rwLock = new ReentrantReadWriteLock();
		writeLock = rwLock.writeLock();
		readLock = rwLock.readLock();
	}
	public AutoRotation(final Factory<? extends BufferedDispatcher<? super T, IOException>> dispatcherFactory, long time, TimeUnit timeUnit) {
		// Starting the countdown at Integer.MAX_VALUE means it reaches zero only after that many
		// calls, leaving rotation to the schedule.
		this(dispatcherFactory, Integer.MAX_VALUE, time, timeUnit);
	}

	public AutoRotation(final Factory<? extends BufferedDispatcher<? super T, IOException>> dispatcherFactory, int count, final long time, final TimeUnit timeUnit) {
		this(dispatcherFactory, count);
		this.scheduledThreadPool = new ScheduledThreadPoolExecutor(1);
		// The single-threaded executor first runs the task after time, then every time. Catching
		// Throwable keeps the periodic task alive, since a run that throws would suppress all
		// later runs.
		this.scheduledThreadPool.scheduleAtFixedRate(new Runnable() {
			@Override
			public void run() {
				try {
					rotate();
				} catch (Throwable e) {
					failure = e;
				}
			}
		}, time, time, timeUnit);
	}

	private void rotate() throws IOException {
		// Waits for in-flight calls holding the read lock, so none is still writing when the
		// dispatcher is swapped. The old dispatcher is read under the lock, so two rotations at
		// once each close the one they replace.
		writeLock.lock();
		BufferedDispatcher<? super T, IOException> oldDispatcher = dispatcher;
		try {
			dispatcher = dispatcherFactory.create();
			count.addAndGet(countTrigger);
		} finally {
			writeLock.unlock();
			// The old dispatcher is flushed and closed after the unlock, so callers already
			// writing to the new dispatcher are not held up by it.
			IOUtil.tryFlushClose(oldDispatcher);
		}
	}

	@Override
	public void call(final T obj) throws CannotContinue, IOException {
		readLock.lock();
		try {
			dispatcher.call(obj);
		} finally {
			readLock.unlock();
		}
		// Only the call whose atomic decrement hits exactly zero rotates, so concurrent callers
		// start one rotation per countdown.
		if (count.decrementAndGet() == 0) {
			try {
				this.rotate();
			} catch (IOException e) {
				throw CannotContinue.wrap(e);
			}
		}
		// failure is never cleared, so once a scheduled rotation has failed, every later call
		// throws.
		if (failure != null) {
			throw CannotContinue.wrap(failure);
		}
	}

	@Override
	public void close() throws IOException {
		if (this.scheduledThreadPool != null) {
			// By default, shutdown cancels the periodic task. A rotation already running is
			// awaited, so it cannot replace the dispatcher after that is closed.
			this.scheduledThreadPool.shutdown();
			try {
				this.scheduledThreadPool.awaitTermination(Long.MAX_VALUE, TimeUnit.NANOSECONDS);
			} catch (InterruptedException e) {
				throw IOUtil.IOException(e);
			}
			this.scheduledThreadPool = null;
		}
		IOUtil.tryClose(dispatcher);
	}

	@Override
	public void flush() throws IOException {
		// Holding the read lock means rotate cannot swap out, and then close, the dispatcher while
		// this flush is using it.
		readLock.lock();
		try {
			dispatcher.flush();
		} finally {
			readLock.unlock();
		}
	}

}
