package de.teltadex.algo.layout;

import de.teltadex.algo.utils.Helper4Colors;
import de.teltadex.algo.utils.Helper4Maps;
import de.teltadex.algo.utils.Helper4SortingGraphElement;
import org.calderio.graphml.h.DataMap;
import org.calderio.graphml.h.DataProvider;
import org.calderio.graphml.h.Edge;
import org.calderio.graphml.h.EdgeCursor;
import org.calderio.graphml.h.ItemCursor;
import org.calderio.graphml.h.ItemList;
import org.calderio.graphml.h.Node;
import org.calderio.graphml.h.NodeCursor;
import org.calderio.graphml.h.NodeMap;
import org.calderio.graphml.i.Point;
import org.calderio.graphml.label.LayoutGraph;

import java.awt.Color;
import org.calderio.graphml.P.Graph2D;
import org.calderio.graphml.P.LineType;

/**
 * A Helper class for Layout manipulation.
 * <p>
 * It contains a variety of helping functions for manipulating
 * the layout of a graph. Most functions are static and should
 * be called like <p><code>Helper4Layouts.functionName(params)</code></p>
 *
 */
public class Helper4Layouts {

	/**
	 * Not instantiable.
	 */
	Helper4Layouts() {};
	
	/**
	 * Resets the edge paths to a line between the two
	 * attached nodes.
	 * 
	 * @param graph The graph to manipulate.
	 */
	public static void resetEdgeBends(LayoutGraph graph) {
		for (EdgeCursor ec = graph.edges(); ec.ok(); ec.next()) {
			ItemList path = new ItemList();
			path.add(graph.getCenter(ec.edge().source()));
			path.add(graph.getCenter(ec.edge().target()));
			graph.setPath(ec.edge(), path);
		}
		
	}
	
	/**
	 * Computes the bounding box of the graph.
	 * It is a double array with elements<br>
	 * 0: minX<br>
	 * 1: maxX<br>
	 * 2: minY<br>
	 * 3: maxY<br>
	 * Does not take into account the nodes' size,
	 * only the position.
	 * @param graph the graph for which to determine the bounding box.
	 * @return the bounding box
	 */
	public static double[] getBoundingBox(LayoutGraph graph) {
		// On a graph with no nodes these seed values are returned unchanged. Otherwise the first
		// node overwrites all four, so the seeds never take part in a comparison.
		double[] b = new double[] {Double.MAX_VALUE, Double.MIN_VALUE, Double.MAX_VALUE, Double.MIN_VALUE};
		boolean first = true;
		
		// Only node centers count; node sizes and edge bends are ignored.
		for (NodeCursor nc = graph.nodes(); nc.ok(); nc.next()) {
			if (!first) {
				b[0] = Math.min(b[0], graph.getCenterX(nc.node()));
				b[1] = Math.max(b[1], graph.getCenterX(nc.node()));
				b[2] = Math.min(b[2], graph.getCenterY(nc.node()));
				b[3] = Math.max(b[3], graph.getCenterY(nc.node()));
			} else {
				first = false;
				b[0] = graph.getCenterX(nc.node());
				b[1] = graph.getCenterX(nc.node());
				b[2] = graph.getCenterY(nc.node());
				b[3] = graph.getCenterY(nc.node());
			}
		}
		
		return b;
	}
	
