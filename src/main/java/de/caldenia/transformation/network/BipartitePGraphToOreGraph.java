package de.caldenia.transformation.network;

import de.caldenia.attributes.AttributeInterface;
import de.caldenia.transformation.TransformationAlgorithm;
import de.caldenia.util.ScopedGraphHider;

import org.calderio.graphml.P.Graph2D;
import org.calderio.graphml.P.LineType;
import org.calderio.graphml.h.Edge;
import org.calderio.graphml.h.EdgeCursor;
import org.calderio.graphml.h.Node;

/**
 * Transformation From Pgraph To Ore Graph. Since we have a Bipartite Pgraph as input,
 * this class replaces every family node by direct edges between its neighbouring
 * person nodes.
 */
public class BipartitePGraphToOreGraph extends TransformationAlgorithm {

	/** constant String for gender */
	private static final String FEMALE = "FEMALE";

	/** constant String for node type */
	private static final String FAMILY = "FAMILY";

	@Override
	protected void doTransformation() {
		Graph2D graph2D = this.network.getGraph2D();
		AttributeInterface type = (AttributeInterface) this.network.getNodeAttributeManager()
				.getAttribute("GedcomType");
		// This check runs before any edit, so a graph without GedcomType is left unchanged.
		if (type == null) {
			throw new RuntimeException("Given Graph has no GedcomType Attribute.");
		}

		//TODO: think about it, do we really hide?
		try (ScopedGraphHider topHider = new ScopedGraphHider(graph2D)) {
			//TODO: think about it, do we really hide?
			try (ScopedGraphHider edgeHider = new ScopedGraphHider(graph2D)) {
				// The node array is taken before the loop, so removing family nodes inside it does
				// not change which nodes are visited.
				for (Node node : graph2D.getNodeArray()) {
					   // Node founded is a family node
					if (((String) type.get(node)).equals(FAMILY)) {
						 // Node founded have two edges
						if (node.inDegree() == 2) {
							EdgeCursor ec = node.inEdges();
							Node sup1 = ec.edge().opposite(node);
							ec.next();
							Node sup2 = ec.edge().opposite(node);
							// Both directions are added, and topHider stays open until after the
							// directing loop below. edgeHider is closed before that loop runs.
							topHider.hide(graph2D.createEdge(sup1, sup2));
							topHider.hide(graph2D.createEdge(sup2, sup1));
						}
						// Iterates over the all edges of the actual node 
						for (EdgeCursor cursor = node.outEdges(); cursor.ok();) {
							Edge e = cursor.edge();
							// get the opposite node of edge e and the actual node
							Node parent = e.opposite(node);
							 // take all children edge cursor of the actual node
							EdgeCursor edges = node.inEdges();
							for (; edges.ok(); edges.next()) {
								Node child = edges.edge().opposite(node);
								Edge edge = graph2D.createEdge(child, parent);
								edgeHider.hide(edge);
								// EdgeRealizer for edge
								if (type.get(child).equals(FEMALE)) {
									graph2D.getRealizer(edge).setLineType(LineType.DASHED_1);
								} 
							}
							// The current edge is removed only after every new edge for it has
							// been created.
							graph2D.removeEdge(e);
							cursor.next();
						}
						// The family node is removed after all of its edges have been handled.
						graph2D.removeNode(node);
					}
				}
			}

			//make everything directed
			for (Edge edge : graph2D.getEdgeArray()) {
				this.network.makeDirected(edge);
			}
		}

	}
}
