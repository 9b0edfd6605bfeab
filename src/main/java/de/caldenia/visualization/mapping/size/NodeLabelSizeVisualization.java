/*
 * Maps node weights to label font sizes, rounded to whole points. The default constructor passes a
 * non-positive scale, so sizes are scaled automatically, with a floor of 10 and no practical
 * ceiling.
 */
package de.caldenia.visualization.mapping.size;

import de.caldenia.visualization.mapping.NodeVisualization;

import org.calderio.graphml.h.Node;

/**
 * A class responsible for node label sizes.
 * 
 */
public class NodeLabelSizeVisualization extends SizeVisualization<Node> implements NodeVisualization {

	/**
	 * Defaults to the base level, "Level.Size". The String constructor replaces it after this()
	 * completes.
	 */
	private String level = super.getLevel();

	public NodeLabelSizeVisualization() {
		super(-1, 10, Double.MAX_VALUE);
	}

	public NodeLabelSizeVisualization(String level) {
		this();
		this.level = level;
	}

	@Override
	protected void setSize(Node item, double size) {
		viewGraph.getRealizer(item).getLabel().setFontSize((int) Math.round(size));
	}

	@Override
	protected double getSize(Node item) {
		return viewGraph.getRealizer(item).getLabel().getFontSize();
	}

	/**
	 * Rounding keeps the automatic-scale budget in step with the integer font sizes that setSize
	 * applies.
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
		return "Node Label Size";
	}

	@SuppressWarnings("nls")
	@Override
	public String getProperty() {
		return "Property.NodeLabelSize";
	}

}
