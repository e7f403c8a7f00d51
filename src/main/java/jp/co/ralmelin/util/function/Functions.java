/*
 * Builds and combines small function objects. It can map a FunctionEx or Function over arrays,
 * iterables and iterators, either at once (mapAll) or deferred in a Callable (bindAll), and push
 * values through a Dispatcher and flush it afterwards. It can also fan one value out to several
 * output functions, chain functions with compose, guard them with exception handlers, and wrap
 * reflective method and constructor calls. The Iterable overloads hold the loops; the array,
 * vararg and iterator overloads only convert their input and delegate. The returned wrappers keep
 * references to the functions they were given, and OffsetLimit and BranchFunction also carry
 * mutable state from one call to the next.
 */
package jp.co.ralmelin.util.function;

import java.io.Flushable;
import java.io.IOException;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;

import jp.co.ralmelin.util.Util;
import jp.co.ralmelin.util.function.intern.FromMapFunction;
import jp.co.ralmelin.util.function.intern.NonnullCollector;
import jp.co.ralmelin.util.function.intern.OutputFunctionBindRunnable;
import jp.co.ralmelin.util.function.misc.Log4jSilentExceptionHandler;
import jp.co.ralmelin.util.function.misc.WrapFunction;
import jp.co.ralmelin.util.function.misc.WrapOutputFunction;
import jp.co.ralmelin.util.io.IOUtil;
import jp.co.ralmelin.util.java.CannotContinue;
import jp.co.ralmelin.util.java.ThreadInterrupted;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;

public final class Functions {

	/**
	 * Narrows Callable.call to throw only Ex, so the bindAll results built on a FunctionEx let
	 * callers catch the function's own exception type instead of any Exception.
	 */
	@SuppressWarnings("unused")
	private static interface ExCallable<T, Ex extends Exception> extends Callable<T> {

		@Override
		T call() throws Ex;
	}

	/*-- bindAll --------------------------------------------------------------------------------------------------*/

	public static <T, U, Ex extends Exception, V extends T> ExCallable<List<U>, Ex> bindAll(
		final FunctionEx<T, U, Ex> function,
		V need1, V... values) throws Ex {
		
		// The separate need1 parameter means at least one value must be passed; a call with no
		// values at all does not match this overload.
		return bindAll(function, Util.joinToFront(values, need1));
	}

	public static <T, U, Ex extends Exception, V extends T> ExCallable<List<U>, Ex> bindAll(
		final FunctionEx<T, U, Ex> function,
		V[] values) throws Ex {
		
		return bindAll(function, Arrays.asList(values));
	}

	public static <T, U, Ex extends Exception> ExCallable<List<U>, Ex> bindAll(
		final FunctionEx<T, U, Ex> function,
		final Iterable<? extends T> values) {
		
		// Nothing runs until call(). Each call builds a new list by applying the function to the
		// values in iteration order, and an Ex from any element ends it without returning the
		// partial list.
		return new ExCallable<List<U>, Ex>() {

			@Override
			public List<U> call() throws Ex{
				final List<U> ret = new ArrayList<>();

				for (T t : values) {
					ret.add(function.call(t));
				}

				return ret;
			}
		};
	}

	public static <T, U, Ex extends Exception> ExCallable<List<U>, Ex> bindAll(
		final FunctionEx<T, U, Ex> function,
		final Iterator<? extends T> iterator) {
		
		// An iterator cannot be restarted, so a second call() of the returned callable cannot
		// repeat the values the first call consumed.
		return bindAll(function, Util.iterableOnce(iterator));
	}

	/*-- mapAll ---------------------------------------------------------------------------------------------------*/

	public static <T, U, Ex extends Exception, V extends T> List<U> mapAll(
		final FunctionEx<T, U, Ex> function,
		V need1, V... values) throws Ex {
		
		return mapAll(function, Util.joinToFront(values, need1));
	}