	/**
	 * Centers the graph around the coordinate origin (0/0).
	 * Moves only nodes.<br>
	 * Works also with negative coordinates for nodes (or any offset).
	 * Uses {@link Helper4Layouts#getBoundingBox(LayoutGraph)}.
	 * <p>
	 * Returns the bounding box after(!) moving of the graph.
	 * The bounding box has its elements arranged like this:<br>
	 * 0: minX<br>
	 * 1: maxX<br>
	 * 2: minY<br>
	 * 3: maxY<br>
	 * The following must therefore hold:<br>
	 * minX+maxX and minY+maxY are both supposed to be (0+offset).<br>
	 * </p>
	 * @param graph the graph to center.
	 * @param offset the offset with which the graph should finally be centered. Maybe {@code null} for no offset.
	 * @return the bounding box after moving the graph.
	 */
	public static double[] centerGraph(LayoutGraph graph, Point offset) {
		// The box is computed once, before any node moves, so every node shifts by the same
		// vector.
		double[] b = getBoundingBox(graph);
		if (b == null) return null;
		
		//calculate motion vector
		double ex = 0;
		double ey = 0;
		if (offset != null) {
			ex = offset.getX();
			ey = offset.getY();
		}
		
		//move all nodes
		for (NodeCursor nc = graph.nodes(); nc.ok(); nc.next()) {
			// Each node shifts by the negated box center plus the offset. Example: a box with x
			// from 10 to 30 and offset x 5 moves every node by 5 - 20 = -15.
			Point p = new Point(
					graph.getCenterX(nc.node()) - 0.5*(b[0]+b[1]) + ex,
					graph.getCenterY(nc.node()) - 0.5*(b[2]+b[3]) + ey);
			
			graph.setCenter(nc.node(), p);
		}
		
		//move bounding box
		double cx = 0.5*(b[0]+b[1]);
		b[0]+=ex-cx;
		b[1]+=ex-cx;
		double cy = 0.5*(b[2]+b[3]);
		b[2]+=ey-cy;
		b[3]+=ey-cy;
		
		return b;
	}
	
	/**
	 * Centers the graph around 0/0.
	 * Calls {@link #centerGraph(LayoutGraph, Point)} with no offset.
	 * @param graph the graph to center.
	 * @return the bounding box after moving the graph.
	 */
	public static double[] centerGraph(LayoutGraph graph) {
		return centerGraph(graph, null);
	}
	
	/**
	 * Resizes the graph to fit in a given bounding box.
	 * Does not take into account the nodes' size, only
	 * their position.<br>
	 * Only modifies nodes, not edges.<br>
	 * Note that if the graph has no extent in one dimension,
	 * the corresponding target extent is treated as 0.
	 * @param graph the graph to modify
	 * @param trgWidth The target width of the graph.
	 * @param trgHeight The target height of the graph.
	 * @param offset The center of the target box. {@code null} to put the top left corner at (0,0).
	 */
	public static void fitGraph(LayoutGraph graph, double trgWidth, double trgHeight, Point offset) {
		double[] b = getBoundingBox(graph);
		if (b == null) return;
		
		//calculate motion vector
		double ex = 0;
		double ey = 0;
		if (offset != null) {
			// With an offset, the target box's low corner is the offset minus half the target
			// size, so the graph ends up centered on the offset. Without one, the minimum lands at
			// 0.
			ex = offset.getX()-0.5*trgWidth;
			ey = offset.getY()-0.5*trgHeight;
		}
		
		//scale vector
		double sw = b[1]-b[0];
		// A dimension without extent would divide by zero. The divisor becomes 1 and the target
		// extent 0, so every node gets the same coordinate. The motion vector above was computed
		// from the original target size, so that coordinate is the low edge of the target box, not
		// its center.
		if (sw == 0) {
			sw = 1;
			trgWidth = 0;
		}
		double sh = b[3]-b[2];
		if (sh == 0) {
			sh = 1;
			trgHeight = 0;
		}
		
		//move all nodes
		for (NodeCursor nc = graph.nodes(); nc.ok(); nc.next()) {
			double x = graph.getCenterX(nc.node());
			double y = graph.getCenterY(nc.node());
			// Example: a box with x from 100 to 300, target width 400 and no offset maps x = 200
			// to 400*100/200 = 200.
			x = ex+trgWidth*(x-b[0])/sw;		//scale x-axis
			y = ey+trgHeight*(y-b[2])/sh;		//scale y-axis			
			
			//set new node center
			graph.setCenter(nc.node(), x, y);
		}
	}
	
