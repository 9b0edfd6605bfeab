package de.caldenia.analysis.centrality;

import de.caldenia.attributes.AttributeStructure;

import java.util.HashSet;

import org.calderio.graphml.P.V;
import org.calderio.graphml.h.d;
import org.calderio.graphml.h.p;
import org.calderio.graphml.h.q;

public class JaccardEdgeDensity extends CentralityAlgorithm {
	
	
	/**
	 * |N(s)∩N(t)| / (deg s + deg t − |N(s)∩N(t)|). Degrees 3 and 4 with 2 common neighbours give
	 * 2/5 = 0.4. The denominator counts edges, not distinct neighbours, and is at least 2 because
	 * e itself adds to both degrees.
	 */
	private double computeEdgeWeight(d e) {
		HashSet<Integer> intersection = new HashSet<Integer>();
		HashSet<Integer> sourceNeighbors = new HashSet<Integer>();
		//add source neighbors indexes
		p source = e.source();
		p target = e.target();
		q nodeCursor = source.neighbors();
		while (nodeCursor.ok()) {
			sourceNeighbors.add(nodeCursor.node().index());
			nodeCursor.next();
		}
		//compute intersection with the target neighbors
		nodeCursor = target.neighbors();
		while (nodeCursor.ok()) {
			p n = nodeCursor.node();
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
		V g = network.getGraph2D();
		edgeResult =  g.createEdgeMap();
		for (d e : g.getEdgeArray()) {
			double ew = computeEdgeWeight(e);
			edgeResult.setDouble(e, ew);
		}		
	}
}
