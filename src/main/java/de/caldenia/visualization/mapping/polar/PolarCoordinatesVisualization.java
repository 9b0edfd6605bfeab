package de.caldenia.visualization.mapping.polar;

import de.caldenia.attributes.AttributeInterface;
import de.caldenia.base.Mediator;
import de.caldenia.base.Network;
import de.caldenia.gui.window.CaldeniaWindow;
import de.caldenia.visualization.mapping.NodeVisualization;

import java.awt.Rectangle;
import java.awt.geom.Point2D;
import java.util.ArrayList;
import java.util.Vector;

import org.apache.log4j.Logger;
import org.calderio.graphml.P.Graph2D;
import org.calderio.graphml.h.Node;
import org.calderio.graphml.h.NodeCursor;
import org.calderio.graphml.h.NodeMap;

/**
 * Converts existing network node positions into polar coordinates. This plug-in
 * arranges the nodes around a point with one axis rising to the right and the
 * other one going up. Normally, polar coordinates are calculated from the
 * centroid of all nodes, but if nodes are selected prior to running the
 * plug-in, the reference point is the centroid of the currently selected nodes.
 */
public class PolarCoordinatesVisualization implements NodeVisualization {
	public static Logger logger = Logger.getLogger(PolarCoordinatesVisualization.class);

	private Network network;
	private Graph2D graph;
	private boolean selection;
	private Point2D.Double centerPoint;
	private Vector<Node> nodes;

	// is the attribute mapped to the angle or length
	protected boolean mapToAngle = true;
	// start angle and range
	private double startAngle;
	private double range;
	// range as used by the angle layout, negated for clockwise
	private double signedRange;
	private boolean clockwise;
	// scale the length by the screen dimension
	private boolean scaleToView = false;

	// graphattribut to use, used for visualization
	private AttributeInterface<Node> attribute;
	// values of length or angle
	private NodeMap lengthMap;
	private NodeMap angleMap;

	// coordinate grid
	private boolean displayLevels;
	private boolean regularLevels;
	private boolean nodeLevels;
	private int regularLevelsValue;
	private int nodeLevelsValue;

	/**
	 * triggers the layout functions for angle or length
	 */
	@Override
	public void doLayout() {
		// init must run first: it fixes the graph, the center, the node set and the current
		// distances used by both layouts, in that order.
		init();
		CaldeniaWindow window = Mediator.getInstance().getWindow();
		if (window != null) {
			window.setStatus("hint: centroid of nodes is used as radial center");
		}

		// remap angle or length
		if (mapToAngle) {
			doLayoutAngle();
		} else {
			doLayoutLength();
		}

		// Levels are handled after the layout so that they match the new node distances.
		displayLevels(displayLevels);
		if (window != null) {
			window.doFitContent();
		}
	}

	/**
	 * Function for mapping a values to angle.
	 */
	private void doLayoutAngle() {
		double xMax = getMaxAttributeValue();
		double xMin = getMinAttributeValue();
		if (xMax - xMin != 0) {
			// This is degrees per attribute unit, e.g. range 360 over values 0..10 gives 36. A
			// node with value 5 then sits at startAngle + 180.
			double scale = signedRange / (xMax - xMin);
			// remap angle
			for (Node node : nodes) {
				// map to angle
				angleMap.setDouble(node, startAngle + (attribute.getDouble(node) - xMin)
						* scale);

				// calculate cartesian coordinates of new node position
				// angle map uses degrees, converts to radians
				double radAngle = angleMap.getDouble(node) * Math.PI / 180;
				// Only the angle changes, so each node keeps its distance from the center.
				double length = lengthMap.getDouble(node);
				double newX = centerPoint.x + Math.cos(radAngle) * length;
				// The sine is subtracted so that the axis at 90 degrees points up, as the class
				// description states.
				double newY = centerPoint.y - Math.sin(radAngle) * length;
				// update graph
				graph.setCenter(node, newX, newY);
			}
		} // all values are equal (scaling would divide by zero)
		else {
			// All nodes go on the horizontal ray to the right of the center at their current
			// distance. startAngle and range are not used here.
			for (Node node : nodes) {
				double length = lengthMap.getDouble(node);

				double newX = centerPoint.x + length;
				double newY = centerPoint.y;

				// update graph
				graph.setCenter(node, newX, newY);
			}
		}
	}

