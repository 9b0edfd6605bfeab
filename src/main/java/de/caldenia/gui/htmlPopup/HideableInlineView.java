/*
 * Inline text view that draws nothing and takes no space while its element's display attribute is
 * none. The flag is set whenever attributes are loaded into the view, and the paint and span
 * methods then use it.
 */
package de.caldenia.gui.htmlPopup;

import java.awt.Graphics;
import java.awt.Shape;

import javax.swing.text.AttributeSet;
import javax.swing.text.Element;
import javax.swing.text.html.CSS;
import javax.swing.text.html.InlineView;

public class HideableInlineView extends InlineView {

	private boolean hidden;

	public HideableInlineView(Element elem) {
		super(elem);
		hidden = false;
	}

	protected void setPropertiesFromAttributes() {
		super.setPropertiesFromAttributes();
		AttributeSet atr = getAttributes();
		// Reset first, so a view whose display changes from none to another value is shown again.
		hidden = false;
		if (atr.isDefined(CSS.Attribute.DISPLAY)) {
			Object disp = atr.getAttribute(CSS.Attribute.DISPLAY);
			// Compared without case, so "None" also hides the text.
			if (disp != null && disp.toString().equalsIgnoreCase("none"))
				hidden = true;
		}
	}

	public void paint(Graphics g, Shape a) {
		if (!hidden)
			super.paint(g, a);
	}

	/**
	 * Returning 0 on every axis makes layout leave no gap where the hidden text sits.
	 */
	public float getMinimumSpan(int axis) {
		if (hidden)
			return 0;
		return super.getMinimumSpan(axis);
	}

	public float getMaximumSpan(int axis) {
		if (hidden)
			return 0;
		return super.getMaximumSpan(axis);
	}

	public float getPreferredSpan(int axis) {
		if (hidden)
			return 0;
		else
			return super.getPreferredSpan(axis);
	}

}
