/*
 * Tests whether the network graph is bipartite and stores the answer as a binary network
 * attribute. The per-node result is kept only when the graph is bipartite.
 */
package de.caldenia.analysis.bipartitions;

import de.caldenia.analysis.AnalysisAlgorithm;
import de.caldenia.attributes.AttributeStructure.AttributeType;

import org.calderio.graphml.f.Bipartitions;

/**
 * Creates a network attribute that indicates if the underlying network is
 * bipartite (binary attribute with true if bipartite).
 */
public class Bipartition extends AnalysisAlgorithm {

	private static final String NAME = "Bipartition";
    private boolean bipartite;

	@Override
	protected void doMainAnalysis() {
		nodeResult = network.getGraph2D().createNodeMap();
		bipartite = Bipartitions.isBipartite(network.getGraph2D(), nodeResult);
		network.getNetworkAttributeManager().createAttribute(NAME, AttributeType.Binary, bipartite);
	}
	
	@Override
	public void setToAttribute(String selectedAttribute) {
		// The bipartite flag is set only by doMainAnalysis, so the analysis must run first. Until
		// then the flag is false and the node attribute is removed.
		if(bipartite) {
    	super.setToAttribute(selectedAttribute);
		} else {
			network.getNodeAttributeManager().removeAttribute(NAME);
		}
	}

	@Override
	public AttributeType getResultType() {
		return AttributeType.Text;
	}
}
