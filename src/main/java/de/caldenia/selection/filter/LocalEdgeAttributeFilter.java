package de.caldenia.selection.filter;

import de.caldenia.attributes.AttributeInterface;
import de.caldenia.attributes.AttributeStructure.AttributeType;
import de.caldenia.base.Network;
import de.caldenia.gui.tabs.AttributeFactory;
import de.caldenia.selection.ComplexSelectionFilter;
import de.caldenia.selection.filter.gui.LocalAttributeSelector.EdgeType;

import java.util.Arrays;
import java.util.Comparator;
import java.util.HashSet;

import org.calderio.graphml.h.Edge;
import org.calderio.graphml.h.EdgeCursor;
import org.calderio.graphml.h.Node;

/**
 * class for selecting, for each node, the edges with the top attribute values
 */
public class LocalEdgeAttributeFilter extends ComplexSelectionFilter<Edge> {
	/**
	 * Holds the edges chosen in prepare. An edge may be added from either of its nodes, and the
	 * set keeps it only once.
	 */
	private HashSet<Edge> map;
	private final AttributeFactory<AttributeInterface<Edge>> attribute;
	private int minEdges = 0;
	private double topPercent = 0;
	private final EdgeType direction;

	
	/**
	 * constructor
	 * @param attribute the attribute used for selecting edges after partitioning
	 * @param minEdges min number of edges that must be considered for each node
	 * @param topPercent fraction of each node's edges that must be considered when choosing edges
	 * @param direction indicator if we are looking for edges incoming, outgoing or undirected edges
	 */
	public LocalEdgeAttributeFilter(final AttributeFactory<AttributeInterface<Edge>> attribute, int minEdges, double topPercent, EdgeType direction) {
		this.attribute = attribute;
		this.minEdges = minEdges;
		this.topPercent = topPercent;
		// A null direction falls back to UNDIRECTED.
		if (direction == null) {
			this.direction = EdgeType.UNDIRECTED;
		} else {
			this.direction = direction;
		}
	}

