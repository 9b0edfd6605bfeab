/*
 * Finds the smallest and largest value a DataProvider gives for the elements of a cursor, in one
 * pass from the cursor's first element.
 */
package de.teltadex.algo.utils;

import org.calderio.graphml.h.DataProvider;
import org.calderio.graphml.h.ItemCursor;

/**
 * Helpers on values that a data provider holds for the elements of a cursor.
 */
public final class Helper4Maps {

	private Helper4Maps() {
	}

	/**
	 * {minimum, maximum} of the provider's double values over the cursor's elements ({0, 0} for
	 * an empty cursor). The cursor is left at its end.
	 */
	public static double[] getExtrema(ItemCursor cursor, DataProvider provider) {
		// These start values make the first element both the minimum and the maximum.
		double min = Double.POSITIVE_INFINITY;
		double max = Double.NEGATIVE_INFINITY;
		for (cursor.toFirst(); cursor.ok(); cursor.next()) {
			double v = provider.getDouble(cursor.current());
			min = Math.min(min, v);
			max = Math.max(max, v);
		}
		// min exceeds max only when the loop saw no element.
		if (min > max) {
			return new double[] { 0, 0 };
		}
		return new double[] { min, max };
	}

}
