/*
 * Maps node weights to node area, meaning width times height. Normally a node is scaled evenly in
 * both directions until it reaches the target area. With label adaption on, the mapped value is
 * ignored and the node is sized to fit its label instead, with padding that depends on the shape
 * type. The default range is 25..10000.
 */
package de.caldenia.visualization.mapping.size;

import de.caldenia.visualization.mapping.NodeVisualization;

import org.calderio.graphml.P.NodeLabel;
import org.calderio.graphml.P.ShapeNodeRealizer;
import org.calderio.graphml.h.Node;

/**
 * A class responsible for the node area.
 * 
 */
public class NodeAreaVisualization extends SizeVisualization<Node> implements NodeVisualization {

	public NodeAreaVisualization(double scale, double minimum, double maximum) {
		super(scale, minimum, maximum);
	}

	public NodeAreaVisualization() {
		super();
		setMinimumSize(25);
		setMaximumSize(10000);
	}

	@Override
	protected void setSize(Node n, double area) {
		if (getLabelAdaption()) {
			doLabelAdaption(n);
		}
		else {
			// Using one scale factor for both sides keeps the aspect ratio. For example, a 20x10
			// node (area 200) with a target of 800 gives s = 2 and becomes 40x20.
			double s = Math.sqrt(area / getSize(n));
			viewGraph.setSize(n, s * viewGraph.getWidth(n), s * viewGraph.getHeight(n));
		}
	}

	private void doLabelAdaption(Node node) {
		ShapeNodeRealizer realizer = (ShapeNodeRealizer) viewGraph.getRealizer(node);
		NodeLabel label = realizer.getLabel();
		double h = label.getHeight();
		double w = label.getWidth();
		// Height padding is 3 unless a shape case changes it. For shapes not listed, the width
		// stays at the bare label width.
		double newH = h + 3;
		double newW = w;
		switch (realizer.getShapeType()) {
			case 0: // rectangle
				newW = w + 3;
				break;
			case 3: // parallelogram
				newW = w + w * 0.2;
				break;
			case 1: // rounded rectangle
			case 6: // rectangle 3D
				newW = w + 3;
				break;
			case 2: // ellipse
				// Example: a 50x12 label in an ellipse gives a node 57.5 wide and 15 high.
				newW = w + w * 0.15;
				break;
			case 4: // hexagon
				newW = w + w * 0.2;
				break;
			case 7: // octagon
				newW = w + w * 0.1;
				newH = h + h * 0.1;
				break;
			case 5: // triangle
				newW = w * 3;
				newH = h * 3;
				break;
			case 8: // diamond
				newW = w * 2;
				newH = h * 2;
				break;
			case 10: // trapezoid 2
			case 9: // trapezoid
				newH = h + 3;
				newW = w * 2;
				break;
			default:
				break;
		}

		realizer.setWidth(newW);
		realizer.setHeight(newH);
	}

	@Override
	protected double getSize(Node n) {
		return viewGraph.getWidth(n) * viewGraph.getHeight(n);
	}

	@SuppressWarnings("nls")
	@Override
	public String getName() {
		return "Node Area";
	}

	@SuppressWarnings("nls")
	@Override
	public String getProperty() {
		return "Property.NodeArea";
	}
}
