/*
 * Base card that runs a Layouter on a network's Graph2D. prepare clears the previous layout and
 * hides group nodes, runAlgorithm lays out only when the layouter accepts the graph, and cleanup
 * shows the hidden group nodes again.
 */
package de.caldenia.visualization.layout.gui.tab;

import de.caldenia.base.Mediator;
import de.caldenia.base.Network;
import de.caldenia.util.Helper4GroupNodes;
import de.caldenia.visualization.AbstractVisualizationAlgoCard;

import org.calderio.graphml.N.GraphHider;
import org.calderio.graphml.P.Graph2D;
import org.calderio.graphml.label.Layouter;

public abstract class AbstractLayoutAlgorithmCard<T extends Layouter> extends
		AbstractVisualizationAlgoCard<T> {

	/**
	 * Set by prepare and cleared by cleanup; the group nodes are shown again only if prepare ran
	 * before cleanup.
	 */
	protected GraphHider hider;

	public AbstractLayoutAlgorithmCard(String name, Mediator mediator, T algorithm) {
		super(name, mediator, algorithm);
	}

	@Override
	public String getApplyText() {
		return "layout";
	}

	@Override
	public void prepare(Network net) {
	  super.prepare(net);
		//remove old visualization data from network
	  removeOldLayout(net);
		// hide group nodes
		hider = Helper4GroupNodes.hideGroupNodes(net.getGraph2D());
	}

	@Override
	public void cleanup(Network net) {
		if(hider != null) {
			Helper4GroupNodes.unhideGroupNodes(hider);
			hider = null;
		}
		super.cleanup(net);
	}

	@Override
	public final void runAlgorithm(Network network) {
		Graph2D g2d = network.getGraph2D();
		// If canLayout is false, the graph is left unchanged and nothing reports it.
		if (algorithm.canLayout(g2d)) {
			algorithm.doLayout(g2d);
		}
	}

	public boolean getFitNetwork() {
		return true;
	}
}
