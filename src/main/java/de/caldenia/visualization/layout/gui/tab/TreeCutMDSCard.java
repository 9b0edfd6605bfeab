/*
 * Wraps a caller-supplied layouter of type T in a layout card whose panel adds no options and
 * whose setParameters passes nothing to the layouter.
 */
package de.caldenia.visualization.layout.gui.tab;

import de.caldenia.base.Mediator;
import de.caldenia.base.Network;
import de.caldenia.visualization.layout.stress.TreeCutMDSLayouter;

public class TreeCutMDSCard<T extends TreeCutMDSLayouter> extends AbstractLayoutAlgorithmCard<T>{
	public TreeCutMDSCard(String title, Mediator mediator, T treeCutMDSLayouter) {
		super(title, mediator, treeCutMDSLayouter);
	}

	@Override
	protected void setParameters(Network network) {
	}

	@Override
	protected void initializePanel() {
	}
}