	/**
	 * Function for mapping a values to length.
	 */
	private void doLayoutLength() {
		// proportional factor of the length
		double factor = 1;

		double xMax = getMaxAttributeValue();
		double xMin = getMinAttributeValue();
		if (xMax - xMin != 0) {
			// This branch reads the window size without a null check, so a window must be open.
			if (scaleToView) {
				double length = 0D;
				int height = Mediator.getInstance().getWindow().getHeight();
				int width = Mediator.getInstance().getWindow().getWidth();
				// compute half the diagonal of the window (Pythagorean)
				length = (int) (Math.sqrt(width * width + height * height) / 2D);
				// For example, values 0..50 with length 500 give a factor of 10.
				factor = length / (xMax - xMin);
			} else {
				// Without view scaling, each attribute unit becomes 100 units of distance.
				factor = 100;
			}
			// remap length
			for (Node node : nodes) {
				// proportional length
				double length = lengthMap.getDouble(node);
				double newX;// new node position
				double newY;

				// A node on the center has no direction to keep, so it stays on the center.
				if (length == 0) {
					newX = 0;
					newY = 0;
				} else {
					// Keeps the node's direction and sets its distance to factor * (value - xMin).
					// The node with the minimum value therefore ends on the center.
					newX = factor * (attribute.getDouble(node) - xMin)
							* (graph.getCenterX(node) - centerPoint.x) / length;
					newY = factor * (attribute.getDouble(node) - xMin)
							* (graph.getCenterY(node) - centerPoint.y) / length;
				}
				newX += centerPoint.x;
				newY += centerPoint.y;
				graph.setCenter(node, newX, newY);
			}
		} // all values are equal: every node is placed at distance 100 from the center
		else {
			for (Node node : nodes) {
				// proportional length
				double length = lengthMap.getDouble(node);
				double newX, newY;

				if (length != 0) {
					newX = (graph.getCenterX(node) - centerPoint.x) / length * 100
							+ centerPoint.x;
					newY = (graph.getCenterY(node) - centerPoint.y) / length * 100
							+ centerPoint.y;
				} else {
					newX = centerPoint.x;
					newY = centerPoint.y;
				}

				// update graph
				graph.setCenter(node, newX, newY);
			}
		}
	}

	/**
	 * Returns maximum graphattribute of nodes.
	 */
	private double getMaxAttributeValue() {
		// Starts at the lowest finite double so that any attribute value replaces it.
		double xMax = -Double.MAX_VALUE;

		for (Node node : nodes) {
			double tempValue = attribute.getDouble(node);
			if (tempValue > xMax) {
				xMax = tempValue;
			}
		}

		return xMax;
	}

	/**
	 * Returns minimum graphattribute of nodes.
	 */
	private double getMinAttributeValue() {
		double xMin = Double.MAX_VALUE;

		for (Node node : nodes) {
			double tempValue = attribute.getDouble(node);
			if (tempValue < xMin) {
				xMin = tempValue;
			}
		}
		return xMin;
	}

	/**
	 * Saves some re-occurring information for later use.
	 */
	private void init() {
		// save graph in a local variable
		graph = network.getGraph2D();

		// center of "radar screen"
		initCenterPoint();

		// init arrays with the node objects
		initNodeVector();

		// create the maps
		initlengthMap();
		// The angle map starts empty and is filled by doLayoutAngle before it is read.
		initAngleMap();
		
		//range is negative for clockwise
		signedRange = clockwise ? -1D * range : range;
	}

	/**
	 * get graphs middle point
	 */
	private void initCenterPoint() {
		double newX = 0;
		double newY = 0;

		// Determine the mean of all x and y coordinates
		// first test whether nodes are selected
		int nrOfNodes = 0;
		NodeCursor nodeCursor = graph.nodes();
		while (nodeCursor.ok()) {
			// Selected nodes take priority. If any exist, the center is their mean and only they
			// are moved.
			if (graph.isSelected(nodeCursor.node())) {
				newX = newX + graph.getCenterX(nodeCursor.node());
				newY = newY + graph.getCenterY(nodeCursor.node());
				nrOfNodes++;
			}
			nodeCursor.next();
		}

		// there is a selection
		if (nrOfNodes != 0) {
			newX = newX / nrOfNodes;
			newY = newY / nrOfNodes;
			// initNodeVector uses this flag to decide which nodes are laid out.
			selection = true;
		}// there is no selection
		else {
			newX = 0;
			newY = 0;
			nodeCursor = graph.nodes();
			while (nodeCursor.ok()) {
				newX = newX + graph.getCenterX(nodeCursor.node());
				newY = newY + graph.getCenterY(nodeCursor.node());
				nrOfNodes++;
				nodeCursor.next();
			}
			newX = newX / nrOfNodes;
			newY = newY / nrOfNodes;
			selection = false;
		}

		// save result
		centerPoint = new Point2D.Double(newX, newY);
	}

	/**
	 * init the node vector using the selection
	 */
	private void initNodeVector() {
		nodes = new Vector<Node>();

		if (selection) {
			NodeCursor nodeCursor = graph.nodes();
			while (nodeCursor.ok()) {
				if (graph.isSelected(nodeCursor.node())) {
					nodes.add(nodeCursor.node());
				}
				nodeCursor.next();
			}
		} else {
			NodeCursor nodeCursor = graph.nodes();
			while (nodeCursor.ok()) {
				nodes.add(nodeCursor.node());
				nodeCursor.next();
			}
		}
	}

	/**
	 * intializing map for node angles.
	 */
	private void initAngleMap() {
		angleMap = graph.createNodeMap();
	}

