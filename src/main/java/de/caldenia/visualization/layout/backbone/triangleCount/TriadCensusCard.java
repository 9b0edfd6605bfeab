/*
 * Runs a directed triad census for the selected network and stores the results as attributes. It
 * first fills two node maps with each node's distinct out- and in-neighbors, then passes them and
 * sixteen temporary edge attributes to the algorithm. Flagged triad types that occurred get their
 * per-edge membership counts as named edge attributes, and each of the sixteen totals becomes a
 * network attribute.
 */
package de.caldenia.visualization.layout.backbone.triangleCount;

import de.caldenia.attributes.AttributeStructure;
import de.caldenia.attributes.AttributeStructureManager;
import de.caldenia.attributes.DummyAttribute;
import de.caldenia.attributes.NetworkAttribute;
import de.caldenia.base.Mediator;
import de.caldenia.base.Network;
import de.caldenia.gui.tabs.AbstractAlgorithmTaskCard;

import java.util.ArrayList;
import java.util.HashSet;

import org.calderio.graphml.h.Edge;
import org.calderio.graphml.h.EdgeCursor;
import org.calderio.graphml.h.Node;
import org.calderio.graphml.h.NodeCursor;
import org.calderio.graphml.h.NodeMap;

@SuppressWarnings("serial")
public final class TriadCensusCard extends AbstractAlgorithmTaskCard {
	private final TriadCensusAlgorithm m_algo;

	public TriadCensusCard(String algName, Mediator m) {
		super(algName, m);
		
		m_algo = new TriadCensusAlgorithm();
	}
	
	@Override
	protected void setParameters(Network selNet) {
	}
	
	@Override
	public void runAlgorithm(Network selNet) {
		// Create neighborhood maps
		NodeMap outNeighbors = selNet.getGraph2D().createNodeMap();
		NodeMap inNeighbors = selNet.getGraph2D().createNodeMap();
		
		// Neighbors come from the network's outEdges and inEdges, and the sets drop parallel
		// edges. The algorithm casts each map value to HashSet, so the values must stay HashSets.
		for (NodeCursor nodes = selNet.getGraph2D().nodes(); nodes.ok(); nodes.next()) {
			Node node = nodes.node();
			
			HashSet<Node> outgoing = new HashSet<Node>();
			for (EdgeCursor edges = selNet.outEdges(node); edges.ok(); edges.next()) {
				Edge e = edges.edge();
				outgoing.add(e.opposite(node));
			}
			outNeighbors.set(node, outgoing);
			
			HashSet<Node> incoming = new HashSet<Node>();
			for (EdgeCursor edges = selNet.inEdges(node); edges.ok(); edges.next()) {
				Edge e = edges.edge();
				incoming.add(e.opposite(node));
			}
			inNeighbors.set(node, incoming);
		}
		
		// create temporary edge attributes for triad membership
		@SuppressWarnings("unchecked")
		DummyAttribute<Edge, Integer>[] edgeAttr = new DummyAttribute[16];
		for (int i = 0; i < edgeAttr.length; i++) {
			edgeAttr[i] = selNet.getEdgeAttributeManager().createDummyAttribute();
		}
		
		// first detect triads and count them
		long[] triadCensus = m_algo.doMainAnalysis(selNet.getGraph2D(), edgeAttr, 
			outNeighbors, inNeighbors, true);
		
		// Indexed by TRIAD_TYPE ordinal. The entries at 8, 9 and 11 to 15 are true, which selects
		// 030C, 030T, 120U, 120D, 120C, 210 and 300 for edge attributes.
		boolean[] backboneCandidates = new boolean[] {
			false, false, false, false, false, false, false, false, true, true,
			false, true, true, true, true, true
		};
		
		// clean up neighbors mappings
		selNet.getGraph2D().disposeNodeMap(outNeighbors);
		// Both maps are disposed after the analysis.
		selNet.getGraph2D().disposeNodeMap(inNeighbors);
		
		// create edge attributes for triad membership
		for (int i = 0; i < edgeAttr.length; i++) {
			// A named attribute such as triadType030C is created only for a flagged type with a
			// positive count. It receives edgeAttr[i] before the dispose below, which runs for all
			// sixteen temporaries.
			if (backboneCandidates[i] && triadCensus[i] > 0) {
				selNet.getEdgeAttributeManager().createAttribute(
						"triadType" + TriadCensusAlgorithm.TRIAD_TYPE.values()[i], 
						AttributeStructure.AttributeType.Integer,
						Integer.valueOf(0),
						edgeAttr[i]);
			}
			// free the edge attribute in any case
			edgeAttr[i].dispose();
		}
		
		// Write triad counts
		AttributeStructureManager networkAttributeManager = selNet.getNetworkAttributeManager();
        for (TriadCensusAlgorithm.TRIAD_TYPE type : TriadCensusAlgorithm.TRIAD_TYPE.values()) {			
			// build the attribute
			AttributeStructure.AttributeType aType = AttributeStructure.AttributeType.Integer;
			// Totals can exceed int range, so the attribute type is Decimal in that case. For
			// example, 3000 nodes give 3000·2999·2998/6 = 4,495,501,000 node triples, which is
			// above 2,147,483,647.
			if (triadCensus[type.ordinal()] > Integer.MAX_VALUE) {
				aType = AttributeStructure.AttributeType.Decimal;
			}
			NetworkAttribute att = (NetworkAttribute) networkAttributeManager.
				     createAttribute(type.toString(), aType);
			
			att.set(triadCensus[type.ordinal()]);
		}
	}

	@Override
	protected void initializePanel() {	
	}
	
	@Override
	public String getApplyText() {
		return "analyze";
	}
	
	public ArrayList<Triangle> getTriangles() {
		return m_algo.getTriangles();
	}
}
