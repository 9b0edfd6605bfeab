/*
 * Keeps one colour and applies it to a network on request; setBackgroundColor has to be called
 * before setColor.
 */
package de.caldenia.visualization.background;

import de.caldenia.base.Network;

import java.awt.Color;

/**
 * Sets the background colour of a network's view.
 */
public class BackgroundColorSetter {

	private Color backgroundColor;

	public void setBackgroundColor(Color backgroundColor) {
		this.backgroundColor = backgroundColor;
	}

	/**
	 * Gives the network the colour set before; the network updates its view.
	 */
	public void setColor(Network network) {
		// Until setBackgroundColor has been called, the field is null and that null is passed to
		// the network.
		network.setBackgroundColor(backgroundColor);
	}
}
