package de.caldenia.visualization.layout;

import de.caldenia.attributes.AttributeInterface;

import org.calderio.graphml.h.Edge;
import org.calderio.graphml.h.Node;
import org.calderio.graphml.h.NodeCursor;
import org.calderio.graphml.label.ComponentLayouter;
import org.calderio.graphml.label.LayoutGraph;
import org.calderio.graphml.label.Layouter;

/**
 * Layouter using fast multi-dimensional scaling (MDS) for the layout of graphs.
 * 
 * @see de.caldenia.visualization.layout.MDSCore
 * 
 */
public class MDSLayouter implements Layouter {

	/**
	 * Holds the pivot count between layouts; each layouter has its own core.
	 */
	protected final MDSCore m_mdsCore = new MDSCore();

	protected AttributeInterface<Edge> m_edgeAttr;
	/**
	 * Multiplies every distance when no edge attribute is set; the program's default link length
	 * unless set.
	 */
	protected double m_edgeLength = 200d;

	public MDSLayouter() {
	}

	// layout parameters
	public void setNumberOfPivots(int pivots) {
		m_mdsCore.setNumberOfPivots(pivots);
	}

	public void setEdgeLength(double edgeLength) {
		m_edgeLength = edgeLength;
	}

	/**
	 * Tells, if the algorithm can work on the specified nodegraph or not. We have no restrictions at all here - so we return true.
	 */
	public boolean canLayout(final LayoutGraph graph) {
		return true;
	}

	/**
	 * Does the MDS layout.
	 */
	public void doLayout(final LayoutGraph graph) {
		double[][] newPositions;
		// A set edge attribute takes precedence over m_edgeLength.
		if (m_edgeAttr == null)
			newPositions = m_mdsCore.mdsLayout(graph, m_edgeLength);
		else
			newPositions = m_mdsCore.mdsLayout(graph, m_edgeAttr);

		for (NodeCursor it = graph.nodes(); it.ok(); it.next()) {
			final Node v = it.node();
			int index = v.index();
			// newPositions is indexed by each node's index(), the same index MDSCore writes into.
			graph.setCenter(it.node(), newPositions[index][0], newPositions[index][1]);
		}

		// Runs after the centers are set, so it works on the MDS positions.
		ComponentLayouter cl = new ComponentLayouter();
		cl.doLayout(graph);
	}

	/**
	 * set the edge attribute used for MDS
	 */
	public void setEdgeAttr(AttributeInterface<Edge> edgeAttr) {
		m_edgeAttr = edgeAttr;
	}
}