	/**
	 * intializing map for node length.
	 * 
	 * length is calculated as distance from origin to node coordinates.
	 */
	private void initlengthMap() {
		lengthMap = graph.createNodeMap();
		for (Node node : nodes) {
			double x = (graph.getCenterX(node) - centerPoint.x);
			double y = (graph.getCenterY(node) - centerPoint.y);
			lengthMap.setDouble(node, Math.sqrt(x * x + y * y));

		}
	}

	/**
	 * Displays the specified numbers of levels around the center of the
	 * coordinate system.
	 * 
	 * @param show
	 *            true displays the levels, false removes the levels
	 */
	private void displayLevels(boolean show) {
		if (show) {
			ArrayList<Integer> sortedValues = new ArrayList<Integer>();
			int maxValue = 0;
			double tempValue = 0;

			// get length values of the nodes
			initlengthMap();
			for (Node node : nodes) {
				// every relevant node value
				tempValue = lengthMap.getDouble(node);
				if (maxValue < tempValue) {
					// Distances are truncated to int for the drawable, e.g. 99.8 becomes 99.
					maxValue = (int) tempValue;
				}
				sortedValues.add((int) tempValue);
			}

			// at most as many node levels as node values
			int nodeValuesDisplayed = nodeLevelsValue;
			// The drawable indexes one value per node level, so it must not get more levels than
			// values.
			if (nodeLevelsValue > sortedValues.size()) {
				nodeValuesDisplayed = sortedValues.size();
			}
			// display the levels
			String propName = "polar coordinates";
			// The drawable sorts sortedValues in place. Its rectangle spans twice the largest
			// distance.
			PolarBackgroundDrawable background= new PolarBackgroundDrawable(propName, new Rectangle(
					maxValue * 2, maxValue * 2), centerPoint, regularLevels,
					regularLevelsValue, nodeLevels, nodeValuesDisplayed,
					sortedValues, maxValue);
			network.addVisualizationBGDrawable(background, true);
		} else { // hide the levels
			network.removeAllVisualizationBGDrawables(true,	false);
		}
	}

	@Override
	public String getLevel() {
		return "Level.NodePosition";
	}

	@Override
	public String getName() {
		return "polar coordinates";
	}

	@Override
	public String getProperty() { 
		return "Property.polarCoordinates";
	}

	@Override
	public void setNetwork(Network network) {
		this.network = network;
	}

	/**
	 * @see de.caldenia.visualization.mapping.NodeVisualization#setWeight(AttributeInterface)
	 */
	@Override
	public void setWeight(AttributeInterface<Node> attribute) {
		this.attribute = attribute;
	}

	/**
	 * Sets the starting angle of the first rotation.
	 * 
	 * @param startAngle
	 *            the startingAngle, the mapping goes from this angle
	 */
	public void setStartAngle(double startAngle) {
		//an angle of 0 points upwards
		this.startAngle = startAngle + 90;
	}

	/**
	 * Sets the range of the attribute corresponding interval. Positiv values
	 * are rotating counter clock wise , negative clock wise.
	 * 
	 * @param range
	 *            the angle interval
	 */
	public void setRange(double range) {
		// init uses the negated value when clockwise is set.
		this.range = range;
	}

	/**
	 * Sets mapping to angle(true) or length(false).
	 */
	public void setMapToAngle(boolean mapToAngle) {
		this.mapToAngle = mapToAngle;
	}

	/**
	 * Sets if length should be scaled to screensize, if mapped to length.
	 * 
	 * @param scaleToView
	 *            scale to viewsize if true
	 */
	public void setScaleToView(boolean scaleToView) {
		this.scaleToView = scaleToView;
	}

	/**
	 * Sets if the angle range increases clockwise or counterclockwise ..
	 * 
	 * @param clockwise
	 *            true increases the angle clockwise
	 */
	public void setClockwise(boolean clockwise) {
		this.clockwise = clockwise;
	}

	/**
	 * Sets the number of levels around the center of the coordinate system.
	 * Also sets whether to show background levels at all.
	 * 
	 * Regular levels are distributed equally between the center and the
	 * longest node vector. Node levels are drawn at distances of nodes to the
	 * center.
	 * 
	 * @param regularLevels
	 *            the amount of levels between the origin of the displayed
	 *            coordinate system and the longest node vector, 0 if no regular
	 *            levels should be displayed
	 * @param nodeLevels
	 *            the amount of levels around the center of the coordinate
	 *            system that represent different node values, 0 if no node
	 *            levels should be displayed
	 */
	public void setDisplayLevels(int regularLevels, int nodeLevels) {
		// A count of 0 disables that kind of level, so the drawable never divides by a zero
		// regular count.
		this.regularLevels = regularLevels != 0;
		this.regularLevelsValue = regularLevels;
		this.nodeLevels = nodeLevels != 0;
		this.nodeLevelsValue = nodeLevels;
		// Levels are shown if either count is nonzero. Otherwise doLayout removes the backgrounds.
		this.displayLevels = this.regularLevels | this.nodeLevels;
	}
}