	public static <T, U, Ex extends Exception, V extends T> List<U> mapAll(
		final FunctionEx<T, U, Ex> function,
		V[] values) throws Ex {
		
		return mapAll(function, Arrays.asList(values));
	}

	public static <T, U, Ex extends Exception> List<U> mapAll(
		final FunctionEx<T, U, Ex> function,
		final Iterable<? extends T> values) throws Ex{
		
		// Evaluates at once by building the deferred callable and calling it immediately, so
		// mapAll and bindAll share one loop.
		return bindAll(function, values).call();
	}

	public static <T, U, Ex extends Exception> List<U> mapAll(
		final FunctionEx<T, U, Ex> function,
		final Iterator<? extends T> iterator) throws Ex{
		
		return mapAll(function, Util.iterableOnce(iterator));
	}

	/*(Function) ---------------------------*/

	public static <T, U, V extends T> List<U> mapAll(
		final Function<T, U> function,
		V need1, V... values) {
		return mapAll(function, Util.joinToFront(values, need1));
	}

	public static <T, U, V extends T> List<U> mapAll(
		final Function<T, U> function,
		V[] values) {
		return mapAll(function, Arrays.asList(values));
	}

	public static <T, U> List<U> mapAll(
		final Function<T, U> function,
		final Iterable<? extends T> values) {

		// Same loop as the FunctionEx path, but with no throws clause, since Function.call leaves
		// nothing checked to declare here.
		final List<U> ret = new ArrayList<>();
		
		for (T t : values) {
			ret.add(function.call(t));
		}
		
		return ret;
	}

	/*-- bindAll --------------------------------------------------------------------------------------------------*/

	private static void flushIf(Object resource) throws IOException{
		// Called from mapAll's finally block; a dispatcher that is not Flushable is skipped, so
		// plain dispatchers need no flush method.
		if (resource instanceof Flushable) ((Flushable) resource).flush();
	}

	/*-------------------------------*/
	public static <T, Ex extends Exception, V extends T> Callable<Void> bindAll(
		final Dispatcher<T, Ex> function,
		V need1, V... values) {
		
		return bindAll(function, Util.joinToFront(values, need1));
	}

	public static <T, Ex extends Exception, V extends T> Callable<Void> bindAll(
		final Dispatcher<T, Ex> function,
		V[] values) {
		
		return bindAll(function, Arrays.asList(values));
	}

	public static <T, Ex extends Exception> Callable<Void> bindAll(
		final Dispatcher<T, Ex> function,
		final Iterable<? extends T> values) {
		
		// Defers the whole dispatch to call(): the values are pushed through and the dispatcher is
		// flushed there, and null is returned as the Void result.
		return new Callable<Void>() {

			@Override
			public Void call() throws Exception{
				try {
					mapAll(function, values);
				} catch (CannotContinue e) {
					// Turns CannotContinue into the ExecutionException that Callable users expect,
					// keeping only its cause, or itself when it has only a message.
					throw new ExecutionException(e.getCause() != null ? e.getCause() : e);
				}

				return null;
			}
		};
	}

	public static <T, Ex extends Exception> Callable<Void> bindAll(
		final Dispatcher<T, Ex> function,
		final Iterator<? extends T> iterator) {
		
		return bindAll(function, Util.iterableOnce(iterator));
	}

	/*-------------------------------*/
	public static <T, Ex extends Exception, D extends Dispatcher<T, Ex>, V extends T> D mapAll(
		final D function,
		V need1, V... values) throws Ex, CannotContinue {
		
		return mapAll(function, Util.joinToFront(values, need1));
	}

	public static <T, Ex extends Exception, D extends Dispatcher<T, Ex>, V extends T> D mapAll(
		final D function,
		V[] values) throws Ex, CannotContinue {
		
		return mapAll(function, Arrays.asList(values));
	}

