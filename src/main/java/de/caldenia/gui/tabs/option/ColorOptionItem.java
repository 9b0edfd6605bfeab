/*
 * Exposes a ColorButton as a Color option item. The value lives in the button, and colour changes
 * from the button are passed to the inherited editingStoppedListener.
 */
package de.caldenia.gui.tabs.option;

import de.caldenia.collections.NetworkSet;
import de.caldenia.gui.tabs.AbstractCaldeniaOptionItem;
import de.caldenia.gui.tabs.ColorButton;
import de.caldenia.gui.tabs.option.xml.ColorDeSerializer;
import de.caldenia.gui.tabs.option.xml.CaldeniaOptionItemDeSerializer;

import java.awt.Color;

import javax.swing.JComponent;

public class ColorOptionItem extends AbstractCaldeniaOptionItem<Color> {

	private final ColorButton colorButton;

	public ColorOptionItem() {
		colorButton = new ColorButton();
		colorButton.addColorChangeListener(editingStoppedListener);
	}

	@Override
	public void setActiveNetworkSet(NetworkSet networks) {
	}

	@Override
	public JComponent getComponent() {
		return colorButton;
	}

	@Override
	public Color getValue() {
		return colorButton.getColor();
	}

	@Override
	public boolean setValue(Color color) {
		colorButton.setColor(color);
		// The button accepts any colour, so setting never reports failure.
		return true;
	}

	/**
	 * Only changes how the button displays its colour; the stored value stays the same.
	 */
	public void setShowColorAsText(boolean b) {
		colorButton.setShowColorAsText(b);
	}

	@Override
	public CaldeniaOptionItemDeSerializer<Color> getDeSerializer() {
		return new ColorDeSerializer();
	}

}
