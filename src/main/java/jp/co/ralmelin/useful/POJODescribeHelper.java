/*
 * Derives toString, equals and hashCode from the one array of values that a subclass returns from
 * describe, so all three stay consistent. Instances of different subclasses are equal whenever
 * their arrays match element by element.
 */
package jp.co.ralmelin.useful;

import java.util.Arrays;

import jp.co.ralmelin.util.Util;

public abstract class POJODescribeHelper {

	protected abstract Object[] describe();

	protected Object[] createArray(Object need1, Object... objects) {
		return Util.joinToFront(objects, need1).toArray();
	}

	@Override
	public String toString() {
		return Arrays.toString(describe());
	}

	@Override
	public boolean equals(Object obj) {
		if (obj == this) {
			return true;
		}

		if (obj instanceof POJODescribeHelper) {
			POJODescribeHelper v = (POJODescribeHelper) obj;
			return Arrays.equals(describe(), v.describe());
		}
		return false;
	}

	@Override
	public int hashCode() {
		return Arrays.hashCode(describe());
	}

}
