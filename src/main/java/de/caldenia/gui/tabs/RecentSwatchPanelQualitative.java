/*
 * Holds seven rows of five swatches of recently chosen colours. The recent-swatch size and default
 * colour come from the look and feel, with 10 by 10 and white as fallbacks.
 */
package de.caldenia.gui.tabs;

import java.awt.Color;
import java.awt.Dimension;

import javax.swing.UIManager;

/**
 * The recently chosen colours, most recent first (top left), filled with the default colour at
 * first.
 */
class RecentSwatchPanelQualitative extends SwatchPanelQualitative {

	private static final long serialVersionUID = 1L;

	private static final int COLUMNS = 5;
	private static final int ROWS = 7;

	@Override
	protected void initValues() {
		swatchSize = UIManager.getDimension("ColorChooser.swatchesRecentSwatchSize", getLocale());
		if (swatchSize == null) {
			swatchSize = new Dimension(10, 10);
		}
	}

	@Override
	protected void initColors() {
		Color defaultColor = UIManager.getColor("ColorChooser.swatchesDefaultRecentColor", getLocale());
		if (defaultColor == null) {
			defaultColor = Color.white;
		}
		colors = new Color[ROWS][COLUMNS];
		for (Color[] row : colors) {
			java.util.Arrays.fill(row, defaultColor);
		}
	}

	/**
	 * Puts the colour first; the others move one place on, the last drops out.
	 */
	public void setMostRecentColor(Color color) {
		if (color == null) {
			return;
		}
		// Shifts in row-major order: the new colour enters the top-left cell, each old colour
		// moves one cell on and wraps to the next row, and the 35th drops out. A colour chosen
		// twice takes two cells.
		Color carry = color;
		for (Color[] row : colors) {
			for (int column = 0; column < row.length; column++) {
				Color next = row[column];
				row[column] = carry;
				carry = next;
			}
		}
		repaint();
	}

}