	/**
	 * The generic D keeps the caller's concrete dispatcher type on the returned value, so state
	 * the dispatcher gathered can be read straight from the result.
	 */
	public static <T, Ex extends Exception, D extends Dispatcher<T, Ex>, V extends T> D mapAll(
		final D function,
		final Iterable<V> values) throws Ex, CannotContinue {
		
		// The function is flushed even when a call fails. A flush failure is thrown only when the
		// calls succeeded, so it does not replace the failure of a call.
		boolean called = false;
		try {
			for (T t : values) {
				function.call(t);
			}

			called = true;
			return function;
		} finally {
			try {
				flushIf(function);
			} catch (IOException e) {
				if (called) {
					// An exception thrown from finally replaces the pending return, so after
					// successful calls a flush failure reaches the caller as CannotContinue
					// instead of the dispatcher.
					throw CannotContinue.wrap(e);
				}
			}
		}
	}

	public static <T, Ex extends Exception, D extends Dispatcher<T, Ex>> D mapAll(
		final D function,
		final Iterator<? extends T> iterator) throws Ex, CannotContinue {
		
		return mapAll(function, Util.iterableOnce(iterator));
	}

	/*---------------------------------------------------------------------------*/

	public static <T> FunctionEx<Future<T>, T, ExecutionException> futureConsumer(final Future<T> future){
		// Waits on the Future passed to call(). An interrupt while waiting is rethrown as whatever
		// ThreadInterrupted.make builds, so only ExecutionException is declared.
		return new FunctionEx<Future<T>, T, ExecutionException>(){

			@Override
			public T call(Future<T> future) throws ExecutionException {
				try {
					return future.get();
				} catch (InterruptedException e) {
					throw ThreadInterrupted.make(e);
				}
			}
		};
	}

	/**
	 * Sends each value to its children in list order and routes every child failure through one
	 * shared handler. breakIfOne chooses between stopping at the first child that cannot continue
	 * (branchAnd) and dropping that child and going on (branchOr).
	 */
	private static class BranchFunction<T, Ex extends Exception> implements OutputFunctionEx<T, Ex> {

		private final Collection<OutputFunctionEx<? super T, ?>> functions;

		private final ExceptionHandler<Throwable, Ex> exceptionHandler;

		private final boolean breakIfOne;

		public BranchFunction(final Collection<OutputFunctionEx<? super T, ?>> functions, final ExceptionHandler<Throwable, Ex> exHandler, final boolean breakIfOne) {
			// Copied into a LinkedList owned by this instance, which call() prunes through its
			// iterator.
			this.functions = new LinkedList<>(functions);
			this.exceptionHandler = exHandler;
			this.breakIfOne = breakIfOne;
		}

		@Override
		public void call(final T obj) throws Ex, CannotContinue {
			// Holds only the first exception the handler throws; later ones are dropped, and the
			// remaining children still run before it is rethrown.
			Throwable lastException = null;

			Iterator<OutputFunctionEx<? super T, ?>> i = this.functions.iterator();

			while(i.hasNext()) {
				final OutputFunctionEx<? super T, ?> f = i.next();
				try {
					f.call(obj);
				} catch (Throwable failure) {
					try {
						// A normal return from the handler swallows the failure and the loop moves
						// on to the next child; a CannotContinue and any other throw are handled
						// differently below.
						this.exceptionHandler.call(failure);
					} catch (CannotContinue e) {
						// In branchAnd mode, one child that cannot continue stops the whole
						// branch, and the later children are not called for this value.
						if (this.breakIfOne) throw new CannotContinue(e);

						// Removes the child from this instance's own copy, so the caller's
						// collection is untouched, and closes it, since close() no longer reaches it.
						i.remove();
						IOUtil.tryCloseSilently(f);

						// Example: with two children in branchOr, the first removal leaves one; a
						// second removal empties the list, and that is reported at once.
						if (functions.isEmpty()) {
							throw new CannotContinue("BranchFunctionから実行可能な子ファンクションがなくなりました。");
						}
					} catch (Throwable e) {
						if (lastException == null) {
							lastException = e;
						}
					}
				}
			}

			if (lastException != null) {

				// Unchecked throwables leave as they are; anything else is treated as the
				// handler's Ex.
				if (lastException instanceof RuntimeException) throw (RuntimeException) lastException;
				if (lastException instanceof Error) throw (Error) lastException;

				// Ex erases to Exception, so this cast only checks for Exception; a Throwable that
				// is neither Exception nor Error fails it and is wrapped in CannotContinue.
				try {
					throw (Ex) lastException;
				} catch (ClassCastException e) {
					throw new CannotContinue(e);
				}

			}
		}

