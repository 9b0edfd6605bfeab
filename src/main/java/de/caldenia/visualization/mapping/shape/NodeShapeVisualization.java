/*
 * Gives each node whose formatted weight value is a key in the shape map the shape type of the
 * mapped realizer. Only the shape type is copied, so the node's size, color and location stay as
 * they were.
 */
package de.caldenia.visualization.mapping.shape;

import de.caldenia.visualization.mapping.NodeVisualization;
import de.caldenia.visualization.mapping.color.DiscreteColoring;

import java.util.List;
import java.util.Map;

import org.calderio.graphml.P.ShapeNodeRealizer;
import org.calderio.graphml.h.Node;

/**
 * Shape visualization for nodes.
 * 
 */
@SuppressWarnings("nls")
public class NodeShapeVisualization extends ShapeVisualization<Node, ShapeNodeRealizer> implements NodeVisualization {

	private Map<String, ShapeNodeRealizer> mapping;

	public NodeShapeVisualization() {
		super("Property.nodeShape");
	}

	@Override
	public String getName() {
		return "Node Shape";
	}

	@Override
	protected void shapeItems(List<Node> items) {
		for (Node n : items) {
			String val = DiscreteColoring.getFormattedString(weight.get(n));
			if (mapping.containsKey(val) && (mapping.get(val) != null)) {
				ShapeNodeRealizer shape = mapping.get(val);
				// The cast assumes the matched node is drawn by a ShapeNodeRealizer. Nodes without
				// a match never reach this cast.
				ShapeNodeRealizer nodeReal = (ShapeNodeRealizer) network.getGraph2D().getRealizer(n);
				nodeReal.setShapeType(shape.getShapeType());
			}
		}
	}

	@Override
	public void setShapeMap(Map<String, ShapeNodeRealizer> mapping) {
		this.mapping = mapping;
	}

}
