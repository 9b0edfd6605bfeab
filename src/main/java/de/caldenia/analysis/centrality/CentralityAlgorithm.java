/*
 * Base for the centrality measures: the final doMainAnalysis runs the subclass's
 * doCentralityAnalysis. Then, if the absolute-value flag is set, it passes each non-null node or
 * edge result map to Helper4Maps.scale with 100.0. The is...Enabled methods give defaults that
 * subclasses override, and the setters store options and attributes that subclasses read.
 */
package de.caldenia.analysis.centrality;

import de.caldenia.analysis.AnalysisAlgorithm;
import de.caldenia.attributes.AttributeInterface;
import de.caldenia.attributes.AttributeManager;
import de.caldenia.attributes.AttributeStructure;
import de.caldenia.util.Helper4Maps;

import org.calderio.graphml.h.DataMap;
import org.calderio.graphml.h.Edge;

public abstract class CentralityAlgorithm extends AnalysisAlgorithm {

	private boolean standardize = false;

	/**
	 * Backs isAbsoluteValue and setAbsoluteValue, despite its name.
	 */
	private boolean percentage;

	protected AttributeInterface<Edge> edgeLength;

	/**
	 * Null unless set; BurtsRedundancy takes null to mean the unweighted measure.
	 */
	protected AttributeInterface<Edge> edgeStrength;

	@Override
	protected final void doMainAnalysis() {
		doCentralityAnalysis();
		// The null checks cover subclasses that fill only one of the two maps, or that leave
		// nodeResult null after failing.
		if (isAbsoluteValue() && nodeResult != null) {
			calculateAbsoluteValue(network.getNodeAttributeManager(),
					nodeResult);
		}
		if (isAbsoluteValue() && edgeResult != null) {
			calculateAbsoluteValue(network.getEdgeAttributeManager(),
					edgeResult);
		}
	}

	public void calculateAbsoluteValue(final AttributeManager<?> am,
			final DataMap map) {
		Helper4Maps.scale(100.0, am.getCursor(), map);
	}

	protected abstract void doCentralityAnalysis();

	@Override
	public AttributeStructure.AttributeType getResultType() {
		return AttributeStructure.AttributeType.Decimal;
	}

	public boolean isStandardizeEnabled() {
		return false;
	}

	public void setStandardize(boolean standardize) {
		this.standardize = standardize;
	}

	public boolean isStandardize() {
		return standardize;
	}

	public void setAbsoluteValue(final boolean percentage) {
		this.percentage = percentage;
	}

	public boolean isAbsoluteValue() {
		return percentage;
	}

	public boolean isAbsoluteValueEnabled() {
		return true;
	}

	public boolean isEdgeLengthEnabled() {
		return true;
	}

	public void setEdgeLength(final AttributeInterface<Edge> edgeLength) {
		this.edgeLength = edgeLength;
	}

	public boolean isEdgeStrengthEnabled() {
		return false;
	}

	public void setEdgeStrength(final AttributeInterface<Edge> edgeStrength) {
		this.edgeStrength = edgeStrength;
	}


}
