/*
 * Exposes the spring embedder settings as option items and hands their values to the algorithm.
 * `initializePanel` creates the items under the constant labels declared below. `setParameters`
 * reads them back, and resolves the edge length factory against the given network to get a
 * concrete attribute.
 */
package de.caldenia.visualization.layout.gui.tab;

import de.caldenia.attributes.AttributeInterface;
import de.caldenia.base.Mediator;
import de.caldenia.base.Network;
import de.caldenia.gui.tabs.option.BooleanOptionItem;
import de.caldenia.gui.tabs.option.DropdownOptionItem;
import de.caldenia.gui.tabs.option.IntegerOptionItem;
import de.caldenia.gui.tabs.option.IterationsOptionItem;
import de.caldenia.gui.tabs.option.LengthOptionItem;
import de.caldenia.gui.tabs.option.MultipleLimitDoubleOptionItem;
import de.caldenia.gui.util.CollectionComboBoxFactory;
import de.caldenia.gui.util.EdgeAttributeComboBox;
import de.caldenia.visualization.layout.SpringEmbedderAlgorithm;

public class SpringEmbedderCard<T extends SpringEmbedderAlgorithm> extends AbstractLayoutAlgorithmCard<T> {

	private static final String EDGE_LENGTH = "preferred link length";

	private static final String MAX_DURATION = "maximal duration (sec)";

	private static final String OBEY_NODE_SIZE = "obey node sizes";

	private static final String OVERLAPPING_NODES = "permit node overlaps";

	private static final String SCOPE = "scope";

	private static final String EDGE_LENGTH_LABEL = "maximum link length";

	/**
	 * Starting value for the maximum link length item.
	 */
	private static final int INITIAL_EDGE_LENGTH = 200;

	private EdgeAttributeComboBox edgeLengthAttribute;

	private IntegerOptionItem maxDuration;

	private DropdownOptionItem<SpringEmbedderAlgorithm.Scope> scope;

	private BooleanOptionItem obeyNodeSize;

	private BooleanOptionItem permitOverlap;

	private MultipleLimitDoubleOptionItem maxEdgeLength;

	public SpringEmbedderCard(String title, Mediator mediator, T algorithm) {
		super(title, mediator, algorithm);
	}

	@Override
	public void setParameters(Network network) {
		algorithm.setNodeSizeAware(obeyNodeSize.getValue());
		algorithm.setNodeOverlapsAllowed(permitOverlap.getValue());
		algorithm.setMaximumDuration(maxDuration.getValue());
		algorithm.setScope(scope.getValue());
		algorithm.setMaxEdgeLength(maxEdgeLength.getValue());
		// The selected entry is a factory, so `getAttribute(network)` yields the attribute for
		// this network. The raw cast drops its generic type to match the setter.
		algorithm.setEdgeLengthAttribute((AttributeInterface) edgeLengthAttribute.getValue()
				.getAttribute(network));
	}

	@Override
	protected void initializePanel() {
		scope = new DropdownOptionItem<SpringEmbedderAlgorithm.Scope>(
				SpringEmbedderAlgorithm.Scope.values());
		addOptionItem(scope, SCOPE);
		edgeLengthAttribute = CollectionComboBoxFactory
				.getEdgeWeightComboBox();
		addOptionItem(edgeLengthAttribute, EDGE_LENGTH);
		// A `LengthOptionItem` is stored in the wider `MultipleLimitDoubleOptionItem` field.
		// `setParameters` only needs its value.
		maxEdgeLength = new LengthOptionItem(INITIAL_EDGE_LENGTH);
		addOptionItem(maxEdgeLength, EDGE_LENGTH_LABEL);
		obeyNodeSize = new BooleanOptionItem();
		addOptionItem(obeyNodeSize, OBEY_NODE_SIZE);
		permitOverlap = new BooleanOptionItem();
		addOptionItem(permitOverlap, OVERLAPPING_NODES);
		maxDuration = new IterationsOptionItem(5);
		addOptionItem(maxDuration, MAX_DURATION);
	}

}