	/**
	 * Resizes the graph to fit in a square of a given size.
	 * The offset refers to the center of this square.<p>
	 * This method checks the bounding box of the graph. If the height
	 * of the bounding box is larger than its width, the vertical dimension
	 * of the graph will be fit into the target size. Otherwise the horizontal
	 * dimension of the graph will be fit.
	 * Calls {@link #fitGraph(LayoutGraph, double, double, Point)}</p>
	 * @param graph The graph to modify
	 * @param trgSize the size of the square to fit the graph into.
	 * @param offset The offset of the center of the square. {@code null} to put the top left corner at (0,0).
	 */
	public static void fitGraph(LayoutGraph graph, double trgSize, Point offset) {
		double[] b = getBoundingBox(graph);
		if (b == null) return;
		
		double sh = b[3]-b[2];
		double sw = b[1]-b[0];
		
		// The wider dimension gets trgSize and the other is scaled to keep the aspect ratio.
		// Example: a box 200 wide and 100 tall with size 400 gives a 400 by 200 target. If both
		// extents are 0, the height argument is 0/0, but the four-argument overload then zeroes
		// both target extents.
		if (sw >= sh) {
			fitGraph(graph, trgSize, trgSize * sh / sw ,offset);
		} else {
			fitGraph(graph, trgSize * sw / sh , trgSize, offset);
		}
	}
	
	/**
	 * Saves the x/y coordinates of all nodes in node maps.
	 * @param graph the graph to save coordinates from
	 * @param x the x coordinates will be saved in this map
	 * @param y the y coordinates will be saved in this map
	 */
	public static void saveLayout(LayoutGraph graph, NodeMap x, NodeMap y) {
		for (NodeCursor nc=graph.nodes(); nc.ok(); nc.next()) {
			x.setDouble(nc.node(), graph.getCenterX(nc.node()));
			y.setDouble(nc.node(), graph.getCenterY(nc.node()));
		}
	}
	
	/**
	 * Loads the x/y coordinates of all nodes from node maps.
	 * @param graph the graph to load coordinates into
	 * @param x the x coordinates
	 * @param y the y coordinates
	 */
	public static void loadLayout(LayoutGraph graph, NodeMap x, NodeMap y) {
		for (NodeCursor nc=graph.nodes(); nc.ok(); nc.next()) {
			graph.setCenter(nc.node(), x.getDouble(nc.node()), y.getDouble(nc.node()));
		}
	}
	
	/**
	 * Loads the x/y coordinates of all nodes from node maps and
	 * returns the sum of squared position changes.
	 * @param graph the graph to load coordinates into
	 * @param x the x coordinates
	 * @param y the y coordinates
	 * @return the sum of squared position changes of all nodes.
	 */
	public static double loadLayoutWithDifference(LayoutGraph graph, NodeMap x, NodeMap y) {
		double count=0;		
		for (NodeCursor nc=graph.nodes(); nc.ok(); nc.next()) {
			Node n = nc.node();
			
			//sum up squared differences
			count += (graph.getCenterX(n)-x.getDouble(n))*(graph.getCenterX(n)-x.getDouble(n));
			count += (graph.getCenterY(n)-y.getDouble(n))*(graph.getCenterY(n)-y.getDouble(n));
			graph.setCenter(n, x.getDouble(nc.node()), y.getDouble(nc.node()));
		}
		return count;
	}
	
	/**
	 * Adds x/y offsets to node positions and returns the total number of
	 * moved pixels (SSQ - sum of squares).
	 * @param graph the graph to move nodes
	 * @param dx the x offset to move nodes
	 * @param dy the y offset to move nodes
	 * @param reset resets the offsets to zero
	 * @return the total number of moved pixels (SSQ - sum of squares).
	 */
	public static double addOffsetsWithDifference(LayoutGraph graph, NodeMap dx, NodeMap dy, boolean reset) {
		double count=0;	
		
		for (NodeCursor nc=graph.nodes(); nc.ok(); nc.next()) {
			Node n = nc.node();
			
			//sum up squared offsets
			count += dx.getDouble(n)*dx.getDouble(n);
			count += dy.getDouble(n)*dy.getDouble(n);
			graph.setCenter(n, graph.getCenterX(n)+dx.getDouble(n), graph.getCenterY(n)+dy.getDouble(n));
			
			// The offsets are zeroed only after they have been counted and applied, so the same
			// maps can collect the next round.
			if (reset) {
				dx.setDouble(n, 0.0);
				dy.setDouble(n, 0.0);
			}
		}
		return count;
	}
	
