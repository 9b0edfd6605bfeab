package org.calderio.graphml.editor;

import java.awt.Color;
import java.awt.Dimension;

import javax.swing.JButton;

/**
 * Color swatch button.
 */
class ColorSwatchButton extends JButton {
    private ColorIcon swatch;
    private Color color;

    /**
     * Instantiate a button showing a swatch with given color.
     */
    ColorSwatchButton(Color color, boolean showAlpha) {
        // color stays null until setColor, so the first property change reports null as the old
        // color.
        super();
        swatch = new ColorIcon(color, showAlpha);
        setIcon(swatch);
        setText(swatch.toString());
        // Keeps the minimum width at 40 px or more without changing the minimum height.
        setMinimumSize(new Dimension(Math.max(getMinimumSize().width, 40),
                getMinimumSize().height));
    }

    /**
     * Update color and swatch button. Fires a property change event.
     */
    public void setColor(Color color) {
        Color oldColor = this.color;
        this.color = color;
        swatch.setColor(this.color);
        // The swatch is set again so the button picks up its new color and text.
        setIcon(swatch);
        setText(swatch.toString());
        firePropertyChange("color", oldColor, color);
        repaint();
    }
}