		@Override
		public void close() throws IOException {
			// Closes the children still listed; those removed by branchOr were closed on removal.
			IOUtil.closeAll(functions);
		}

		@Override
		public void flush() throws IOException {
			// Only children still listed are flushed, so ones dropped by branchOr no longer
			// receive flushes.
			IOUtil.flushAll(functions);
		}
	}

	public static <T, Ex extends Exception> BranchFunction<T, Ex> branchAnd(
		final ExceptionHandler<Throwable, Ex> exHandler,
		final Collection<OutputFunctionEx<? super T, ?>> functions) {
		
		return new BranchFunction<>(functions, exHandler, true);
	}

	/**
	 * BranchFunctionを作って返します。
	 */
	public static <T, Ex extends Exception> BranchFunction<T, Ex> branchAnd(
		final ExceptionHandler<Throwable, Ex> exHandler,
		OutputFunctionEx<? super T, ?> need1Function,
		OutputFunctionEx<? super T, ?>... restFunctions) {
			
		return new BranchFunction<>(
			Util.joinToFront(
				restFunctions,
				need1Function,
				new OutputFunctionEx[0]),
			exHandler,
			true
		);
	}

	/**
	 * With breakIfOne false, a child whose failure makes the handler throw CannotContinue is
	 * dropped and closed, and the branch runs on until no child remains.
	 */
	public static <T, Ex extends Exception> BranchFunction<T, Ex> branchOr(
		ExceptionHandler<Throwable, Ex> exHandler,
		Collection<OutputFunctionEx<? super T, ?>> functions) {
		
		return new BranchFunction<>(functions, exHandler, false);
	}

	/**
	 * Applies f then g, so call(x) returns g(f(x)); an exception from f means g is never called.
	 */
	private static class ComposeFunction<T, U, V, Ex extends Exception>
		implements FunctionEx<T, V, Ex> {

		private final FunctionEx<T, ? extends U, ? extends Ex> f;

		private final FunctionEx<U, ? extends V, ? extends Ex> g;

		public ComposeFunction(
			final FunctionEx<T, ? extends U, ? extends Ex> f,
			final FunctionEx<U, ? extends V, ? extends Ex> g) {
			
			this.f = f;
			this.g = g;
		}

		@Override
		public V call(T value) throws Ex{
			return this.g.call(this.f.call(value));
		}
	}

	/**
	 * Same chaining as ComposeFunction, for functions that declare no checked exception.
	 */
	private static class ComposeSafetyFunction<T, U, V>
		implements Function<T, V> {

		private final Function<T, ? extends U> f;

		private final Function<U, V> g;

		public ComposeSafetyFunction(
			final Function<T, ? extends U> f,
			final Function<U, V> g) {
			
			this.f = f;
			this.g = g;
		}

		@Override
		public V call(T value) {
			return this.g.call(f.call(value));
		}
	}

	/**
	 * Feeds f's result into the output function g. close and flush reach only g, since only g is
	 * an OutputFunctionEx.
	 */
	private static class ComposeOutputFunction<T, U, Ex extends Exception>
		implements OutputFunctionEx<T, Ex> {

		private final FunctionEx<T, ? extends U, ? extends Ex> f;

		private final OutputFunctionEx<U, ? extends Ex> g;

		public ComposeOutputFunction(
			FunctionEx<T, ? extends U, ? extends Ex> f,
			OutputFunctionEx<U, ? extends Ex> g) {
			
			this.f = f;
			this.g = g;
		}

		@Override
		public void call(T value) throws Ex, CannotContinue {
			this.g.call(this.f.call(value));
		}

		@Override
		public void close() throws IOException {
			this.g.close();
		}

		@Override
		public void flush() throws IOException {
			this.g.flush();
		}
	}

