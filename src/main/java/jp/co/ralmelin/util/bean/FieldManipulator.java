/*
 * Adapts one reflected Field to the Manipulator interface, so a field-backed property can be read,
 * written and inspected the same way as a getter and setter pair. Every call delegates straight to
 * the Field.
 */
package jp.co.ralmelin.util.bean;

import java.lang.annotation.Annotation;
import java.lang.reflect.Field;

public class FieldManipulator implements Manipulator {
	private final Field field;
	
	public FieldManipulator(Field f){
		field = f;
	}

	@Override
	public Object get(Object instance) throws IllegalArgumentException, IllegalAccessException {
		return field.get(instance);

	}

	@Override
	public void set(Object instance, Object value) throws IllegalArgumentException, IllegalAccessException {
		field.set(instance, value);
	}

	@Override
	public <A extends Annotation> A getAnnotation(Class<A> clazz) {
		return field.getAnnotation(clazz);
	}

	@Override
	public Class<?> getType() {
		return field.getType();
	}

}
