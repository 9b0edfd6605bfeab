/*
 * Base for cards that drive a visualization algorithm object of type T, held in the final
 * algorithm field. cleanup first refreshes the network's views, fitting the content only if a
 * subclass overrides getFitNetwork to return true, and then runs the parent's cleanup.
 */
package de.caldenia.visualization;

import de.caldenia.base.Mediator;
import de.caldenia.base.Network;
import de.caldenia.gui.tabs.AbstractAlgorithmTaskCard;
import de.caldenia.gui.view.Zoomer;
import de.caldenia.transformation.simplify.DeleteBends;

public abstract class AbstractVisualizationAlgoCard<T> extends AbstractAlgorithmTaskCard {

	protected final T algorithm;

	public AbstractVisualizationAlgoCard(final String cardTitle, final Mediator mediator, T algorithm) {
		super(cardTitle, mediator);
		this.algorithm = algorithm;
	}

	public boolean getFitNetwork() {
		return false;
	}

	@Override
	public void cleanup(Network net) {
		fitToView(net);
		super.cleanup(net);
	}

	protected void fitToView(Network net) {
		// With no window, nothing is fitted or refreshed.
		if (mediator.getWindow() == null) {
			return;
		}
		Zoomer zoomer = mediator.getWindow().getZoomer();
		if (getFitNetwork()) {
			zoomer.doFitContent(net);
		}
		net.getGraph2D().updateViews();
	}

	@Override
	public String getApplyText() {
		return "visualize";
	}

	protected void removeOldLayout(Network net) {
		DeleteBends db = new DeleteBends(false);
		db.setNetwork(net);
		db.doTransformation();
		net.removeAllVisualizationBGDrawables(true, false);
	}
}
