/*
 * Computes betweenness, stress, closeness, eccentricity and radiality in one pass and keeps only
 * the one chosen by the constructor. For every source v it runs a Dijkstra search with NodePQ over
 * edge lengths, counting shortest paths weighted by edge strength and recording predecessor lists.
 * It then pops the visited nodes in reverse order to propagate dependencies for betweenness and
 * stress, and sums distances for closeness and radiality. A final loop over all nodes turns these
 * sums into the measure values. All five measures live in measureMaps indexed by enum ordinal;
 * only the selected map survives as nodeResult.
 */
package de.caldenia.analysis.centrality;

import de.caldenia.analysis.Helper4Algorithms;
import de.caldenia.base.Network;
import de.caldenia.util.NodePQ;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Stack;

import org.calderio.graphml.h.Edge;
import org.calderio.graphml.h.EdgeCursor;
import org.calderio.graphml.h.Node;
import org.calderio.graphml.h.NodeCursor;
import org.calderio.graphml.h.NodeMap;

/**
 * Computes the shortest path based centralities (betweenness, stress,
 * closeness, eccentricity and radiality) in one pass and returns the one
 * selected by the type.
 * 
 */
public class ShortestPathCentrality extends CentralityAlgorithm {
	/**
	 * We provide a simple enum at top of the class, which shows all algorithms
	 * listed in this class.
	 * 
	 */
	public enum ShortestPathCentralityType {
		BETWEENNESS, STRESS, CLOSENESS, ECCENTRICITY, RADIALITY
	};

	// Constants
	private static final int ALGOCOUNT = ShortestPathCentralityType.values().length;

	// For print etc. Constants.
	private static final int NAME_COL_WIDTH = 10;
	/**
	 * Column widths used with lSpace to right-align the table built by printResults.
	 */
	private static final int VALUE_COL_WIDTH = 15;

	// getting the precomputed type of this algo. Easy way of handling.
	private final ShortestPathCentralityType type;

	/**
	 * Creates the algorithm for the given centrality type.
	 */
	public ShortestPathCentrality(ShortestPathCentralityType type) {
		this.type = type;
	}

	/**
	 * Give back this algorithm's type, precomputed by the constructor
	 * 
	 * @return the private precomputed type of this algo
	 */
	public ShortestPathCentralityType getAlgoType() {
		return this.type;
	}

	@Override
	public boolean isEdgeLengthEnabled() {
		// Every type uses edge lengths, since the switch has only a default branch.
		switch (this.type) {
			default:
				return true;
		}
	}

	@Override
	public boolean isEdgeStrengthEnabled() {
		// Only betweenness enables edge strength; every other type returns false.
		switch (this.type) {
			case BETWEENNESS:
				return true;
			case CLOSENESS:
				return false;
			default:
				return false;
		}
	}

	@Override
	public boolean isStandardizeEnabled() {
		// These are the measures whose final formulas in doCentralityAnalysis branch on
		// isStandardize().
		switch (this.type) {
			case BETWEENNESS:
			case CLOSENESS:
			case ECCENTRICITY:
				return true;
			default:
				return false;
		}
	}

	@Override
	public boolean isAbsoluteValueEnabled() {
		switch (this.type) {
			case BETWEENNESS:
			case CLOSENESS:
			case ECCENTRICITY:
				return true;
			default:
				return false;
		}
	}