	/**
	 * Flips the coordinates of all nodes in the graph. (x/y axis interchanged)
	 * @param graph The graph to modify.
	 */
	public static void flipCoordinates(LayoutGraph graph) {
		for (NodeCursor nc=graph.nodes(); nc.ok(); nc.next()) {
			double x = graph.getCenterX(nc.node());
			double y = graph.getCenterY(nc.node());
			graph.setCenter(nc.node(), y, x);		//interchange x/y!
		}	
	}
	
	/**
	 * Moves the graph so that the barycenter of all
	 * position vectors corresponds to the coordinate system
	 * origin (0,0).
	 * @param graph The graph to modify.
	 */
	public static void centerGraphAtBarycenter(LayoutGraph graph) {
		//determine barycenter
		double sx = 0;
		double sy = 0;
		// With no nodes both sums are divided by 0, but the move loop then has no node to touch.
		double amount = graph.nodeCount();		
		for (NodeCursor nc=graph.nodes(); nc.ok(); nc.next()) {
			sx += graph.getCenterX(nc.node());
			sy += graph.getCenterY(nc.node());
		}
		sx /= amount;
		sy /= amount;
		
		//move graph
		for (NodeCursor nc=graph.nodes(); nc.ok(); nc.next()) {
			Point p = graph.getCenter(nc.node());
			p = p.translated(-sx, -sy);
			graph.setCenter(nc.node(), p);
		}	
	}
	

	/**
	 * Linear interpolation for colors.
	 * @param t The interpolation parameter.
	 * @param c1 The first color.
	 * @param c2 The second color.
	 * @return The linear interpolation between <code>c1</code> and <code>c2</code>.
	 */
	public static Color linearInterpolation(double t, Color c1, Color c2) {
		return Helper4Colors.interpolateRGB(t, c1, c2);
	}

	/**
	 * Calls {@link #colorIndex(Graph2D, ItemCursor, DataProvider, Color, Color, boolean)} for all nodes.
	 * @param n The graph.
	 * @param index The index map of the nodes.
	 * @param minColor The color for the minimum index.
	 * @param maxColor The color for the maximum index.
	 * @param hasMinimum If <code>false</code> the index minimum will
	 * be set to zero, i.e. all indices are considered positive. Otherwise really
	 * the index minimum will be used.
	 */
	public static void colorNodeIndex(Graph2D n, DataMap index, Color minColor, Color maxColor, boolean hasMinimum) {
		colorIndex(n, n.nodes(), index, minColor, maxColor, hasMinimum);
	}
	
	/**
	 * Calls {@link #colorIndex(Graph2D, ItemCursor, DataProvider, Color, Color, boolean, boolean)} for all nodes.
	 * @param index The index map of the nodes.
	 * @param minColor The color for the minimum index.
	 * @param maxColor The color for the maximum index.
	 * @param hasMinimum If <code>false</code> the index minimum will
	 * be set to zero, i.e. all indices are considered positive. Otherwise really
	 * the index minimum will be used.
	 * @param useHSV If <code>true</code> then HSV interpolation will be
	 * used instead of RGB interpolation.
	 */
	public static void colorNodeIndex(Graph2D n, DataMap index, Color minColor, Color maxColor, boolean hasMinimum, boolean useHSV) {
		colorIndex(n, n.nodes(), index, minColor, maxColor, hasMinimum, useHSV);
	}
	
