/*
 * Keeps only the shape of a node realizer, stored under NodeShapes.ByteToString's name for its
 * shape byte. Loading builds a new ShapeNodeRealizer and sets its shape from
 * NodeShapes.StringToByte. An unknown name gives null from that lookup, and byteValue then throws
 * NullPointerException.
 */
package de.caldenia.gui.tabs.option.xml;

import de.caldenia.visualization.mapping.shape.NodeShapes;

import org.w3c.dom.Element;
import org.calderio.graphml.P.ShapeNodeRealizer;

public class NodeShapeDeSerializer extends CaldeniaOptionItemDeSerializer<ShapeNodeRealizer> {

	@Override
	public ShapeNodeRealizer loadFromXML(Element element) {
		ShapeNodeRealizer realizer = new ShapeNodeRealizer();
		realizer.setShapeType(NodeShapes.StringToByte.get(element.getAttribute("shape"))
				.byteValue());
		return realizer;
	}

	@Override
	public void storeToXML(Element element, ShapeNodeRealizer item) {
		element.setAttribute("shape", ""
				+ NodeShapes.ByteToString.get(item.getShapeType()));
	}

}
