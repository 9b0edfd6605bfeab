/*
 * Uses a spinner step of 0.01 and slider ticks every 0.1. For example, 0 to 1 gives 100 spinner
 * steps and 10 tick intervals.
 */
package de.caldenia.gui.tabs.option;

/**
 * A {@link DoubleOptionItem} for factors between 0 and 1 (or between the given bounds), with a
 * slider.
 */
public class FactorOptionItem extends DoubleOptionItem {

	private static final double STEP = 0.01;
	private static final double TICK = 0.1;

	public FactorOptionItem(double value) {
		this(value, 0, 1);
	}

	public FactorOptionItem(double value, double min, double max) {
		super(value, min, max, STEP, TICK);
	}

}
