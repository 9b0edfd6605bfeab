/*
 * Base for analysis entries that each write one result attribute, under a fixed name, into the
 * node, edge, dyad or network attribute manager. initializeAlgo runs an already configured
 * algorithm on a network, and causesConflict reports whether that name is already taken in the
 * chosen manager.
 */
package de.caldenia.operations.algorithms;

import de.caldenia.analysis.AnalysisAlgorithm;
import de.caldenia.base.Network;

public abstract class AbstractAnalysisAlgorithmControl implements AnalysisAlgorithmControlInterface {

	enum ManagerType {
		NODE,
		EDGE,
		DYAD,
		NETWORK
	}

	private final String m_defAttrName;
	private final ManagerType m_managerType;

	public AbstractAnalysisAlgorithmControl(String defAttrName, ManagerType managerType) {
		m_defAttrName = defAttrName;
		m_managerType = managerType;
	}

	@Override
	public String getAttributeName() {
		return m_defAttrName;
	}

	@Override
	public void initializeAlgo(AnalysisAlgorithm algo, Network network) {
		// The steps run in a fixed order: attach the network, compute, write the results under the
		// entry's attribute name, and dispose the algorithm's maps last.
		algo.setNetwork(network);
		algo.doAnalysis();
		algo.setToAttribute(getAttributeName());
		algo.disposeMaps();
	}

	@Override
	public boolean causesConflict(Network network) {
		switch (m_managerType) {
			case NODE:
				return network.getNodeAttributeManager().isAttribute(getAttributeName());
			case EDGE:
				return network.getEdgeAttributeManager().isAttribute(getAttributeName());
			case DYAD:
				return network.getDyadAttributeManager().isAttribute(getAttributeName());
		}
		// NETWORK, and any other value, falls through to the network-level manager.
		return network.getNetworkAttributeManager().isAttribute(getAttributeName());
	}
}
