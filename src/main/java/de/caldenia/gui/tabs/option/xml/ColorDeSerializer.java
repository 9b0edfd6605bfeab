/*
 * Stores a color as four decimal attributes r, g, b and a, and rebuilds it from them. A missing or
 * non-numeric attribute makes parseInt throw NumberFormatException, and loading then returns null.
 */
package de.caldenia.gui.tabs.option.xml;

import java.awt.Color;

import org.w3c.dom.Element;

public class ColorDeSerializer extends CaldeniaOptionItemDeSerializer<Color> {

	@Override
	public Color loadFromXML(Element element) {
		try {
			int r = Integer.parseInt(element.getAttribute("r"));
			int g = Integer.parseInt(element.getAttribute("g"));
			int b = Integer.parseInt(element.getAttribute("b"));
			int a = Integer.parseInt(element.getAttribute("a"));
			// Color rejects components outside 0 to 255 with an IllegalArgumentException, which is
			// not caught here.
			return new Color(r, g, b, a);
		} catch (NumberFormatException e) {
			return null;
		}
	}

	@Override
	public void storeToXML(Element element, Color color) {
		element.setAttribute("r", "" + color.getRed());
		element.setAttribute("g", "" + color.getGreen());
		element.setAttribute("b", "" + color.getBlue());
		element.setAttribute("a", "" + color.getAlpha());
	}

}