	public static <T, U, V, Ex extends Exception> FunctionEx<T, V, Ex> compose(
		final FunctionEx<T, ? extends U, ? extends Ex> f,
		final FunctionEx<U, V, ? extends Ex> g) {
		
		return new ComposeFunction<>(f, g);
	}

	public static <T, U, V> Function<T, V> compose(
		final Function<T, ? extends U> f,
		final Function<U, V> g) {
		
		return new ComposeSafetyFunction<>(f, g);
	}

	public static <T, U, Ex extends Exception, ReduceEx extends Throwable> OutputFunctionEx<T, Ex> compose(
		FunctionEx<T, ? extends U, ? extends Ex> f,
		OutputFunctionEx<U, ? extends Ex> g) {
		
		return new ComposeOutputFunction<>(f, g);
	}

	public static <T, U, V, W, Ex extends Exception> FunctionEx<T, W, Ex> compose(
		FunctionEx<T, ? extends U, ? extends Ex> f,
		FunctionEx<U, ? extends V, ? extends Ex> g,
		FunctionEx<V, W, ? extends Ex> h) {

		// Chains left to right by nesting: compose(f, g, h) becomes compose(compose(f, g), h), so
		// x flows as h(g(f(x))). The longer overloads add one step at a time in the same way.
		return compose(compose(f, g), h);
	}

	public static <T, U, V, Ex extends Exception, ReduceEx extends Throwable> OutputFunctionEx<T, Ex> compose(
		FunctionEx<T, ? extends U, ? extends Ex> f,
		FunctionEx<U, ? extends V, ? extends Ex> g,
		OutputFunctionEx<V, ? extends Ex> h) {

		return compose(compose(f, g), h);
	}

	public static <T, U, V, W, X, Ex extends Exception> FunctionEx<T, X, Ex> compose(
		FunctionEx<T, ? extends U, ? extends Ex> f,
		FunctionEx<U, ? extends V, ? extends Ex> g,
		FunctionEx<V, ? extends W, ? extends Ex> h,
		FunctionEx<W, X, ? extends Ex> a) {

		return compose(compose(f, g, h), a);
	}

	public static <T, U, V, W, Ex extends Exception, ReduceEx extends Throwable> OutputFunctionEx<T, Ex> compose(
		FunctionEx<T, ? extends U, ? extends Ex> f,
		FunctionEx<U, ? extends V, ? extends Ex> g,
		FunctionEx<V, ? extends W, ? extends Ex> h,
		OutputFunctionEx<W, ? extends Ex> a) {

		return compose(compose(f, g, h), a);
	}

	public static <T, U, V, W, X, Y, Ex extends Exception> FunctionEx<T, Y, Ex> compose(
		FunctionEx<T, ? extends U, ? extends Ex> f,
		FunctionEx<U, ? extends V, ? extends Ex> g,
		FunctionEx<V, ? extends W, ? extends Ex> h,
		FunctionEx<W, ? extends X, ? extends Ex> a,
		FunctionEx<X, Y, ? extends Ex> b) {

		return compose(compose(f, g, h, a), b);
	}
	
	public static <T, U, V, W, X, Ex extends Exception, ReduceEx extends Throwable> OutputFunctionEx<T, Ex> compose(
		FunctionEx<T, ? extends U, ? extends Ex> f,
		FunctionEx<U, ? extends V, ? extends Ex> g,
		FunctionEx<V, ? extends W, ? extends Ex> h,
		FunctionEx<W, ? extends X, ? extends Ex> a,
		OutputFunctionEx<X, ? extends Ex> b) {

		return compose(compose(f, g, h, a), b);
	}

