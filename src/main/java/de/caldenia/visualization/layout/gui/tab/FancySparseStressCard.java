/*
 * Builds the option panel for a sparse stress layouter and copies its settings into the layouter
 * before a run. initializePanel creates the items and gives each its default. setParameters turns
 * the current values into setter calls, and for edge costs the call it makes depends on the link
 * length scheme. toggleOptionItemsEnabled keeps the two edge-cost inputs consistent with that
 * scheme, enabling exactly one of them.
 */
package de.caldenia.visualization.layout.gui.tab;

import de.caldenia.attributes.AttributeInterface;
import de.caldenia.attributes.AttributeStructure;
import de.caldenia.base.Mediator;
import de.caldenia.base.Network;
import de.caldenia.gui.tabs.option.BooleanOptionItem;
import de.caldenia.gui.tabs.option.DropdownOptionItem;
import de.caldenia.gui.tabs.option.IntegerOptionItem;
import de.caldenia.gui.tabs.option.LengthOptionItem;
import de.caldenia.gui.util.AttributeStructureComboBox;
import de.caldenia.gui.util.CollectionComboBoxFactory;
import de.caldenia.visualization.layout.stress.StressCore;
import de.caldenia.visualization.layout.stress.sparse.SparseStressLayouter;
import de.caldenia.visualization.layout.stress2.interfaces.StressMajorizationLayouter;

import org.calderio.graphml.h.Edge;

/**
 * The card creates its own SparseStressLayouter, so every instance configures a separate layouter.
 */
public class FancySparseStressCard extends AbstractLayoutAlgorithmCard<SparseStressLayouter> {
	private IntegerOptionItem m_pivots;
	private IntegerOptionItem m_neighborhoodDist;
	private IntegerOptionItem m_iterationCount;

	private BooleanOptionItem m_doMDS;
	private BooleanOptionItem m_useWPCAMDS;
	private BooleanOptionItem m_useCG;
	private BooleanOptionItem m_useSelection;
	private BooleanOptionItem m_calcStress;

	private DropdownOptionItem<StressMajorizationLayouter.LinkScheme> linkLengthScheme;
	private DropdownOptionItem<SparseStressLayouter.PIVOT_STYLE> m_pivotStyle;
	private DropdownOptionItem<SparseStressLayouter.REGION_INFLUENCE> m_regionInfluence;
	private DropdownOptionItem<SparseStressLayouter.PIVOT_INFLUENCE> m_pivotInfluence;

	private LengthOptionItem length;
	private AttributeStructureComboBox<AttributeInterface<Edge>> attribute;

	private DropdownOptionItem<StressCore.UPDATE_STYLE> m_updateStyle;

	public FancySparseStressCard(String title, Mediator med) {
		super(title, med, new SparseStressLayouter());
	}

	@Override
	protected void setParameters(Network net) {
		// Each call reads the item's current value at run time, so changes made after
		// initializePanel are picked up on the next run.
		algorithm.setPivotCount(m_pivots.getValue());
		algorithm.setNeighborDistance(m_neighborhoodDist.getValue());
		algorithm.setNumOfIterations(m_iterationCount.getValue());
		algorithm.calcStress(m_calcStress.getValue());
		algorithm.useWPCAMDS(m_useWPCAMDS.getValue());
		algorithm.useCG(m_useCG.getValue());

		// The scheme decides where edge costs come from, either the fixed length or an edge
		// attribute of the network being laid out.
		switch (linkLengthScheme.getValue()) {
		case UNIFORM:
			algorithm.setEdgeCosts(length.getValue());
			// Clearing the attribute costs with null keeps an attribute chosen in an earlier run
			// from carrying over into a uniform run.
			algorithm.setAttrEdgeCosts(null);
			break;
		case ATTRIBUTE_VALUE:
			// The attribute is resolved against net on each call. In this branch setEdgeCosts is
			// not called, so the last uniform length stays set on the layouter.
			algorithm.setAttrEdgeCosts(attribute.getValue().getAttribute(net));
			break;
		}
		algorithm.setPivotStyle(m_pivotStyle.getValue());
		algorithm.setRegionInfluence(m_regionInfluence.getValue());
		algorithm.setPivotInfluence(m_pivotInfluence.getValue());
		algorithm.setUpdateStyle(m_updateStyle.getValue());
		algorithm.usePivotsFromSelection(m_useSelection.getValue());
		// doMDS is set last, after every other option has been passed on.
		algorithm.doMDS(m_doMDS.getValue());
	}

