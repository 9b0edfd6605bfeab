/*
 * Sets the line type of each edge whose formatted weight value is a key in the shape map supplied
 * through setShapeMap. Edges with no matching key, or with a null entry, keep their current line
 * type.
 */
package de.caldenia.visualization.mapping.shape;

import de.caldenia.visualization.mapping.EdgeVisualization;
import de.caldenia.visualization.mapping.color.DiscreteColoring;

import java.util.List;
import java.util.Map;

import org.calderio.graphml.P.LineType;
import org.calderio.graphml.h.Edge;

/**
 * Shape visualization for edges.
 * 
 */
@SuppressWarnings("nls")
public class EdgeShapeVisualization extends ShapeVisualization<Edge, LineType> implements EdgeVisualization {

	private Map<String, LineType> mapping;

	public EdgeShapeVisualization() {
		super("Property.edgeShape");
	}

	@Override
	public String getName() {
		return "Edge Shape";
	}

	@Override
	protected void shapeItems(List<Edge> items) {
		for (Edge e : items) {
			String val = DiscreteColoring.getFormattedString(weight.get(e));
			// The mapping must be set before a layout run, because it is read here without a null
			// check.
			if (mapping.containsKey(val) && (mapping.get(val) != null)) {
				LineType type = mapping.get(val);
				network.getGraph2D().getRealizer(e).setLineType(type);
			}
		}
	}

	@Override
	public void setShapeMap(Map<String, LineType> mapping) {
		this.mapping = mapping;

	}

}
