/*
 * Keeps only the line style of a line type, as given by LineStroke.guessStyle. Loading rebuilds a
 * line type of that style at LineStroke's standard width, so any other width is not kept.
 */
package de.caldenia.gui.tabs.option.xml;

import de.caldenia.gui.util.LineStroke;

import org.w3c.dom.Element;
import org.calderio.graphml.P.LineType;

public class EdgeShapeDeSerializer extends CaldeniaOptionItemDeSerializer<LineType> {

	@Override
	public LineType loadFromXML(Element element) {
		String linestyle = element.getAttribute("linetype");
		return LineStroke.getLineType(LineStroke.getStandardWidth(),
				LineStroke.LineStyle.valueOf(linestyle));
	}

	@Override
	public void storeToXML(Element element, LineType item) {
		element.setAttribute("linetype", "" + LineStroke.guessStyle(item));
	}

}
