package de.caldenia.gui.tabs.option;

import de.caldenia.gui.tabs.option.xml.NumberDeSerializer;
import de.caldenia.gui.tabs.option.xml.CaldeniaOptionItemDeSerializer;
import de.caldenia.util.ConfigurationManager;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.NumberFormat;
import java.text.ParseException;
import java.util.Locale;

/**
 * Special {@link NumericOptionItem} for doubles which has a suffix
 */
public class MultipleLimitDoubleOptionItem extends NumericOptionItem<Double> {

	/**
	 * Constructor with a suffix, a value, its bounds, the slider bounds and its minor tick value
	 * 
	 * @param symbol
	 *            The suffix
	 * @param value
	 *            The value
	 * @param min
	 *            The lower bound of the input field
	 * @param max
	 *            The upper bound of the input field
	 * @param sliderMin
	 *            The lower bound of the slider
	 * @param sliderMax
	 *            The upper bound of the slider
	 * @param step
	 *            The step of the spinner
	 * @param stepWidth
	 *            The minor tick value of the slider
	 */

	public MultipleLimitDoubleOptionItem(double value, final double min, final double max, final double sliderMin, final double sliderMax, double step, final double stepWidth, final String symbol) {
		super(value, min, max, sliderMin, sliderMax, step, stepWidth, getNumberFormatWithUnit(symbol));
	}

	private static NumberFormat getNumberFormatWithUnit(final String symbol) {
		// The symbol becomes the pattern suffix, so a symbol "px" shows 2.5 as "2.5px". Characters
		// that have a meaning in DecimalFormat patterns would be read as pattern syntax.
		DecimalFormat f = new DecimalFormat("0.#" + symbol, DecimalFormatSymbols.getInstance(Locale.ENGLISH)) {
			@Override
			public Number parse(String string) throws ParseException {
				// The pattern's parser expects the suffix, so input typed without it gets it
				// appended. "2.5" and "2.5px" both parse to 2.5.
				if (!string.endsWith(symbol)) {
					return super.parse(string + symbol);
				}
				return super.parse(string);
			}

			@Override
			public Object parseObject(final String string) throws ParseException {
				// Routed through parse so that the suffix handling also applies to the generic
				// Format API.
				return parse(string);
			}
		};
		// The fraction digits follow the configured number of decimal places.
		f.setMaximumFractionDigits(ConfigurationManager.getDecimalPlaces());
		return f;
	}

	/**
	 * Constructor with value, its bounds, the slider bounds and its minor tick value. The {@link NumberFormat} is the default number format of caldenia
	 * 
	 * @param value
	 *            The value
	 * @param min
	 *            The lower bound of the input field
	 * @param max
	 *            The upper bound of the input field
	 * @param sliderMin
	 *            The lower bound of the slider
	 * @param sliderMax
	 *            The upper bound of the slider
	 * @param step
	 *            The step of the spinner
	 * @param stepWidth
	 *            The minor tick value of the slider
	 */

	public MultipleLimitDoubleOptionItem(double value, double min, double max, double sliderMin, double sliderMax,
			double step, double stepWidth) {
		super(value, min, max, sliderMin, sliderMax, step, stepWidth, ConfigurationManager.numberFormat);
	}

	/**
	 * Returns the value as an double
	 */
	public Double getValue() {
		return getNumber().doubleValue();
	}

	/**
	 * @see AbstractCaldeniaOptionItem#getDeSerializer()
	 */
	public CaldeniaOptionItemDeSerializer<Double> getDeSerializer() {
		return NumberDeSerializer.DOUBLE;
	}

}
