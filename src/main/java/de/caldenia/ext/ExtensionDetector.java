package de.caldenia.ext;

import de.caldenia.base.Mediator;
import de.caldenia.base.SimpleMediator;

import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.ServiceLoader;

import org.apache.commons.configuration2.Configuration;
import org.apache.commons.configuration2.PropertiesConfiguration;
import org.apache.commons.configuration2.ex.ConfigurationException;
import org.apache.log4j.Logger;

/**
 * Finds caldenia Extensions within a JAR file or folder.
 * 
 * The main method is able to detect caldenia extensions from the command line,
 * which is a useful development aid.
 */
public class ExtensionDetector {
	private static final Logger logger = Logger
			.getLogger(ExtensionDetector.class);
	private final URLClassLoader classLoader;
	private final Configuration config;
	private final String jarURL;
	private final ExtensionLoader extensionLoader;
	private final File classPath;

	/**
	 * Create an extension detector for the given extension path (jar file or
	 * folder). Associated extension properties are stored in the given
	 * Configuration.
	 */
	public ExtensionDetector(Mediator mediator, Configuration config,
			File classPath) throws MalformedURLException {
		this.classPath = classPath;
		URL url = classPath.toURI().toURL();
		// Each detector owns a loader over exactly one path, so providers found here come from
		// this path or the loader's parents.
		classLoader = new URLClassLoader(new URL[] { url });
		// This string form of the path's URL is handed to every ExtensionConfig created here.
		jarURL = url.toString();
		this.config = config;
		extensionLoader = new ExtensionLoader(mediator, classLoader);
	}

	/**
	 * @return list of extensions detected in the extension path of this
	 *         ExtensionDetector, or an empty list if detection fails
	 */
	public List<ExtensionConfig> detectExtensions() {
		List<ExtensionConfig> result = new ArrayList<ExtensionConfig>();
		try {
			// ServiceLoader also consults the parent class loader, so providers on caldenia's own
			// class path can be found for every path scanned.
			Iterator<ExtensionService> iterator = ServiceLoader
					.load(ExtensionService.class, classLoader).iterator();
			while (iterator.hasNext()) {
				ExtensionService service = iterator.next();
				ExtensionConfig ext = registerExtension(service);
				if (ext != null) {
					result.add(ext);
				}
			}
		} catch (Throwable th) {
			// Any throwable, such as a ServiceConfigurationError, discards all extensions already
			// found for this path, not only the failing one.
			return Collections.emptyList();
		}
		return result;
	}

	/**
	 * Returns null when the extension cannot be made, is version-incompatible or has no usable
	 * configuration; the caller skips nulls.
	 */
	private ExtensionConfig registerExtension(ExtensionService service) {
		Extension extension = extensionLoader.loadExtension(service);
		if (extension == null)
			return null;
		try {
			return new ExtensionConfig(config, jarURL, extension);
		} catch (Exception e) {
			logger.warn(
					"cannot obtain configuration for extension "
							+ service.getMainClassName(), e);
			return null;
		}
	}

	/**
	 * Each argument is one class path. The properties go to stdout and the IDs to stderr, which
	 * keeps stdout to the properties text alone.
	 */
	public static void main(String... args) throws ConfigurationException, IOException {
		// detects extensions in the given paths and prints the resulting
		// configuration to stdout
		
		File[] files = new File[args.length];
		for (int i=0; i<args.length; i++) {
			files[i] = new File(args[i]);
		}
		SimpleMediator mediator = new SimpleMediator();
		PropertiesConfiguration config = new PropertiesConfiguration();
		ExtensionList extensionList = new ExtensionList(mediator, config);
		// false: the detected extensions are not persisted.
		extensionList.detectExtensions(Arrays.asList(files), false);
		/* enable every detected extension in the printed configuration */
		StringBuilder sb = new StringBuilder(
				"detected extensions:");
		for (ExtensionConfig extension : extensionList.getAllExtensions()) {
			// Flags are written only into this throwaway configuration.
			ExtensionManager.setExtensionEnabled(extension, true, config);
			sb.append(" ");
			sb.append(extension.getID());
		}
		config.write(new PrintWriter(System.out));
		System.err.println(sb.toString());
	}
}
