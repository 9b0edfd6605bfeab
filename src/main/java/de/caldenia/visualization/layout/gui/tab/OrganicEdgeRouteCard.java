package de.caldenia.visualization.layout.gui.tab;

import de.caldenia.base.Mediator;
import de.caldenia.base.Network;
import de.caldenia.gui.tabs.option.BooleanOptionItem;
import de.caldenia.gui.tabs.option.DoubleOptionItem;
import de.caldenia.visualization.layout.OrganicEdgeRouterAlgorithm;

public final class OrganicEdgeRouteCard<T extends OrganicEdgeRouterAlgorithm> extends AbstractLayoutAlgorithmCard<T> {

	private static final String SELECTED_EDGES = "route selected links only";
	private static final String MINIMAL_DISTANCE = "minimal distance";
	private static final String ONLY_NECESSARY = "route only necessary";

	private static final int MINIMAL_DISTANCE_VALUE = 10;
	private static final int MAXIMAL_DISTANCE_VALUE = 300;
	private static final int DEFAULT_DISTANCE_VALUE = 10;

	private BooleanOptionItem selectedEdges;
	private DoubleOptionItem minimalDistance;
	private BooleanOptionItem onlyNecessary;

	/**
	 * Constructor. Sets up GUI for organic edge routing.
	 * 
	 * @param title
	 *            The layout algorithm's name.
	 * @param mediator
	 *            The Mediator to be used
	 * @param alg
	 *            The algorithm to back this layouter.
	 */
	public OrganicEdgeRouteCard(String title, Mediator mediator, T alg) {

		super(title, mediator, alg);

	}

	@Override
	public void prepare(Network net) {

		super.prepare(net);
		// Background visualization drawables are cleared as part of preparing for routing, after
		// the superclass preparation has run.
		net.removeAllVisualizationBGDrawables(true, false);

	}

	/**
	 * Set parameters to the layout algorithm.
	 */
	@Override
	protected void setParameters(Network net) {

		algorithm.setMinimalDistance(minimalDistance.getValue().doubleValue());
		algorithm.setRoutingAll(!onlyNecessary.getValue());
		algorithm.setSelectedEdgesOnly(selectedEdges.getValue());

	}

	@Override
	public boolean getFitNetwork() {
		return false;
	}

	/**
	 * Adds components to the control panel of this algorithm.
	 */
	@Override
	protected void initializePanel() {

		selectedEdges = new BooleanOptionItem();
		addOptionItem(selectedEdges, SELECTED_EDGES);

		// Default 10 within the range 10 to 300; the last argument works out to 10 * 2 = 20.
		minimalDistance = new DoubleOptionItem(DEFAULT_DISTANCE_VALUE, MINIMAL_DISTANCE_VALUE, MAXIMAL_DISTANCE_VALUE, 1,
				MINIMAL_DISTANCE_VALUE * 2);
		addOptionItem(minimalDistance, MINIMAL_DISTANCE);

		onlyNecessary = new BooleanOptionItem();
		// Starts checked, so only necessary links are routed unless the user changes it.
		onlyNecessary.setValue(true);
		addOptionItem(onlyNecessary, ONLY_NECESSARY);

	}
}
