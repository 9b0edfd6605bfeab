/*
 * Builds the option panel for the wrapped layouter and transfers its values to it: a pivot count,
 * plus either one uniform link length or a per-link attribute chosen by the length-scheme
 * dropdown. toggleOptionItemsEnabled keeps only the input that matches the current scheme
 * editable. setParameters reads the same items, so initializePanel must have run first.
 */
package de.caldenia.visualization.layout.gui.tab;

import de.caldenia.attributes.AttributeInterface;
import de.caldenia.base.Mediator;
import de.caldenia.base.Network;
import de.caldenia.gui.tabs.option.DropdownOptionItem;
import de.caldenia.gui.tabs.option.IntegerOptionItem;
import de.caldenia.gui.tabs.option.LengthOptionItem;
import de.caldenia.gui.util.CollectionComboBoxFactory;
import de.caldenia.gui.util.EdgeAttributeComboBox;
import de.caldenia.visualization.layout.MDSLayouter;

public class NewMDSCard<T extends MDSLayouter> extends AbstractLayoutAlgorithmCard<T> {

	private static final String NUM_PIVOTS_LABEL = "number of pivots";
	private static final String EDGE_LENGTH_LABEL = "link length";
	private static final String ATTRIBUTE_LABEL = "attribute";

	private static final String UNIFORM_OPTION = "uniform";
	private static final String ATTRIBUTE_OPTION = "attribute value";
	private static final String EDGE_LENGTH_SCHEME = "link length scheme";

	private final static int INITIAL_EDGE_LENGTH = 200;
	private final static int INITIAL_NUMBER_OF_PIVOTS = 200;
	private final static int MIN_NUMBER_OF_PIVOTS = 3;

	private DropdownOptionItem<String> linkLengthScheme;
	private EdgeAttributeComboBox attribute;
	private LengthOptionItem edgeLength;
	private IntegerOptionItem pivots;

	public NewMDSCard(String title, Mediator mediator, T alg) {

		super(title, mediator, alg);

	}

	@Override
	public void cleanup(Network net) {
		super.cleanup(net);
		// The window can be absent, so the fit-to-content call is guarded; the parent cleanup runs
		// first.
		if (mediator.getWindow() != null) {
			mediator.getWindow().doFitContent();
		}
	}

	/**
	 * Set parameters to the layout algorithm.
	 */
	@Override
	public void setParameters(Network net) {

		// Under the uniform scheme the typed length applies and the edge attribute is reset to
		// null, so an attribute chosen in an earlier attribute-scheme run is not kept.
		if (linkLengthScheme.getValue().equals(UNIFORM_OPTION)) {
			algorithm.setEdgeLength(edgeLength.getValue().doubleValue());
			algorithm.setEdgeAttr((AttributeInterface) null);
		} else {
			// Under the attribute scheme the combo box selection is resolved against the current
			// network, and the edge length is not touched.
			algorithm.setEdgeAttr((AttributeInterface) attribute.getValue().getAttribute(net));
		}

		algorithm.setNumberOfPivots(pivots.getValue());
	}

	/**
	 * Adds components to the control panel of this algorithm.
	 */
	@Override
	protected void initializePanel() {

		// The initial value 200 and the lower bound 3 come from the constants, and the upper bound
		// is Integer.MAX_VALUE.
		pivots = new IntegerOptionItem(INITIAL_NUMBER_OF_PIVOTS, MIN_NUMBER_OF_PIVOTS, Integer.MAX_VALUE, 100, 1000, 100);

		linkLengthScheme = new DropdownOptionItem<String>(new String[] { UNIFORM_OPTION, ATTRIBUTE_OPTION });
		affectsOthers(linkLengthScheme);

		edgeLength = new LengthOptionItem((double) INITIAL_EDGE_LENGTH);
		attribute = CollectionComboBoxFactory.getEdgeWeightComboBox();

		addOptionItem(pivots, NUM_PIVOTS_LABEL);

		addOptionItem(linkLengthScheme, EDGE_LENGTH_SCHEME);
		addOptionItem(edgeLength, EDGE_LENGTH_LABEL);
		addOptionItem(attribute, ATTRIBUTE_LABEL);
	}

	@Override
	protected void toggleOptionItemsEnabled() {
		// Exactly one of the two inputs is enabled. The dropdown holds only these two strings, so
		// the two branches cover every choice.
		if (linkLengthScheme.getValue().equals(UNIFORM_OPTION)) {
			edgeLength.setEnabled(true);
			attribute.setEnabled(false);
		} else if (linkLengthScheme.getValue().equals(ATTRIBUTE_OPTION)) {
			edgeLength.setEnabled(false);
			attribute.setEnabled(true);
		}
	}
}
