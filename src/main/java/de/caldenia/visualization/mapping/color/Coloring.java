package de.caldenia.visualization.mapping.color;

import java.awt.Color;

/**
 * Chooses the color of an item from its value: a discrete coloring looks up the formatted value
 * (key), a gradient uses the position v of the value between the extrema (0 to 1).
 */
public interface Coloring {

  /**
   * @return the color, or null to leave the item as it is
   */
  Color getColor(String key, float v);
}
