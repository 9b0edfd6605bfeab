/*
 * Weights each edge by the Jaccard overlap of its endpoints' neighbourhoods and stores the weights
 * in an edge map.
 */
package de.caldenia.analysis.centrality;

import de.caldenia.attributes.AttributeStructure;

import java.util.HashSet;

import org.calderio.graphml.P.Graph2D;
import org.calderio.graphml.h.Edge;
import org.calderio.graphml.h.Node;
import org.calderio.graphml.h.NodeCursor;

public class JaccardEdgeDensity extends CentralityAlgorithm {
	
	
	/**
	 * Shared neighbours are counted once through index sets, and the denominator uses the degrees.
	 * If source has neighbours {target, a, b} and target has {source, a, c}, one neighbour is
	 * shared and the weight is 1 / (3 + 3 - 1) = 0.2. Each endpoint lists the other as a
	 * neighbour, so the edge itself adds to both degrees but not to the overlap.
	 */
	private double computeEdgeWeight(Edge e) {
		HashSet<Integer> intersection = new HashSet<Integer>();
		HashSet<Integer> sourceNeighbors = new HashSet<Integer>();
		//add source neighbors indexes
		Node source = e.source();
		Node target = e.target();
		NodeCursor nodeCursor = source.neighbors();
		while (nodeCursor.ok()) {
			sourceNeighbors.add(nodeCursor.node().index());
			nodeCursor.next();
		}
		//compute intersection with the target neighbors
		nodeCursor = target.neighbors();
		while (nodeCursor.ok()) {
			Node n = nodeCursor.node();
			if (sourceNeighbors.contains(n.index())){
				intersection.add(n.index());
			}
			nodeCursor.next();
		}
		
		return (intersection.size()*1.0)/(source.degree()+target.degree()-intersection.size()); 
	}

	@Override
	public AttributeStructure.AttributeType getResultType() {
		return AttributeStructure.AttributeType.Decimal;
	}

	@Override
	protected void doCentralityAnalysis() {
		Graph2D g = network.getGraph2D();
		edgeResult =  g.createEdgeMap();
		for (Edge e : g.getEdgeArray()) {
			double ew = computeEdgeWeight(e);
			edgeResult.setDouble(e, ew);
		}		
	}
}
