/*
 * Describes one bean property that can be read from and written to an instance through reflection.
 * Manipulators builds maps of these keyed by lowercased property name, then calls get on a source
 * and set on a target to copy values.
 */
package jp.co.ralmelin.util.bean;

import java.lang.annotation.Annotation;
import java.lang.reflect.InvocationTargetException;

import javax.annotation.CheckForNull;
import javax.annotation.CheckReturnValue;
import javax.annotation.Nonnull;

public interface Manipulator {
	/**
	 * The type a value passed to set must have; createAndCopy checks it to decide when to turn a
	 * value into a string.
	 */
	@Nonnull
	@CheckReturnValue
	public Class<?> getType();
	
	@CheckForNull
	@CheckReturnValue
	public <A extends Annotation> A getAnnotation(@Nonnull Class<A> clazz);
	
	public void set(@Nonnull Object instance, @Nonnull Object value) throws IllegalArgumentException, IllegalAccessException, InvocationTargetException;

	@CheckReturnValue
	public Object get(@Nonnull Object instance) throws IllegalArgumentException, IllegalAccessException, InvocationTargetException;
}
