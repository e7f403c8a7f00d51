/*
 * Copies bean properties between objects and maps by reflection. fromClass builds, for each class,
 * a map from lowercased property name to a MethodManipulator for every property that has both a
 * public getter and a compatible setter, and caches these maps. The other methods look up
 * manipulators in these maps and call get on the source and set on the target. Classes given to
 * the create methods need a no-argument constructor that Class.newInstance can call.
 */
package jp.co.ralmelin.util.bean;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Objects;

import javax.annotation.CheckReturnValue;
import javax.annotation.Nonnull;

import jp.co.ralmelin.util.Util;
import jp.co.ralmelin.util.collection.LRUMap;
import jp.co.ralmelin.util.function.FunctionEx;

public final class Manipulators {
	
	private static class Creator<T> implements FunctionEx<Map<?, Object>, T, Exception> {
		private final Class<T> clazz;
		
		public Creator(Class<T> clazz) {
			this.clazz = clazz;
		}

		@Override
		public T call(Map<?, Object> obj) throws InstantiationException, IllegalAccessException, InvocationTargetException {
			if (obj == null) {
				return null;
			} else {
				return createAndCopy(obj, clazz);
			}
		}
	};
	
	/**
	 * Holds the maps of at most two classes, and a third class evicts the least recently used one,
	 * which fromClass rebuilds when it is asked for again.
	 */
	private static final Map<Class<?>, Map<String, Manipulator>> manipulatorsCache = new LRUMap<>(2);
	
	@Nonnull
	@CheckReturnValue
	public static <T> Map<String, Manipulator> fromClass(@Nonnull Class<T> clazz) {
		// containsKey does not count as an access, but the get that follows does, so a hit makes
		// the class the most recently used.
		if (manipulatorsCache.containsKey(clazz)) {
			return manipulatorsCache.get(clazz);
		}
		// Keys are the method name minus its prefix, lowercased. Example: getUserName and
		// setUserName both give "username". Only properties that can be both read and written
		// are kept, so Object's getClass yields no entry.
		final Map<String, Manipulator> fieldMap = new LinkedHashMap<>();
		Class<?> superClass = clazz;
		while (superClass != null) {
			// getMethods already lists inherited public methods, so walking up the superclasses
			// meets the same names again. put always inspects clazz, so a repeat only replaces an
			// entry with an equivalent one.
			for (final Method m : superClass.getMethods()) {
				String name = m.getName();
				if (name.startsWith("get")) {
					name = name.substring(3);
					put(fieldMap, clazz, name);
				} else if (name.startsWith("is")) {
					name = name.substring(2);
					put(fieldMap, clazz, name);
				} else if (name.startsWith("set")) {
					name = name.substring(3);
					put(fieldMap, clazz, name);
				}
			}
			superClass = superClass.getSuperclass();
		}
		final Map<String, Manipulator> ret = Collections.unmodifiableMap(fieldMap);
		manipulatorsCache.put(clazz, ret);
		return ret;
	}
	
	/**
	 * Puts the manipulator of the property as the methods spell it under its lowercased name.
	 */
	private static void put(final Map<String, Manipulator> fieldMap, final Class<?> clazz, final String name) {
		final MethodManipulator manipulator = new MethodManipulator(clazz, name);
		if (manipulator.isGettable() && manipulator.isSettable()) {
			fieldMap.put(name.toLowerCase(), manipulator);
		}
	}

	@Nonnull
	@CheckReturnValue
	public static <T> Map<String, Manipulator> fromClass(@Nonnull Class<T> clazz, final String need1, final String... rest) {
		return fromClass(clazz, Util.joinToFront(rest, need1));
	}
	
	@Nonnull
	@CheckReturnValue
	public static <T> Map<String, Manipulator> fromClass(@Nonnull Class<T> clazz, final Collection<String> need) {
		// the cached map is unmodifiable, so filter a copy
		final Map<String, Manipulator> ret = new LinkedHashMap<>(fromClass(clazz));
		// Names in need must match the lowercased keys, e.g. "username" and not "userName"; names
		// with no property are dropped silently.
		ret.keySet().retainAll(need);
		return ret;
	};
	@Nonnull
	@CheckReturnValue
	public static <T, E> T createAndCopy(@Nonnull final Map<E, Object> bean, @Nonnull final Class<T> clazz) throws InstantiationException, IllegalAccessException, InvocationTargetException {
		final Map<String, Manipulator> map = fromClass(clazz);
		// Needs a no-argument constructor that is reachable here, otherwise InstantiationException
		// or IllegalAccessException is thrown.
		final T ret = clazz.newInstance();
		for (final Entry<E, Object> entry : bean.entrySet()) {
			final E key = entry.getKey();
			String name;
			// Enum keys use name(), so an overridden toString cannot change the lookup.
			if (key instanceof Enum) {
				name = ((Enum<?>) key).name();
			} else {
				name = key.toString();
			}
			final Manipulator manipulator = map.get(name.toLowerCase());
			if (manipulator == null) {
				continue;
			}
			// True for String, CharSequence or Object properties. Example: Integer 5 into an
			// Object-typed property is stored as "5". A null value sets null.
			if (manipulator.getType().isAssignableFrom(String.class)) {
				manipulator.set(ret, Objects.toString(entry.getValue(), null));
				continue;
			}
			// Other values reach the setter unchanged, and one its parameter type does not accept
			// makes Method.invoke throw IllegalArgumentException.
			manipulator.set(ret, entry.getValue());
		}
		return ret;
	}
	
