/*
 * Options card for sparse stress layout that builds its option items, keeps the uniform length and
 * edge attribute items exclusive according to the link length scheme, and copies every value into
 * a SparseStress created in the constructor. setParameters rereads all items on each call, so the
 * algorithm's settings match the panel at that moment.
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
import de.caldenia.visualization.layout.stress.sparse.SparseStress;
import de.caldenia.visualization.layout.stress.sparse.sampling.SamplingFactory;
import de.caldenia.visualization.layout.stress2.interfaces.StressMajorizationLayouter;

import org.calderio.graphml.h.Edge;

public class SparseStressCard extends AbstractLayoutAlgorithmCard<SparseStress> {

	/**
	 * Upper bound on the feature count handed to the algorithm; the pivot count caps it further.
	 */
	private static final int NUM_FEATURES = 25;

	private IntegerOptionItem m_pivots;
	private IntegerOptionItem m_iterationCount;
	private BooleanOptionItem m_doMDS, m_converge;

	private DropdownOptionItem<StressMajorizationLayouter.LinkScheme> linkLengthScheme;
	
	private DropdownOptionItem<SamplingFactory.SAMPLE_STYLE> m_pivotStyle;
	private LengthOptionItem length; // used for uniform edge cost assignment
	private AttributeStructureComboBox<AttributeInterface<Edge>> attribute; // used for attribute based edge cost assignment

	public SparseStressCard(String heading, Mediator m) {
		super(heading, m, new SparseStress());
	}

	@Override
	public String getURL() {
		return "Sparse_stress_minimization";
	}

	@Override
	protected void setParameters(Network n) {

		algorithm.setNbrPivots(m_pivots.getValue());
		algorithm.setNumOfIterations(m_iterationCount.getValue());

		// Only the two handled schemes change cost settings; any other scheme leaves both as an
		// earlier call set them.
		switch (linkLengthScheme.getValue()) {
			case UNIFORM:
				algorithm.setEdgeCosts(length.getValue());
				// Clears an attribute chosen in an earlier attribute-based run.
				algorithm.setAttrEdgeCosts(null);
				break;
			case ATTRIBUTE_VALUE:
				// The uniform length is not reset here, so the algorithm keeps the constant cost
				// it last received.
				algorithm.setAttrEdgeCosts((AttributeInterface) attribute.getValue().getAttribute(n));
				break;
			default:
				break;
		}

		algorithm.setSampleStyle(m_pivotStyle.getValue());
		algorithm.doMDS(m_doMDS.getValue());
		// Example: 200 pivots give 25 features, while 10 pivots give 10.
		algorithm.setNumOfFeatures(Math.min(NUM_FEATURES, m_pivots.getValue()));
		algorithm.useBreakCondition(m_converge.getValue());
	}

	@Override
	protected void initializePanel() {
		m_doMDS = new BooleanOptionItem();
		m_doMDS.setValue(true);
		addOptionItem(m_doMDS, "init with PivotMDS");
		
		m_pivots = new IntegerOptionItem(200, 1, Integer.MAX_VALUE, 100, 1000, 100);
		addOptionItem(m_pivots, "pivots");
		
		m_pivotStyle = new DropdownOptionItem<SamplingFactory.SAMPLE_STYLE>(SamplingFactory.SAMPLE_STYLE.values());
		m_pivotStyle.setValue(SamplingFactory.SAMPLE_STYLE.K_MEANS_SSSP);
		addOptionItem(m_pivotStyle, "pivot strategy");
		
		linkLengthScheme = new DropdownOptionItem<StressMajorizationLayouter.LinkScheme>(StressMajorizationLayouter.LinkScheme.values());
		linkLengthScheme.setValue(StressMajorizationLayouter.DEFAULT_LINK_LENGTH_SCHEME);
		// Registered because toggleOptionItemsEnabled reads it to choose between length and
		// attribute.
		affectsOthers(linkLengthScheme);
		
		addOptionItem(linkLengthScheme, "link length");

		length = new LengthOptionItem(200.0);
		addOptionItem(length, "length");
		
		// Only numeric edge attributes are offered as edge costs.
		attribute = CollectionComboBoxFactory.getComboBoxForAttributeScope(AttributeStructure.AttributeScope.EDGE, false, AttributeStructure.AttributeCategory.Number);
		addOptionItem(attribute, "attribute");
		
		m_iterationCount = new IntegerOptionItem(200, 1, Integer.MAX_VALUE, 50, 1000, 100);
		addOptionItem(m_iterationCount, "max iterations");

		m_converge = new BooleanOptionItem();
		m_converge.setValue(true);
		addOptionItem(m_converge, "stop on convergece");
	}

	@Override
	protected void toggleOptionItemsEnabled() {
		// Enables exactly the item setParameters reads for the selected scheme; other schemes
		// leave both enable states unchanged.
		switch (linkLengthScheme.getValue())
		{
		case UNIFORM:
			length.setEnabled(true);
			attribute.setEnabled(false);
			break;
		case ATTRIBUTE_VALUE:
			length.setEnabled(false);
			attribute.setEnabled(true);
			break;
		default:
			break;
		}
	}
}
