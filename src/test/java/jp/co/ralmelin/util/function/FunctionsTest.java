/*
 * Checks the combinators of Functions: mapping, binding, composing, masking by call count,
 * reflection-made functions and caching. It then checks protect, which logs a failure and goes on.
 * Last come the OR and AND branches, which feed one value to several output functions and handle
 * their exceptions differently.
 */
package jp.co.ralmelin.util.function;

import static org.junit.Assert.*;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicInteger;

import jp.co.ralmelin.util.function.intern.CachingFunction;
import jp.co.ralmelin.util.function.misc.Log4jExceptionHandler;
import jp.co.ralmelin.util.function.misc.Log4jSilentExceptionHandler;
import jp.co.ralmelin.util.java.CannotContinue;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.junit.Test;

public class FunctionsTest {
	private static final Logger LOGGER = Logger.getLogger(FunctionsTest.class);

	/** Length of a text; "bad" fails. */
	private static final FunctionEx<String, Integer, Exception> LENGTH = s -> {
		if (s.equals("bad")) {
			throw new Exception("bad text");
		}
		return s.length();
	};

	private static OutputFunctionEx<String, RuntimeException> collect(final List<String> to) {
		return new AbstractSimpleOutputFunction<String, RuntimeException>() {
			@Override
			public void call(final String value) {
				if (value.equals("bad")) {
					throw new IllegalArgumentException("bad value");
				}
				to.add(value);
			}
		};
	}

	@Test
	public void combinatorsApplyTheirFunctions() throws Throwable {
		final Function<String, Integer> length = s -> s.length();
		assertEquals(Arrays.asList(1, 2), Functions.mapAll(length, "a", "bb"));
		// bindAll defers the mapping until call, which here gives [3].
		final Callable<List<Integer>> bound = Functions.bindAll(length, Arrays.asList("abc"));
		assertEquals(Arrays.asList(3), bound.call());
		// length runs first and the doubling second: "ab" gives 2, then 4.
		assertEquals(Integer.valueOf(4), Functions.compose(length, (Integer i) -> i * 2).call("ab"));
		assertEquals(Integer.valueOf(2), Functions.bind(length, "xy").call());
		assertEquals("one", Functions.fromMap(Collections.singletonMap(1, "one")).call(1));

		final Functions.OffsetLimit<String, Integer, RuntimeException> masked = Functions.mask(length).offset(1).limit(1);
		// offset 1 skips the first call and limit 1 allows one more, so only "b" is mapped and the
		// other calls give null.
		assertEquals(Arrays.asList(null, 1, null), Functions.mapAll(masked, "a", "b", "c"));

		final List<String> kept = new ArrayList<>();
		// The null is dropped, so kept ends up holding only the "x" sent through the bound output.
		Functions.nonnullCollector(kept).call(null);
		Functions.bind(collect(kept), "x").run();
		assertEquals(Arrays.asList("x"), kept);

		assertEquals("ABC", Functions.methodFunction(String.class, "toUpperCase").call("abc"));
		assertEquals(Integer.valueOf(7), Functions.<String, Integer>constructFunction(Integer.class, String.class).call("7"));

		final AtomicInteger calls = new AtomicInteger();
		final CachingFunction<String, Integer, RuntimeException> cached = CachingFunction.wrap(s -> calls.incrementAndGet());
		cached.call("k");
		// The second call with key "k" returns the cached 1 without calling the counter again.
		assertEquals(Integer.valueOf(1), cached.call("k"));
	}

	@Test
	public void protectLogsFailuresAndGoesOn() throws Throwable {
		final Function<String, Integer> safe = Functions.protect(LENGTH, LOGGER, Level.WARN);
		// The failure on "bad" is logged at WARN and turned into null, and mapping continues with
		// "abc".
		assertEquals(Arrays.asList(2, null, 3), Functions.mapAll(safe, "ab", "bad", "abc"));

		final List<String> delivered = new ArrayList<>();
		final OutputFunction<String> output = Functions.protect(collect(delivered), LOGGER, Level.WARN);
		for (final String value : Arrays.asList("a", "bad", "b")) {
			output.call(value);
		}
		// "bad" throws inside collect, protect swallows it, and "b" is still delivered.
		assertEquals(Arrays.asList("a", "b"), delivered);
	}

	@Test
	public void branchesReachEveryChild() throws Throwable {
		final List<String> first = new ArrayList<>(), second = new ArrayList<>();
		final OutputFunctionEx<String, RuntimeException> or = Functions.branchOr(new Log4jSilentExceptionHandler(LOGGER, Level.WARN),
				Arrays.<OutputFunctionEx<? super String, ?>>asList(collect(first), collect(second)));
		or.call("a");
		// Both children fail on "bad", and the silent handler swallows the failures, leaving
		// second with just "a".
		or.call("bad");
		assertEquals(Arrays.asList("a"), second);

		final OutputFunctionEx<String, Exception> and = Functions.branchAnd(new Log4jExceptionHandler(LOGGER, Level.WARN),
				collect(first), collect(second));
		and.call("b");
		assertEquals(Arrays.asList("a", "b"), first);
		try {
			// With Log4jExceptionHandler, the child's IllegalArgumentException reaches the caller
			// unchanged.
			and.call("bad");
			fail();
		} catch (IllegalArgumentException e) {
			assertEquals("bad value", e.getMessage());
		}
		try {
			// Even the silent handler rethrows CannotContinue.
			new Log4jSilentExceptionHandler(LOGGER, Level.WARN).call(new CannotContinue("stop"));
			fail();
		} catch (CannotContinue e) {
			assertEquals("stop", e.getMessage());
		}
	}
}
