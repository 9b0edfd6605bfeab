/*
 * Maps an attribute value to a color by an exact lookup of its formatted string, ignoring the
 * numeric ratio.
 */
package de.caldenia.visualization.mapping.color;

import de.caldenia.attributes.Helper4Attributes;
import de.caldenia.util.ConfigurationManager;

import java.awt.Color;
import java.util.Map;

public class DiscreteColoring implements Coloring {
  private final Map<String, Color> mapping;

  public DiscreteColoring(Map<String, Color> mapping) {
    this.mapping = mapping;
  }

  @Override
  public Color getColor(String key, float v) {
    String k = getFormattedString(key);
    // A key that is missing or mapped to null yields null, and ColorVisualization.colorItems then
    // leaves that item's color unchanged.
    if (mapping.containsKey(k) && mapping.get(k) != null) {
      return mapping.get(k);
    } else {
      return null;
    }
  }

  public static String getFormattedString(Object o) {
    if (o instanceof Double) {
      return ConfigurationManager.numberFormat.format(o);
    } else {
      return Helper4Attributes.convertToString(o);
    }
  }
}
