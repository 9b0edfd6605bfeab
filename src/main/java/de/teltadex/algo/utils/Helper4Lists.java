/*
 * Copies a graph ItemCursor into an ArrayList, casting each element to the type the caller
 * chooses. The cast is unchecked, so a wrong type shows only when an element is used.
 */
package de.teltadex.algo.utils;

import java.util.ArrayList;
import java.util.List;

import org.calderio.graphml.h.ItemCursor;

/**
 * Copies the elements of a graph cursor into a java.util list.
 */
public final class Helper4Lists {

	private Helper4Lists() {
	}

	/**
	 * The elements from the cursor's first one on, in cursor order. The cursor is left at its end.
	 */
	@SuppressWarnings("unchecked")
	public static <T> List<T> toList(ItemCursor cursor) {
		return Helper4Lists.<T> toArrayList(cursor);
	}

	@SuppressWarnings("unchecked")
	public static <T> ArrayList<T> toArrayList(ItemCursor cursor) {
		// The list is presized to the cursor's size, and toFirst rewinds the cursor, so its
		// earlier position does not matter.
		ArrayList<T> list = new ArrayList<T>(cursor.size());
		for (cursor.toFirst(); cursor.ok(); cursor.next()) {
			list.add((T) cursor.current());
		}
		return list;
	}

}
