/*
 * Decimal option bounded below by zero with a positive-infinity upper bound. The spinner step
 * defaults to 1 unless one is given.
 */
package de.caldenia.gui.tabs.option;

/**
 * A {@link DoubleOptionItem} for lengths (e.g. link lengths in pixels): at least 0, no upper
 * bound, step 1 unless given.
 */
public class LengthOptionItem extends DoubleOptionItem {

	public static final double DEFAULT_STEP = 1;

	public LengthOptionItem(double value) {
		this(value, DEFAULT_STEP);
	}

	public LengthOptionItem(double value, double step) {
		super(value, 0, Double.POSITIVE_INFINITY, step);
	}

}
