/*
 * Maps edge weights to stroke widths. getSize reads the width of the edge's current line type, and
 * setSize writes the mapped width through LineStroke. The no-argument constructor keeps automatic
 * scaling but narrows the range to 1..20.
 */
package de.caldenia.visualization.mapping.size;

import de.caldenia.gui.util.LineStroke;
import de.caldenia.visualization.mapping.EdgeVisualization;

import org.calderio.graphml.h.Edge;

/**
 * A class responsible for the edge width.
 * 
 */
public class EdgeWidthVisualization extends SizeVisualization<Edge> implements EdgeVisualization {

	public EdgeWidthVisualization(double scale, double minimum, double maximum) {
		super(scale, minimum, maximum);
	}

	public EdgeWidthVisualization() {
		super();
		// Replaces the base default range of 5..100.
		setMinimumSize(1);
		setMaximumSize(20);
	}

	@Override
	protected void setSize(Edge item, double size) {
		LineStroke.setLineWidth(viewGraph.getRealizer(item), size);
	}

	@Override
	protected double getSize(Edge item) {
		return viewGraph.getRealizer(item).getLineType().getLineWidth();
	}

	@SuppressWarnings("nls")
	@Override
	public String getName() {
		return "Edge Width";
	}

	@SuppressWarnings("nls")
	@Override
	public String getProperty() {
		return "Property.EdgeWidth";
	}

}
