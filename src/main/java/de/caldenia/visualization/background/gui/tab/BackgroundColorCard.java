/*
 * Card that sets a network's background color through a BackgroundColorSetter it creates itself.
 * initializePanel builds the color chooser, preset from the configuration key
 * general.backgroundColor. setParameters copies the chosen color into the setter, and runAlgorithm
 * applies it to the network. The chooser must therefore exist before setParameters runs.
 */
package de.caldenia.visualization.background.gui.tab;

import de.caldenia.base.Mediator;
import de.caldenia.base.Network;
import de.caldenia.gui.tabs.option.ColorOptionItem;
import de.caldenia.util.ConfigurationManager;
import de.caldenia.visualization.AbstractVisualizationAlgoCard;
import de.caldenia.visualization.background.BackgroundColorSetter;

import java.awt.Color;

/**
 * @caldenia.card
 */
public class BackgroundColorCard extends AbstractVisualizationAlgoCard<BackgroundColorSetter> {

	/**
	 * Null until initializePanel creates it.
	 */
	private ColorOptionItem m_colorChooser;

	public BackgroundColorCard(Mediator mediator) {
		super("set background color", mediator, new BackgroundColorSetter());
	}

	@Override
	protected void setParameters(Network net) {
		algorithm.setBackgroundColor(m_colorChooser.getValue());
	}

	@Override
	public void runAlgorithm(Network net) {
		algorithm.setColor(net);
	}

	@Override
	protected void initializePanel() {
		m_colorChooser = new ColorOptionItem();
		m_colorChooser.setValue(ConfigurationManager.getColor("general.backgroundColor", Color.white));
		addOptionItem(m_colorChooser, "background");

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
