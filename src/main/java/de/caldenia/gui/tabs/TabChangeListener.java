/*
 * A single callback that carries the changed card itself, so one listener can serve several cards.
 */
package de.caldenia.gui.tabs;

import java.util.EventListener;

/**
 * Informed when a card changes, e.g. a choose card selects another child.
 */
public interface TabChangeListener extends EventListener {

	void onChange(AbstractTabCard card);

}
