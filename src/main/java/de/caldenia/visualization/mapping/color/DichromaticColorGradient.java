/*
 * Blends two colors channel by channel, including alpha; TriColorGradient builds on the static
 * interpolate.
 */
package de.caldenia.visualization.mapping.color;

import java.awt.Color;

/**
 * Linear gradient between two colors in RGB space (alpha included).
 */
public class DichromaticColorGradient implements Coloring {
  private final Color low;
  private final Color high;

  public DichromaticColorGradient(Color low, Color high) {
    this.low = low;
    this.high = high;
  }

  @Override
  public Color getColor(String key, float v) {
    return interpolate(low, high, v);
  }

  /**
   * The color at position v (clamped to 0..1) on the line from a to b.
   */
  static Color interpolate(Color a, Color b, float v) {
    // Out-of-range positions give the end colors: v below 0 yields a, and v above 1 yields b.
    float t = Math.max(0f, Math.min(1f, v));
    return new Color(channel(a.getRed(), b.getRed(), t), channel(a.getGreen(), b.getGreen(), t),
        channel(a.getBlue(), b.getBlue(), t), channel(a.getAlpha(), b.getAlpha(), t));
  }

  private static int channel(int a, int b, float t) {
    // Rounds to the nearest channel value: from 0 to 255 at t 0.5 the raw value is 127.5, which
    // rounds to 128.
    return Math.round(a + (b - a) * t);
  }
}
