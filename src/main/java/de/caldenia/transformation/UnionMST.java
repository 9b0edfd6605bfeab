/*
 * Removes from the graph every edge that SpanningTrees.MaxMST does not flag in the map it builds
 * from the attribute given to setEdgeAttribute. The map is computed before any edge is removed,
 * and the removals are wrapped in a network modification pre/post event pair.
 */
package de.caldenia.transformation;

import de.caldenia.attributes.AttributeInterface;
import de.caldenia.visualization.layout.backbone.SpanningTrees;

import org.calderio.graphml.P.Graph2D;
import org.calderio.graphml.h.Edge;
import org.calderio.graphml.h.EdgeMap;

/**
 * Reduces the graph to the union of minimum spanning-[forest]s respectively the
 * given edge weights.
 */
public class UnionMST extends TransformationAlgorithm {

	private AttributeInterface<Edge> m_attribute;

	public UnionMST() {
	}

	@Override
	protected void doTransformation() {
		Graph2D G = network.getGraph2D();
		EdgeMap unionMST = SpanningTrees.MaxMST(G, m_attribute.getDataMap(), true, true);

		network.fireNetworkModificationPreEvent("PimpBone: union mst hide");
		try {
			for (Edge edge : network.getGraph2D().getEdgeArray()) {
				if (!unionMST.getBool(edge)) {
					G.removeEdge(edge);
				}
			}
		} finally {
			network.fireNetworkModificationPostEvent("PimpBone: union mst hide (done)");
		}
	}

	public void setEdgeAttribute(AttributeInterface<Edge> attribute) {
		m_attribute = attribute;

	}

}
