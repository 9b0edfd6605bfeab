/*
 * Records one extension under three configuration keys built from its ID, such as
 * "extension.myext.main". The first constructor takes the values from a freshly detected
 * extension; storeConfig writes them out, and the second constructor rebuilds an equal entry from
 * the ID in a later session. loadExtension then hands the stored class path and main class to an
 * ExtensionLoader. Identity is the ID alone, so sets and maps hold one entry per ID.
 */
package de.caldenia.ext;

import de.caldenia.base.Mediator;

import java.net.MalformedURLException;

import org.apache.commons.configuration2.Configuration;

/**
 * What the configuration knows about one detected extension: its ID, its friendly name, the class
 * path (jar or folder URL) it was found in and the name of its main class. These are kept under
 * "extension.&lt;ID&gt;.jar", ".main" and ".name", so the extension can be loaded again in a later
 * session from the ID alone. Two entries are equal when their IDs are.
 */
public class ExtensionConfig {

	private static final String PREFIX = "extension.";
	private static final String JAR_SUFFIX = ".jar";
	private static final String MAIN_SUFFIX = ".main";
	private static final String NAME_SUFFIX = ".name";

	private final Configuration config;
	private final String id;
	private final String friendlyName;
	/** null for an extension on caldenia's own class path */
	private final String jarURL;
	private final String mainClassName;

	/**
	 * An entry for an extension just detected in the class path jarURL.
	 */
	public ExtensionConfig(Configuration config, String jarURL, Extension extension) {
		this.config = config;
		this.id = extension.getID();
		this.friendlyName = extension.getFriendlyName();
		this.jarURL = jarURL;
		// The runtime class of the instance is stored, so it can be loaded again by name.
		this.mainClassName = extension.getClass().getName();
	}

	/**
	 * Rebuilds the entry of the given ID from the properties stored by {@link #storeConfig(boolean)}.
	 * 
	 * @throws IllegalStateException
	 *             if the configuration names no main class for this ID
	 */
	public ExtensionConfig(Configuration config, String id) {
		this.config = config;
		this.id = id;
		// The main class is required, because loading works only from it, so a missing key fails
		// at construction rather than leaving an unusable entry.
		this.mainClassName = config.getString(PREFIX + id + MAIN_SUFFIX, null);
		if (mainClassName == null) {
			throw new IllegalStateException("no main class stored for extension " + id);
		}
		// A missing jar key reads back as null, which marks an extension on caldenia's own class
		// path.
		this.jarURL = config.getString(PREFIX + id + JAR_SUFFIX, null);
		// Falls back to the ID when no name was stored.
		this.friendlyName = config.getString(PREFIX + id + NAME_SUFFIX, id);
	}

	public String getID() {
		return id;
	}

	public String getFriendlyName() {
		return friendlyName;
	}

	/**
	 * Writes the properties of this entry into the configuration if store is true; otherwise the
	 * configuration is left alone.
	 */
	public void storeConfig(boolean store) {
		if (!store) {
			return;
		}
		// A null jar URL is not written, so the rebuilding constructor reads null back for it.
		if (jarURL != null) {
			config.setProperty(PREFIX + id + JAR_SUFFIX, jarURL);
		}
		config.setProperty(PREFIX + id + MAIN_SUFFIX, mainClassName);
		config.setProperty(PREFIX + id + NAME_SUFFIX, friendlyName);
	}

	/**
	 * Loads the extension from its class path for the given mediator.
	 * 
	 * @return the extension, or null if it cannot be made or does not fit this caldenia version
	 */
	public Extension loadExtension(Mediator mediator) throws MalformedURLException {
		// A new loader per call, built for the stored class path.
		return new ExtensionLoader(mediator, jarURL).loadExtension(mainClassName);
	}

	@Override
	public boolean equals(Object obj) {
		// Only the ID counts: two entries with different jars but the same ID are equal.
		return obj instanceof ExtensionConfig && id.equals(((ExtensionConfig) obj).id);
	}

	@Override
	public int hashCode() {
		// Hashes the ID to stay consistent with equals.
		return id.hashCode();
	}

	@Override
	public String toString() {
		return id;
	}
}
