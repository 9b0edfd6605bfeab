/*
 * Maps node weights to node height while keeping each node's current width. With label adaption
 * on, the mapped value is ignored and the height becomes the label height plus 3, leaving the
 * width unchanged. The no-argument constructor uses the base defaults: automatic scale and a range
 * of 5..100.
 */
package de.caldenia.visualization.mapping.size;

import de.caldenia.visualization.mapping.NodeVisualization;

import org.calderio.graphml.P.NodeLabel;
import org.calderio.graphml.P.ShapeNodeRealizer;
import org.calderio.graphml.h.Node;

/**
 * A class responsible for node height.
 * 
 */
public class NodeHeightVisualization extends SizeVisualization<Node> implements NodeVisualization {

	public NodeHeightVisualization(double scale, double minimum, double maximum) {
		super(scale, minimum, maximum);
	}

	public NodeHeightVisualization() {
		super();
	}

	@Override
	protected void setSize(Node item, double size) {		
		if(getLabelAdaption()){
			doLabelAdaption(item);
		}else{
			double w = viewGraph.getWidth(item);
			viewGraph.setSize(item, w, size);
		}
	}

	private void doLabelAdaption(Node node) {
		ShapeNodeRealizer realizer = (ShapeNodeRealizer) viewGraph.getRealizer(node);
		NodeLabel label = realizer.getLabel();
		// A label 12 high gives a node 15 high, whatever the weight.
		double newH = label.getHeight() + 3;
		realizer.setHeight(newH);
	}

	@Override
	protected double getSize(Node item) {
		return viewGraph.getHeight(item);
	}

	@SuppressWarnings("nls")
	@Override
	public String getName() {
		return "Node Height";
	}

	@SuppressWarnings("nls")
	@Override
	public String getProperty() {
		return "Property.NodeHeight";
	}

}
