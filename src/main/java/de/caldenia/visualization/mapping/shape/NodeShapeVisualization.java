package de.caldenia.visualization.mapping.shape;

import de.caldenia.visualization.mapping.NodeVisualization;
import de.caldenia.visualization.mapping.color.DiscreteColoring;

import java.util.List;
import java.util.Map;

import org.calderio.graphml.P.ct;
import org.calderio.graphml.h.p;

/**
 * Shape visualization for nodes.
 * 
 */
@SuppressWarnings("nls")
public class NodeShapeVisualization extends ShapeVisualization<p, ct> implements NodeVisualization {

	private Map<String, ct> mapping;

	public NodeShapeVisualization() {
		super("Property.nodeShape");
	}

	@Override
	public String getName() {
		return "Node Shape";
	}

	@Override
	protected void shapeItems(List<p> items) {
		for (p n : items) {
			String val = DiscreteColoring.getFormattedString(weight.get(n));
			// Values with no entry, or an entry mapped to null, leave the node's shape unchanged.
			// setShapeMap must have been called before this runs.
			if (mapping.containsKey(val) && (mapping.get(val) != null)) {
				ct shape = mapping.get(val);
				// Only the shape type is copied from the mapped realizer, so the node keeps its
				// own size, colour and label.
				ct nodeReal = (ct) network.getGraph2D().getRealizer(n);
				nodeReal.setShapeType(shape.getShapeType());
			}
		}
	}

	@Override
	public void setShapeMap(Map<String, ct> mapping) {
		this.mapping = mapping;
	}

}
