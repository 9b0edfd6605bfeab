/*
 * Accumulates the minimum, smallest positive value, maximum and a count of values at the maximum.
 * Values come from single doubles, other Extrema or graph items, and ratios and spans are derived
 * from the result. The static getExtrema methods and the cursor constructor skip items whose value
 * is null.
 */
package de.caldenia.util;

import de.caldenia.attributes.AttributeInterface;

import java.util.List;

import org.calderio.graphml.h.DataMap;
import org.calderio.graphml.h.DataProvider;
import org.calderio.graphml.h.ItemCursor;

/**
 * Simple class to guarantee that some Extrema are known after it is filled. The
 * minimum, lowest positive value, maximum and maximum count are supported. It
 * is initialized as follows: max = -Double.MAX_VALUE, min = minPositive =
 * Double.MAX_VALUE, maxCount = 0
 */
public class Extrema {

	public Extrema() {
		init();
	}

	private double min;
	private double minPositive;
	private double max;
	/**
	 * Counts added values that lie within Helper4Math.areClose of the current maximum; the count
	 * resets when a strictly larger value arrives.
	 */
	private int maxCount;

	private void init() {
		min = Double.MAX_VALUE;
		minPositive = Double.MAX_VALUE;
		max = -Double.MAX_VALUE;
		maxCount = 0;
	}

	public double getMin() {
		return min;
	}

	/**
	 * @return
	 * 
	 *         return the lowest positive value
	 */
	public double getMinPositive() {
		return minPositive;
	}

	public double getMax() {
		return max;
	}

	public double getRatio(double value) {
		// Returns 1 when min and max are equal. Example: with min 2 and max 6, value 4 gives (4 -
		// 2) / (6 - 2) = 0.5.
		if (max == min) {
			return 1;
		}
		return (value - min) / (max - min);
	}

	public double getRatioPositive(double value) {
		if (max == minPositive) {
			return 1;
		}
		return (value - minPositive) / (max - minPositive);
	}

	/**
	 * @deprecated
	 * @return the number of added values close to the maximum
	 */
	@Deprecated
	public int getMaxCount() {
		return maxCount;
	}

	public double getDiff() {
		return max - min;
	}

	public double getDiffPositive() {
		return max - minPositive;
	}
	
	public boolean hasNonPositive(){
		// Before any add, min is Double.MAX_VALUE, so this returns false.
		return isNonPositive(min);
	}
	
	public boolean isNonPositive(double a) {
		return Helper4Math.areClose(a, 0.0d) || a < 0;
	}

	public boolean isMax(double a) {
		return Helper4Math.areClose(a, max);
	}

	public void add(double a) {
		// Example: adding 2, 5, 5 gives maxCount 1 after the 2. The first 5 exceeds max, so the
		// count resets to 0 and then rises to 1, and the second 5 makes it 2.
		if (a > max) {
			maxCount = 0;
		}
		min = Math.min(a, min);
		max = Math.max(a, max);
		if (isMax(a)) {
			maxCount++;
		}
		
		// Values close to zero or negative never lower minPositive.
		if(!isNonPositive(a)) {
			minPositive = Math.min(a, minPositive);
		}
	}

	public void add(Extrema extrema) {
		// If both maxima are close, the counts are summed; a larger other maximum replaces the
		// count; a smaller one leaves it unchanged.
		if (Helper4Math.areClose(max, extrema.getMax())) {
			maxCount += extrema.getMaxCount();
		} else if (max < extrema.getMax()) {
			maxCount = extrema.getMaxCount();
		}

		min = Math.min(min, extrema.getMin());
		max = Math.max(max, extrema.getMax());
		minPositive = Math.min(minPositive, extrema.getMinPositive());
	}

	public static <GraphItem> Extrema getExtrema(List<GraphItem> items, DataMap accessor) {
		Extrema output = new Extrema();

		for (GraphItem item : items) {
			if (accessor.get(item) != null) {
				output.add(accessor.getDouble(item));
			}
		}

		return output;
	}

	public static <GraphItem> Extrema getExtrema(AttributeInterface<GraphItem> accessor) {
		Extrema output = new Extrema();

		for (GraphItem item : accessor.getAllItems()) {
			if (accessor.get(item) != null) {
				output.add(accessor.getDouble(item));
			}
		}

		return output;
	}

	public static <GraphItem> Extrema getExtrema(List<GraphItem> items, DataProvider accessor) {
		Extrema output = new Extrema();

		for (GraphItem item : items) {
			if (accessor.get(item) != null) {
				output.add(accessor.getDouble(item));
			}
		}

		return output;
	}

	public Extrema(ItemCursor cursor, DataProvider accessor) {
		init();

		// Reads from the cursor's current position to its end without rewinding, and leaves the
		// cursor where ok() is false.
		while (cursor.ok()) {
			if (accessor.get(cursor.current()) != null) {
				add(accessor.getDouble(cursor.current()));
			}
			cursor.next();
		}

	}
}
