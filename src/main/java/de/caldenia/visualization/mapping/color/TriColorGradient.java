/*
 * Splits the value range at split, blending low to avg below it and avg to high above it, with the
 * clamped RGB blend of DichromaticColorGradient.
 */
package de.caldenia.visualization.mapping.color;

import java.awt.Color;

/**
 * Gradient over three colors: from low to avg for positions up to split, from avg to high above.
 */
public class TriColorGradient implements Coloring {
  private final Color low;
  private final Color avg;
  private final Color high;
  private final float split;

  public TriColorGradient(Color low, Color avg, Color high, float split) {
    this.low = low;
    this.avg = avg;
    this.high = high;
    this.split = split;
  }

  @Override
  public Color getColor(String key, float v) {
    if (v <= split) {
      // Rescales v to 0..1 within the lower part: split 0.5 and v 0.25 give 0.5. With split at or
      // below 0 the division is skipped and avg is returned.
      return DichromaticColorGradient.interpolate(low, avg, split <= 0 ? 1f : v / split);
    }
    // Rescales the upper part the same way: split 0.5 and v 0.75 give 0.5, halfway from avg to
    // high. With split at or above 1 the division is skipped.
    return DichromaticColorGradient.interpolate(avg, high, split >= 1 ? 0f : (v - split) / (1 - split));
  }
}
