/*
 * Base for the connectedness analyses, declaring a single Integer per result unless a subclass
 * overrides getResultType, as the biconnected analysis does.
 */
package de.caldenia.analysis.connectedness;

import de.caldenia.analysis.AnalysisAlgorithm;
import de.caldenia.attributes.AttributeStructure;

/**
 * An algorithm for calculating connectedness groups.
 */
public abstract class GroupConnectednessAlgorithm extends AnalysisAlgorithm {

	@Override
	public AttributeStructure.AttributeType getResultType() {
		return AttributeStructure.AttributeType.Integer;
	}

}
