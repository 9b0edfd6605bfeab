/*
 * Places six neighbours around a centre node at fixed angles and checks the first split of an edge
 * bundle over all six edges. Each resulting bundle is turned back into the angles of its far ends.
 * The result can then be compared as one string, which also fixes the order of the bundles and of
 * the edges within each.
 */
package de.caldenia.temporary;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.calderio.graphml.h.Edge;
import org.calderio.graphml.h.Node;
import org.junit.Test;
import org.calderio.graphml.P.Graph2D;

public class EdgeBundleTest {

	/** Two groups of three links, half a turn apart, are cut at the two large gaps between them. */
	@Test
	public void firstSplitCutsAtTheLargestGaps() {
		Graph2D graph = new Graph2D();
		Node center = graph.createNode();
		graph.setCenter(center, 0, 0);
		Map<Node, Integer> degreeOf = new HashMap<Node, Integer>();
		ArrayList<Edge> edges = new ArrayList<Edge>();
		// clockwise on screen, with gaps of 10, 10, 160, 10, 10 and 160 degrees
		for (int deg : new int[] { 0, 10, 20, 180, 190, 200 }) {
			Node other = graph.createNode();
			// Each neighbour lies 100 units from the origin at its angle; for example, 180 degrees
			// gives (-100, 0).
			graph.setCenter(other, 100 * Math.cos(Math.toRadians(deg)), 100 * Math.sin(Math.toRadians(deg)));
			// Keying by node lets each edge's far end be turned back into its angle.
			degreeOf.put(other, deg);
			edges.add(graph.createEdge(center, other));
		}
		EdgeBundle radial = new EdgeBundle();
		radial.setEdges(center, edges);

		List<List<Integer>> bundles = new ArrayList<List<Integer>>();
		for (EdgeBundle bundle : radial.doFirstSplitt()) {
			List<Integer> degrees = new ArrayList<Integer>();
			for (Edge edge : bundle.getEdges()) {
				degrees.add(degreeOf.get(edge.opposite(center)));
			}
			bundles.add(degrees);
		}
		// The expected string puts the group at 180 degrees first and the group at 0 degrees
		// second.
		assertEquals("[[180, 190, 200], [0, 10, 20]]", bundles.toString());
	}
}
