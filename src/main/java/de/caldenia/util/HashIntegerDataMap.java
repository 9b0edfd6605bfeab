/*
 * DataMap backed by a HashMap that stores every value as an Integer, with booleans as 1 or 0.
 */
package de.caldenia.util;

import java.util.HashMap;

import org.calderio.graphml.h.DataMap;

public class HashIntegerDataMap implements DataMap {

	private final HashMap<Object, Integer> map;

	public HashIntegerDataMap() {
		map = new HashMap<Object, Integer>();
	}

	@Override
	public Object get(Object key) {
		return this.map.get(key);
	}

	@Override
	public boolean getBool(Object key) {
		return this.map.get(key) != null && this.map.get(key) != 0;
	}

	@Override
	public double getDouble(Object key) {
		// Widens the stored Integer; an absent key throws NullPointerException on unboxing.
		return this.map.get(key);
	}

	@Override
	public int getInt(Object key) {
		return this.map.get(key).intValue();
	}

	@Override
	public void set(Object key, Object val) {
		// Parses val.toString() as an int, so "3.5" or a Double value such as 3.0 throws
		// NumberFormatException.
		this.map.put(key, Integer.parseInt(val.toString()));
	}

	@Override
	public void setBool(Object key, boolean val) {
		this.map.put(key, val ? 1 : 0);
	}

	@Override
	public void setDouble(Object key, double val) {
		// The cast drops the fraction toward zero: 2.9 stores 2 and -2.9 stores -2.
		this.map.put(key, (int) val);

	}

	@Override
	public void setInt(Object key, int val) {
		this.map.put(key, val);

	}

	public boolean containsKey(Object node) {
		return this.map.containsKey(node);
	}

}
