package de.caldenia.ext;

import de.caldenia.base.Mediator;
import de.caldenia.base.SimpleMediator;
import de.caldenia.util.ConfigurationManager;

import java.io.File;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.PrintStream;
import java.io.PrintWriter;
import java.net.MalformedURLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.apache.commons.configuration2.Configuration;
import org.apache.commons.configuration2.PropertiesConfiguration;
import org.apache.commons.configuration2.ex.ConfigurationException;
import org.apache.log4j.Logger;

/**
 * Manager for all Extensions of a Mediator. The manager keeps track of the
 * enabled status of all detected extensions. The manager
 * provides a list of enabled extensions which can be instantiated either at
 * startup or when the user re-enables a previously disabled extension.
 * 
 * If this class is run as main class, it will print configuration information
 * about extensions to stdout.
 */
public class ExtensionManager {
	/**
	 * Keys take the form "extension.<ID>.enabled"; for an ID "a.b" this gives
	 * "extension.a.b.enabled".
	 */
	private static final String EXTENSION_ENABLED_SUFFIX = ".enabled";

	private static final String EXTENSION_CONFIG_PREFIX = "extension.";

	private static final Logger logger = Logger
			.getLogger(ExtensionManager.class);

	private final Configuration config;

	private final List<Extension> activeExtensions;

	private final ExtensionList builtinExtensions;

	private final ExtensionList userExtensions;

	private final Mediator mediator;

	/**
	 * create an ExtensionManager for the given Mediator (typically the Gui
	 * caldenia).
	 */
	public ExtensionManager(Mediator mediator) {
		// Enabled flags are always read from and written to the user configuration, the same one
		// that backs userExtensions.
		this.config = ConfigurationManager.getConfig();
		activeExtensions = new ArrayList<Extension>();
		this.mediator = mediator;
		// Built-in extensions come from the application configuration and are never re-detected by
		// this class.
		builtinExtensions = new ExtensionList(mediator,
				ConfigurationManager.getApplicationConfig());
		userExtensions = new ExtensionList(mediator,
				ConfigurationManager.getConfig());
	}

	/**
	 * @return list of detected extensions which can be enabled or disabled
	 */
	public ArrayList<ExtensionConfig> getExtensionList() {
		// The set merges both lists, so an extension known to both appears once, as far as
		// ExtensionConfig equality allows.
		Set<ExtensionConfig> extensions = new HashSet<ExtensionConfig>();
		extensions.addAll(builtinExtensions.getAllExtensions());
		extensions.addAll(userExtensions.getAllExtensions());
		ArrayList<ExtensionConfig> extList = new ArrayList<ExtensionConfig>(
				extensions);
		Collections.sort(extList, new Comparator<ExtensionConfig>() {

			public int compare(ExtensionConfig o1, ExtensionConfig o2) {
				// Sorting ignores case, unlike the case-sensitive order stored by ExtensionList.
				return o1.getFriendlyName().toLowerCase()
						.compareTo(o2.getFriendlyName().toLowerCase());
			}
		});
		return extList;
	}

	/**
	 * Search for jar files in the configuration directory and, in development
	 * mode, on the java class path. For every entry found, try
	 * to load the service provider for ExtensionService and create a
	 * corresponding ExtensionConfig.
	 */
	public void detectExtensions() {
		List<File> extPath = new ArrayList<File>();
		// In development mode every class path entry is scanned too, so extensions on caldenia's own
		// class path are detected and persisted as user extensions.
		if (Mediator.DEVEL_MODE) {
			Arrays.stream(
					System.getProperty("java.class.path")
							.split(System.getProperty("path.separator")))
					.map(File::new).forEach(extPath::add);
		}
		File etcDir = new File(ConfigurationManager.CONFIG_DIR);
		// Only .jar files directly inside the configuration directory qualify, and the suffix
		// check is case-sensitive.
		File[] extensionFiles = etcDir.listFiles(new FilenameFilter() {
			public boolean accept(File dir, String name) {
				return name.endsWith(".jar");
			}
		});
		// null while the configuration directory does not exist yet (nothing stored so far)
		if (extensionFiles != null) {
			extPath.addAll(Arrays.asList(extensionFiles));
		}
		// Only the user list is re-detected and persisted (storeConfig true).
		userExtensions.detectExtensions(extPath, true);
	}

