/*
 * Checks ParallelExecuteFunction, IteratorConsumer, QueueingCaller and QueueConsumerFactory. Every
 * value sent must reach the output functions, and the single-consumer join must keep call order. A
 * failing output function must surface three ways: as an ExecutionException from the worker, a
 * CannotContinue on the next call, and an IOException from flush or close rather than a hang.
 * collect fails only on -1, so null values pass through it.
 */
package jp.co.ralmelin.util.function.concurrent;

import static org.junit.Assert.*;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

import jp.co.ralmelin.util.function.AbstractSimpleOutputFunction;
import jp.co.ralmelin.util.function.OutputFunctionEx;
import jp.co.ralmelin.util.java.CannotContinue;

import org.junit.Test;

public class ParallelExecuteFunctionTest {

	private static <T> OutputFunctionEx<T, RuntimeException> collect(final Collection<T> to) {
		return new AbstractSimpleOutputFunction<T, RuntimeException>() {
			@Override
			public void call(final T value) {
				if (Integer.valueOf(-1).equals(value)) {
					throw new IllegalArgumentException("bad value");
				}
				to.add(value);
			}
		};
	}

	@Test
	public void everyValueReachesTheFunctions() throws Throwable {
		// branch runs on 4 threads, so its target is a synchronized set and order is not checked.
		final Set<Integer> branched = Collections.synchronizedSet(new HashSet<Integer>());
		// join keeps call order, so a plain list compared with expected is enough.
		final List<Integer> joined = new ArrayList<>();
		final List<Integer> first = new ArrayList<>();
		final List<Integer> second = new ArrayList<>();
		final ParallelExecuteFunction<Integer> branch = ParallelExecuteFunction.branch(collect(branched), 4);
		final ParallelExecuteFunction<Integer> join = ParallelExecuteFunction.join(collect(joined));
		final ParallelExecuteFunction<Integer> each = new ParallelExecuteFunction<>(8, collect(first), collect(second));
		final List<Integer> expected = new ArrayList<>();
		for (int i = 0; i < 100; i++) {
			expected.add(i);
			branch.call(i);
			join.call(i);
			each.call(i);
		}
		// A null value is delivered too, which makes 101 entries.
		branch.call(null);
		branch.close();
		join.close();
		// The results are checked only after all three are closed, since delivery runs on worker
		// threads.
		each.close();
		assertEquals(101, branched.size());
		assertTrue(branched.contains(null));
		assertEquals(expected, joined);
		// Each value goes to one of the two output functions, not both, so the sizes add up to
		// 100.
		assertEquals(100, first.size() + second.size());

		final List<Integer> iterated = new ArrayList<>();
		final ExecutorService executor = Executors.newSingleThreadExecutor();
		executor.submit(new IteratorConsumer<>(collect(iterated), Arrays.asList(1, 2, 3))).get();
		executor.shutdown();
		assertEquals(Arrays.asList(1, 2, 3), iterated);

		// two workers on one iterator: both ask for the last element at once, one takes it
		final CountDownLatch asking = new CountDownLatch(2);
		final Iterator<Integer> last = new Iterator<Integer>() {
			private final Iterator<Integer> base = Arrays.asList(7).iterator();

			@Override
			public boolean hasNext() {
				// Each hasNext blocks until both workers have called it, or 200 ms pass, so both
				// get true for the single element; the cap keeps a worker that asks again at the
				// end from waiting long.
				final boolean answer = base.hasNext();
				asking.countDown();
				try {
					asking.await(200, TimeUnit.MILLISECONDS);
				} catch (final InterruptedException e) {
				}
				return answer;
			}

			@Override
			public Integer next() {
				return base.next();
			}
		};
		final List<Integer> taken = Collections.synchronizedList(new ArrayList<Integer>());
		final IteratorConsumer<Integer> shared = new IteratorConsumer<>(collect(taken), last);
		final ExecutorService pool = Executors.newFixedThreadPool(2);
		for (final Future<Void> worker : Arrays.asList(pool.submit(shared), pool.submit(shared))) {
			worker.get();
		}
		pool.shutdown();
		// 7 arrives once, and neither worker failed, since worker.get above threw nothing.
		assertEquals(Arrays.asList(7), taken);
	}

	@Test
	public void failingFunctionStopsTheQueues() throws Throwable {
		final QueueingCaller<Integer> caller = new QueueingCaller<>(collect(new ArrayList<Integer>()), 4);
		final QueueConsumerFactory<Integer> factory = new QueueConsumerFactory<>(4);
		final ExecutorService executor = Executors.newFixedThreadPool(2);
		final List<Future<Void>> workers = Arrays.asList(executor.submit(caller),
				executor.submit(factory.bind(collect(new ArrayList<Integer>()))));
		// -1 makes each queue's worker fail in collect.
		caller.call(-1);
		factory.call(-1);
		for (final Future<Void> worker : workers) {
			try {
				worker.get();
				fail();
			} catch (final ExecutionException e) {
				// the worker ends with the failure
			}
		}
		for (final OutputFunctionEx<Integer, InterruptedException> queue : Arrays.<OutputFunctionEx<Integer, InterruptedException>>asList(caller, factory)) {
			try {
				// Once a worker has failed, the next call throws CannotContinue whose cause is the
				// worker's failure.
				queue.call(1);
				fail();
			} catch (final CannotContinue e) {
				assertEquals("bad value", e.getCause().getMessage());
			}
		}
		executor.shutdown();
	}

	/** Records its thread and fails on a value after 200 ms, so a value queued behind it stays queued. */
	private static OutputFunctionEx<Integer, RuntimeException> slowFailure(final List<Thread> threads) {
		return new AbstractSimpleOutputFunction<Integer, RuntimeException>() {
			@Override
			public void call(final Integer value) {
				threads.add(Thread.currentThread());
				try {
					Thread.sleep(200);
				} catch (final InterruptedException e) {
				}
				throw new IllegalArgumentException("bad value");
			}
		};
	}

	@Test(timeout = 10000)
	public void failureEndsTheWaitsOfFlushAndClose() throws Throwable {
		// the worker fails on the first value while flush waits; the second value stays queued
		final List<Thread> threads = Collections.synchronizedList(new ArrayList<Thread>());
		final QueueConsumerFactory<Integer> factory = new QueueConsumerFactory<>(4);
		final ExecutorService executor = Executors.newSingleThreadExecutor();
		executor.submit(factory.bind(slowFailure(threads)));
		factory.call(1);
		factory.call(2);
		// Polling until the worker records its thread makes sure value 1 is being handled before
		// flush and close are called.
		while (threads.isEmpty()) {
			Thread.sleep(10);
		}
		// flush comes first, then close; each must end its wait with an IOException carrying the
		// failure, and the 10000 ms test timeout fails the test if either hangs.
		for (final boolean flush : new boolean[] {true, false}) {
			try {
				if (flush) {
					factory.flush();
				} else {
					factory.close();
				}
				fail();
			} catch (final IOException e) {
				assertEquals("bad value", e.getCause().getMessage());
			}
		}
		executor.shutdown();

		// closing a parallel function after its worker failed ends the worker threads
		threads.clear();
		// threads.get(0) below is the worker thread that handled value 1.
		final ParallelExecuteFunction<Integer> join = ParallelExecuteFunction.join(slowFailure(threads));
		join.call(1);
		join.call(2);
		try {
			join.close();
			fail();
		} catch (final IOException e) {
		}
		// The worker thread must end within 1000 ms of close.
		threads.get(0).join(1000);
		assertFalse(threads.get(0).isAlive());
	}
}
