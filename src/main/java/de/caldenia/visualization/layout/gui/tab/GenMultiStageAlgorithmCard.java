/*
 * Builds the option panel for a genealogy multi-stage layouter. It offers a width, four on/off
 * switches and a rule that ties the width to the minimize-height switch. setParameters passes all
 * five values and then the network to the layouter.
 */
package de.caldenia.visualization.layout.gui.tab;

import de.caldenia.base.Mediator;
import de.caldenia.base.Network;
import de.caldenia.gui.tabs.option.BooleanOptionItem;
import de.caldenia.gui.tabs.option.IntegerOptionItem;
import de.caldenia.gui.tabs.option.IterationsOptionItem;
import de.caldenia.visualization.layout.genealogy.GenMultiStageLayouter;

public class GenMultiStageAlgorithmCard<T extends GenMultiStageLayouter> extends AbstractLayoutAlgorithmCard<T> {

	private static final String ERROR_MSG_PREFIX = "width";

	private static final String REVERSE = "reverse edge direction";

	private IntegerOptionItem fieldWidth;

	private BooleanOptionItem reverseEdgeDirection;
	private BooleanOptionItem minimizeHeight;
	private BooleanOptionItem useBaryCenter;
	private BooleanOptionItem useGreedySwitch;

	public GenMultiStageAlgorithmCard(String title, Mediator mediator, T layouter) {
		super(title, mediator, layouter);
	}

	@Override
	protected void initializePanel() {
		// IterationsOptionItem starts the width at 25 and is stored in the IntegerOptionItem
		// field.
		fieldWidth = new IterationsOptionItem(25);
		addOptionItem(fieldWidth, "width");

		reverseEdgeDirection = new BooleanOptionItem();
		// All four switches start on.
		reverseEdgeDirection.setValue(true);

		minimizeHeight = new BooleanOptionItem();
		minimizeHeight.setValue(true);
		// minimizeHeight is the only item registered with affectsOthers, because the width field's
		// enabled state depends on it.
		affectsOthers(minimizeHeight);

		useBaryCenter = new BooleanOptionItem();
		useBaryCenter.setValue(true);
		useGreedySwitch = new BooleanOptionItem();
		useGreedySwitch.setValue(true);

		addOptionItem(reverseEdgeDirection, REVERSE);
		addOptionItem(minimizeHeight, "minimize height");
		addOptionItem(useBaryCenter, "barycenter method");
		addOptionItem(useGreedySwitch, "greedy switch method");
	}

	@Override
	protected void toggleOptionItemsEnabled() {
		// The width is editable only while minimize height is off. With the default true, the
		// field starts disabled.
		fieldWidth.setEnabled(!minimizeHeight.getValue());

	}

	@Override
	public void setParameters(Network n) {
		algorithm.setReverseEdges(reverseEdgeDirection.getValue());
		algorithm.setMinimizeHeight(minimizeHeight.getValue());
		algorithm.setWidth(fieldWidth.getValue());
		algorithm.setUseBaryCenter(useBaryCenter.getValue());
		algorithm.setUseGreedySwitch(useGreedySwitch.getValue());
		// The network is handed over after all the options have been set.
		algorithm.setNetwork(n);
	}
}
