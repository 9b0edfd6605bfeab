/*
 * Scales one chosen size property of a network's nodes or edges so that its average matches a
 * target length, using AverageSizeAlgorithm. The user picks the property and the average, with 30
 * as the starting length. The proportionality mode and exponent fields are shown only in
 * development mode, but they are always created and always passed to the algorithm, so their
 * starting values apply otherwise. runAlgorithm attaches the network, scales and then detaches it
 * again.
 */
package de.caldenia.visualization.geometry.gui.tab;

import de.caldenia.base.Mediator;
import de.caldenia.base.Network;
import de.caldenia.gui.tabs.option.DropdownOptionItem;
import de.caldenia.gui.tabs.option.LengthOptionItem;
import de.caldenia.gui.tabs.option.MultipleLimitDoubleOptionItem;
import de.caldenia.visualization.AbstractVisualizationAlgoCard;
import de.caldenia.visualization.geometry.AverageSizeAlgorithm;
import de.caldenia.visualization.geometry.AverageSizeProperty;

/**
 * A tab card for scaling the realizers of nodes/edges to have a specified
 * average size.
 *
 */
public final class ScaleToAverageSizeCard extends AbstractVisualizationAlgoCard<AverageSizeAlgorithm> {

	private LengthOptionItem avg;
	private DropdownOptionItem<AverageSizeProperty<?>> prop;
	private DropdownOptionItem<AverageSizeAlgorithm.Proportionality> scaleToSize;
	private MultipleLimitDoubleOptionItem scaleExponent;

	public ScaleToAverageSizeCard(final String name, final Mediator mediator) {
		super(name, mediator, new AverageSizeAlgorithm());
	}

	@Override
	public void initializePanel() {
		// Fixes which properties appear in the dropdown and in what order.
		prop = new DropdownOptionItem<AverageSizeProperty<?>>(new AverageSizeProperty[] { AverageSizeProperty.NODE_WIDTH, AverageSizeProperty.NODE_HEIGHT,
				AverageSizeProperty.EDGE_WIDTH, AverageSizeProperty.NODE_LABEL, AverageSizeProperty.EDGE_LABEL, AverageSizeProperty.EDGE_LENGTH });
		addOptionItem(prop, "property");
		avg = new LengthOptionItem(30);
		addOptionItem(avg, "average size");

		scaleToSize = new DropdownOptionItem<AverageSizeAlgorithm.Proportionality>(AverageSizeAlgorithm.Proportionality.values());
		// Created even outside development mode, because setParameters always reads this value and
		// the mode value.
		scaleExponent = new MultipleLimitDoubleOptionItem(0.5, Double.NEGATIVE_INFINITY, Double.POSITIVE_INFINITY, 0.0, 1.0, 0.01, 0.1);

		if (Mediator.DEVEL_MODE) {
			addOptionItem(scaleToSize, "mode");
			affectsOthers(scaleToSize);
			addOptionItem(scaleExponent, "exponent");
		}
	}

	@Override
	protected void toggleOptionItemsEnabled() {
		// The exponent only matters when a proportionality mode other than NONE is chosen.
		scaleExponent.setEnabled(scaleToSize.getValue() != AverageSizeAlgorithm.Proportionality.NONE);
	}

	@Override
	protected void setParameters(final Network network) {
		algorithm.setProperty(prop.getValue());
		algorithm.setValue(avg.getValue());
		algorithm.setExponent(scaleExponent.getValue());
		algorithm.setProportional(scaleToSize.getValue());
	}

	@Override
	public void runAlgorithm(final Network network) {
		// The network is set here and not in setParameters, and is reset to null after doScale so
		// the algorithm keeps no network between runs.
		algorithm.setNetwork(network);
		algorithm.doScale();
		algorithm.setNetwork(null);

	}

	@Override
	public boolean respectSelectionLegacy() {
		return false;
	}

	@Override
	public boolean respectSelectionEnabled() {
		return false;
	}

}
