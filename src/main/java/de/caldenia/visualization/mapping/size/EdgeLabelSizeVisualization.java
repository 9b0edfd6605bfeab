/*
 * Maps edge weights to label font sizes. The default constructor passes a non-positive scale, so
 * the base layout scales automatically, with a floor of 10 and no practical ceiling.
 */
package de.caldenia.visualization.mapping.size;

import de.caldenia.visualization.mapping.EdgeVisualization;

import org.calderio.graphml.h.Edge;

/**
 * A class responsible for edge label sizes.
 * 
 */
public class EdgeLabelSizeVisualization extends SizeVisualization<Edge> implements EdgeVisualization {

	/**
	 * Starts as the base level, "Level.Size". The one-argument constructor overwrites it after
	 * this() has run.
	 */
	private String level = super.getLevel();

	public EdgeLabelSizeVisualization() {
		super(-1, 10, Double.MAX_VALUE);
	}

	public EdgeLabelSizeVisualization(String level) {
		this();
		this.level = level;
	}

	@Override
	protected void setSize(Edge item, double size) {
		viewGraph.getRealizer(item).getLabel().setFontSize((int) Math.round(size));
	}

	@Override
	protected double getSize(Edge item) {
		return viewGraph.getRealizer(item).getLabel().getFontSize();
	}

	/**
	 * Rounds here as well, so the automatic-scale budget counts the same whole font sizes that
	 * setSize writes.
	 */
	@Override
	protected double getConvertedValue(double size) {
		return Math.round(size);
	}

	@Override
	public String getLevel() {
		return level;
	}

	@SuppressWarnings("nls")
	@Override
	public String getName() {
		return "Edge Label Size";
	}

	@SuppressWarnings("nls")
	@Override
	public String getProperty() {
		return "Property.EdgeLabelSize";
	}

}