	@Override
	public void prepare(Network n) {
		this.network = n;
		Node[] nodes = n.getGraph2D().getNodeArray();

		map = new HashSet<Edge>(nodes.length);
		final AttributeInterface<Edge> attr = attribute.getAttribute(n);
		final AttributeType attrType = attr.getType();

		for (Node node : nodes) {
			// Nodes with fewer edges than minEdges skip the ranking and contribute all their edges
			// in the else branch.
			if (degree(node) >= minEdges && degree(node) > 0) {
				// The array size comes from degree(node), so the cursor from getCursor must yield
				// exactly that many edges.
				Edge[] edges = new Edge[degree(node)];
				//here we collect all the edges for the current node according to ties type
				EdgeCursor cursor = getCursor(node);
				for (int i = 0; cursor.ok(); i++) {
					edges[i] = cursor.edge();
					cursor.next();
				}
				// Numeric values sort largest first and true sorts before false. Text sorts in
				// ascending compareTo order.
				Arrays.sort(edges, new Comparator<Edge>() {
					@Override
					public int compare(Edge e1, Edge e2) {
						if (attrType == AttributeType.Integer || attrType == AttributeType.Decimal || attrType == AttributeType.Long) {
							return (attr.getDouble(e1) > attr.getDouble(e2)) ? -1 : ((attr.getDouble(e1) == attr.getDouble(e2)) ? 0 : 1);
						} else if (attrType == AttributeType.Text) {
							return attr.getString(e1).compareTo(attr.getString(e2));
						} else {
							return -Boolean.compare(attr.getBool(e1), attr.getBool(e2));
						}
					}
				});
				// The quota is the rounded share of the degree but never below minEdges. For
				// example, degree 10 and topPercent 0.25 give round(2.5) = 3, and with minEdges 4
				// it becomes 4.
				int currentPercent = (int) Math.round(degree(node) * topPercent);
				if (currentPercent < minEdges)
					currentPercent = minEdges;
				double previousDecimalVal = 0;
				double currentDecimalVal = 0;
				if (AttributeType.Decimal == attrType || AttributeType.Integer == attrType || AttributeType.Long == attrType)
					currentDecimalVal = attr.getDouble(edges[0]);

				// The previous values start unequal to the current ones (number plus one, negated
				// boolean, text plus "a"), so the tie test below stays false until an edge has
				// been taken.
				previousDecimalVal = currentDecimalVal + 1;

				boolean previousBooleanVal = false;
				boolean currentBooleanVal = false;
				if (AttributeType.Binary == attrType)
					currentBooleanVal = attr.getBool(edges[0]);
				previousBooleanVal = !currentBooleanVal;

				String previousStringVal = "";
				String currentStringVal = "";
				if (AttributeType.Text == attrType)
					currentStringVal = attr.getString(edges[0]);
				previousStringVal = currentStringVal + "a";

				int i = 0;

				// Once the quota is used up, edges keep being added while the next value equals
				// the last one taken, so ties at the cut-off are all kept. For example, values 9,
				// 7, 7, 7, 2 with quota 2 take 9 and all three 7s.
				while ((currentPercent > 0 || ((previousDecimalVal == currentDecimalVal) || (previousBooleanVal == currentBooleanVal) || currentStringVal
						.equals(previousStringVal))) && i < edges.length) {
					currentPercent--;
					map.add(edges[i]);
					//copies the current value
					if (AttributeType.Decimal == attrType || AttributeType.Integer == attrType || AttributeType.Long == attrType)
						previousDecimalVal = currentDecimalVal;
					else if (AttributeType.Binary == attrType)
						previousBooleanVal = currentBooleanVal;
					else
						previousStringVal = currentStringVal;

					i++;
					// Only the value pair for the active type is refreshed. The other pairs keep
					// their unequal starting values and never satisfy the tie test.
					if (i < edges.length) {
						if (AttributeType.Decimal == attrType || AttributeType.Integer == attrType || AttributeType.Long == attrType)
							currentDecimalVal = attr.getDouble(edges[i]);
						if (AttributeType.Binary == attrType)
							currentBooleanVal = attr.getBool(edges[i]);
						if (AttributeType.Text == attrType)
							currentStringVal = attr.getString(edges[i]);
					}
				}

			} else {
				//add all the edges that can be
				EdgeCursor cursor = getCursor(node);
				while (cursor.ok()) {
					map.add(cursor.edge());
					cursor.next();
				}
			}
		}

	}

	
	/**
	 * get the edge cursor depending on the desired edge direction
	 * @param n the current node
	 * @return the edge cursor
	 */
	private EdgeCursor getCursor(Node n){
		// Falls back to the UNDIRECTED cursor when no case matches. degree() uses the same
		// mapping, and the two must stay in step.
		switch (direction) {
		case INCOMING:
			return n.inEdges();
		case OUTGOING:
			return n.outEdges();
		case UNDIRECTED:
			return n.edges();

		}
		return n.edges();
	}
	
	
	/**
	 * gets the edge degree depending on the desired edge direction
	 * @param n the current node
	 * @return the degree of the node
	 */
	private int degree(Node n) {
		switch (direction) {
		case INCOMING:
			return n.inDegree();
		case OUTGOING:
			return n.outDegree();
		case UNDIRECTED:
			return n.degree();

		}
		return n.degree();

	}
	
	@Override
	public boolean accept(Edge e) {
		return map.contains(e);
	}

	
	/**
	 * getter for the min number of edges that must be considered for each node
	 * @return the min number of edges that must be considered for each node
	 */
	public int getMinEdges() {
		return minEdges;
	}

	
	/**
	 * getter for the fraction of each node's edges that must be considered when choosing edges
	 * @return the fraction of each node's edges that must be considered when choosing edges
	 */
	public double getTopPercent() {
		return topPercent;
	}

	
	/**
	 * getter for the indicator if we are looking for edges incoming, outgoing or undirected edges
	 * @return the indicator if we are looking for edges incoming, outgoing or undirected edges
	 */
	public EdgeType getDirection() {
		return direction;
	}

	/**
	 * @return the edge attribute whose values rank each node's edges
	 */
	public AttributeFactory<AttributeInterface<Edge>> getAttribute() {
		return attribute;
	}

}
