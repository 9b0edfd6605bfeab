/*
 * Card that puts an SVG file behind a network by configuring the BackgroundSVGManager given to its
 * constructor. setParameters hands the manager the network, the file from the single file option
 * and the mediator's bundle for that network. runAlgorithm then calls doSetBackgroundSVG without
 * arguments, so it works only from the state left by the last setParameters call.
 */
package de.caldenia.visualization.background.gui.tab;

import de.caldenia.base.Mediator;
import de.caldenia.base.Network;
import de.caldenia.gui.tabs.option.InputFileOptionItem;
import de.caldenia.visualization.AbstractVisualizationAlgoCard;
import de.caldenia.visualization.background.BackgroundSVGManager;

/**
 * <p>
 * The BackgroundSVGCard is the GUI-Class for
 * {@link BackgroundSVGManager} that allows the user to set a
 * background image from an SVG file.
 * </p>
 * 
 * 
 * @caldenia.card
 * 
 */
public class BackgroundSVGCard extends AbstractVisualizationAlgoCard<BackgroundSVGManager> {

	private InputFileOptionItem inputFile;

	public BackgroundSVGCard(String cardTitle, Mediator mediator, BackgroundSVGManager algorithm) {
		super(cardTitle, mediator, algorithm);
	}

	@Override
	protected void setParameters(Network net) {
		// A null network skips every setter, leaving the manager with whatever the previous call
		// stored.
		if (net == null) {
			return;
		}
		algorithm.setNetwork(net);
		algorithm.setInputFile(inputFile.getValue());
		algorithm.setNetworkBundle(mediator.getBundle(net));
	}

	@Override
	protected void initializePanel() {
		inputFile = new InputFileOptionItem("SVG", "svg");
		addOptionItem(inputFile, "svg file");
	}

	@Override
	public void runAlgorithm(Network net) {
		algorithm.doSetBackgroundSVG();
	}

	@Override
	public void prepare(Network net) {

		super.prepare(net);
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
