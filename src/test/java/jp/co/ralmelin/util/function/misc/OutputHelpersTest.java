/*
 * Tests for the buffered, auto-flushing, rotating, counting and line-writing output helpers. Two
 * factory helpers build outputs that record each handed-on batch into a caller's list. The tests
 * then compare those lists after a set order of call, flush and close. Timer cases sleep past
 * their periods, so their checks allow for either the timer or close doing the work. The race case
 * tracks the ids of created and closed outputs in synchronized lists, because the timer thread
 * adds to them as well.
 */
package jp.co.ralmelin.util.function.misc;

import static org.junit.Assert.*;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;

import jp.co.ralmelin.util.function.AbstractSimpleOutputFunction;
import jp.co.ralmelin.util.function.BufferedDispatcher;
import jp.co.ralmelin.util.function.BufferedOutputFunctionEx;
import jp.co.ralmelin.util.java.CannotContinue;

import org.junit.Test;

public class OutputHelpersTest {

	/** Buffers values and hands each full batch on to batches; "bad" makes the batch fail. */
	private static BufferedOutputFunctionEx<String, List<String>> batches(final List<List<String>> batches, final int size) {
		// Each batch is recorded as a copy, so the recorded batch stays fixed whatever is later
		// done with the list handed in.
		return new BufferedOutputFunctionEx<String, List<String>>(new ArrayList<String>(), size) {
			@Override
			protected void flushAll(final List<String> buffer) throws IOException {
				// The check comes before recording, so a failing batch leaves no entry in batches
				// and reaches the caller as the IOException.
				if (buffer.contains("bad")) {
					throw new IOException("bad batch");
				}
				batches.add(new ArrayList<>(buffer));
			}

			@Override
			public void close() throws IOException {
				// Close only hands on what is still buffered, which is how rotated outputs deliver
				// their last partial batch.
				flush();
			}
		};
	}

	/** Collects values and hands them on to batches at each flush; "bad" makes the flush fail. */
	private static BufferedDispatcher<String, RuntimeException> flusher(final List<List<String>> batches) {
		// With Integer.MAX_VALUE as the size, no test fills a batch by count, so values move on
		// only when flush is called.
		final BufferedOutputFunctionEx<String, List<String>> buffer = batches(batches, Integer.MAX_VALUE);
		return new BufferedDispatcher<String, RuntimeException>() {
			@Override
			public void call(final String value) throws CannotContinue {
				try {
					buffer.call(value);
				} catch (final IOException e) {
					// The dispatcher's call may throw only CannotContinue, so the buffer's
					// IOException is wrapped; autoFlashReportsAFailedFlush relies on it coming out
					// this way.
					throw CannotContinue.wrap(e);
				}
			}

			@Override
			public void flush() throws IOException {
				buffer.flush();
			}
		};
	}

	@Test
	public void bufferedOutputFlushesFullBatches() throws Throwable {
		final List<List<String>> batches = new ArrayList<>();
		// With size 2, "a" and "b" fill a batch that is handed on by the second call, while "c"
		// stays buffered until the explicit flush.
		final BufferedOutputFunctionEx<String, List<String>> output = batches(batches, 2);
		for (final String value : Arrays.asList("a", "b", "c")) {
			output.call(value);
		}
		assertEquals(Arrays.asList(Arrays.asList("a", "b")), batches);
		output.flush();
		assertEquals(Arrays.asList("c"), batches.get(1));
		// "bad" is only buffered and does not fail here; "d" fills the batch [bad, d], so flushAll
		// throws on that second call.
		output.call("bad");
		try {
			output.call("d");
			fail();
		} catch (final IOException e) {
			assertEquals("bad batch", e.getMessage());
		}
	}

