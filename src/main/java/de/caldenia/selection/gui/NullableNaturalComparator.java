/*
 * Orders values by their natural order, putting null before any non-null value and treating two
 * nulls as equal.
 */
package de.caldenia.selection.gui;

import java.util.Comparator;

public class NullableNaturalComparator<T extends Comparable> implements Comparator<T>{

	public int compare(T arg0, T arg1) {
		if (arg0 == null && arg1 == null) {
			return 0;
		}
		if (arg0 == null) {
			return -1;
		}
		if (arg1 == null) {
			return 1;
		}
		return arg0.compareTo(arg1);
	}

}
