package de.caldenia.selection.match;

import java.awt.Color;

public abstract class ColorMatcher extends Matcher<Color, Color> {
	/**
	 * The constructor is private, so the only instances are the shared ones below.
	 */
	private ColorMatcher(String name) {
		super(name);
	}

	/**
	 * Determines whether the brightness of the first given {@link Color} is at
	 * most that of the second one. If both colors are {@code null}, this
	 * returns true; if only one of them is {@code null}, it returns false.
	 */
	public static ColorMatcher darkerMatch = new ColorMatcher("darker than") {
		@Override
		public boolean matches(Color t, Color referenceValue) {
			if (referenceValue == null && t == null) {
				return true;
			}
			if (t == null || referenceValue == null) {
				return false;
			}
			// Index 2 of the HSB array is brightness, in the range 0 to 1. Pure red and white both
			// have brightness 1.0, so each counts as darker than the other.
			float tLum = Color.RGBtoHSB(t.getRed(), t.getGreen(), t.getBlue(),
					null)[2];
			float rfLum = Color.RGBtoHSB(referenceValue.getRed(),
					referenceValue.getGreen(), referenceValue.getBlue(),
					null)[2];
			return tLum <= rfLum;
		}
	};

	/**
	 * Determines whether the brightness of the first given {@link Color} is at
	 * least that of the second one. If both colors are {@code null}, this
	 * returns true; if only one of them is {@code null}, it returns false.
	 */
	public static ColorMatcher brighterMatch = new ColorMatcher(
			"brighter than") {
		@Override
		public boolean matches(Color t, Color referenceValue) {
			if (referenceValue == null && t == null) {
				return true;
			}
			if (t == null || referenceValue == null) {
				return false;
			}
			float tLum = Color.RGBtoHSB(t.getRed(), t.getGreen(), t.getBlue(),
					null)[2];
			float rfLum = Color.RGBtoHSB(referenceValue.getRed(),
					referenceValue.getGreen(), referenceValue.getBlue(),
					null)[2];
			// Equal brightness satisfies both darker and brighter.
			return tLum >= rfLum;
		}
	};

}
