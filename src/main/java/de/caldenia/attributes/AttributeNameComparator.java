package de.caldenia.attributes;

import java.util.Comparator;

/**
 * <p>
 * Comparator for attribute name strings that puts the "specialvalue" for default
 * name attribute (with value AttributeManager.NAME_ATTRIBUTE = "id"}) at the very beginning.
 * This is useful to get consistent order of attribute names.
 * </p>
 * 
 */
public class AttributeNameComparator implements Comparator<String> {

	/**
	 * Sorts "id" first and everything else in String order, so ["b","id","a"] becomes
	 * ["id","a","b"]. A null s0 throws NullPointerException.
	 */
	public int compare(String s0, String s1) {
		final boolean id0 = s0.equals(AttributeManager.NAME_ATTRIBUTE);
		final boolean id1 = s1.equals(AttributeManager.NAME_ATTRIBUTE);
		if (id0 && id1) {
			return 0;
		}
		if (id0) {
			return -1;
		}
		if (id1) {
			return 1;
		}
		return s0.compareTo(s1);
	}
}
