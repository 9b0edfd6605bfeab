package de.caldenia.visualization.layout.stress.sparse.eval.delaunay;

import de.caldenia.visualization.layout.stress.P2D;

import org.calderio.graphml.h.p;
import org.calderio.graphml.i.m;

/**
 * class which contains information about a node inside the triangulation
 */
class DelNode {
	/**
	 * Pairs a graph node with the position used in the triangulation. For the helper nodes this
	 * position is given directly.
	 */
	private final p m_node;
	private final P2D m_pos;

	/**
	 * constructor
	 */
	DelNode(p node, P2D pos) {
		m_node = node;
		m_pos = pos;
	}

	/**
	 * @see #DelNode(p, P2D)
	 */
	public DelNode(p node, m layout) {
		this(node, (new P2D(layout)));
	}

	/**
	 * @return node which this class contains
	 */
	p getNode() {
		return m_node;
	}

	/**
	 * @return position
	 */
	P2D getPos() {
		return m_pos;
	}
}