	@Nonnull
	@CheckReturnValue
	public static <From, To> To createAndCopy(@Nonnull final From beans, @Nonnull Class<To> clazz) throws InstantiationException, IllegalAccessException, IllegalArgumentException, InvocationTargetException {
		// Properties are matched by lowercased name only, and a property the target lacks is
		// skipped.
		final Map<String, Manipulator> fromMap = fromClass(beans.getClass());
		final Map<String, Manipulator> toMap = fromClass(clazz);
		To ret = clazz.newInstance();
		for (final Entry<String, Manipulator> entry : fromMap.entrySet()) {
			final String name = entry.getKey();
			final Manipulator getManipulator = entry.getValue();
			final Manipulator setManipulator = toMap.get(name);
			if (setManipulator == null) {
				continue;
			}
			setManipulator.set(ret, getManipulator.get(beans));
		}
		return ret;
	}
	@Nonnull
	@CheckReturnValue
	public static <T> T clone(@Nonnull final T beans) throws IllegalAccessException, IllegalArgumentException, InvocationTargetException, InstantiationException {
		@SuppressWarnings("unchecked")
		final Class<T> clazz = (Class<T>) beans.getClass();
		final Map<String, Manipulator> map = fromClass(clazz);
		final T ret = clazz.newInstance();
		for (final Manipulator manipulator : map.values()) {
			manipulator.set(ret, manipulator.get(beans));
		}
		return ret;
	}
	
	@Nonnull
	@CheckReturnValue
	public static <T>  Map<String, Object> createAndCopy(@Nonnull final T beans) throws IllegalAccessException, IllegalArgumentException, InvocationTargetException {
		final Map<String, Manipulator> map = fromClass(beans.getClass());
		// A HashMap, so the result has no defined key order.
		final Map<String, Object> ret = new HashMap<>();
		for (final Entry<String, Manipulator> entry : map.entrySet()) {
			final String name = entry.getKey();
			final Manipulator manipulator = entry.getValue();
			ret.put(name, manipulator.get(beans));
		}
		return ret;
	}
	@Nonnull
	@CheckReturnValue
	public static <T>  Map<String, Object> createAndCopy(@Nonnull final T beans, final String need1, final String... rest) throws IllegalAccessException, IllegalArgumentException, InvocationTargetException {
		return createAndCopy(beans, Util.joinToFront(rest, need1));
	}
	
	@SuppressWarnings("unchecked")
	@Nonnull
	@CheckReturnValue
	public static <T>  Map<String, Object> createAndCopy(@Nonnull final T beans, @Nonnull final Collection<String> need) throws IllegalAccessException, IllegalArgumentException, InvocationTargetException {
		// A Map argument is read directly: each name in need becomes a key, in need's order,
		// mapped to null when the source lacks it, with no lowercasing.
		if (isBeanMap(beans)) {
			final Map<String, Object> original = asMap(beans);
			final Map<String, Object> ret = new LinkedHashMap<>();
			for (final String k : need) {
				ret.put(k, original.get(k));
			}
			return ret;
		}
		final Map<String, Manipulator> map = fromClass(beans.getClass(), need);
		final Map<String, Object> ret = new HashMap<>();
		for (final Entry<String, Manipulator> entry : map.entrySet()) {
			final String name = entry.getKey();
			final Manipulator manipulator = entry.getValue();
			ret.put(name, manipulator.get(beans));
		}
		return ret;
	}
	
	private static boolean isBeanMap(final Object obj) {
		return Map.class.isInstance(obj);
	}

	@SuppressWarnings("unchecked")
	private static Map<String, Object> asMap(final Object obj) {
		return (Map<String, Object>) obj;
	}

	@Nonnull
	@CheckReturnValue
	public static <T> FunctionEx<Map<?, Object>, T, Exception> creator(@Nonnull Class<T> clazz) {
		return new Creator<T>(clazz);
	}
	
}
