/*
 * Wraps a HashMap with Integer keys, so callers pass plain ints that are boxed automatically;
 * values are untyped Objects.
 */
package de.teltadex.algo.util;

import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;

/**
 * A hash table with int keys.
 */
public class IntHashtable {

	private final Map<Integer, Object> table;

	public IntHashtable(int initialCapacity) {
		// A capacity of zero or below is raised to 1, since HashMap rejects negative ones.
		table = new HashMap<Integer, Object>(Math.max(initialCapacity, 1));
	}

	/** @return the value of the key, null if there is none */
	public Object get(int key) {
		return table.get(key);
	}

	/** @return the previous value of the key, null if there was none */
	public Object put(int key, Object value) {
		return table.put(key, value);
	}

	/** @return the removed value, null if there was none */
	public Object remove(int key) {
		return table.remove(key);
	}

	/** @return the values */
	public Enumeration<Object> elements() {
		// Values come in HashMap order, not insertion order.
		return Collections.enumeration(table.values());
	}

}
