package de.caldenia.ext;

import de.caldenia.base.Mediator;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.apache.commons.configuration2.Configuration;
import org.apache.log4j.Logger;

/**
 * List of available extensions. This class is responsible for searching for
 * extensions in a list of given "class paths" (JAR files and folders which may
 * contain extension implementations) and storing extension properties in the
 * configuration.
 * 
 * This is different from the ExtensionManager, which adds support for
 * activating and deactivating extensions.
 */
public class ExtensionList {
	static final String EXTENSION_LIST_CONFIG_KEY = "extensions.list";

	private static final Logger logger = Logger.getLogger(ExtensionList.class);
	private final Configuration config;
	private final Mediator mediator;
	private List<ExtensionConfig> extensions;

	/**
	 * Create a list of extensions that keeps extension configuration properties
	 * in the given Configuration file.
	 * 
	 * @param config
	 *            configuration (preferences) to store detected extensions.
	 *            extension properties are read from this configuration when
	 *            the extension list is created.
	 */
	public ExtensionList(Mediator mediator, Configuration config) {
		this.mediator = mediator;
		this.config = config;
		loadConfig();
	}

	/**
	 * load list of extensions (according to their IDs) from the
	 * configuration.
	 */
	@SuppressWarnings("unchecked")
	private void loadConfig() {
		// Each stored entry is assumed to be a string ID. With no stored list,
		// commons-configuration returns an empty list and no extensions are known.
		List<String> xlist = (List<String>) (List<?>) config
				.getList(EXTENSION_LIST_CONFIG_KEY);
		extensions = new ArrayList<ExtensionConfig>();
		for (String main : xlist) {
			try {
				// An entry with incomplete properties is logged and dropped; the remaining entries
				// still load.
				extensions.add(new ExtensionConfig(config, main));
			} catch (Exception e) {
				logger.warn("configuration incomplete for extension " + main, e);
			}
		}
	}

	/**
	 * @return the list of all extensions known to this ExtensionList. This is
	 *         the list of extensions which was loaded at startup, or the
	 *         detected extensions after a call to detectExtensions()
	 */
	public List<ExtensionConfig> getAllExtensions() {
		return extensions;
	}

	/**
	 * search the given class paths for extensions. The IDs of all detected
	 * extensions, sorted by friendly name, are stored under the
	 * "extensions.list" property of the associated configuration.
	 * 
	 * @param classPaths
	 *            class paths to search for extensions. A class path can be
	 *            jar or folder and may contain a java implementation of caldenia
	 *            extensions as specified in META-INF/services
	 * @param storeConfig
	 *            persist any detected extensions in the configuration. If this
	 *            is true, detected extensions will be available after the next
	 *            configuration is restored from configuration file. If false,
	 *            the detected extensions are not persisted and cannot be
	 *            activated unless other means provide the extension path to the
	 *            configuration
	 */
	public void detectExtensions(List<File> classPaths, boolean storeConfig) {
		// The set drops an extension found through several paths, as far as ExtensionConfig's
		// equals and hashCode treat them as equal.
		Set<ExtensionConfig> xset = new HashSet<ExtensionConfig>();
		for (File path : classPaths) {
			try {
				ExtensionDetector detector = new ExtensionDetector(mediator,
						config, path);
				xset.addAll(detector.detectExtensions());
			} catch (IOException e) {
				logger.warn("invalid extension path " + path.getAbsolutePath(),
						e);
			}
		}
		// sort alphabetically
		List<ExtensionConfig> xlist = new ArrayList<ExtensionConfig>(xset);
		// The comparison is case-sensitive, so "Zeta" sorts before "alpha". Friendly names must be
		// non-null.
		Collections.sort(xlist, new Comparator<ExtensionConfig>() {
			public int compare(ExtensionConfig arg0, ExtensionConfig arg1) {
				return arg0.getFriendlyName().compareTo(arg1.getFriendlyName());
			}
		});
		ArrayList<String> ilist = new ArrayList<String>(xlist.size());
		for (ExtensionConfig ext : xlist) {
			// The storeConfig flag is passed on to each extension separately.
			ext.storeConfig(storeConfig);
			ilist.add(ext.getID());
		}
		// persist the list of detected extensions
		config.setProperty(EXTENSION_LIST_CONFIG_KEY, ilist);

		// The previous list is replaced entirely, not merged.
		extensions = xlist;
	}
}
