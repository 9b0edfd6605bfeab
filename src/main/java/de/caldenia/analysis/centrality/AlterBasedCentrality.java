package de.caldenia.analysis.centrality;

import de.caldenia.attributes.AttributeStructure.AttributeType;

import org.calderio.graphml.P.Graph2D;
import org.calderio.graphml.h.Node;
import org.calderio.graphml.h.NodeCursor;

/**
 * For each node sums the degrees of its neighbours, or their reciprocals if
 * inverted.
 */
public class AlterBasedCentrality extends CentralityAlgorithm {
	private boolean inverted;

	@Override
	protected void doCentralityAnalysis() {
		Graph2D graph = network.getGraph2D();
		// Indexed by index(), so node index() values must lie in 0..N-1 or the updates below throw.
		double[] val = new double[graph.nodeCount()];
		for(int i = 0; i < val.length; i++) {
			val[i] =0d;
		}
		
		Node[] nodes = graph.getNodeArray();
		if(!inverted) {
			for(Node n:nodes) {
				NodeCursor predecessor = n.neighbors();
				while(predecessor.ok()) {
					Node pred = predecessor.node();
					// Each node n adds its own degree() to every node reached through n.neighbors().
					val[pred.index()] += n.degree();
					predecessor.next();
				}
			}
		} else {
			for(Node n:nodes) {
				NodeCursor predecessor = n.neighbors();
				while(predecessor.ok()) {
					Node pred = predecessor.node();
					// Inverted variant: a node reached from nodes with degree()=2 and degree()=4 gets 0.5 +
					// 0.25 = 0.75.
					val[pred.index()] += 1d/n.degree();
					predecessor.next();
				}
			}
		}
		// set into NodeMap
		nodeResult = graph.createNodeMap();
		for(Node n:nodes) {
			nodeResult.set(n, val[n.index()]);
		}
	}
	
	@Override
	public boolean isEdgeLengthEnabled() {
		return false;
	}
	
	@Override
	public boolean isEdgeStrengthEnabled() {
		return false;
	}
	
	public void setInverted(boolean isInverted) {
		this.inverted = isInverted;
	}

	@Override
	public AttributeType getResultType() {
		return AttributeType.Decimal;
	}
}
