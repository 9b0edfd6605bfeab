/*
 * Colour utilities on java.awt.Color: interpolation in RGB or HSB, both clamping t and mixing
 * alpha linearly, plus hex formatting without alpha.
 */
package de.teltadex.algo.utils;

import java.awt.Color;

/**
 * Colour helpers: interpolation between two colours and the hex form used in the configuration.
 */
public final class Helper4Colors {

	private Helper4Colors() {
	}

	/**
	 * The colour at t (0: c1, 1: c2) on the straight line between c1 and c2 in RGB (alpha
	 * included). t is cut to [0, 1].
	 */
	public static Color interpolateRGB(double t, Color c1, Color c2) {
		// Halfway between black and white gives 128 per channel, because mix rounds 127.5 up.
		double s = clamp(t);
		return new Color(mix(c1.getRed(), c2.getRed(), s), mix(c1.getGreen(), c2.getGreen(), s),
				mix(c1.getBlue(), c2.getBlue(), s), mix(c1.getAlpha(), c2.getAlpha(), s));
	}

	/**
	 * The colour at t between c1 and c2 in HSB space, going the short way round the hue circle.
	 */
	public static Color interpolateHSV(double t, Color c1, Color c2) {
		double s = clamp(t);
		float[] h1 = Color.RGBtoHSB(c1.getRed(), c1.getGreen(), c1.getBlue(), null);
		float[] h2 = Color.RGBtoHSB(c2.getRed(), c2.getGreen(), c2.getBlue(), null);
		// Hue is circular in [0, 1). From 0.9 to 0.1, dh is -0.8 and becomes 0.2, so t = 0.5 gives
		// hue 1.0, which wraps to 0.0 below.
		double dh = h2[0] - h1[0];
		if (dh > 0.5) {
			dh -= 1;
		} else if (dh < -0.5) {
			dh += 1;
		}
		double hue = h1[0] + s * dh;
		hue -= Math.floor(hue);
		float sat = (float) (h1[1] + s * (h2[1] - h1[1]));
		float bri = (float) (h1[2] + s * (h2[2] - h1[2]));
		Color c = Color.getHSBColor((float) hue, sat, bri);
		// getHSBColor returns an opaque colour, so alpha is interpolated separately and put back.
		return new Color(c.getRed(), c.getGreen(), c.getBlue(), mix(c1.getAlpha(), c2.getAlpha(), s));
	}

	/**
	 * "#rrggbb" (lower case).
	 */
	public static String toHexString(Color c) {
		return String.format("#%02x%02x%02x", c.getRed(), c.getGreen(), c.getBlue());
	}

	private static double clamp(double t) {
		// NaN counts as 0 and gives the first colour.
		return Double.isNaN(t) ? 0 : Math.max(0, Math.min(1, t));
	}

	private static int mix(int a, int b, double s) {
		// Rounds to the nearest int: mix(0, 255, 0.5) is 128.
		return (int) Math.round(a + s * (b - a));
	}

}
