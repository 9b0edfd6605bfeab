/*
 * Maps a value to the fixed hue and brightness of one color and scales only its saturation, from 0
 * up to the color's own.
 */
package de.caldenia.visualization.mapping.color;

import java.awt.Color;

/**
 * Gradient of one hue: the saturation grows with the value, from grey (white for a bright color)
 * up to the saturation of the given color.
 */
public class SaturationColorGradient implements Coloring {
  private final float[] hsb;

  public SaturationColorGradient(Color color) {
    hsb = Color.RGBtoHSB(color.getRed(), color.getGreen(), color.getBlue(), null);
  }

  @Override
  public Color getColor(String key, float v) {
    // At v 0 the saturation is 0, which gives a grey at the color's brightness; v above 1 is held
    // at the full color.
    float t = Math.max(0f, Math.min(1f, v));
    return Color.getHSBColor(hsb[0], t * hsb[1], hsb[2]);
  }
}
