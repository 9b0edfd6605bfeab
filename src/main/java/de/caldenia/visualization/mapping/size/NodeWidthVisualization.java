/*
 * Maps node weights to node width while keeping the current height. With label adaption on, the
 * mapped value is ignored and the width becomes the label width plus 3. No-argument construction
 * keeps the base defaults of automatic scale and a range of 5..100.
 */
package de.caldenia.visualization.mapping.size;

import de.caldenia.visualization.mapping.NodeVisualization;

import org.calderio.graphml.P.ShapeNodeRealizer;
import org.calderio.graphml.h.Node;

/**
 * A class responsible for node width.
 * 
 */
public class NodeWidthVisualization extends SizeVisualization<Node> implements NodeVisualization {

	public NodeWidthVisualization(double scale, double minimum, double maximum) {
		super(scale, minimum, maximum);
	}

	public NodeWidthVisualization() {
		super();
	}

	@Override
	protected void setSize(Node n, double width) {
		if (getLabelAdaption()){
			doLabelAdaption(n);
		}else{
			double h = viewGraph.getHeight(n);
			viewGraph.setSize(n, width, h);			
		}
	}
	private void doLabelAdaption(Node node) {
		ShapeNodeRealizer realizer = (ShapeNodeRealizer) viewGraph.getRealizer(node);
		// The cast requires a ShapeNodeRealizer. For example, a label 50 wide yields a node 53
		// wide.
		realizer.setWidth(realizer.getLabel().getWidth() + 3);
	}

	@Override
	protected double getSize(Node n) {
		return viewGraph.getWidth(n);
	}

	/**
	 * Matches the base conversion, so widths enter the automatic-scale budget unrounded.
	 */
	@Override
	protected double getConvertedValue(double size) {
		return size;
	}

	@SuppressWarnings("nls")
	@Override
	public String getName() {
		return "Node Width";
	}

	@SuppressWarnings("nls")
	@Override
	public String getProperty() {
		return "Property.NodeWidth";
	}

}
