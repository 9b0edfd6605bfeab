/*
 * Computes a local clustering coefficient for each node and stores it in nodeResult as a Decimal.
 * For the length of the analysis, unconfirmed edges are hidden and the graph is simplified. Each
 * node's neighbours are gathered from its in- and out-edges and sorted by index(). Intersecting
 * these sorted lists then counts the triangles each node takes part in.
 */
package de.caldenia.analysis;

import de.caldenia.attributes.AttributeStructure;
import de.caldenia.util.ScopedGraphHider;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import org.calderio.graphml.h.EdgeCursor;
import org.calderio.graphml.h.Node;
import org.calderio.graphml.h.NodeCursor;

public class ClusteringCoefficient extends AnalysisAlgorithm {
	
	@Override
	public AttributeStructure.AttributeType getResultType() {
		return AttributeStructure.AttributeType.Decimal;
	}
	
	@Override
	protected void doMainAnalysis() {
		// Both hiders are closed when the block ends, so the hidden and simplified edges come back
		// even if the counting throws.
		try (ScopedGraphHider gh = Helper4Algorithms.getUnconfirmedEdgesGraphHider(network);
				ScopedGraphHider gh2 = new ScopedGraphHider(network.getGraph2D())){
			gh2.setFireGraphEventsEnabled(false);
			gh2.simplifyGraph();
			
			//collect adjacent nodes for all nodes
			ArrayList<CNode> list = new ArrayList<CNode>(network.nodeCount());
			for (NodeCursor nc = network.getGraph2D().nodes(); nc.ok(); nc.next()) {
				list.add(new CNode(nc.node()));
			}
			for (CNode tmp : list) {
				EdgeCursor ec = tmp.node.inEdges();
				while (ec.ok()) {
					tmp.adjacency.add(ec.edge().opposite(tmp.node));
					ec.next();
				}
				ec = tmp.node.outEdges();
				while (ec.ok()) {
					tmp.adjacency.add(ec.edge().opposite(tmp.node));
					ec.next();
				}
			}
			
			//ordering of nodes in terms of node index
			AdjaComparator comparator = new AdjaComparator();
			for (CNode tmp : list) {
				// Sorting by index() makes the merge-style intersection below a single pass.
				Collections.sort(tmp.adjacency, comparator);
			}
			
			nodeResult = network.getGraph2D().createNodeMap();
			// For every node a and every neighbour b, each common neighbour d adds one to a, b and
			// d. A triangle has six ordered adjacent pairs, so it adds 6 to each of its three
			// nodes.
			for (int a = 0; a < list.size(); a++) {
				CNode tmpA = list.get(a);
				for (int b = 0; b < tmpA.adjacency.size(); b++) {
					// Looks up a node by index() as a position in list, so index() must match the cursor
					// order used to build list.
					CNode tmpB = list.get(tmpA.adjacency.get(b).index());
					int i = 0, j=0;
					while (i < tmpA.adjacency.size()&&j < tmpB.adjacency.size()) {
						if (tmpA.adjacency.get(i).index() == tmpB.adjacency.get(j).index()) {
							CNode tmpD = list.get(tmpA.adjacency.get(i).index());
							nodeResult.setDouble(tmpA.node, nodeResult.getDouble(tmpA.node)+1);
							nodeResult.setDouble(tmpB.node, nodeResult.getDouble(tmpB.node)+1);
							nodeResult.setDouble(tmpD.node, nodeResult.getDouble(tmpD.node)+1);
							i++;
						}
						else if (tmpA.adjacency.get(i).index() < tmpB.adjacency.get(j).index())
							i++;
						else j++;						
					}
				}	
			}
			
			double c = 0;
			long count = 0;
			for (CNode tmp : list) {
				// Divides by 3 * k * (k - 1) for k neighbours. A node in one triangle with k = 2
				// gets 6 / (3 * 1 * 2) = 1.
				double coefficient = nodeResult.getDouble(tmp.node) / (3 * (tmp.adjacency.size() - 1d) * tmp.adjacency.size());  
				// With k = 0 or k = 1 the quotient is 0 / 0, which is NaN, and such nodes are set
				// to 1.
				if (Double.isNaN(coefficient)) 
					coefficient = 1;
				else {
					c+=coefficient;
					count++;
				}
				nodeResult.setDouble(tmp.node, coefficient);
			}
		}		
	}
	
	private static class CNode {
		Node node;
		CNode(Node n) {
			node = n;
		}
		ArrayList<Node> adjacency = new ArrayList<Node>();
	}

	static class AdjaComparator implements Comparator<Node>{
		@Override
		public int compare(Node p1, Node p2) {
			if (p1.index()<p2.index()) return -1;
			if (p1.index()>p2.index()) return 1;
			return 0;
		}
	}	
}
