/*
 * Checks how Manipulators copies bean properties into maps, maps into beans and beans into other
 * bean classes, with Person and Member as the sample beans.
 */
package jp.co.ralmelin.util.bean;

import static org.junit.Assert.*;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;

import org.junit.Test;

public class ManipulatorsTest {
	enum Key { USERNAME, AGE }

	public static class Person {
		private String userName;
		private int age;
		private boolean active;
		public String getUserName() { return userName; }
		public void setUserName(String userName) { this.userName = userName; }
		public int getAge() { return age; }
		public void setAge(int age) { this.age = age; }
		public boolean isActive() { return active; }
		public void setActive(boolean active) { this.active = active; }
		public String getDisplay() { return "read only"; }
	}

	public static class Member {
		private String userName;
		private Object age;
		public String getUserName() { return userName; }
		public void setUserName(String userName) { this.userName = userName; }
		public Object getAge() { return age; }
		public void setAge(Object age) { this.age = age; }
	}

	private static Person person() {
		Person person = new Person();
		person.setUserName("an");
		person.setAge(30);
		person.setActive(true);
		return person;
	}

	@Test
	public void copiesBetweenBeansAndMaps() throws Exception {
		// Keys are property names in lower case, and getDisplay, which has no setter, yields no
		// key.
		assertEquals(new HashSet<>(Arrays.asList("username", "age", "active")), Manipulators.fromClass(Person.class).keySet());
		Map<String, Object> map = Manipulators.createAndCopy(person());
		Map<String, Object> expected = new HashMap<>();
		expected.put("username", "an");
		expected.put("age", 30);
		expected.put("active", true);
		assertEquals(expected, map);
		// Naming keys limits the copy to those properties.
		assertEquals(Collections.singletonMap("username", "an"), Manipulators.createAndCopy(person(), "username"));

		Person copy = Manipulators.clone(person());
		assertEquals("an", copy.getUserName());
		assertTrue(copy.isActive());
		Member member = Manipulators.createAndCopy(person(), Member.class);
		assertEquals("an", member.getUserName());
		// Copying bean to bean keeps the int 30 as an Integer in Member's Object property.
		assertEquals(30, member.getAge());

		Map<Object, Object> byName = new LinkedHashMap<>();
		byName.put("userName", "bo");
		byName.put("unknown", 1);
		byName.put(Key.AGE, 41);
		// "userName" matches despite its case and Key.AGE matches the age property, while the
		// "unknown" key is skipped without error.
		Person filled = Manipulators.createAndCopy(byName, Person.class);
		assertEquals("bo", filled.getUserName());
		assertEquals(41, filled.getAge());
		Person unnamed = person();
		unnamed.setUserName(null);
		Map<String, Object> unnamedMap = Manipulators.createAndCopy(unnamed);
		// A null userName survives a round trip from map to bean and back, giving an equal map.
		assertEquals(unnamedMap, Manipulators.createAndCopy(Manipulators.createAndCopy(unnamedMap, Person.class)));
		Map<Object, Object> byEnum = new LinkedHashMap<>();
		byEnum.put(Key.USERNAME, "cy");
		byEnum.put(Key.AGE, 7);
		// From an enum-keyed map the Object age gets the String "7", unlike the Integer kept by
		// the bean-to-bean copy above.
		assertEquals("7", Manipulators.creator(Member.class).call(byEnum).getAge());
	}
}
