package de.caldenia.gui.tabs.option;

import de.caldenia.gui.tabs.option.xml.NumberDeSerializer;
import de.caldenia.gui.tabs.option.xml.CaldeniaOptionItemDeSerializer;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.FieldPosition;
import java.text.ParseException;
import java.util.Locale;

/**
 * Special {@link NumericOptionItem} for logarithmic values
 */
public class LogarithmicOptionItem extends NumericOptionItem<Double> {
	public static final int MAX_DIGITS = 5;

	/**
	 * Constructor using a logarithmic {@link java.text.NumberFormat}. The values are
	 * handled as base 10 exponents and displayed as their powers of 10.
	 * 
	 * @param value
	 *            The value to be set
	 * @param min
	 *            The minimum value of the the value
	 * @param max
	 *            The maximum value of the value
	 * @param sliderMin
	 *            The lower bound of the slider
	 * @param sliderMax
	 *            The upper bound of the slider
	 * @param step
	 *            The step of the value
	 * @param stepWidth
	 *            The minor tick value of the slider
	 */
	public LogarithmicOptionItem(double value, double min, double max, double sliderMin, double sliderMax,
			double step, double stepWidth) {
		// Stored values are base 10 exponents. The format shows 10^value, and min decides how many
		// fraction digits appear.
		super(value, min, max, sliderMin, sliderMax, step, stepWidth, new LogarithmicFormat(min));
	}

	/**
	 * Returns the {@link Double} represented by {@link NumericOptionItem}
	 */
	public Double getValue() {
		return getNumber().doubleValue();
	}

	/**
	 * Returns the base 10 exponentiation of a given value. The result is
	 * {@code 10^exponent}.
	 * 
	 * @param exponent
	 *      the exponent
	 */
	public static double pow10(double exponent) {
		return Math.pow(10, exponent);
	}

	/**
	 * Returns the base 10 logarithm of a given value.
	 * 
	 * @param x
	 *      the argument
	 */
	public static double log10(double x) {
		return Math.log10(x);
	}

	/**
	 * @see AbstractCaldeniaOptionItem#getDeSerializer()
	 */
	public CaldeniaOptionItemDeSerializer<Double> getDeSerializer() {
		return NumberDeSerializer.DOUBLE;
	}

	private static final class LogarithmicFormat extends DecimalFormat {
		private LogarithmicFormat(double min) {
			// English symbols make the decimal separator a point whatever the default locale is.
			super("0.#", DecimalFormatSymbols.getInstance(Locale.ENGLISH));
			// The digits needed to show 10^min are ceil(-min). For example, min -3 gives 3 digits,
			// enough for 0.001, and min -7.5 gives 8 digits, capped at 5. A min of 0 or above
			// gives no fraction digits.
			int minFractionDigits = (int) Math.ceil(-min);
			// limit the number of fraction digits to MAX_DIGITS
			setMaximumFractionDigits(minFractionDigits > MAX_DIGITS ? MAX_DIGITS : minFractionDigits);
		}

		/**
		 * Parses a string as a logarithmic value. The intermediate parse result
		 * is transformed to a logarithmic value.
		 * 
		 * @return the logarithmic value of the parse result.
		 * @throws ParseException
		 *             if the intermediate result is {@code 0}.
		 */
		@Override
		public Number parse(String string) throws ParseException {
			final double result = super.parse(string).doubleValue();
			// log10(0) would be negative infinity, so zero is rejected as input.
			if (result == 0) {
				throw new ParseException("value cannot be zero", 0);
			}
			// For example, "100" parses to the exponent 2.
			return log10(result);
		}

		@Override
		public Object parseObject(final String string) throws ParseException {
			// Routed through parse so that callers using the generic Format API also get the
			// exponent rather than the raw number.
			return parse(string);
		}

		@Override
		public StringBuffer format(double value, StringBuffer buffer, FieldPosition fieldPosition) {
			// For example, the exponent 2 is shown as "100", and -1 as "0.1" when at least one
			// fraction digit is allowed.
			return super.format(pow10(value), buffer, fieldPosition);
		}

		@Override
		public StringBuffer format(long value, StringBuffer buffer, FieldPosition fieldPosition) {
			// Long values take the double path so they are exponentiated too.
			return format((double) value, buffer, fieldPosition);
		}
	}
}
