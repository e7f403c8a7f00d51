/*
 * Checks Util's static helpers by worked values: string joining, trimming and Unicode normalising,
 * counting and sorting map entries, clamped sublists, enum lookup, compare and saturating add. It
 * also checks the task wrappers that count queued and running tasks and rename threads, and
 * ObjectReuseFactory's instance count under two threads.
 */
package jp.co.ralmelin.util;

import static org.junit.Assert.*;

import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Test;

public class UtilTest {
	enum Color { RED, GREEN }

	@Test
	public void textAndCollectionHelpers() {
		assertEquals("a,null,b", Util.implode(",", "a", null, "b"));
		assertEquals("", Util.implode(",", Arrays.asList()));
		// trimAll drops null and text that is empty after trimming, so four inputs give two.
		assertEquals(Arrays.asList("a", "b"), Util.trimAll(" a ", null, "  ", "b"));
		assertEquals(Arrays.asList("ABC1", "カ"), Util.nfkcAll("ＡＢＣ１", "ｶ"));
		// Full-width lowercase letters come out as ASCII uppercase, the ideographic spaces are
		// trimmed, and the entry made only of a space is dropped.
		assertEquals(Arrays.asList("ABC"), Util.unifiedNormalizeAll("\u3000ａｂｃ\u3000", "\u3000"));

		Map<String, Integer> counts = Util.countUp(new HashMap<String, Integer>(), "a", "b", "a");
		assertEquals(Integer.valueOf(2), counts.get("a"));
		// true sorts by descending value: "a" with 2 comes before "b" with 1.
		List<Map.Entry<String, Integer>> sorted = Util.sortByValue(counts, true);
		assertEquals(Arrays.asList("a", "b"), Util.keys(sorted));
		assertEquals(Arrays.asList(2, 1), Util.values(sorted));
		assertEquals(counts, Util.restoreMap(sorted));
		assertEquals(Arrays.asList(1, null), Util.mapAll(counts, "b", "c"));

		List<Integer> list = Arrays.asList(1, 2, 3, 4, 5);
		// The end 10 is clamped to the size 5, and a start of 7, past the end, gives an empty list
		// rather than an exception.
		assertEquals(Arrays.asList(4, 5), Util.subList(list, 3, 10));
		assertTrue(Util.subList(list, 7).isEmpty());
		assertEquals(Arrays.asList(Color.RED, Color.GREEN), Util.enumValueOf(Color.class, " RED ", "GREEN"));
		try {
			Util.enumValueOf(Color.class, "red");
			fail();
		} catch (IllegalArgumentException e) {
		}
		// A subtraction would wrap Integer.MIN_VALUE - 1 to a positive number; the expected -1
		// shows compare returns the true order.
		assertEquals(-1, Util.compare(Integer.MIN_VALUE, 1));
		assertEquals(1, Util.compare(Long.MAX_VALUE, -1L));
		assertEquals(Byte.MAX_VALUE, Util.saturationAdd((byte) 120, 10));
		assertEquals(Integer.MAX_VALUE, Util.saturationAdd(Integer.MAX_VALUE, 10L));
		assertEquals(new AbstractMap.SimpleEntry<>("k", 1), Pair.make("k", 1));
	}

	@Test
	public void taskHelpersCountAndName() throws Exception {
		final AtomicInteger running = new AtomicInteger(), toExecute = new AtomicInteger();
		final ExecutorService executor = Executors.newSingleThreadExecutor();
		final CountDownLatch release = new CountDownLatch(1);
		final Future<Integer> seen = executor.submit(Util.countToExecuteTask(Util.countRunnningTask(() -> {
			release.await();
			return running.get();
		}, running), toExecute));
		// The release latch keeps the task from finishing, so this reads the count while the task
		// is queued or running; inside, running already counts the task itself, which is why it
		// returns 1.
		assertEquals(1, toExecute.get());
		release.countDown();
		assertEquals(1, (int) seen.get());
		assertEquals(0, running.get());
		assertEquals(0, toExecute.get());

		// a pooled thread keeps one name however often it is renamed
		executor.submit(Util.naming(() -> Util.getOwnThreadName(), "Worker#%s")).get();
		// The first submission has already renamed the single pooled thread, and the pattern
		// allows only one "Worker#" prefix, so the second name is not built on the renamed one.
		final String name = executor.submit(Util.naming(() -> Util.getOwnThreadName(), "Worker#%s")).get();
		assertTrue(name, name.matches("Worker#pool-\\d+-thread-1"));
		executor.shutdown();
		assertTrue(executor.awaitTermination(1, TimeUnit.SECONDS));
	}

	@Test
	public void reuseFactoryCountsLiveInstances() throws Exception {
		final ObjectReuseFactory<List<String>> factory = new ObjectReuseFactory<List<String>>() {
			@Override
			protected List<String> newInstance() {
				return new ArrayList<>();
			}
		};
		final List<String> first = factory.get(), second = factory.get();
		assertNotSame(first, second);
		assertEquals(2, factory.getObjectCount());

		// two threads at once lose no instance from the count
		final List<Object> kept = Collections.synchronizedList(new ArrayList<>());
		final CountDownLatch ready = new CountDownLatch(2);
		final Runnable take = () -> {
			ready.countDown();
			try {
				ready.await();
			} catch (InterruptedException e) {
			}
			for (int i = 0; i < 100000; i++) {
				kept.add(factory.get());
			}
		};
		final Thread other = new Thread(take);
		other.start();
		take.run();
		other.join();
		// Two earlier gets plus 100000 from each of two threads make 200002; the latch makes both
		// threads begin together so their calls overlap.
		assertEquals(200002, factory.getObjectCount());
	}
}
