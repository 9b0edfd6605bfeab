/*
 * Sets up a radial layouter built with the mediator. The user picks a node attribute to show in
 * the layout, an edge length, an iteration count, and whether connected components are laid out
 * separately with a minimal offset between them. setParameters copies every option into the
 * layouter and attaches the network last. toggleOptionItemsEnabled keeps the offset field editable
 * only while separate component layout is selected.
 */
package de.caldenia.visualization.layout.gui.tab;

import de.caldenia.attributes.AttributeInterface;
import de.caldenia.base.Mediator;
import de.caldenia.base.Network;
import de.caldenia.gui.tabs.option.BooleanOptionItem;
import de.caldenia.gui.tabs.option.DoubleOptionItem;
import de.caldenia.gui.tabs.option.IterationsOptionItem;
import de.caldenia.gui.tabs.option.LengthOptionItem;
import de.caldenia.gui.util.CollectionComboBoxFactory;
import de.caldenia.gui.util.NodeAttributeComboBox;
import de.caldenia.visualization.layout.stress.RadialLayouter;

public final class RadialCard extends AbstractLayoutAlgorithmCard<RadialLayouter> {

	private static final String CENTRALITY = "centrality";
	private static final String EDGE_LENGTH = "edge length";
	private static final String NUMBER_OF_ITERATIONS = "number of iterations";
	private static final String COMPONENT_LAYOUT_STYLE = "<html>layout components<br>separately</html>";
	private static final String OFFSET = "min component offset";

	private static final int DEFAULT_EDGE_LENGTH = 200;
	private static final int DEFAULT_NUMBER_OF_ITERATIONS = 250;
	private static final double DEFAULT_OFFSET = 20;
	private static final double MIN_OFFSET = 0;
	private static final double MAX_OFFSET = 100;

	private LengthOptionItem edgeLengthField;
	private IterationsOptionItem numberOfIterationsField;
	private NodeAttributeComboBox centralitiyBox;
	private BooleanOptionItem componentLayout;
	private DoubleOptionItem offsetField;

	public RadialCard(String title, Mediator mediator) {

		super(title, mediator, new RadialLayouter(mediator));

	}

	/**
	 * Set parameters to the layout algorithm.
	 */
	@Override
	public void setParameters(Network net) {

		algorithm.setLayoutComponentsSeparately(componentLayout.getValue());
		// The centrality choice is resolved to an attribute of the network being laid out, so it
		// is looked up again for each network passed in.
		algorithm.setAttr((AttributeInterface) centralitiyBox.getValue().getAttribute(net));
		algorithm.setEdgeLength(edgeLengthField.getValue());
		algorithm.setNumOfIter(numberOfIterationsField.getValue());
		algorithm.setOffset(offsetField.getValue());
		algorithm.setNetwork(net);

	}

	/**
	 * Adds components to the control panel of this algorithm.
	 */
	@Override
	protected void initializePanel() {

		// The combo box comes from the shared factory for node weight attributes.
		centralitiyBox = CollectionComboBoxFactory.getNodeWeightComboBox();
		centralitiyBox.setToolTip("<html>the node value that will be visualized in the layout</html>");
		addOptionItem(centralitiyBox, CENTRALITY);

		edgeLengthField = new LengthOptionItem((double) DEFAULT_EDGE_LENGTH);
		addOptionItem(edgeLengthField, EDGE_LENGTH);

		componentLayout = new BooleanOptionItem();
		// Separate component layout is on by default, so the offset field starts out relevant.
		componentLayout.setValue(true);
		componentLayout.setToolTip("<html>if set, each connected components is positioned in a separate diagram</html>");

		// Registered through affectsOthers because its value decides whether the offset field is
		// enabled in toggleOptionItemsEnabled.
		affectsOthers(componentLayout);
		addOptionItem(componentLayout, COMPONENT_LAYOUT_STYLE);

		// The offset defaults to 20 within the bounds 0 and 100 taken from the constants.
		offsetField = new DoubleOptionItem(DEFAULT_OFFSET, MIN_OFFSET, MAX_OFFSET, 0.1);
		offsetField.setToolTip("<html>minimal amount of space between two components</html>");
		addOptionItem(offsetField, OFFSET);

		numberOfIterationsField = new IterationsOptionItem(DEFAULT_NUMBER_OF_ITERATIONS);
		addOptionItem(numberOfIterationsField, NUMBER_OF_ITERATIONS);
	}

	/**
	 * Toggles the availability of certain components in the control panel: the
	 * component offset can only be set if components are laid out separately.
	 */
	@Override
	protected void toggleOptionItemsEnabled() {

		// Unticking separate layout disables the offset field, and ticking it enables the field
		// again.
		offsetField.setEnabled(componentLayout.getValue());

	}

}
