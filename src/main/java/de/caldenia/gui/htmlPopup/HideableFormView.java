/*
 * Form control view that builds no Swing component when the element's resolved CSS display is
 * none, so the form shows nothing for it.
 */
package de.caldenia.gui.htmlPopup;

import java.awt.Component;

import javax.swing.text.AttributeSet;
import javax.swing.text.Document;
import javax.swing.text.Element;
import javax.swing.text.html.CSS;
import javax.swing.text.html.FormView;
import javax.swing.text.html.HTMLDocument;
import javax.swing.text.html.StyleSheet;

public class HideableFormView extends FormView {

	public HideableFormView(Element elem) {
		super(elem);
	}

	public Component createComponent() {
		Document doc = this.getDocument();
		StyleSheet sheet = ((HTMLDocument) doc).getStyleSheet();
		// View attributes merge the element's own attributes with the style sheet rules, so
		// display set by a CSS rule counts too.
		AttributeSet viewAtts = sheet.getViewAttributes(this);
		boolean display = viewAtts.isDefined(CSS.Attribute.DISPLAY);
		if (display) {
			Object dispVal = viewAtts.getAttribute(CSS.Attribute.DISPLAY);
			// The match is exact, so a value such as "NONE" still creates the component.
			if ("none".equals(dispVal.toString())) {
				return null;
			}
		}
		return super.createComponent();
	}

}
