package de.teltadex.algo.clustering.generators;

import de.teltadex.algo.graphs.GraphInterpretation;
import org.calderio.graphml.h.Graph;
import org.calderio.graphml.h.Node;
import org.calderio.graphml.h.NodeCursor;
import org.calderio.graphml.h.NodeMap;
import org.calderio.graphml.i.Point;

/**
 * Superclass for embedded clustered graphs. Stores information about node positions.
 *
 */
public abstract class EmbeddedClusteredGraph extends ClusteredGraph {
	
	private NodeMap xCoord;
	private NodeMap yCoord;
	
	public EmbeddedClusteredGraph(Graph g) {
		super(g);
		// Coordinates are kept in node maps of the graph, so dispose must release them.
		xCoord = g.createNodeMap();
		yCoord = g.createNodeMap();
	}
	
	public EmbeddedClusteredGraph(Graph g, GraphInterpretation itr) {
		super(g,itr);
		xCoord = g.createNodeMap();
		yCoord = g.createNodeMap();
	}
	
	public void dispose() {
		// Both coordinate maps are released before the superclass is disposed.
		getGraph().disposeNodeMap(xCoord);
		getGraph().disposeNodeMap(yCoord);
		super.dispose();
	}
	
	/**
	 * change the position of an node
	 * @param n
	 * @param x
	 * @param y
	 */
	public void setPosition(Node n, double x, double y) {
		// A null node is ignored without any change.
		if (n!=null) {
			xCoord.setDouble(n, x);
			yCoord.setDouble(n, y);
		}
	}

	/**
	 * change the position of an node
	 * @param n
	 * @param p
	 */
	public void setPosition(Node n, Point p) {
		if(n!=null && p!=null) {
			setPosition(n,p.getX(),p.getY());
		}
	}
	
	/**
	 * returns the position of a node
	 * @param n
	 * @return new double[]{xcoord, ycoord}
	 */
	public double[] getPosition(Node n) {
		// The result is a new array on each call, so changing it does not move the node.
		return new double[]{xCoord.getDouble(n), yCoord.getDouble(n)};
	}
	
	/**
	 * returns the position of a node as a point
	 * @param n
	 * @return position
	 */
	public Point getPositionAsPoint(Node n) {
		return new Point(xCoord.getDouble(n),yCoord.getDouble(n));
	}
	
	/**
	 * calculates the distance between to nodes
	 * @param n
	 * @param other
	 * @return distance
	 */
	protected double distance(Node n, Node other) {
		// A null node yields Double.MAX_VALUE, so it never wins a smallest-distance comparison.
		if (n==null || other==null) {
			return Double.MAX_VALUE;
		}
		return Point.distance(xCoord.getDouble(n), yCoord.getDouble(n), xCoord.getDouble(other), yCoord.getDouble(other));
	}
	
	/**
	 * calculates the distance between a point und a node
	 * @param o
	 * @param n
	 * @return distance
	 */
	protected double distance(Point o, Node n) {
		if (o==null || n==null) {
			return Double.MAX_VALUE;
		}
		return Point.distance(o, getPositionAsPoint(n));
	}
	
	/**
	 * rescale graph, that the node density is constant in all graphs for the same parameters.
	 */
	protected void rescale() {
		// Every coordinate is multiplied by sqrt(nodeCount). With 100 nodes the factor is 10, so
		// the area grows with the node count. Each call scales again.
		double s = Math.sqrt(getGraph().nodeCount());
		
		NodeCursor n = getGraph().nodes();
		while(n.ok()) {
			Point p = getPositionAsPoint(n.node());
			p = new Point(s*p.getX(), s*p.getY());
			setPosition(n.node(), p);
			n.next();
		}
		
		
	}
}