	/**
	 * 渡されたオブジェクトのメソッドを呼び出すだけのFunction
	 */
	public static class MethodCallParameterFunction<T, U> implements FunctionEx<T, U, Exception> {

		private final Object instance;
		private final Method method;

		public MethodCallParameterFunction(Object instance, Method method) {
			this.instance = instance;
			this.method = method;
		}

		@SuppressWarnings("unchecked")
		@Override
		public U call(T obj) throws IllegalArgumentException, IllegalAccessException, InvocationTargetException {
			// Invokes the method on the fixed instance with the value as its only argument. The
			// cast is unchecked, so a result of the wrong type fails only where the caller uses it
			// as U. Exceptions thrown inside the method arrive wrapped in
			// InvocationTargetException.
			return (U) this.method.invoke(this.instance, obj);
		}
	}

	/**
	 * 渡されたオブジェクトのメソッドを呼び出すだけのFunction
	 */
	public static class MethodCallInstanceFunction<T, U> implements FunctionEx<T, U, Exception> {

		private final Method method;

		public MethodCallInstanceFunction(Method method) {
			this.method = method;
		}

		@SuppressWarnings("unchecked")
		@Override
		public U call(T instance) throws IllegalArgumentException, IllegalAccessException, InvocationTargetException {
			// Here the value itself is the receiver and the method takes no arguments; for an
			// instance method, a null value makes Method.invoke throw NullPointerException.
			return (U) this.method.invoke(instance);
		}
	}

	/**
	 * 指定名のメソッド(1引数)をコールすっだけ.
	 */
	@Deprecated
	public static <T, U> MethodCallParameterFunction<T, U> methodFunction(
		final Object target,
		final String name,
		final Class<T> parameterTypes,
		final Class<U> returnType) {

		// The lookup uses the runtime class of target; a null target fails here with
		// NullPointerException.
		final Class<?> targetClass = target.getClass();
		final Method method;
		try {
			// getMethod finds only public methods whose parameter list is exactly parameterTypes,
			// so a method declared with a supertype parameter is not found.
			method = targetClass.getMethod(name, parameterTypes);
		} catch (Exception e) {
			// Lookup failures become NoSuchMethodError, an Error, so callers have no checked
			// exception to handle.
			throw new NoSuchMethodError(targetClass.getName() + "#" + name);
		}

		// The declared return type must fit returnType: Object.class accepts a method returning
		// String, but Integer.class rejects one returning primitive int.
		if (!returnType.isAssignableFrom(method.getReturnType())) {
			throw new NoSuchMethodError(targetClass.getName() + "#" + name);
		}

		return new MethodCallParameterFunction<>(target, method);
	}

	/**
	 * 指定クラスのインスタンスメソッド(引数なし)を呼び出す
	 */
	@Deprecated
	public static <T> MethodCallInstanceFunction<T, Object> modifiedFunction(
		final Class<T> targetClass,
		final String name) {

		final Method method;
		try {
			method = targetClass.getMethod(name);
		} catch (Exception e) {
			throw new NoSuchMethodError(targetClass.getName() + "#" + name);
		}

		// No return-type check is done here, so the result is typed Object.
		return new MethodCallInstanceFunction<>(method);
	}

	/**
	 * 指定クラスのインスタンスメソッド(引数なし)を呼び出す
	 */
	@Deprecated
	public static <T, U> FunctionEx<T, U, Exception> methodFunction(
		final Class<T> targetClass,
		final String name,
		final Class<U> returnType) {

		final Method method;
		try {
			method = targetClass.getMethod(name);
		} catch (Exception e) {
			throw new NoSuchMethodError(targetClass.getName() + "#" + name);
		}

		if (!returnType.isAssignableFrom(method.getReturnType())) {
			throw new NoSuchMethodError(targetClass.getName() + "#" + name);
		}

		return new MethodCallInstanceFunction<>(method);
	}

