/*
 * Maps a value to the fixed hue and saturation of one color and scales only its brightness.
 */
package de.caldenia.visualization.mapping.color;

import java.awt.Color;

/**
 * Gradient of one hue: the brightness grows with the value, from black up to the brightness of
 * the given color.
 */
public class BrightnessColorGradient implements Coloring {
  private final float[] hsb;

  public BrightnessColorGradient(Color color) {
    hsb = Color.RGBtoHSB(color.getRed(), color.getGreen(), color.getBlue(), null);
  }

  @Override
  public Color getColor(String key, float v) {
    // Clamping keeps the brightness between 0 and the color's own: for brightness 0.8, v 0.5 gives
    // 0.4 and v 2 gives 0.8.
    float t = Math.max(0f, Math.min(1f, v));
    return Color.getHSBColor(hsb[0], hsb[1], t * hsb[2]);
  }
}