	/**
	 * store the state of extension status in the configuration. If this method
	 * is called at runtime, changes will be loaded when
	 * {@link #loadAllExtensions()} is called.
	 * 
	 * @param enabled true to enable the extension
	 */
	public void setEnabled(ExtensionConfig config, boolean enabled) {
		setExtensionEnabled(config, enabled, this.config);
	}

	/**
	 * Package-private so ExtensionDetector.main can set flags in its own configuration. The value
	 * is stored as the string "true" or "false".
	 */
	static void setExtensionEnabled(ExtensionConfig config, boolean enabled,
			Configuration configToChange) {
		configToChange.setProperty(EXTENSION_CONFIG_PREFIX + config.getID()
				+ EXTENSION_ENABLED_SUFFIX, Boolean.toString(enabled));
	}

	/**
	 * @return the enabled status of this extension
	 */
	public boolean isEnabled(ExtensionConfig config) {
		// A missing key defaults to enabled, so a newly detected extension loads unless it has
		// been switched off.
		return this.config.getBoolean(EXTENSION_CONFIG_PREFIX + config.getID()
				+ EXTENSION_ENABLED_SUFFIX, true);
	}

	/**
	 * load all extensions with their current configuration. This operation will
	 * not be reflected until the extensions are re-applied to the caldenia gui.
	 */
	public void loadAllExtensions() {
		// activeExtensions is cleared first, so each call holds only the currently enabled extensions.
		activeExtensions.clear();
		for (ExtensionConfig ext : getExtensionList()) {
			if (isEnabled(ext)) {
				// attempt to load the extension
				if (!loadExtension(ext)) {
					// A failing extension is logged, and loading continues with the rest.
					logger.error("failed to load extension " + ext);
				}
			}
		}
	}

	/**
	 * load the given extension and save it in activeExtensions
	 * 
	 * @return true if loading the extension was successful
	 */
	private boolean loadExtension(ExtensionConfig extensionConfig) {
		try {
			Extension extension = extensionConfig.loadExtension(mediator);
			if (extension == null)
				return false;
			// Only successfully created, compatible extensions are added.
			activeExtensions.add(extension);
			return true;
		} catch (MalformedURLException e) {
			logger.warn("invalid path for extension " + extensionConfig.getID());
			return false;
		}
	}

	/**
	 * @return list of extensions that have been previously loaded by calling
	 *         {@link #loadAllExtensions()}
	 */
	public List<Extension> getActiveExtensions() {
		// This is the live internal list, not a copy.
		return activeExtensions;
	}

	private void dumpExtensionList(PrintStream out) throws IOException {
		for (ExtensionConfig extconf : getExtensionList()) {
			// The prefix match also picks up keys of any ID that begins with this ID, e.g.
			// "extension.foo" matches "extension.foobar.enabled".
			dumpPartialConfig(out, EXTENSION_CONFIG_PREFIX + extconf.getID(),
					"extension: " + extconf.getID());
		}
		// dump overall list of extension
		dumpPartialConfig(out, ExtensionList.EXTENSION_LIST_CONFIG_KEY,
				"detected extensions: " + getExtensionList().toString());
	}

	@SuppressWarnings("resource")
	private void dumpPartialConfig(PrintStream out, String prefix,
			String description) throws IOException {
		PropertiesConfiguration pconfig = new PropertiesConfiguration();
		// Only keys of the user configuration are dumped, not those of the application
		// configuration.
		for (Iterator<String> iter = config.getKeys(); iter.hasNext();) {
			String key = iter.next();
			if (key.startsWith(prefix)) {
				pconfig.setProperty(key, config.getProperty(key));
			}
		}
		out.println();
		out.println("#" + description);
		try {
			pconfig.write(new PrintWriter(out));
		} catch (ConfigurationException e) {
			logger.error("cannot store configuration", e);
			// Wrapped so callers deal with a single IOException type.
			throw new IOException(e);
		}
	}

	/**
	 * For development purposes: recomputes the list of detected extensions,
	 * stores the configuration and prints the extension configuration to
	 * stdout.
	 */
	public static void main(String... args) throws IOException {
		// Order matters: detect, persist, then dump, so the printout shows the configuration just
		// stored.
		ExtensionManager manager = new SimpleMediator(args)
				.getExtensionManager();
		manager.detectExtensions();
		ConfigurationManager.storeConfig();
		manager.dumpExtensionList(System.out);
	}
}
