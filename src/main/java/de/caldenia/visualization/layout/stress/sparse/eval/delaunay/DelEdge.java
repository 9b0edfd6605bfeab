/*
 * Treats an edge as undirected by comparing its two end nodes by identity in either order. This
 * lets a set or map find an edge shared by two triangles.
 */
package de.caldenia.visualization.layout.stress.sparse.eval.delaunay;

/**
 * Undirected edge of the triangulation: equal to the edge with the same two ends in either
 * order, so that shared edges of triangles can be counted.
 */
class DelEdge {
	private final DelNode m_source;
	private final DelNode m_target;

	DelEdge(DelNode source, DelNode target) {
		m_source = source;
		m_target = target;
	}

	DelNode getSource() {
		return m_source;
	}

	DelNode getTarget() {
		return m_target;
	}

	@Override
	public boolean equals(Object o) {
		if (!(o instanceof DelEdge)) {
			return false;
		}
		DelEdge other = (DelEdge) o;
		return (m_source == other.m_source && m_target == other.m_target)
				|| (m_source == other.m_target && m_target == other.m_source);
	}

	@Override
	public int hashCode() {
		// XOR is symmetric, so both orders hash alike, as equals requires; identity hashes match
		// the identity comparison in equals.
		return System.identityHashCode(m_source) ^ System.identityHashCode(m_target);
	}
}
