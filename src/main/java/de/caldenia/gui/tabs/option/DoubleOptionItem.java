/*
 * Convenience constructors that pass the value bounds twice to the superclass, so the value limits
 * and the slider limits always match.
 */
package de.caldenia.gui.tabs.option;

/**
 * A {@link MultipleLimitDoubleOptionItem} whose slider has the same bounds as the value: a spinner,
 * and a slider when both bounds are finite.
 */
public class DoubleOptionItem extends MultipleLimitDoubleOptionItem {

	/**
	 * Unbounded value (no slider) with the given spinner step.
	 */
	public DoubleOptionItem(double value, double step) {
		// Both bounds are infinite, and the step doubles as the tick spacing.
		this(value, Double.NEGATIVE_INFINITY, Double.POSITIVE_INFINITY, step);
	}

	/**
	 * Value with bounds; the spinner step is also the slider's tick spacing.
	 */
	public DoubleOptionItem(double value, double min, double max, double step) {
		this(value, min, max, step, step);
	}

	/**
	 * Value with bounds, spinner step and the slider's tick spacing (bigStep).
	 */
	public DoubleOptionItem(double value, double min, double max, double step, double bigStep) {
		// min and max fill both bound pairs of the superclass call.
		super(value, min, max, min, max, step, bigStep);
	}

	/**
	 * As above; the unit (e.g. "\u00b0") is shown after the number.
	 */
	public DoubleOptionItem(double value, double min, double max, double step, double bigStep, String unit) {
		super(value, min, max, min, max, step, bigStep, unit);
	}

}
