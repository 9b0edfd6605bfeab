/*
 * Swing ButtonGroup that ignores a null button; every other button is passed on to ButtonGroup.add
 * unchanged.
 */
package de.teltadex.algo.external;

import javax.swing.AbstractButton;
import javax.swing.ButtonGroup;

/**
 * A button group for the mode buttons and menu items: at most one of its toggle buttons is
 * selected. Plain buttons may be added as well (they take part in layout and enabling only,
 * since a click does not select them).
 */
public class JButtonGroup extends ButtonGroup {

	private static final long serialVersionUID = 1L;

	@Override
	public void add(AbstractButton button) {
		if (button != null) {
			super.add(button);
		}
	}

}
