/*
 * A single callback; the flag lets a listener tell an edit still in progress from a settled value.
 */
package de.caldenia.gui.tabs;

import java.util.EventListener;

/**
 * Informed when the value of an option item (or of a container of them) changes. The flag is true
 * while the value is still being edited (not yet consistent) and false once it is final.
 */
public interface ValueChangeListener extends EventListener {

	void valueChanged(boolean dirty);

}
