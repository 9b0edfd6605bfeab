/*
 * Static equality checks for fonts, arbitrary objects and node and edge realizers. Each one
 * compares a fixed set of properties and returns false at the first difference.
 */
package de.caldenia.util;

import java.awt.Font;
import org.calderio.graphml.P.EdgeRealizer;
import org.calderio.graphml.P.NodeRealizer;
import org.calderio.graphml.P.ShapeNodeRealizer;

/**
 * convenience methods for comparison functions
 */
public class CompareUtils {
	/**
	 * compares two fonts for equality of parameters
	 * 
	 * @param a
	 *            Font to compare
	 * @param b
	 *            Font to compare
	 * @return whether the two fonts match
	 */
	public static boolean fontsMatch(Font a, Font b) {
		// Two null fonts count as a match and exactly one null as a mismatch; only after these
		// checks are both fonts dereferenced.
		if ((a == null) && (b != null)) {
			return false;
		}
		if ((a == null) && (b == null)) {
			return true;
		}
		if (b == null) {
			return false;
		}
		// Only font name and style are compared, so fonts that differ in size alone still match.
		if (!a.getFontName().equals(b.getFontName())) {
			return false;
		}
		if (!(a.getStyle() == b.getStyle())) {
			return false;
		}
		return true;
	}
	
	public static boolean equalsOrBothNull(Object a, Object b) {
		// Example: (null, null) gives true and (null, "x") gives false; for a non-null a, the
		// answer is a.equals(b).
		return (a == null && b == null) || (a != null && a.equals(b));
	}
	
	public static boolean compareNodeRealizers(NodeRealizer mRealizer, NodeRealizer comare) {
		// Fill color, line color, line type, label font and label font size must all be equal.
		// Both realizers and these properties are dereferenced, so none may be null.
		if (!(mRealizer.getFillColor().equals(comare.getFillColor()))) {
			return false;
		}
		if (!(mRealizer.getLineColor().equals(comare.getLineColor()))) {
			return false;
		}
		if (!(mRealizer.getLineType().equals(comare.getLineType()))) {
			return false;
		}
		if (!(mRealizer.getLabel().getFont().equals(comare.getLabel().getFont()))) {
			return false;
		}
		if (!(mRealizer.getLabel().getFontSize() == comare.getLabel().getFontSize())) {
			return false;
		}
		
		//comparison for shape
		if((mRealizer instanceof ShapeNodeRealizer) && (comare instanceof ShapeNodeRealizer)){
			byte m = ((ShapeNodeRealizer)mRealizer).getShapeType();
			byte c = ((ShapeNodeRealizer)comare).getShapeType();
			if (!(m == c)) {
				return false;
			}
		}
		//maybe add additional comparisons here
		return true;
	}
	
	public static boolean compareEdgeRealizers(EdgeRealizer mRealizer, EdgeRealizer comare) {
		if (!(mRealizer.getLineColor().equals(comare.getLineColor()))) {
			return false;
		}
		if (!(mRealizer.getLineType().equals(comare.getLineType()))) {
			return false;
		}
		if (!(mRealizer.getLabel().getFont().equals(comare.getLabel().getFont()))) {
			return false;
		}
		if (!(mRealizer.getLabel().getFontSize() == comare.getLabel().getFontSize())) {
			return false;
		}

		//maybe add additional comparisons here
		return true;
	}
}
