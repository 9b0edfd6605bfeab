package de.caldenia.ext;

import de.caldenia.base.Mediator;

/**
 * Interface to an Extension. The {@link Extension} itself is loaded and
 * instantiated only when the extension is created.
 * 
 * The implementation of the interface has to be registered in
 * META-INF/services/de.caldenia.ext.ExtensionService
 * 
 * The ExtensionService is obtained from a java.util.ServiceLoader.
 */
public interface ExtensionService {
	/**
	 * This starts the extension, i.e. it constructs a main extension object
	 * (implementing the {@link Extension} interface) with references to key
	 * internal data structures.
	 * 
	 * @param mediator
	 *            the mediator of the current caldenia instance. This is used to
	 *            initialize the extension
	 * @return the extension which can be made available to the user. null on
	 *         error
	 */
	public Extension makeExtension(Mediator mediator);

	/**
	 * This identifies the implementation of the Extension interface.
	 * 
	 * In order for this to make sense and be helpful for end users, all
	 * implementations of ExtensionService should be part of an r-DNS namespace.
	 * For instance, caldenia extensions use de.caldenia.ext as a namespace,
	 * followed by the extension name followed by the class name
	 * ("de.caldenia.ext.spect.SpectrumExtension")
	 * 
	 * @return the full name of the class implementing {@link Extension}
	 */
	public String getMainClassName();
}
