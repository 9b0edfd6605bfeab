/*
 * Builds an SVG marker element that holds an arrowhead path, for an edge's marker-start or
 * marker-end to reference. createArrow picks the shape, the reference point and the id prefix from
 * the arrow type. It adds a white inner path for the unconfirmed and double types, copies the fill
 * of the given element, and sizes a square viewBox from the stroke width through calculateViewBox.
 * The marker is created in the given element's document but not attached, so the caller must
 * insert it.
 */
package de.caldenia.gui.animation;

import org.w3c.dom.Element;

public class Marker {
	private static String marker = "marker";
	private static String path = "path";
	private static String orient = "auto";
	private static String directedArrow = "M0,0 L3,5 L0,10 L12,5 z";
	private static String unconfirmedArrow = "M0,5 L12,0 L9,5 L12,10 z";
	private static String doubleArrow = "M0,0 L3,5 L0,10 L12,5 L9,10 L21,5 L9,0 L12,5 z";
	private static String whiteArrow = "M2.4,5 L9.6,8 L6.8,5 L9.6,2 z";
	private static String doubleWhiteArrow = "M2.4,8 L5.2,5 L2.4,2 L9.6,5 z";
	
	 public enum ArrowType {
	      DIRECTED,    
	      UNCONFIRMED, 
	      DOUBLE
	    }
	
	/**
	 * The marker id is the prefix plus idName, so a url(#...) reference must use the same prefix:
	 * DIRECTED and DOUBLE both get "dir.", and UNCONFIRMED gets "unc.".
	 */
	public static Element createArrow(ArrowType arrowType, Element e, double strokeWidth, String idName){
		Element createMarker = e.getOwnerDocument().createElement(marker);
		Element createPath = e.getOwnerDocument().createElement(path);
		createMarker.appendChild(createPath);
		if(arrowType == ArrowType.DIRECTED){
			createPath.setAttributeNS(null, "d", directedArrow);
			createMarker.setAttributeNS(null, "refX", "3");
			createMarker.setAttributeNS(null, "id", "dir."+idName);
			
		}
		else if(arrowType == ArrowType.UNCONFIRMED){
			createPath.setAttributeNS(null, "d", unconfirmedArrow);
			createMarker.setAttributeNS(null, "refX", "9");
			createMarker.setAttributeNS(null, "id", "unc."+idName);
			Element whiteArw = e.getOwnerDocument().createElement(path);
			whiteArw.setAttributeNS(null, "d", whiteArrow);
			whiteArw.setAttributeNS(null, "fill", "white");
			whiteArw.setAttributeNS(null, "stroke", "none");
			createMarker.appendChild(whiteArw);
		}
		else{
			// Any type other than DIRECTED or UNCONFIRMED, null included, ends up here and yields
			// the double arrow.
			createPath.setAttributeNS(null, "d", doubleArrow);
			createMarker.setAttributeNS(null, "refX", "12");
			createMarker.setAttributeNS(null, "id", "dir."+idName);
			Element whiteArw = e.getOwnerDocument().createElement(path);
			whiteArw.setAttributeNS(null, "d", doubleWhiteArrow);
			whiteArw.setAttributeNS(null, "fill", "white");
			whiteArw.setAttributeNS(null, "stroke", "none");
			createMarker.appendChild(whiteArw);
		}
		createPath.setAttributeNS(null, "stroke-width", "0.01");
		createMarker.setAttributeNS(null, "orient", orient);
		createMarker.setAttributeNS(null, "markerHeight", "30");
		createMarker.setAttributeNS(null, "markerWidth", "30");
		createMarker.setAttributeNS(null, "refY", "5");
		createMarker.setAttributeNS(null, "fill", e.getAttributeNS(null, "fill"));
		
		String viewBox = calculateViewBox(strokeWidth);
		
		createMarker.setAttributeNS(null, "viewBox", "0 0 "+viewBox+" "+viewBox);
		
		return createMarker;
	}
	
	private static String calculateViewBox(double strokeWidth) {
		// Evaluates a sixth-degree polynomial in strokeWidth. For strokeWidth 1 it gives about
		// 24.994, so the viewBox becomes "0 0 24.99… 24.99…".
		String viewBox = Double.toString(-0.0001016282518*Math.pow(strokeWidth, 6)+0.006978569434*Math.pow(strokeWidth, 5)-0.1861880535*Math.pow(strokeWidth, 4)+2.432395753*Math.pow(strokeWidth, 3)-16.36165022*Math.pow(strokeWidth, 2)+60.4874457*strokeWidth-21.3847287);
		return viewBox;
	}
}