	@Test
	public void autoFlashAndAutoRotationHandOnBatches() throws Throwable {
		final List<List<String>> batches = new ArrayList<>();
		// A count of 2 flushes after "b", giving the one batch [a, b].
		final AutoFlash<String> byCount = new AutoFlash<>(flusher(batches), 2);
		byCount.call("a");
		byCount.call("b");
		assertEquals(1, batches.size());
		// The 300 ms sleep spans several 50 ms periods; the check needs only that [c] becomes the
		// second batch, whichever step handed it on.
		final AutoFlash<String> byTime = new AutoFlash<>(flusher(batches), 50, TimeUnit.MILLISECONDS);
		byTime.call("c");
		Thread.sleep(300);
		byTime.close();
		assertEquals(Arrays.asList("c"), batches.get(1));

		final List<List<String>> rotated = new ArrayList<>();
		// Each rotation gets a fresh output of size 100 that never fills, so only its close, which
		// flushes, records a batch: [a, b] when "c" arrives, then [c] at close.
		final AutoRotation<String> rotation = new AutoRotation<>(() -> batches(rotated, 100), 2);
		for (final String value : Arrays.asList("a", "b", "c")) {
			rotation.call(value);
		}
		rotation.close();
		assertEquals(Arrays.asList(Arrays.asList("a", "b"), Arrays.asList("c")), rotated);

		// a count rotation that creates slowly and a timer rotation at once each close the one
		// they replace
		final List<Integer> created = Collections.synchronizedList(new ArrayList<Integer>());
		final List<Integer> closed = Collections.synchronizedList(new ArrayList<Integer>());
		final AutoRotation<String> racing = new AutoRotation<>(() -> {
			// The id is the count of outputs created so far, so when creations follow one another
			// the ids run 0, 1, 2, and the one with id 1 sleeps while the timer rotates.
			final int id = created.size();
			created.add(id);
			if (id == 1) {
				try {
					Thread.sleep(200);
				} catch (final InterruptedException e) {
				}
			}
			return new AbstractSimpleOutputFunction<String, IOException>() {
				@Override
				public void call(final String value) {
				}

				@Override
				public void close() {
					closed.add(id);
				}
			};
		}, 1, 50, TimeUnit.MILLISECONDS);
		racing.call("a");
		// Wait until three outputs exist, so that both the slow count rotation and a timer
		// rotation have run.
		while (created.size() < 3) {
			Thread.sleep(10);
		}
		racing.close();
		// Sorting removes the dependence on close order; the equality then fails if any created
		// output was closed twice or not at all.
		Collections.sort(closed);
		assertEquals(created, closed);
	}

	@Test
	public void countFilterAndLineOutputter() throws Throwable {
		final List<Integer> fired = new ArrayList<>();
		// With these arguments trigger fires at 1, 4 and 7 over seven "x" values; if the null
		// calls counted, the count would reach 14 and fire at 10 and 13 too.
		final CountFilter<String> filter = new CountFilter<String>(3, 1) {
			@Override
			protected void trigger(final int count) {
				fired.add(count);
			}
		};
		for (int i = 0; i < 7; i++) {
			assertEquals("x", filter.call("x"));
			filter.call(null);
		}
		assertEquals(Arrays.asList(1, 4, 7), fired);

		final ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		// The null is written as nothing and the Integer as its text, each value ending with a
		// newline; the Vietnamese text checks that the UTF-8 encoding is applied.
		final LineStreamOutputter lines = new LineStreamOutputter(bytes, "UTF-8");
		lines.call("tiếng");
		lines.call(null);
		lines.call(2);
		lines.close();
		assertEquals("tiếng\n2\n", bytes.toString("UTF-8"));
	}

	@Test(expected = CannotContinue.class)
	public void autoFlashReportsAFailedFlush() throws Throwable {
		// A count of 1 flushes at once, flushAll throws on "bad", and flusher wraps that as the
		// CannotContinue the test expects.
		final AutoFlash<String> output = new AutoFlash<>(flusher(new ArrayList<List<String>>()), 1);
		output.call("bad");
	}
}
