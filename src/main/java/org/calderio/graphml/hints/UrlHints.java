/*
 * Defines a rendering-hint key that accepts only null or UrlHints values, letting a UrlHints
 * object be stored in Java2D RenderingHints under hintKey.
 */
package org.calderio.graphml.hints;

import java.awt.RenderingHints;
import java.util.regex.Pattern;

public class UrlHints {
	public static final RenderingHints.Key hintKey = new HintKey();
	private final Pattern urlPattern = Pattern.compile("url\\(\\#(.+?)\\)");
	private int count = 0;
	
	private static final class HintKey extends RenderingHints.Key {
		private HintKey() {
			super(0);
		}

		public boolean isCompatibleValue(Object val) {
			return val == null || val instanceof UrlHints;
		}
	}
}
