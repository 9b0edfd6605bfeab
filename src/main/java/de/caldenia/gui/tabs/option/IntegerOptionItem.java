package de.caldenia.gui.tabs.option;

import de.caldenia.gui.tabs.option.xml.NumberDeSerializer;
import de.caldenia.gui.tabs.option.xml.CaldeniaOptionItemDeSerializer;

/**
 * Special {@link NumericOptionItem} for integers
 */
public class IntegerOptionItem extends NumericOptionItem<Integer> {

	/**
	 * Constructor with value, its bounds, the slider bounds and its minor tick value
	 * 
	 * @param value
	 *            The value
	 * @param min
	 *            The lower bound of the spinner
	 * @param max
	 *            The upper bound of the spinner
	 * @param sliderMin
	 *            The lower bound of the slider
	 * @param sliderMax
	 *            The upper bound of the slider
	 * @param sliderStepWidth
	 *            The minor tick value of the slider
	 */
	public IntegerOptionItem(int value, int min, int max, int sliderMin, int sliderMax, int sliderStepWidth) {
		// The spinner step is fixed at 1, and the pattern "0" shows no fraction digits.
		super(value, min, max, sliderMin, sliderMax, 1, sliderStepWidth, createDecimalFormat("0"));
	}

	/**
	 * Constructor with the value, its bounds and the minor tick value of the slider. The bounds of the slider are the same as the value bounds
	 * 
	 * @param value
	 *            The value
	 * @param min
	 *            The lower bound of the spinner
	 * @param max
	 *            The upper bound of the spinner
	 * @param sliderStepWidth
	 *            The minor tick value of the slider
	 */
	public IntegerOptionItem(int value, int min, int max, int sliderStepWidth) {
		this(value, min, max, min, max, sliderStepWidth);
	}

	/**
	 * Constructor with the value and its bounds. The minor tick value of the slider is 1 and the bounds of the slider are same as the value bounds
	 * 
	 * @param value
	 *            The value
	 * @param min
	 *            The lower bound of the spinner
	 * @param max
	 *            The upper bound of the spinner
	 */
	public IntegerOptionItem(int value, int min, int max) {
		this(value, min, max, 1);
	}

	/**
	 * Constructor with the value. The bounds of the value are the integer range, the minor tick value of the slider is 1 and the bounds of the slider are same as the value bounds
	 * 
	 * @param value
	 *            The value
	 */
	public IntegerOptionItem(int value) {
		// Using the full int range as bounds makes isFinite false, so no slider is built for this
		// item.
		this(value, Integer.MIN_VALUE, Integer.MAX_VALUE, 1);
	}

	/**
	 * @see NumericOptionItem#isFinite(double, double)
	 */
	@Override
	protected boolean isFinite(double sliderMin, double sliderMax) {
		// An int bound can never be infinite, so the int extremes act as the "unbounded" marks
		// instead. A bound equal to Integer.MIN_VALUE or Integer.MAX_VALUE means no slider.
		return (sliderMin != Integer.MIN_VALUE) && (sliderMax != Integer.MAX_VALUE);
	}

	/**
	 * Returns the value as an int
	 */
	public Integer getValue() {
		// getNumber commits any pending text in the spinner before reading, so typed but
		// unconfirmed input is included.
		return getNumber().intValue();
	}

	/**
	 * @see AbstractCaldeniaOptionItem#getDeSerializer()
	 */
	public CaldeniaOptionItemDeSerializer<Integer> getDeSerializer() {
		return NumberDeSerializer.INTEGER;
	}

}
