/*
 * Exposes a ColorBrewerButton as a Color option item. The value is the button's current colour,
 * and colour changes are passed to the inherited editingStoppedListener. A palette can also be
 * read from the same button.
 */
package de.caldenia.gui.tabs.option;

import de.caldenia.collections.NetworkSet;
import de.caldenia.gui.tabs.AbstractCaldeniaOptionItem;
import de.caldenia.gui.tabs.ColorBrewerButton;
import de.caldenia.gui.tabs.option.xml.ColorDeSerializer;
import de.caldenia.gui.tabs.option.xml.CaldeniaOptionItemDeSerializer;

import java.awt.Color;

import javax.swing.JComponent;

/**
 * 
 * a colorbrewer button that is suitable for vOIs
 * 
 *
 */
public class ColorBrewerOptionItem extends AbstractCaldeniaOptionItem<Color> {

	private final ColorBrewerButton button;

	public ColorBrewerOptionItem() {
		button = new ColorBrewerButton();
		button.addColorChangeListener(editingStoppedListener);
	}

	/**
	 * The three flags go straight to the ColorBrewerButton constructor, which decides which
	 * palettes the button offers.
	 */
	public ColorBrewerOptionItem(final boolean qualitative, final boolean warmColors, final boolean coldColors) {
		button = new ColorBrewerButton(qualitative, warmColors, coldColors);
		button.addColorChangeListener(editingStoppedListener);
	}

	@Override
	public JComponent getComponent() {
		return button;
	}

	@Override
	public void setActiveNetworkSet(NetworkSet active) {
		// NON OP!!
	}

	@Override
	public Color getValue() {
		return button.getColor();
	}
	
	/**
	 * Asks the button's current colour brewer for a palette of five colours, apart from the single
	 * selected colour.
	 */
	public Color[] getPalette() {
		//FIXME remove MAGIC NUMBER
		return button.getColorBrewer().getColorPalette(5);
	}

	@Override
	public boolean setValue(Color value) {
		button.setColor(value);
		// The button takes any colour, so setting always reports success.
		return true;
	}

	@Override
	public CaldeniaOptionItemDeSerializer<Color> getDeSerializer() {
		return new ColorDeSerializer();
	}

}