	@Override
	protected void initializePanel() {

		m_doMDS = new BooleanOptionItem();
		// MDS initialisation is on by default, while WPCA MDS, selection pivots and stress
		// calculation start off. use CG keeps the BooleanOptionItem default.
		m_doMDS.setValue(true);
		addOptionItem(m_doMDS, "initialize with mds");

		m_useWPCAMDS = new BooleanOptionItem();
		m_useWPCAMDS.setValue(false);
		addOptionItem(m_useWPCAMDS, "use wpca mds");

		m_useCG = new BooleanOptionItem();
		addOptionItem(m_useCG, "use CG");

		m_useSelection = new BooleanOptionItem();
		m_useSelection.setValue(false);
		addOptionItem(m_useSelection, "use selection");

		m_pivots = new IntegerOptionItem(100, 1, Integer.MAX_VALUE, 100, 1000, 100);
		addOptionItem(m_pivots, "number of clusters");

		m_neighborhoodDist = new IntegerOptionItem(1, 0, 100);
		addOptionItem(m_neighborhoodDist, "max neighbor distance");

		// Each dropdown offers every constant of its enum, in declaration order.
		m_pivotStyle = new DropdownOptionItem<SparseStressLayouter.PIVOT_STYLE>(SparseStressLayouter.PIVOT_STYLE.values());
		m_regionInfluence = new DropdownOptionItem<SparseStressLayouter.REGION_INFLUENCE>(SparseStressLayouter.REGION_INFLUENCE.values());
		m_pivotInfluence = new DropdownOptionItem<SparseStressLayouter.PIVOT_INFLUENCE>(SparseStressLayouter.PIVOT_INFLUENCE.values());

		addOptionItem(m_pivotStyle, "pivot style");
		addOptionItem(m_pivotInfluence, "pivot influence");
		addOptionItem(m_regionInfluence, "region influence");

		linkLengthScheme = new DropdownOptionItem<StressMajorizationLayouter.LinkScheme>(StressMajorizationLayouter.LinkScheme.values());
		// The scheme starts at the layouter's default. It is registered with affectsOthers, which
		// makes it the only item here whose changes can alter other items.
		linkLengthScheme.setValue(StressMajorizationLayouter.DEFAULT_LINK_LENGTH_SCHEME);
		affectsOthers(linkLengthScheme);
		addOptionItem(linkLengthScheme, "link length scheme");

		length = new LengthOptionItem(200.0);
		addOptionItem(length, "link length");
		// The combo box lists only numeric edge attributes, since ATTRIBUTE_VALUE needs a number
		// per edge.
		attribute = CollectionComboBoxFactory.getComboBoxForAttributeScope(AttributeStructure.AttributeScope.EDGE, false, AttributeStructure.AttributeCategory.Number);
		addOptionItem(attribute, "attribute");

		// The iteration count starts at 200 and must be at least 1.
		m_iterationCount = new IntegerOptionItem(200, 1, Integer.MAX_VALUE, 50, 1000, 100);
		addOptionItem(m_iterationCount, "number of iterations");
		m_updateStyle = new DropdownOptionItem<StressCore.UPDATE_STYLE>(StressCore.UPDATE_STYLE.values());
		addOptionItem(m_updateStyle, "update style");

		m_calcStress = new BooleanOptionItem();
		m_calcStress.setValue(false);
		addOptionItem(m_calcStress, "calculate stress");

	}

	@Override
	protected void toggleOptionItemsEnabled() {
		// UNIFORM enables only the length field, and ATTRIBUTE_VALUE enables only the attribute
		// box. This mirrors the branches in setParameters.
		switch (linkLengthScheme.getValue()) {
		case UNIFORM:
			length.setEnabled(true);
			attribute.setEnabled(false);
			break;
		case ATTRIBUTE_VALUE:
			length.setEnabled(false);
			attribute.setEnabled(true);
			break;
		}
	}

}
