/*
 * Factory the extension mechanism uses to build a TextButtonExtension for a mediator and to report
 * that extension's canonical class name.
 */
package de.caldenia.ext.nlp;

import de.caldenia.base.Mediator;
import de.caldenia.ext.Extension;
import de.caldenia.ext.ExtensionService;

/**
 * Creates {@link TextButtonExtension}.
 * 
 */
public class TextButtonExtensionService implements ExtensionService {

	public Extension makeExtension(Mediator mediator) {
		return new TextButtonExtension(mediator);
	}

	public String getMainClassName() {
		return TextButtonExtension.class.getCanonicalName();
	}

}
