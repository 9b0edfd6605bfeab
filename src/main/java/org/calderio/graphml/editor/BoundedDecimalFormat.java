/*
 * Converts between locale-formatted decimal text and Double values held inside a fixed range.
 * Formatting replaces the period from toString with the locale's decimal separator. Parsing swaps
 * that separator back, builds a BigDecimal, clamps it between the stored bounds and returns a
 * Double.
 */
package org.calderio.graphml.editor;

import java.math.BigDecimal;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

import org.calderio.graphml.util.Converter;

final class BoundedDecimalFormat implements Converter {
  
  final static BigDecimal negativeLimit =
      new BigDecimal(-Double.MAX_VALUE);
  final static BigDecimal positiveLimit =
      new BigDecimal(Double.MAX_VALUE);
  
  
  private final BigDecimal minimum;
  private final BigDecimal maximum;
  
  private final char decimalSeparator;
  
  BoundedDecimalFormat(final Locale locale, final double min, final double max) {
    // BigDecimal(double) keeps the exact binary value of each bound, so clamping compares against
    // precisely the given doubles.
    this(locale, new BigDecimal(min), new BigDecimal(max));
  }

  BoundedDecimalFormat(final Locale locale, final BigDecimal min, final BigDecimal max) {
    decimalSeparator = new DecimalFormatSymbols(locale).getDecimalSeparator();
    minimum = min;
    maximum = max;
  }
  
  public String format(final Object value, final Class desired) {
    return value != null ? value.toString().replace('.', decimalSeparator) : null;
  }

  public Double parseDouble(final String s) {
    return (Double)parse(s, doubleClass == null
        ? (doubleClass = loadClass("java.lang.Double"))
        : doubleClass);
  }

  public Object parse(String txt, Class desired) {
    if (txt == null || txt.length() == 0) {
      return null;
    }
    // Text BigDecimal cannot read throws NumberFormatException, which the slider editor's
    // parseText catches. Example: with a comma separator, "3,5" becomes 3.5.
    BigDecimal value =
        new BigDecimal(txt.replace(decimalSeparator, '.'));

    // Example: bounds 0 and 10 turn input 12.5 into 10.0 and input -1 into 0.0.
    if (value.compareTo(maximum) > 0) {
      value = maximum;
    }
    if (value.compareTo(minimum) < 0) {
      value = minimum;
    }
    return new Double(value.doubleValue());
  }
  
  // cached class constants
  static Class doubleClass; 
  static Class loadClass(String s) {
    try {
      return Class.forName(s);
    } catch (ClassNotFoundException e) {
      throw new NoClassDefFoundError(e.getMessage());
    }
  }
  
}