	@Deprecated
	public static <T> FunctionEx<T, T, Exception> methodFunction(final Class<T> targetClass, final String name) {
		// Uses targetClass as the expected return type, so only no-argument methods returning that
		// class or a subtype pass.
		return methodFunction(targetClass, name, targetClass);
	}

	private static class ConstructorCallFunction<T, U> implements FunctionEx<T, U, Exception> {

		private final Constructor<U> constructor;

		public ConstructorCallFunction(Constructor<U> constructor) {
			this.constructor = constructor;
		}

		@SuppressWarnings("unchecked")
		@Override
		public U call(T obj) throws Exception {
			// Calls the one-argument constructor with the value; an exception thrown by the
			// constructor arrives wrapped in InvocationTargetException.
			return constructor.newInstance(obj);
		}
	}

	@Deprecated
	public static <T, U> FunctionEx<T, U, Exception> constructFunction(final Class<U> targetClass, final Class<T> parameterType) throws SecurityException, NoSuchMethodException {
		// getConstructor matches only a public constructor whose parameter type is exactly
		// parameterType, and throws NoSuchMethodException otherwise.
		final Constructor<U> constructor = targetClass.getConstructor(parameterType);
		return new ConstructorCallFunction<>(constructor);
	}

	/**
	 * Passes any Throwable from the wrapped output function, Errors included, to the handler,
	 * whose normal return swallows it. close and flush go straight to the wrapped function without
	 * the handler.
	 */
	private static class OutputCatch<T, Ex extends Exception> implements OutputFunctionEx<T, Ex> {

		private final OutputFunctionEx<T, ? extends Exception> function;

		private final ExceptionHandler<Throwable, Ex> exceptionHandler;

		public OutputCatch(final OutputFunctionEx<T, ? extends Exception> function, final ExceptionHandler<Throwable, Ex> exceptionHandler) {
			this.function = function;
			this.exceptionHandler = exceptionHandler;
		}

		@Override
		public void call(T obj) throws Ex, CannotContinue {
			try {
				this.function.call(obj);
			} catch (Throwable e) {
				this.exceptionHandler.call(e);
			}
		}

		@Override
		public void close() throws IOException {
			this.function.close();
		}

		@Override
		public void flush() throws IOException {
			this.function.flush();
		}
	}

	private static class CatchSafe<T, U, Ex extends Exception> implements FunctionEx<T, U, Ex> {

		private final FunctionEx<T, U, ? extends Exception> function;

		private final ExceptionHandler<Throwable, Ex> exceptionHandler;

		public CatchSafe(final FunctionEx<T, U, ? extends Exception> function, final ExceptionHandler<Throwable, Ex> exceptionHandler) {
			this.function = function;
			this.exceptionHandler = exceptionHandler;
		}

		@Override
		public U call(T obj) throws Ex {
			try {
				return this.function.call(obj);
			} catch (Throwable e) {
				try {
					this.exceptionHandler.call(e);
				} catch (CannotContinue cc) {
					// call declares only Ex, so a CannotContinue from the handler leaves as an
					// IllegalStateException.
					throw new IllegalStateException(cc);
				}

				// When the handler returns normally, the failure becomes a null result, so callers
				// cannot tell it apart from a function that returned null.
				return null;
			}
		}
	}
	
	public static <T, U, Ex extends Exception> FunctionEx<T, U, Ex> protect(
		final FunctionEx<T, U, ? extends Exception> baseFunction,
		final ExceptionHandler<Throwable, Ex> exceptionHandler) {
		
		return new CatchSafe<>(baseFunction, exceptionHandler);
	}
	
	public static <T, U, Ex extends Exception> OutputFunctionEx<T, Ex> protect(
		final OutputFunctionEx<T, ? extends Exception> baseFunction,
		final ExceptionHandler<Throwable, Ex> exceptionHandler) {
		
		return new OutputCatch<>(baseFunction, exceptionHandler);
	}

