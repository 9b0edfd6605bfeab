package de.caldenia.gui.tabs.option.xml;

import de.caldenia.visualization.mapping.shape.NodeShapes;

import org.calderio.graphml.P.ct;
import org.w3c.dom.Element;

public class NodeShapeDeSerializer extends CaldeniaOptionItemDeSerializer<ct> {

	/**
	 * A shape name that is missing from StringToByte gives null, and byteValue then throws
	 * NullPointerException. ByteToString and StringToByte must stay inverse for a shape to
	 * round-trip.
	 */
	@Override
	public ct loadFromXML(Element element) {
		ct realizer = new ct();
		realizer.setShapeType(NodeShapes.StringToByte.get(element.getAttribute("shape"))
				.byteValue());
		return realizer;
	}

	@Override
	public void storeToXML(Element element, ct item) {
		element.setAttribute("shape", ""
				+ NodeShapes.ByteToString.get(item.getShapeType()));
	}

}
