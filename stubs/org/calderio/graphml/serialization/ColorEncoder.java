// Stand-in for the missing graph library: text form of colours in graph files ("#RRGGBB", with
// "AA" appended when not opaque), written from its callers.
package org.calderio.graphml.serialization;

import java.awt.Color;

public final class ColorEncoder {

	private ColorEncoder() {
	}

	/** "#RRGGBB" or "#RRGGBBAA"; null for null. */
	public static String encode(Color c) {
		if (c == null) {
			return null;
		}
		String s = String.format("#%02X%02X%02X", c.getRed(), c.getGreen(), c.getBlue());
		return c.getAlpha() == 255 ? s : s + String.format("%02X", c.getAlpha());
	}

	/** The colour of "#RRGGBB" or "#RRGGBBAA"; null for null, empty or malformed text. */
	public static Color decode(String s) {
		if (s == null) {
			return null;
		}
		s = s.trim();
		if (s.startsWith("#")) {
			s = s.substring(1);
		}
		if (s.length() != 6 && s.length() != 8) {
			return null;
		}
		try {
			int r = Integer.parseInt(s.substring(0, 2), 16);
			int g = Integer.parseInt(s.substring(2, 4), 16);
			int b = Integer.parseInt(s.substring(4, 6), 16);
			int a = s.length() == 8 ? Integer.parseInt(s.substring(6, 8), 16) : 255;
			return new Color(r, g, b, a);
		} catch (NumberFormatException e) {
			return null;
		}
	}

	public static Color parse(String s) {
		return decode(s);
	}
}
