package de.caldenia.transformation;

import de.caldenia.base.Mediator;
import de.caldenia.base.Network;
import de.caldenia.util.Lang;

/**
 * Superclass for transformation algorithms operating on a caldenia network.
 */
public abstract class TransformationAlgorithm {

	protected Network network;

	public TransformationAlgorithm() {
	}

	public void setNetwork(Network network) {
		this.network = network;
	}

	/**
	 * Perform the transformation operation. Makes use of the
	 * {@link #doTransformation()} method and cares about event handling for a
	 * given network.
	 */
	public void doTransformation(Network network, String s) {
		setNetwork(network);
		String statusText = Lang.getString("status.transformation") + ": " + s;
		network.getGraph2D().firePreEvent(statusText);
		try {
			setNetwork(network);
			doTransformation();
			Mediator.getInstance().setStatus(statusText);
			Mediator.getInstance().updateViews();
		} finally {
			network.getGraph2D().firePostEvent(statusText);
			setNetwork(null);
		}
	}

	protected abstract void doTransformation();
}
