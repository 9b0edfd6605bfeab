/*
 * Builds AWT-style line types for edges from a width and one of five line styles. getDash, getCap
 * and getDashPhase derive the stroke parameters from the style and width, and getLineType combines
 * them with the fixed miter join and limit. guessStyle works the other way, reading a style back
 * from an existing line type's dash array and end cap. The setters on EdgeRealizer use the two
 * directions together so that changing the width keeps the style and changing the style keeps the
 * width.
 */
package de.caldenia.gui.util;

import java.awt.BasicStroke;
import org.calderio.graphml.P.EdgeRealizer;
import org.calderio.graphml.P.LineType;

/**
 * Provides basic linestrokes.
 * 
 * 
 */
public class LineStroke {

	public static final float MINIMUM_WIDTH = 1f;
	public static final float MAXIMUM_WIDTH = 20f;
	public static final int JOIN = BasicStroke.JOIN_MITER;

	public static final float MITER_LIMIT = 1.45f;

	private static final float STD_WIDTH = 5.0f;

	public enum LineStyle {
		CONTINUOUS, DASHED, ROUND_DASHED, DOTTED, ROUND_DOTTED
	}

	/**
	 * Return a reasonable dash pattern.
	 */
	public static float[] getDash(LineStyle style, float width) {
		// A null dash array means a solid line. Dotted styles use a zero-length dash with a gap of
		// twice the width, so width 5 gives {0, 10}. The visible dots then come only from the end
		// cap. Dashed styles give dashes of 5 times the width and gaps of 3 times the width, so
		// width 5 gives {25, 15}.
		switch (style) {
			case DOTTED:
			case ROUND_DOTTED:
				return new float[] { 0.0f, width * (80.0f / 40.0f) };
			case DASHED:
			case ROUND_DASHED:
				return new float[] { width * (8.0f / 1.6f), width * 3.0f };
			case CONTINUOUS:
				return null;
		}
		return null;
	}

	/**
	 * Return a reasonable end cap.
	 */
	public static int getCap(LineStyle style) {
		// The cap is the only thing that tells a round style from a square one, because getDash
		// gives both the same pattern.
		switch (style) {
			case DOTTED:
			case DASHED:
				return BasicStroke.CAP_SQUARE;
			case ROUND_DOTTED:
			case ROUND_DASHED:
				return BasicStroke.CAP_ROUND;
			case CONTINUOUS:
				return BasicStroke.CAP_SQUARE;
		}
		return BasicStroke.CAP_SQUARE;
	}

	/**
	 * Return a reasonable dash phase.
	 */
	public static float getDashPhase(LineStyle style, float width) {
		// The phase scales with the width like the pattern does. Width 5 gives a phase of 5 for
		// dotted styles and 12.5 for dashed ones.
		switch (style) {
			case DOTTED:
			case ROUND_DOTTED:
				return width;
			case DASHED:
			case ROUND_DASHED:
				return width * (4.0f / 1.6f);
			case CONTINUOUS:
				return 0f;
		}
		return 0f;
	}

	public static LineStyle guessStyle(LineType type) {
		float[] dash = type.getDashArray();
		if (dash == null) {
			return LineStyle.CONTINUOUS;
		}
		// A first dash entry of 0 is how getDash marks the dotted styles. Any other array counts
		// as dashed, and the end cap then picks round or square.
		if (dash[0] == 0) {
			if (type.getEndCap() == BasicStroke.CAP_ROUND) {
				return LineStyle.ROUND_DOTTED;
			} else {
				return LineStyle.DOTTED;
			}
		}
		// else-case
		if (type.getEndCap() == BasicStroke.CAP_ROUND) {
			return LineStyle.ROUND_DASHED;
		} else {
			return LineStyle.DASHED;
		}
	}

	public static LineType getLineType(float width, LineStyle style) {
		return LineType.getLineType(
				width, getCap(style), JOIN, 
				MITER_LIMIT, getDash(style,width), getDashPhase(style, width));
	}

	public static void setLineWidth(EdgeRealizer realizer, double width) {
		// The style is inferred from the current line type so that only the width changes.
		LineStyle style = guessStyle(realizer.getLineType());
		realizer.setLineType(getLineType((float) width, style));
	}

	public static void setLineStyle(EdgeRealizer realizer, LineStyle style) {
		// The current width is kept, and only the dash pattern, cap and phase are rebuilt for the
		// new style.
		float width = realizer.getLineType().getLineWidth();
		realizer.setLineType(getLineType(width, style));
	}

	public static void setLine(EdgeRealizer realizer, LineStyle style, double width) {
		realizer.setLineType(getLineType((float) width, style));
	}

	/**
	 * There is one line type at the standard width for each style, in enum order, and
	 * getAvailableStyles hands out this same array.
	 */
	private static final LineType[] allStrokes = new LineType[5];
	static {
		allStrokes[0] = getLineType(STD_WIDTH, LineStyle.CONTINUOUS);
		allStrokes[1] = getLineType(STD_WIDTH, LineStyle.DASHED);
		allStrokes[2] = getLineType(STD_WIDTH, LineStyle.ROUND_DASHED);
		allStrokes[3] = getLineType(STD_WIDTH, LineStyle.DOTTED);
		allStrokes[4] = getLineType(STD_WIDTH, LineStyle.ROUND_DOTTED);
	}

	public static float getStandardWidth() {
		return STD_WIDTH;
	}

	public static LineType[] getAvailableStyles() {
		return allStrokes;
	}
}
