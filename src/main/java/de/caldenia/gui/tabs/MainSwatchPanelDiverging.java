/*
 * Replaces the inherited qualitative rows with ColorBrewer's diverging palettes, one row per
 * palette at its largest colour count.
 */
package de.caldenia.gui.tabs;

import org.jcolorbrewer.ColorBrewer;

/**
 * Swatch grid with one row per ColorBrewer diverging palette.
 */
class MainSwatchPanelDiverging extends SwatchPanelQualitative {

	private static final long serialVersionUID = 1L;

	@Override
	protected void initColors() {
		colors = paletteRows(ColorBrewer.getDivergingColorPalettes(false));
	}

}
