package de.caldenia.transformation;

import de.caldenia.attributes.AttributeInterface;
import de.caldenia.attributes.AttributeStructure;

import java.awt.Color;

import org.calderio.graphml.P.V;
import org.calderio.graphml.P.bO;
import org.calderio.graphml.h.p;
import org.calderio.graphml.h.q;
import org.calderio.graphml.h.s;

public class AirpressureTransformation extends TransformationAlgorithm {
	private AttributeInterface<p> nodeWeight;

	@Override
	protected void doTransformation() {
		AttributeInterface<p> attr = network.getNodeAttributeManager().createAttribute(
				"jansAttribute", AttributeStructure.AttributeType.Decimal);
		V graph = network.getGraph2D();
		s map = graph.createNodeMap();
		int counter = 0;
		for (q nc = graph.nodes(); nc.ok(); nc.next()) {
			p node = (p) nc.current();
			bO realizer = graph.getRealizer(node);
			// Every node is moved to the origin and filled red.
			realizer.setCenter(0, 0);
			realizer.setFillColor(Color.red);
			// counter advances twice per node, so the map gets 0, 2, 4, … and the attribute 1, 3,
			// 5, …
			map.setDouble(node, counter++);
			attr.set(node, Integer.valueOf(counter++));

		}
	}

	public void setNodeWeight(AttributeInterface<p> cw) {

		this.nodeWeight = cw;

	}

}
