/*
 * Memoizes a FunctionEx. call looks the key up in the supplied map first, and runs the wrapped
 * function only on a miss, storing its result. The one-argument wrap supplies an LRUMap built with
 * 16.
 */
package jp.co.ralmelin.util.function.intern;

import java.util.Map;

import jp.co.ralmelin.util.collection.LRUMap;
import jp.co.ralmelin.util.function.FunctionEx;

public class CachingFunction<T, U, Ex extends Exception> implements FunctionEx<T, U, Ex> {
	private final FunctionEx<T, U, Ex> function;
	private final Map<T, U> cache;

	public CachingFunction(FunctionEx<T, U, Ex> function, Map<T, U> cache) {
		this.function = function;
		this.cache = cache;
	}

	@Override
	public U call(T key) throws Ex {
		// A null result is never taken as cached, so a key whose function returns null is
		// recomputed on every call. If the function throws, the put is skipped and nothing is
		// cached.
		U entity = cache.get(key);
		if (entity == null) {
			entity = function.call(key);
			cache.put(key, entity);
		}
		return entity;
	}

	public static <T, U, Ex extends Exception> CachingFunction<T, U, Ex> wrap(FunctionEx<T, U, Ex> function, Map<T, U> cache) {
		return new CachingFunction<T, U, Ex>(function, cache);
	}

	public static <T, U, Ex extends Exception> CachingFunction<T, U, Ex> wrap(FunctionEx<T, U, Ex> function) {
		return wrap(function, new LRUMap<T, U>(16));
	}
}
