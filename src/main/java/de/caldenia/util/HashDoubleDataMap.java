/*
 * DataMap backed by a HashMap that stores every value as a Double, with booleans as 1.0 or 0.0 and
 * ints widened.
 */
package de.caldenia.util;

import java.util.HashMap;

import org.calderio.graphml.h.DataMap;

public class HashDoubleDataMap implements DataMap {

	private HashMap<Object, Double> map;

	public HashDoubleDataMap() {
		map = new HashMap<Object, Double>();
	}

	@Override
	public Object get(Object key) {
		return this.map.get(key);
	}

	@Override
	public boolean getBool(Object key) {
		// Absent keys read as false, and any nonzero value, for example 0.5, reads as true.
		return this.map.get(key) != null && this.map.get(key) != 0;
	}

	@Override
	public double getDouble(Object key) {
		return this.map.get(key);
	}

	@Override
	public int getInt(Object key) {
		// intValue truncates toward zero, so 2.7 reads as 2; an absent key throws
		// NullPointerException.
		return this.map.get(key).intValue();
	}

	@Override
	public void set(Object key, Object val) {
		// Parses val.toString(), so non-numeric text throws NumberFormatException.
		this.map.put(key, Double.parseDouble(val.toString()));
	}

	@Override
	public void setBool(Object key, boolean val) {
		this.map.put(key, val ? 1.0d : 0.0d);
	}

	@Override
	public void setDouble(Object key, double val) {
		this.map.put(key, val);

	}

	@Override
	public void setInt(Object key, int val) {
		this.map.put(key, (double) (val));

	}
}
