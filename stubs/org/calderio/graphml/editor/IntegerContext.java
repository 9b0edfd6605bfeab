// Stand-in for the missing graph library: option item holding a bounded integer, written from its callers.
package org.calderio.graphml.editor;

/**
 * An integer option item with a lower and an upper bound (attributes).
 */
public class IntegerContext extends ValueOptionItem {

  public static final String ATTRIBUTE_MIN_VALUE = "NumberOptionItem.minValue";
  public static final String ATTRIBUTE_MAX_VALUE = "NumberOptionItem.maxValue";
  /** Attribute: whether a leading sign may be typed. */
  public static final String ATTRIBUTE_INPUT_OPTION = "NumberOptionItem.inputOption";

  public IntegerContext(String name, int value, int min, int max) {
    super(name, Integer.valueOf(value));
    setAttribute(ATTRIBUTE_MIN_VALUE, Integer.valueOf(min));
    setAttribute(ATTRIBUTE_MAX_VALUE, Integer.valueOf(max));
    setAttribute(ATTRIBUTE_INPUT_OPTION, Boolean.valueOf(min < 0));
  }
}
