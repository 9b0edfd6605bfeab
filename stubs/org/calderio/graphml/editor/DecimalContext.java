// Stand-in for the missing graph library: option item holding a bounded decimal number, written from its callers.
package org.calderio.graphml.editor;

/**
 * A double option item with a lower and an upper bound and a number of decimal places
 * (attributes).
 */
public class DecimalContext extends ValueOptionItem {

  public static final String ATTRIBUTE_MIN_VALUE = IntegerContext.ATTRIBUTE_MIN_VALUE;
  public static final String ATTRIBUTE_MAX_VALUE = IntegerContext.ATTRIBUTE_MAX_VALUE;
  public static final String ATTRIBUTE_PRECISION = "NumberOptionItem.precision";
  /** Attribute: whether a leading sign may be typed. */
  public static final String ATTRIBUTE_INPUT_OPTION = IntegerContext.ATTRIBUTE_INPUT_OPTION;
  /** Attribute: the locale of the number format (a {@link java.util.Locale}). */
  public static final String ATTRIBUTE_LOCALE = "NumberOptionItem.locale";

  public DecimalContext(String name, double value, double min, double max, int precision) {
    super(name, Double.valueOf(value));
    setAttribute(ATTRIBUTE_MIN_VALUE, Double.valueOf(min));
    setAttribute(ATTRIBUTE_MAX_VALUE, Double.valueOf(max));
    setAttribute(ATTRIBUTE_PRECISION, Integer.valueOf(precision));
    setAttribute(ATTRIBUTE_INPUT_OPTION, Boolean.valueOf(min < 0));
  }
}