	@Override
	public void doCentralityAnalysis() {
		// An empty graph still yields a fresh node map, so nodeResult is never left unset; hiders
		// and work maps are skipped.
		if (this.network.getGraph2D().nodeCount() == 0) {
			nodeResult = this.network.getGraph2D().createNodeMap();
			return;
		}

		// Hiders are registered only for the edge attributes this type enables.
		if (this.isEdgeStrengthEnabled()) {
			this.addHider(Helper4Algorithms.getUndefinedValueElementHider(edgeStrength, 0.0, Double.MAX_VALUE, true));
		}
		if (this.isEdgeLengthEnabled()) {
			this.addHider(Helper4Algorithms.getUndefinedValueElementHider(edgeLength, 0.0, Double.MAX_VALUE, true));
		}

		// We frequently switch the indices, so care is needed here!
		NodeMap measureMaps[] = new NodeMap[ALGOCOUNT];
		NodeMap resultMap;
		int i;
		for (i = 0; i < ALGOCOUNT; i++) {
			measureMaps[i] = this.network.getGraph2D().createNodeMap();
		}

		// hopc counts the nodes reachable from each source, excluding the source itself;
		// tempVertexCount keeps the distance to the farthest of them.
		NodeMap hopc = this.network.getGraph2D().createNodeMap();
		NodeMap tempVertexCount = this.network.getGraph2D().createNodeMap();
		NodePQ sp = new NodePQ(this.network);
		// Largest eccentricity over all sources, used later to scale radiality.
		double maxEccentricity = 0;

		double tempDist = 0;
		double newdist = 0;
		NodeMap dist = this.network.getGraph2D().createNodeMap();
		NodeMap num_sp = this.network.getGraph2D().createNodeMap();
		NodeMap pred = this.network.getGraph2D().createNodeMap();
		NodeMap delta = this.network.getGraph2D().createNodeMap();
		NodeMap sigma = this.network.getGraph2D().createNodeMap();
		List<Node> predmap;

		NodeCursor nc = this.network.getGraph2D().nodes();
		Node temp;
		while (nc.ok()) {
			temp = nc.node();
			// One reusable predecessor list per node, cleared for each source instead of being
			// reallocated.
			pred.set(temp, new ArrayList<Node>());
			nc.next();
		}

		nc = this.network.getGraph2D().nodes();
		while (nc.ok()) {
			Node v = nc.node();
			NodeCursor nd = this.network.getGraph2D().nodes();
			while (nd.ok()) {
				temp = nd.node();
				dist.setDouble(temp, -1.0);
				// A negative dist marks a node not yet found, which the relaxation below tests.
				num_sp.setDouble(temp, 0.0);
				predmap = (List<Node>) pred.get(temp);
				predmap.clear();
				delta.setDouble(temp, 0.0);
				sigma.setDouble(temp, 0.0);
				nd.next();
			}

			// The source starts at distance 0 with exactly one path, which seeds all path counts.
			dist.setDouble(v, 0.0);
			num_sp.setDouble(v, 1.0);

			sp.add(v, 0.0);
			tempDist = 0.0;

			// Nodes are pushed in nondecreasing distance order, so popping gives the farthest
			// first and each node's delta is complete before it is passed to its predecessors.
			Stack<Node> stk = new Stack<Node>();

			while (!sp.isEmpty()) {
				// visited nodes are stored in the stack
				Node w = sp.removeMin();
				stk.push(w);
				// After the loop this holds the distance of the last node removed, the largest
				// one, which is the eccentricity of v.
				tempDist = dist.getDouble(w);

				EdgeCursor outs = this.network.outEdges(w);

				while (outs.ok()) {
					Edge current = outs.edge();
					// A missing length counts as 0.0.
					double tempweight = edgeLength.getDouble(current, 0.0);

					Node u = current.opposite(w);

					newdist = tempDist + tempweight;

					if (dist.getDouble(u) < 0.0) { // first time found
						sp.add(u, newdist);
						dist.setDouble(u, newdist);

						// The path count of u grows by w's count times the edge strength; example:
						// w with 2 paths over an edge of strength 1.5 adds 3, and a missing
						// strength adds nothing.
						num_sp.setDouble(u, num_sp.getDouble(u) + num_sp.getDouble(w) * this.edgeStrength.getDouble(current, 0.0));

						((List<Node>) pred.get(u)).add(w);
					} else if (newdist < dist.getDouble(u)) { // found closer
						// A strictly shorter distance discards earlier predecessors and counts
						// before rebuilding them from w.
						sp.decreasePriority(u, newdist);

						predmap = (List<Node>) pred.get(u);
						predmap.clear();

						num_sp.setDouble(u, 0.0);

						dist.setDouble(u, newdist);
						num_sp.setDouble(u, num_sp.getDouble(u) + num_sp.getDouble(w) * this.edgeStrength.getDouble(current, 0.0));

						((List<Node>) pred.get(u)).add(w);
					} else if (newdist > dist.getDouble(u)) {
						// do nothing
					} else { // found another shortest path
						// Equal distance means another shortest path, so w is added as a
						// predecessor and its count is added.
						dist.setDouble(u, newdist);
						num_sp.setDouble(u, num_sp.getDouble(u) + num_sp.getDouble(w) * this.edgeStrength.getDouble(current, 0.0));

						((List<Node>) pred.get(u)).add(w);
					}
					outs.next();
				}
			}

			// tempVertexCount holds the distance to the farthest reachable node
			tempVertexCount.setDouble(v, tempDist);

			maxEccentricity = Math.max(maxEccentricity, tempVertexCount.getDouble(v));
			// The stack holds every reached node including v, hence minus one.
			hopc.setDouble(v, stk.size() - 1);

			double dep_update = 0;
			double stress_update = 0;
			while (!stk.isEmpty()) {
				temp = stk.pop();

				// Closeness sums the distances of all reached nodes, with v contributing 0;
				// radiality keeps the same sum negated.
				measureMaps[ShortestPathCentralityType.CLOSENESS.ordinal()].setDouble(v, measureMaps[ShortestPathCentralityType.CLOSENESS.ordinal()].getDouble(v) + dist.getDouble(temp));
				measureMaps[ShortestPathCentralityType.RADIALITY.ordinal()].setDouble(v, measureMaps[ShortestPathCentralityType.RADIALITY.ordinal()].getDouble(v) - dist.getDouble(temp));

				predmap = (List<Node>) pred.get(temp);
				// Predecessor lists are emptied while they are read, so each is consumed once per
				// source.
				while (!predmap.isEmpty()) {
					Node vertbet = predmap.remove(0);
					// Dependency propagation; example: on path a-b-c with unit lengths and
					// strengths from source a, popping c (1 path, delta 0) gives delta(b) = 0 +
					// 1*(1+0)/1 = 1 and sigma(b) = 1.
					dep_update = delta.getDouble(vertbet) + (num_sp.getDouble(vertbet) * (1 + delta.getDouble(temp)) / num_sp.getDouble(temp));

					stress_update = sigma.getDouble(vertbet) + 1 + sigma.getDouble(temp);

					delta.setDouble(vertbet, dep_update);
					sigma.setDouble(vertbet, stress_update);
				}

				// The source itself gets no betweenness or stress from its own search.
				if (temp.index() != v.index()) {
					measureMaps[ShortestPathCentralityType.BETWEENNESS.ordinal()].setDouble(temp, measureMaps[ShortestPathCentralityType.BETWEENNESS.ordinal()].getDouble(temp) + delta.getDouble(temp));
					// Stress adds path count times sigma; in the a-b-c example b gains 1*1 = 1.
					measureMaps[ShortestPathCentralityType.STRESS.ordinal()].setDouble(temp, measureMaps[ShortestPathCentralityType.STRESS.ordinal()].getDouble(temp) + (num_sp.getDouble(temp) * sigma.getDouble(temp)));
				}

			}

			nc.next();
		}

		int graphnodes = this.network.getGraph2D().nodeCount();

		nc = this.network.getGraph2D().nodes();

		while (nc.ok()) {
			temp = nc.node();
			// The share of the other nodes that are reachable; 0 for a single-node graph, which
			// avoids dividing by zero.
			double preCalcStandardi = graphnodes > 1 ? hopc.getDouble(temp) / (graphnodes - 1) : 0;

			// for the radiality
			if (hopc.getDouble(temp) > 0) {
				// Radiality is the reach share times (hopc*(maxEcc+1) - sum of distances)/maxEcc;
				// on path a-b-c with unit lengths maxEcc is 2, b gives 1*(−2+6)/2 = 2 and a gives
				// (−3+6)/2 = 1.5.
				measureMaps[ShortestPathCentralityType.RADIALITY.ordinal()].setDouble(
					temp,
					preCalcStandardi
						* ((measureMaps[ShortestPathCentralityType.RADIALITY.ordinal()].getDouble(temp) + hopc.getDouble(temp) * (maxEccentricity + 1)) / maxEccentricity));
			}
			// for the closeness
			if (hopc.getDouble(temp) > 0) {
				if (this.isStandardize()) {
					// On a-b-c, b has share 1 and distance sum 2, giving 1*1*2/2 = 1 (0.5
					// unstandardized); a has sum 3, giving 2/3 (1/3 unstandardized).
					measureMaps[ShortestPathCentralityType.CLOSENESS.ordinal()].setDouble(temp, preCalcStandardi * preCalcStandardi * (graphnodes - 1) / measureMaps[ShortestPathCentralityType.CLOSENESS.ordinal()].getDouble(temp));
				} else {
					measureMaps[ShortestPathCentralityType.CLOSENESS.ordinal()].setDouble(temp, preCalcStandardi * preCalcStandardi / measureMaps[ShortestPathCentralityType.CLOSENESS.ordinal()].getDouble(temp));
				}
			} else {
				// Nodes reaching no other node get 0, avoiding a division by a zero distance sum.
				measureMaps[ShortestPathCentralityType.CLOSENESS.ordinal()].setDouble(temp, 0);
			}

			// for the eccentricity
			if (hopc.getDouble(temp) > 0) {
				if (this.isStandardize()) {
					// Eccentricity is the reach share times (n-1) over the farthest distance; on
					// a-b-c b gets 1*2/1 = 2 and a gets 2/2 = 1.
					measureMaps[ShortestPathCentralityType.ECCENTRICITY.ordinal()].setDouble(temp, preCalcStandardi * (graphnodes - 1) / tempVertexCount.getDouble(temp));
				} else {
					measureMaps[ShortestPathCentralityType.ECCENTRICITY.ordinal()].setDouble(temp, preCalcStandardi / tempVertexCount.getDouble(temp));
				}
			} else {
				measureMaps[ShortestPathCentralityType.ECCENTRICITY.ordinal()].setDouble(temp, 0);
			}

			// for betweenness
			if (this.isStandardize()) {
				// Standardized betweenness divides by (n-1)(n-2), for example by 2 when n = 3.
				measureMaps[ShortestPathCentralityType.BETWEENNESS.ordinal()].setDouble(temp, measureMaps[ShortestPathCentralityType.BETWEENNESS.ordinal()].getDouble(temp) / ((graphnodes - 1) * (graphnodes - 2)));
			} else {
				measureMaps[ShortestPathCentralityType.BETWEENNESS.ordinal()].setDouble(temp, measureMaps[ShortestPathCentralityType.BETWEENNESS.ordinal()].getDouble(temp));
			}

			nc.next();
		}
		// clean up
		this.network.getGraph2D().disposeNodeMap(hopc);
		this.network.getGraph2D().disposeNodeMap(tempVertexCount);
		this.network.getGraph2D().disposeNodeMap(dist);
		this.network.getGraph2D().disposeNodeMap(num_sp);
		this.network.getGraph2D().disposeNodeMap(pred);
		this.network.getGraph2D().disposeNodeMap(delta);
		this.network.getGraph2D().disposeNodeMap(sigma);

		// Every measure map except the selected one is released; the selected map is handed over
		// as nodeResult.
		for (i = 0; i < ALGOCOUNT; i++) {
			if (i != this.type.ordinal())
				this.network.getGraph2D().disposeNodeMap(measureMaps[i]);
		}

		// to make sure, that what we hand back is only in this new, and for every usage newly initialized NodeMap
		resultMap = measureMaps[this.type.ordinal()];
		nodeResult = resultMap;
	}

