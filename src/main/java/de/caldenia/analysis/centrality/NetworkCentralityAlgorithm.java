/*
 * Fixes two switches inherited from CentralityAlgorithm for every subclass: standardization is
 * always offered and link lengths are never used, unless a subclass overrides them.
 */
package de.caldenia.analysis.centrality;

/**
 * Base class of the node centralities that derive from the structure of the whole network (e.g.
 * from a spectral decomposition) rather than from link lengths. Such algorithms offer
 * standardization and ignore link lengths unless they say otherwise.
 */
public abstract class NetworkCentralityAlgorithm extends CentralityAlgorithm {

	@Override
	public boolean isStandardizeEnabled() {
		return true;
	}

	@Override
	public boolean isEdgeLengthEnabled() {
		return false;
	}
}