	/**
	 * Calls {@link #colorIndex(Graph2D, ItemCursor, DataProvider, Color, Color, boolean)} for all edges.
	 * @param n The graph.
	 * @param index The index map of the edges.
	 * @param minColor The color for the minimum index.
	 * @param maxColor The color for the maximum index.
	 * @param hasMinimum If <code>false</code> the index minimum will
	 * be set to zero, i.e. all indices are considered positive. Otherwise really
	 * the index minimum will be used.
	 */
	public static void colorEdgeIndex(Graph2D n, DataMap index, Color minColor, Color maxColor, boolean hasMinimum) {
		colorIndex(n, n.edges(), index, minColor, maxColor, hasMinimum);
	}
	
	/**
	 * Calls {@link #colorIndex(Graph2D, ItemCursor, DataProvider, Color, Color, boolean, boolean)} for all edges.
	 * @param n The graph.
	 * @param index The index map of the edges.
	 * @param minColor The color for the minimum index.
	 * @param maxColor The color for the maximum index.
	 * @param hasMinimum If <code>false</code> the index minimum will
	 * be set to zero, i.e. all indices are considered positive. Otherwise really
	 * the index minimum will be used.
	 * @param useHSV If <code>true</code> then HSV interpolation will be
	 * used instead of RGB interpolation.
	 */
	public static void colorEdgeIndex(Graph2D n, DataMap index, Color minColor, Color maxColor, boolean hasMinimum, boolean useHSV) {
		colorIndex(n, n.edges(), index, minColor, maxColor, hasMinimum, useHSV);
	}
	
	/**
	 * Calls {@link #colorIndex(Graph2D, ItemCursor, DataProvider, Color, Color, boolean, boolean)} with RGB interpolation.
	 * @param graph The graph.
	 * @param it The data elements.
	 * @param index The index map.
	 * @param minColor The color for the minimum index.
	 * @param maxColor The color for the maximum index.
	 * @param hasMinimum If <code>false</code> the index minimum will
	 * be set to zero, i.e. all indices are considered positive. Otherwise really
	 * the index minimum will be used.
	 */
	public static void colorIndex(Graph2D graph, ItemCursor it, DataProvider index, Color minColor, Color maxColor, boolean hasMinimum) {
		colorIndex(graph, it, index, minColor, maxColor, hasMinimum, false);
	}
	
	/**
	 * Colors the nodes (fill color) or edges (line color) of a graph by scale of a certain index map.<br>
	 * Sets minColor to [indexmin] and maxColor to [indexmax].
	 * The coloring is linear, by RGB or HSV channels.
	 * @param graph The graph.
	 * @param it The data elements.
	 * @param index The index map.
	 * @param minColor The color for the minimum index.
	 * @param maxColor The color for the maximum index.
	 * @param hasMinimum If <code>false</code> the index minimum will
	 * be set to zero, i.e. all indices are considered positive. Otherwise really
	 * the index minimum will be used.
	 * @param useHSV If <code>true</code> then HSV interpolation will be
	 * used instead of RGB interpolation.
	 */
	public static void colorIndex(Graph2D graph, ItemCursor it, DataProvider index, Color minColor, Color maxColor, boolean hasMinimum, boolean useHSV) {
		double[] extr =  Helper4Maps.getExtrema(it, index);
		// When hasMinimum is false the scale starts at 0, so a value v maps to v/max. Example:
		// with values from 2 to 10, the value 2 maps to 0.2, not 0.
		if (!hasMinimum) extr[0] = 0;		
		double diff = extr[1]-extr[0];	//difference between max and min
		// getExtrema received the same cursor, so it is rewound before the coloring pass.
		it.toFirst();
		while (it.ok()) {
			//determine color
			Color c = maxColor;
			// When the range is empty (all values equal, or a maximum not above the forced minimum
			// 0), every element gets maxColor and diff is never used as a divisor.
			if (extr[0] < extr[1]) {
				if (!useHSV) {
					c = Helper4Colors.interpolateRGB((index.getDouble(it.current())-extr[0])/diff, minColor, maxColor);
				} else {
					c = Helper4Colors.interpolateHSV((index.getDouble(it.current())-extr[0])/diff, minColor, maxColor);
				}
			}
			
			//set color
			if (it.current() instanceof Node) {
				graph.getRealizer((Node)it.current()).setFillColor(c);				
			} else if (it.current() instanceof Edge) {
				graph.getRealizer((Edge)it.current()).setLineColor(c);
			}
			it.next();
		}
	}
	
