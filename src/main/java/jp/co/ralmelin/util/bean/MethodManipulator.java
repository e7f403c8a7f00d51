/*
 * Represents one bean property through its public getter and setter, found by name. The
 * constructor resolves both methods once. Manipulators keeps the property only when isGettable and
 * isSettable are both true. get, set, getType and getAnnotation then call the stored methods.
 */
package jp.co.ralmelin.util.bean;

import java.lang.annotation.Annotation;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class MethodManipulator implements Manipulator {
	private final Method setMethod;
	private final Method getMethod;
	
	public MethodManipulator(Class<?> clazz, String name) throws SecurityException {
		// Only the first character is uppercased, so "userName" and "UserName" resolve to
		// getUserName; isUserName is tried next.
		String getMethodName = String.format("get%c%s", Character.toUpperCase(name.charAt(0)), name.substring(1));
		Method getMethod = null;
		try {
			getMethod = clazz.getMethod(getMethodName);
		} catch (NoSuchMethodException e) {
		}
		if (getMethod == null) {
			getMethodName = String.format("is%c%s", Character.toUpperCase(name.charAt(0)), name.substring(1));
			try {
				getMethod = clazz.getMethod(getMethodName);
			} catch (NoSuchMethodException e) {
			}
		}
		this.getMethod = getMethod;
		Method setMethod = null;
		String setMethodName = String.format("set%c%s", Character.toUpperCase(name.charAt(0)), name.substring(1));
		// The first one-argument overload in getMethods order whose parameter accepts the getter's
		// return type wins; with no getter, any one-argument overload is taken.
		for (final Method m: clazz.getMethods()) {
			if (!setMethodName.contentEquals(m.getName())) {
				continue;
			}
			final Class<?>[] parameters = m.getParameterTypes();
			if (parameters.length != 1) {
				continue;
			}
			if (getMethod != null && !parameters[0].isAssignableFrom(getMethod.getReturnType())) {
				continue;
			}
			setMethod = m;
			break;
		}
		this.setMethod = setMethod;
	}

	public boolean isGettable() {
		if (getMethod != null) {
			return true;
		}
		return false;
	}

	public boolean isSettable() {
		if (setMethod != null) {
			return true;
		}
		return false;
	}

	@Override
	public Object get(Object instance) throws InvocationTargetException, IllegalArgumentException, IllegalAccessException {
		return getMethod.invoke(instance);
	}

	@Override
	public void set(Object instance, Object value) throws IllegalArgumentException, IllegalAccessException, InvocationTargetException {
		setMethod.invoke(instance, value);
	}

	@Override
	public <A extends Annotation> A getAnnotation(Class<A> clazz) {
		// An annotation on the setter takes precedence over one on the getter.
		A annotation = setMethod.getAnnotation(clazz);
		if (annotation == null) {
			annotation = getMethod.getAnnotation(clazz);
		}
		return annotation;
	}

	@Override
	public Class<?> getType() {
		// The setter's parameter type, which may be wider than the getter's return type.
		return setMethod.getParameterTypes()[0];
	}

}
