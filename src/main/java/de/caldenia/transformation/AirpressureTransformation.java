/*
 * Moves every node to the origin, colours it red and numbers the nodes in visiting order, writing
 * the numbers into a new decimal node attribute and a node map.
 */
package de.caldenia.transformation;

import de.caldenia.attributes.AttributeInterface;
import de.caldenia.attributes.AttributeStructure;

import java.awt.Color;

import org.calderio.graphml.P.Graph2D;
import org.calderio.graphml.P.NodeRealizer;
import org.calderio.graphml.h.Node;
import org.calderio.graphml.h.NodeCursor;
import org.calderio.graphml.h.NodeMap;

public class AirpressureTransformation extends TransformationAlgorithm {
	private AttributeInterface<Node> nodeWeight;

	@Override
	protected void doTransformation() {
		AttributeInterface<Node> attr = network.getNodeAttributeManager().createAttribute(
				"jansAttribute", AttributeStructure.AttributeType.Decimal);
		Graph2D graph = network.getGraph2D();
		NodeMap map = graph.createNodeMap();
		int counter = 0;
		for (NodeCursor nc = graph.nodes(); nc.ok(); nc.next()) {
			Node node = (Node) nc.current();
			NodeRealizer realizer = graph.getRealizer(node);
			realizer.setCenter(0, 0);
			realizer.setFillColor(Color.red);
			// The counter advances twice per node, so the map gets even values and the attribute
			// odd ones: first node 0 and 1, second 2 and 3.
			map.setDouble(node, counter++);
			attr.set(node, Integer.valueOf(counter++));

		}
	}

	public void setNodeWeight(AttributeInterface<Node> cw) {

		this.nodeWeight = cw;

	}

}