	/**
	 * Adjusts edge line types to a given edge index map.<br>
	 * If edge weights only have a positive index, consider
	 * minimum 0.
	 * @param n the graph.
	 * @param e The edge index map.
	 * @param hasMinimum If <code>false</code> the index minimum will
	 * be set to zero, i.e. all indices are considered positive. Otherwise really
	 * the index minimum will be used.
	 */
	public static void adjustEdgeThickness(Graph2D n, DataProvider e, boolean hasMinimum) {
		//std line types
		LineType[] lts = new LineType[] {LineType.LINE_1, LineType.LINE_2, LineType.LINE_3, 
				LineType.LINE_4, LineType.LINE_5, LineType.LINE_6, LineType.LINE_7};
		
		//determine min/max value
		double[] extr = Helper4Maps.getExtrema(n.edges(), e);
		// As in colorIndex, this makes the scale start at 0 when hasMinimum is false.
		if (!hasMinimum) extr[0] = 0;
		
		//check for zeroes
		if (extr[0] == extr[1]) return;	//not modified
		
		//set line types
		EdgeCursor ec = n.edges();
		while (ec.ok()) {
			// Equal bounds returned above, so the divisor is nonzero here.
			double index = (e.getDouble(ec.edge())-extr[0])/(extr[1]-extr[0]);	//ranges 0 to 1
			// Example: with bounds 0 and 10, the value 5 gives 0.5*6 = 3 and the fourth line type.
			// The cast truncates, so only the maximum value reaches the last of the seven types.
			index *= lts.length-1;	//ranges 0 to number of line types
			n.getRealizer(ec.edge()).setLineType(lts[(int)index]);
			ec.next();
		}
		
		//sort edges
		Helper4SortingGraphElement.sortEdges(n.edges(), n, Helper4SortingGraphElement.getThicknessComparator(n, true, false));		
	}
	
	/**
	 * Adjusts node size to a given node index map.<br/>
	 * Width and height are set to the square root of the
	 * interpolated area.
	 * @param n The graph.
	 * @param e The node index map.
	 * @param hasMinimum If <code>false</code> the index minimum will
	 * be set to zero, i.e. all indices are considered positive. Otherwise really
	 * the index minimum will be used.
	 * @param minSquareUnit The minimal square unit of a node.
	 * @param maxSquareUnit The maximal square unit of a node.
	 */
	public static void adjustNodeArea(Graph2D n, DataProvider e, boolean hasMinimum, int minSquareUnit, int maxSquareUnit) {
		//determine min/max value
		double[] extr = Helper4Maps.getExtrema(n.nodes(), e);
		// Equal bounds, including all values 0 with no minimum, return without resizing any node.
		if (!hasMinimum) extr[0] = 0;
		
		//check for zeroes
		if (extr[0] == extr[1]) return;	//not modified
		
		//set node sizes
		NodeCursor nc = n.nodes();
		while (nc.ok()) {
			double index = (e.getDouble(nc.node())-extr[0])/(extr[1]-extr[0]);	//ranges 0 to 1
			// The area, not the side, is interpolated, and width and height both take its root.
			// Example: units 100 and 400 with index 0.5 give area 250 and side about 15.8.
			index = Math.sqrt(minSquareUnit + index * (maxSquareUnit-minSquareUnit));
			n.setSize(nc.node(), index, index);
			nc.next();
		}
	}	
}