	public static <T, U> Function<T, U> protect(
		final FunctionEx<T, U, ? extends Exception> baseFunction,
		final Logger logger,
		final Level level) {
			
		// The handler is built from the given logger and level, and the result is wrapped so it
		// can be returned as a plain Function.
		return new WrapFunction<>(protect(baseFunction, new Log4jSilentExceptionHandler(logger, level)));
	}

	public static <T, U> OutputFunction<T> protect(
		final OutputFunctionEx<T, ? extends Exception> baseFunction,
		final Logger logger,
		final Level level) {
			
		return new WrapOutputFunction<>(protect(baseFunction, new Log4jSilentExceptionHandler(logger, level)));
	}
	
	/**
	 * Mapを関数に変換する。
	 */	
	public static <T, U> FromMapFunction<T, U> fromMap(final Map<T, U> map) {
		return new FromMapFunction<>(map);
	}
	
	/**
	 * Skips the first offset calls, then passes at most limit calls through to the wrapped
	 * function, and returns null for every skipped call. Example with offset 2 and limit 1: calls
	 * 1 and 2 return null while offset drops to 0, and call 3 runs the function while limit drops
	 * to 0. From call 4 on, offset keeps falling below 0 and every call returns null. The counters
	 * change on each call, so one instance counts calls across all its users.
	 */
	public static class OffsetLimit<T, U, Ex extends Exception> implements FunctionEx<T, U, Ex> {

		private final FunctionEx<T, U, Ex> function;
		
		private int offset;
		
		private int limit; //negaのとき無限
		
		public OffsetLimit(FunctionEx<T, U, Ex> function) {
			this(function, 0, -1);
		}
		
		public OffsetLimit(FunctionEx<T, U, Ex> function, int offset, int limit) {
			this.function = function;
			this.offset = offset;
			this.limit = limit;
		}
		
		/**
		 * Copies the counters as they stand now, not as first given, and shares the wrapped
		 * function; a null argument keeps the base's value.
		 */
		public OffsetLimit(final OffsetLimit<T, U, Ex> base, Integer offset, Integer limit) {
			this.function = base.function;
			
			if (offset == null) {
				this.offset = base.offset;
			} else {
				this.offset = offset;
			}
			
			if (limit == null) {
				this.limit = base.limit;
			} else {
				this.limit = limit;
			}			
		}
		
		@Override public U call(T obj) throws Ex {
			if (offset != 0 || limit == 0) {
				this.offset--;
				
				return null;
			} else {
				if (this.limit > 0) this.limit--;
				
				return this.function.call(obj);
			}
		}
		
		/**
		 * Returns a new instance and leaves this one unchanged. For example,
		 * mask(f).offset(10).limit(5) skips ten calls and then passes five.
		 */
		public OffsetLimit<T, U, Ex> offset(int offset) {
			return new OffsetLimit<T, U, Ex>(this, offset, null);
		}
		
		public OffsetLimit<T, U, Ex> limit(int limit) {
			return new OffsetLimit<T, U, Ex>(this, null, limit);
		}
	}
	
	public static <T, U, Ex extends Exception> OffsetLimit<T, U, Ex> mask(final FunctionEx<T, U, Ex> function) {
		return new OffsetLimit<T, U, Ex>(function);
	}
	
	public static <T> NonnullCollector<T> nonnullCollector(final Collection<T> collection) {
		return new NonnullCollector<>(collection);
	} 
	
	/**
	 * Binds v now and calls func later; func's exception leaves call() unchanged, which is why
	 * call() declares Exception.
	 */
	public static <From, To> Callable<To> bind(final FunctionEx<From, To, ? extends Exception> func, final From v) {
		return new Callable<To>() {

			@Override
			public To call() throws Exception{
				return func.call(v);
			}
		};		
	}
	
	public static <From, Ex extends Exception> Runnable bind(final OutputFunctionEx<From, Ex> func, final From v) {
		return new OutputFunctionBindRunnable<From, Ex>(func, v);
	}
}
