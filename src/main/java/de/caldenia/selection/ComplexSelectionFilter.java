/*
 * Base for per-item tests used by ComplexSelection: prepare stores the network for accept to use,
 * and cleanup clears it.
 */
package de.caldenia.selection;

import de.caldenia.base.Network;

public abstract class ComplexSelectionFilter<GraphItem> {

	protected Network network;

	public abstract boolean accept(GraphItem gi);

	public void prepare(Network n) {
		network = n;
	}

	public void cleanup(Network n) {
		network = null;
	}

}