	private static String printResults(Network network, NodeMap[] measureMaps) {
		// Builds a table with one row per node, showing each of the five measures as a percentage
		// with four decimals.
		DecimalFormat format = new DecimalFormat("0.0000");
		StringBuffer b = new StringBuffer();
		NodeCursor nc;

		b.append("Calculated values:\n");
		b.append(lSpace("Node", NAME_COL_WIDTH));
		b.append(lSpace("Betweeness", VALUE_COL_WIDTH));
		b.append(lSpace("CLOSENESS", VALUE_COL_WIDTH));
		b.append(lSpace("STRESS", VALUE_COL_WIDTH));
		b.append(lSpace("GRAPH", VALUE_COL_WIDTH));
		b.append(lSpace("RADIALITY", VALUE_COL_WIDTH));

		nc = network.getGraph2D().nodes();
		while (nc.ok()) {
			Node v = nc.node();
			b.append(lSpace(network.getName(v), NAME_COL_WIDTH));
			b.append(lSpace(format.format((measureMaps[ShortestPathCentralityType.BETWEENNESS.ordinal()].getDouble(v)) * 100) + "%", VALUE_COL_WIDTH));
			b.append(lSpace(format.format((measureMaps[ShortestPathCentralityType.CLOSENESS.ordinal()].getDouble(v)) * 100) + "%", VALUE_COL_WIDTH));
			b.append(lSpace(
				format.format((measureMaps[ShortestPathCentralityType.STRESS.ordinal()].getDouble(v)) * 100) + "%",
				VALUE_COL_WIDTH));
			b.append(lSpace(
				format.format((measureMaps[ShortestPathCentralityType.ECCENTRICITY.ordinal()].getDouble(v)) * 100) + "%",
				VALUE_COL_WIDTH));
			b.append(lSpace(
				format.format((measureMaps[ShortestPathCentralityType.RADIALITY.ordinal()].getDouble(v)) * 100) + "%",
				VALUE_COL_WIDTH));
			b.append("\n");
			nc.next();
		}

		return "";
	}

	private static StringBuffer lSpace(final String value, final int length) {
		StringBuffer out = new StringBuffer(length);

		// Left-pads with spaces up to length, for example lSpace("Node", 10) gives six spaces then
		// Node; a longer value is appended without padding.
		for (int i = 0; i < length - value.length(); i++) {
			out.append(" ");
		}
		out.append(value);
		return out;
	}

}
