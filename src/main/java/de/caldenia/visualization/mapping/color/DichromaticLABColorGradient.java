/*
 * Blends two colors by converting both ends once to CIE L*a*b*, interpolating the three
 * coordinates linearly and converting the result back to sRGB bytes. Alpha is not part of the Lab
 * values, so it is blended linearly on its own. The conversions use the sRGB transfer function and
 * the sRGB-to-XYZ matrices of that standard, with the Lab threshold and slope from the CIE
 * definition.
 */
package de.caldenia.visualization.mapping.color;

import java.awt.Color;

/**
 * Linear gradient between two colors in CIE L*a*b* space (D65 white), so that equal steps of the
 * value look like equal steps of color.
 */
public class DichromaticLABColorGradient implements Coloring {
  private static final double XN = 0.95047, YN = 1.0, ZN = 1.08883;

  private final double[] low;
  private final double[] high;
  private final int lowAlpha;
  private final int highAlpha;

  public DichromaticLABColorGradient(Color low, Color high) {
    // The endpoints are stored in Lab, so each getColor call only interpolates and converts back.
    this.low = toLab(low);
    this.high = toLab(high);
    this.lowAlpha = low.getAlpha();
    this.highAlpha = high.getAlpha();
  }

  @Override
  public Color getColor(String key, float v) {
    double t = Math.max(0f, Math.min(1f, v));
    double[] lab = new double[3];
    for (int k = 0; k < 3; k++) {
      lab[k] = low[k] + (high[k] - low[k]) * t;
    }
    int[] rgb = toRgb(lab);
    // Alpha uses the same clamped t as the Lab coordinates: alpha 0 to 255 at t 0.5 gives 128.
    return new Color(rgb[0], rgb[1], rgb[2], (int) Math.round(lowAlpha + (highAlpha - lowAlpha) * t));
  }

  static double[] toLab(Color c) {
    // Undoes the sRGB gamma, so the matrix works on linear light.
    double r = linear(c.getRed() / 255d), g = linear(c.getGreen() / 255d), b = linear(c.getBlue() / 255d);
    double x = (0.4124 * r + 0.3576 * g + 0.1805 * b) / XN;
    double y = (0.2126 * r + 0.7152 * g + 0.0722 * b) / YN;
    double z = (0.0193 * r + 0.1192 * g + 0.9505 * b) / ZN;
    double fx = f(x), fy = f(y), fz = f(z);
    // For white the normalized X, Y and Z are about 1, f gives about 1, and L comes out at 100
    // with a and b near 0; for black f gives 16/116 and L is 0.
    return new double[] { 116 * fy - 16, 500 * (fx - fy), 200 * (fy - fz) };
  }

  static int[] toRgb(double[] lab) {
    double fy = (lab[0] + 16) / 116;
    double fx = fy + lab[1] / 500;
    double fz = fy - lab[2] / 200;
    double x = XN * fInverse(fx), y = YN * fInverse(fy), z = ZN * fInverse(fz);
    double r = 3.2406 * x - 1.5372 * y - 0.4986 * z;
    double g = -0.9689 * x + 1.8758 * y + 0.0415 * z;
    double b = 0.0557 * x - 0.2040 * y + 1.0570 * z;
    // An interpolated Lab point can lie outside the sRGB gamut; toByte clamps each channel to
    // 0..255 instead of failing.
    return new int[] { toByte(r), toByte(g), toByte(b) };
  }

  private static double linear(double c) {
    return c <= 0.04045 ? c / 12.92 : Math.pow((c + 0.055) / 1.055, 2.4);
  }

  private static int toByte(double c) {
    double s = c <= 0.0031308 ? 12.92 * c : 1.055 * Math.pow(c, 1 / 2.4) - 0.055;
    return (int) Math.round(Math.max(0, Math.min(1, s)) * 255);
  }

  private static double f(double t) {
    // Below the threshold the cube root is replaced by a straight line, which keeps the slope
    // finite near 0; f(0) is 16/116.
    return t > 216d / 24389 ? Math.cbrt(t) : (24389d / 27 * t + 16) / 116;
  }

  private static double fInverse(double t) {
    // Inverts f piece by piece and switches at the same threshold, so toRgb(toLab(c)) gives
    // approximately c.
    return t * t * t > 216d / 24389 ? t * t * t : (116 * t - 16) * 27 / 24389;
  }
}
