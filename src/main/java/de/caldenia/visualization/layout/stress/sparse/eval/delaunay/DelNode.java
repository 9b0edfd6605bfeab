package de.caldenia.visualization.layout.stress.sparse.eval.delaunay;

import de.caldenia.visualization.layout.stress.P2D;

import org.calderio.graphml.h.Node;
import org.calderio.graphml.i.Point;

/**
 * class which contains information about a node inside the triangulation
 */
class DelNode {
	/**
	 * Pairs a graph node with the position used in the triangulation. For the helper nodes this
	 * position is given directly.
	 */
	private final Node m_node;
	private final P2D m_pos;

	/**
	 * constructor
	 */
	DelNode(Node node, P2D pos) {
		m_node = node;
		m_pos = pos;
	}

	/**
	 * @see #DelNode(Node, P2D)
	 */
	public DelNode(Node node, Point layout) {
		this(node, (new P2D(layout)));
	}

	/**
	 * @return node which this class contains
	 */
	Node getNode() {
		return m_node;
	}

	/**
	 * @return position
	 */
	P2D getPos() {
		return m_pos;
	}
}
