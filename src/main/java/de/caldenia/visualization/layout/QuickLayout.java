/*
 * Wraps a QuickLayouter as a Layouter: doLayout hands each graph to it, canLayout accepts any
 * graph, and setPivots changes its pivot count, which starts at 200.
 */
package de.caldenia.visualization.layout;

import de.caldenia.base.Network;

import org.calderio.graphml.label.LayoutGraph;
import org.calderio.graphml.label.Layouter;

/**
 * Computes a layout with a {@link QuickLayouter} using a configurable number
 * of pivots.
 */
public class QuickLayout implements Layouter {

	private Network network;

	private int default_number_of_pivots = 200;

	private final QuickLayouter layouter;

	public QuickLayout() {
		this.layouter = new QuickLayouter(default_number_of_pivots);
	}

	@Override
	public boolean canLayout(LayoutGraph graph) {
		return true;
	}

	@Override
	public void doLayout(LayoutGraph graph) {
		layouter.doLayout(graph);
	}

	public void setNetwork(Network network) {
		this.network = network;

	}
	
	public void setPivots(int piv) {
		// Counts of 1 or less are ignored, yet the kept count is still passed on, so setPivots(1)
		// leaves 200.
		if (piv>1){
			default_number_of_pivots = piv;
		}
		layouter.setNumberOfPivots(default_number_of_pivots);
	}
	
}
