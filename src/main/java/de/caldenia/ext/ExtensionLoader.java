package de.caldenia.ext;

import de.caldenia.base.Mediator;
import de.caldenia.util.ConfigurationManager;

import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLClassLoader;
import java.text.MessageFormat;
import java.util.Iterator;
import java.util.ServiceLoader;

import org.apache.log4j.Logger;

/**
 * Utility class to load the main Extension implementation for an
 * ExtensionService. This is useful to initialize an extension from user input
 * such as a menu option. In order to instantiate an Extension, a Mediator has
 * to be provided.
 */
public class ExtensionLoader {
	private static final Logger logger = Logger.getLogger(ExtensionLoader.class);
	private final ClassLoader classLoader;
	private final Mediator mediator;

	/**
	 * An ExtensionLoader will use the information contained in the given
	 * ExtensionService to find and load the actual Extension.
	 */
	public ExtensionLoader(Mediator mediator, ClassLoader classLoader) {
		this.mediator = mediator;
		this.classLoader = classLoader;
	}

	/**
	 * An ExtensionLoader will use the information contained in the given
	 * ExtensionService to find and load the actual Extension.
	 * 
	 * @param jarURL
	 *            the path to the JAR file or class path that implements the
	 *            Extension (to be passed to a URLClassLoader) if the class of
	 *            the Extension can be loaded from the jar file pointed to by
	 *            the given URL. if null is passed, the Extension will be
	 *            searched for with the class loader of caldenia as a builtin.
	 */
	public ExtensionLoader(Mediator mediator, String jarURL)
			throws MalformedURLException {
		this.mediator = mediator;
		if (jarURL != null) {
			// Every loader built from a URL gets its own class loader. A null URL uses caldenia's
			// own loader, so built-in extensions resolve.
			classLoader = new URLClassLoader(new URL[] { new URL(jarURL) });
		} else {
			classLoader = Mediator.class.getClassLoader();
		}
	}

	/**
	 * @param service
	 *            a service object obtained from the provider jar
	 * @return the extension or null if the extension cannot be instantiated
	 */
	public Extension loadExtension(ExtensionService service) {
		try {
			// makeExtension may return null by contract. That null then fails inside
			// versionCompatible and is caught below, so null is still returned.
			Extension extension = service.makeExtension(mediator);
			return versionCompatible(extension) ? extension
					: null;
		} catch (Throwable e) {
			// may throw a variety of exceptions and errors
			logger.debug("exception", e);
			return null;
		}
	}

	/**
	 * Try to load the extension of the given name.
	 * 
	 * @param name
	 *            full class name of an extension
	 * @return null if the extension cannot be obtained or is incompatible with
	 *         this caldenia version
	 */
	public Extension loadExtension(String name) {
		// The providers are scanned again on every call. The first one whose main class name
		// equals name wins, and name must be non-null.
		Iterator<ExtensionService> iterator = ServiceLoader.load(
				ExtensionService.class, classLoader).iterator();
		while (iterator.hasNext()) {
			ExtensionService service = iterator.next();
			if (name.equals(service.getMainClassName())) {
				return loadExtension(service);
			}
		}
		// extension not found
		logger.debug("missing extension of name " + name);
		return null;
	}

	/**
	 * Check whether the version of caldenia is compatible with the given
	 * extension.
	 * 
	 * @param e
	 *            an extension
	 * @return true if the extension can be used with this installation of
	 *         caldenia
	 */
	private boolean versionCompatible(Extension e) {
		boolean compatible = ConfigurationManager.getCaldeniaVersion().matches(
				e.getRequiredCaldeniaVersion());
		// An incompatible extension is logged at error level and never returned.
		if (!compatible) {
			logger.error(MessageFormat.format(
					"extension {0} requires caldenia {1}", e.getID(),
					e.getRequiredCaldeniaVersion()));
		}
		return compatible;
	}
}
