/*
 * Tests that ReferenceWrapper returns its value and switches the kind of reference it holds, weak,
 * hard or soft, reporting whether the switch took place.
 */
package jp.co.ralmelin.util.lang;

import static org.junit.Assert.*;

import org.junit.Test;

public class ReferenceWrapperTest {

	@Test
	public void holdsAndSwitchesReferences() {
		// A new String, not the shared literal, so that once the local is cleared only the wrapper
		// can keep the value reachable.
		String value = new String("value");
		ReferenceWrapper<String> wrapper = ReferenceWrapper.weak(value);
		assertSame(value, wrapper.getValue());
		assertTrue(wrapper.changeReference(ReferenceWrapper.Mode.HARD));
		value = null;
		// The wrapper now holds the value hard, so it must survive this collection after the local
		// is cleared.
		System.gc();
		assertEquals("value", wrapper.getValue());
		assertTrue(wrapper.changeReference(ReferenceWrapper.Mode.SOFT));
		assertEquals("value", ReferenceWrapper.soft("value").getValue());
		// Holding null, changeReference reports false.
		assertFalse(ReferenceWrapper.hard((String) null).changeReference(ReferenceWrapper.Mode.WEAK));
	}
}
