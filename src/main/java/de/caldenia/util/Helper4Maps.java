package de.caldenia.util;

import org.apache.log4j.Logger;
import org.calderio.graphml.h.DataMap;
import org.calderio.graphml.h.ItemCursor;
import org.calderio.graphml.h.NodeMap;

/**
 * 
 * Provides some functionality to deal easily with b objects.
 * 
 */
public final class Helper4Maps {

	/**
	 * Prevent instantiation of this class.
	 */
	private Helper4Maps() {
	};

	/**
	 * Standardizes values in the provided map, so that their sum equals 1.
	 * Sum of all given values be greater 0.
	 * 
	 * @param cursor collection of objects whose values are to be manipulated.
	 * @param datamap that maps the objects in the collection to their values.
	 * @param map that will store the standardized values.
	 */
	public static void standardize(ItemCursor cursor, NodeMap datamap, NodeMap map) {
		// The total must be > 0. E.g. values 2, 3 and 5 become 0.2, 0.3 and 0.5. A total of 0
		// gives NaN or infinite values by IEEE division.
		double total = sum(cursor, datamap);
		// toFirst rewinds the cursor, so its position before the call does not matter.
		for (cursor.toFirst(); cursor.ok(); cursor.next()) {
			map.setDouble(cursor.current(), datamap.getDouble(cursor.current()) / total);
		}
	}

	/**
	 * Standardizes values in the provided map, so that their sum equals desired
	 * sum. Sum of all given values be greater 0.
	 * 
	 * @param desiredSum the sum the values shall have afterwards.
	 * @param cursor collection of objects whose values are to be manipulated.
	 * @param map that maps the objects in the collection to their values; the
	 *        scaled values are stored in it.
	 */
	public static void scale(double desiredSum, ItemCursor cursor, DataMap map) {
		// Only a desired sum of 0 is rejected; negative targets pass this check.
		if (desiredSum == 0) {
			throw new IllegalArgumentException(
					"cannot standardize positive values to " + desiredSum);
		}
		double sum = 0;
		int count = 0;
		// Starting min at 0 means it only ever records negative values.
		double min = 0d;
		for (cursor.toFirst(); cursor.ok(); cursor.next()) {
			double value = map.getDouble(cursor.current());
			sum = sum + value;
			if (value < min) {
				min = value;
			}
			count++;
		}

		if (min < 0) {
			logger
					.error("list contains values<0 (min=" + min
							+ ", but standardize is only for positive values");
			throw new IllegalArgumentException(
					"list contains values<0, but standardize is only for positive values");
		}
		// An empty cursor or an all-zero map is logged and left unchanged, without an exception.
		if (sum == 0 || count == 0) {
			logger
					.error("values for objects in list sum up to 0 or there are 0 object in list!");
			return;
		}
		// E.g. values 1 and 3 with desired sum 2 give factor 0.5, so the values become 0.5 and
		// 1.5.
		double factor = desiredSum / sum;
		for (cursor.toFirst(); cursor.ok(); cursor.next()) {
			map.setDouble(cursor.current(), map.getDouble(cursor.current()) * factor);
		}
	}

	/**
	 * Logger for debugging purposes.
	 */
	private static final Logger logger = Logger.getLogger(Helper4Maps.class);

	/**
	 * Simply returns the numerical sum of the values stored in the given
	 * b for the objects in the given u.
	 * 
	 * @param cursor collection of objects whose values are to be added.
	 * @param map that maps the objects in the collection to their values.
	 * @return sum of all values in the map for the objects in the given cursor.
	 */
	public static double sum(ItemCursor cursor, DataMap map) {
		double sum = 0;
		for (cursor.toFirst(); cursor.ok(); cursor.next()) {
			sum += map.getDouble(cursor.current());
		}
		return sum;
	}

}
