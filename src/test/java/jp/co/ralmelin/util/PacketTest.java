/*
 * Exercises the Packet kinds through their observable behaviour. It checks which kinds compute
 * their value once however often they are run or read. It checks how PriorityPacket orders in a
 * PriorityQueue and how ThreadLocalPacket keeps one value per thread. It also checks how failures
 * and timeouts of a computation reach get. One counter is shared by the on-demand, run-once and
 * reuse packets, so each one's calls can be counted.
 */
package jp.co.ralmelin.util;

import static org.junit.Assert.*;

import java.util.Arrays;
import java.util.PriorityQueue;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Test;

public class PacketTest {

	@Test
	public void packetsGiveTheirValues() throws Exception {
		assertNull(Packet.emptyPacket().get());
		final AtomicInteger calls = new AtomicInteger();
		final Callable<Integer> count = () -> calls.incrementAndGet();

		final OnDemandPacket<Integer> onDemand = new OnDemandPacket<>(count);
		assertEquals(1, (int) onDemand.get());
		assertEquals(1, (int) onDemand.get());
		final RunOncePacket<Integer> runOnce = new RunOncePacket<>(count);
		runOnce.run();
		runOnce.run();
		assertEquals(2, (int) runOnce.get());
		final FutureReusePacket<Integer> reuse = new FutureReusePacket<>(new OnDemandPacket<>(count));
		assertEquals(3, (int) reuse.get());
		assertEquals(3, (int) reuse.get());
		// The three packets give 1, 2 and 3 and the counter ends at 3, so a repeated get or run
		// never recomputed.
		assertEquals(3, calls.get());

		final PriorityQueue<PriorityPacket<String>> queue = new PriorityQueue<>();
		queue.add(new PriorityPacket<>(new ValuePacket<>("late"), 2, true));
		queue.add(new PriorityPacket<>(new ValuePacket<>("first"), 1, true));
		queue.add(new PriorityPacket<>(new ValuePacket<>("second"), 1, true));
		// Priority 1 comes out before 2, and of the two priority-1 packets the one added first
		// comes out first.
		assertEquals("first", queue.poll().get());
		assertEquals("second", queue.poll().get());
		assertEquals("late", queue.poll().get());

		final ThreadLocalPacket<String> local = new ThreadLocalPacket<>(new ValuePacket<>("main"));
		final String[] other = new String[1];
		final Thread thread = new Thread(() -> {
			try {
				// set in the other thread changes only that thread's value; the main thread still
				// reads "main" afterwards.
				other[0] = local.set(new ValuePacket<>("other")).get();
			} catch (final Exception e) {
				throw new RuntimeException(e);
			}
		});
		thread.start();
		thread.join();
		assertEquals("other", other[0]);
		assertEquals("main", local.get());
		final PriorityPacket<String> wrap = new PriorityPacket<>(new ValuePacket<>("wrapped"), 1, true);
		assertTrue(Arrays.asList(wrap).contains(wrap));
	}

	@Test
	public void runOnceFailureReachesGet() throws Exception {
		// a thread waiting on an on-demand packet gets the failure of the thread that runs it
		final CountDownLatch started = new CountDownLatch(1);
		final OnDemandPacket<String> onDemand = new OnDemandPacket<>(() -> {
			started.countDown();
			Thread.sleep(200);
			throw new IllegalStateException("broken");
		});
		new Thread(() -> {
			try {
				onDemand.get();
			} catch (final Exception e) {
			}
		}).start();
		// Waiting on the latch puts the other thread inside the callable before this get, so this
		// call waits for that run and receives its failure; the 200 ms sleep keeps the run in
		// progress meanwhile.
		started.await();
		try {
			onDemand.get();
			fail();
		} catch (final ExecutionException e) {
			assertEquals("broken", e.getCause().getMessage());
		}

		final RunOncePacket<String> packet = new RunOncePacket<>(() -> {
			throw new IllegalStateException("broken");
		});
		try {
			packet.runOnce();
			fail();
		} catch (final ExecutionException e) {
		}
		// The stored failure is rethrown by both the plain and the timed get, wrapped in
		// ExecutionException with the original exception as cause.
		for (int timed = 0; timed < 2; timed++) {
			try {
				if (timed == 0) {
					packet.get();
				} else {
					packet.get(1, TimeUnit.SECONDS);
				}
				fail();
			} catch (final ExecutionException e) {
				assertEquals("broken", e.getCause().getMessage());
			}
		}
	}

	@Test
	public void timedGetGivesUpWhileAnotherThreadRuns() throws Exception {
		final CountDownLatch started = new CountDownLatch(2);
		final Callable<String> slow = () -> {
			started.countDown();
			Thread.sleep(1000);
			return "slow";
		};
		final OnDemandPacket<String> onDemand = new OnDemandPacket<>(slow);
		final RunOncePacket<String> runOnce = new RunOncePacket<>(slow);
		new Thread(onDemand).start();
		new Thread(runOnce).start();
		// Both callables have started, so each 100 ms timed get falls inside the 1000 ms sleep and
		// must time out, and isDone then reports false, unlike the Packet default of true.
		started.await();
		for (final Packet<String> packet : Arrays.<Packet<String>>asList(onDemand, runOnce)) {
			try {
				packet.get(100, TimeUnit.MILLISECONDS);
				fail();
			} catch (final TimeoutException e) {
			}
			assertFalse(packet.isDone());
		}
		assertEquals("slow", onDemand.get(2, TimeUnit.SECONDS));
		assertEquals("slow", runOnce.get());
	}
}
