/*
 * Provides the option panel for a treemap visualization over nodes and maps its values onto the
 * algorithm. An orientation dropdown exists only when the supplied algorithm is a slice-and-dice
 * treemap. The constructor records this in a flag, which is checked both when the panel is built
 * and when parameters are set. prepare runs the inherited preparation and then removes the
 * previous layout from the network.
 */
package de.caldenia.visualization.layout.gui.tab;

import de.caldenia.attributes.AttributeInterface;
import de.caldenia.attributes.AttributeStructure;
import de.caldenia.base.Mediator;
import de.caldenia.base.Network;
import de.caldenia.gui.tabs.option.BooleanOptionItem;
import de.caldenia.gui.tabs.option.DropdownOptionItem;
import de.caldenia.gui.tabs.option.LengthOptionItem;
import de.caldenia.gui.tabs.option.MultipleLimitDoubleOptionItem;
import de.caldenia.gui.tabs.option.PercentageOptionItem;
import de.caldenia.gui.util.NodeAttributeComboBox;
import de.caldenia.visualization.layout.treemap.AbstractTreemapVisualization;
import de.caldenia.visualization.layout.treemap.TMAlgorithmSliceAndDice;
import de.caldenia.visualization.mapping.gui.tab.AbstractVisualizationAlgorithmCard;

import org.apache.log4j.Logger;
import org.calderio.graphml.h.Node;

public class TreeMapVisualizationAlgorithmCard<T extends AbstractTreemapVisualization> extends
		AbstractVisualizationAlgorithmCard<Node, T> {
	private static final Logger logger = Logger.getLogger(TreeMapVisualizationAlgorithmCard.class);
	private static final String ALTERNATE_ORIENTATION = "alternate";
	private static final String BEST_ORIENTATION = "best";
	private NodeAttributeComboBox orderBox;
	private PercentageOptionItem border;
	private MultipleLimitDoubleOptionItem width;
	private MultipleLimitDoubleOptionItem height;
	/**
	 * Stays false unless the constructor sees a slice-and-dice algorithm; while false, orientation
	 * is never created or read and remains null.
	 */
	private boolean createOrientationBox;
	private DropdownOptionItem<String> orientation;
	private BooleanOptionItem reshapeLeafNodes;

	/**
	 * Constructor
	 * 
	 * @param name the name
	 * @param mediator
	 * 
	 */
	public TreeMapVisualizationAlgorithmCard(String name, Mediator mediator, T visualizationAlgorithm) {
		super(name, mediator, visualizationAlgorithm);
		if (visualizationAlgorithm instanceof TMAlgorithmSliceAndDice) {
			createOrientationBox = true;

		}

	}

	@Override
	public void setParameters(Network n) {
		algorithm.setResizeLeafNodes(reshapeLeafNodes.getValue());
		// Group node removal is always on; no option item controls it.
		algorithm.setRemoveGroupNodes(true);
		algorithm.setWidth(width.getValue());
		algorithm.setHeight(height.getValue());
		// The chosen entry resolves its attribute against the given network, and the result passes
		// through a raw cast.
		algorithm.setAttributeOrder((AttributeInterface) orderBox.getValue().getAttribute(n));
		algorithm.setBorder(border.getValue());

		if (createOrientationBox) {
			// The best choice passes 2 and the alternate choice passes 3; the dropdown only holds
			// these two fixed strings.
			if (orientation.getValue().equals(BEST_ORIENTATION)) {
				algorithm.setOrientation(2);
			} else {
				algorithm.setOrientation(3);
			}
		}
	}

	@Override
	public void prepare(Network network) {
		super.prepare(network);

		removeOldLayout(network);
	}

	@Override
	public void initializePanel() {
		// Only integer-typed node attributes are offered for the order.
		orderBox = new NodeAttributeComboBox(true, AttributeStructure.AttributeType.Integer);
		addOptionItem(orderBox, "order");

		/*
		 * Define the orientation of the algorithm
		 */
		if (createOrientationBox) {
			orientation = new DropdownOptionItem<String>(new String[] { BEST_ORIENTATION, ALTERNATE_ORIENTATION });
			addOptionItem(orientation, "orientation");
		}
		// width
		width = new LengthOptionItem(1024.0);
		// Together with the height below, the root rectangle defaults to 1024 by 768.
		addOptionItem(width, "root rectangle width");

		// height
		height = new LengthOptionItem(768.0);
		addOptionItem(height, "root rectangle height");

		// border
		border = new PercentageOptionItem(0.01);
		addOptionItem(border, "border (%)");

		// resize leaf nodes
		reshapeLeafNodes = new BooleanOptionItem();
		reshapeLeafNodes.setValue(true);
		addOptionItem(reshapeLeafNodes, "rectangular leafs");

	}
}
