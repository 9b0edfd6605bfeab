/*
 * Chooses the view for each element of an HTML document. Text runs, images and form controls get
 * their own view classes, and every other element goes to the standard HTML factory.
 */
package de.caldenia.gui.htmlPopup;

import javax.swing.text.AttributeSet;
import javax.swing.text.Element;
import javax.swing.text.StyleConstants;
import javax.swing.text.View;
import javax.swing.text.html.HTML;
import javax.swing.text.html.HTMLEditorKit;

/**
 * View factory of HTMLEditorKitCaldenia: images are shown by SVGImageView (SVG as well as
 * bitmaps), text runs and form elements by views that disappear with CSS "display: none";
 * everything else as in HTMLEditorKit.
 */
public class HTMLFactoryCaldenia extends HTMLEditorKit.HTMLFactory {

	@Override
	public View create(Element elem) {
		AttributeSet attrs = elem.getAttributes();
		Object name = attrs.getAttribute(AttributeSet.NameAttribute);
		// The name attribute is read under AttributeSet.NameAttribute first and under
		// StyleConstants.NameAttribute only when that gives null.
		Object o = name != null ? name : attrs.getAttribute(StyleConstants.NameAttribute);
		// A name that is not an HTML.Tag, such as null, skips the custom views and falls through
		// to super.create.
		if (o instanceof HTML.Tag) {
			HTML.Tag kind = (HTML.Tag) o;
			if (kind == HTML.Tag.CONTENT) {
				return new HideableInlineView(elem);
			} else if (kind == HTML.Tag.IMG) {
				return new SVGImageView(elem);
			} else if (kind == HTML.Tag.INPUT || kind == HTML.Tag.SELECT || kind == HTML.Tag.TEXTAREA) {
				return new HideableFormView(elem);
			}
		}
		return super.create(elem);
	}

}
