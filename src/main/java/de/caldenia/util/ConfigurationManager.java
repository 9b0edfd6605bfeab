package de.caldenia.util;

import de.caldenia.base.Mediator;
import de.caldenia.gui.realizer.CaldeniaGroupNodeRealizer;
import de.caldenia.gui.realizer.CaldeniaPolyLineEdgeRealizer;
import de.caldenia.gui.realizer.CaldeniaShapeNodeRealizer;
import de.caldenia.gui.util.LineStroke;
import de.caldenia.gui.view.EngageableGraph2DRenderer;
import de.caldenia.io.Helper4IO;

import java.awt.Color;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.net.URL;
import java.text.NumberFormat;
import java.util.Iterator;
import java.util.Locale;
import java.util.NoSuchElementException;

import javax.swing.JOptionPane;

import org.apache.commons.configuration2.CompositeConfiguration;
import org.apache.commons.configuration2.Configuration;
import org.apache.commons.configuration2.PropertiesConfiguration;
import org.apache.commons.configuration2.builder.ConfigurationBuilderEvent;
import org.apache.commons.configuration2.builder.FileBasedConfigurationBuilder;
import org.apache.commons.configuration2.builder.ReloadingFileBasedConfigurationBuilder;
import org.apache.commons.configuration2.builder.fluent.Parameters;
import org.apache.commons.configuration2.convert.LegacyListDelimiterHandler;
import org.apache.commons.configuration2.ex.ConfigurationException;
import org.apache.log4j.Logger;
import org.apache.log4j.xml.DOMConfigurator;
import org.calderio.graphml.P.DefaultGraph2DRenderer;
import org.calderio.graphml.P.EdgeRealizer;
import org.calderio.graphml.P.Graph2D;
import org.calderio.graphml.P.Graph2DView;
import org.calderio.graphml.P.NodeRealizer;
import org.calderio.graphml.P.ShapeNodeRealizer;

/**
 * This class is the central access point for accessing configuration data.
 * Application data is read from the resource
 * /de/caldenia/resources/application.properties of the package, user data from
 * the user properties file in the home directory.
 */
public class ConfigurationManager {
	private static final String LOG4J_XML = "log4j.xml";
	public static final String DECIMAL_PLACES_CONFIGKEY = "decimal places for numbers";
	public static final String DEFAULT_ICON_PATH = "/de/caldenia/gui/window/resources/img/";
	public static final String APP_RESOURCES_PATH = "/de/caldenia/resources/";

	private static Logger logger;

	private static PropertiesConfiguration applicationConfig;
	private static ReloadingFileBasedConfigurationBuilder<PropertiesConfiguration> userConfigBuilder;
	private static PropertiesConfiguration backupConfig;
	private static CompositeConfiguration config;

	static {
		// load log4j configuration
		if (new File(LOG4J_XML).canRead()) {
			DOMConfigurator.configure(LOG4J_XML);
		}

		logger = Logger.getLogger(ConfigurationManager.class);

		// numberFormat must exist before configNumberFormatter runs, since that call already loads
		// every configuration through getConfig. A missing application.properties therefore fails
		// class initialization.
		numberFormat = NumberFormat.getNumberInstance(Locale.ENGLISH);
		configNumberFormatter();

		// initialize application configuration before accessing in CONFIG_DIR

		/**
		 * The directory in which all properties are stored and to be found.
		 */
		CONFIG_DIR = System.getProperty("user.home") + "/" + getApplicationConfig().getString("application.configDir") + "/";
	}

	/**
	 * Convenience method to access static application config values. lazy
	 * initialization.
	 * 
	 * @return the application configuration
	 */
	public static Configuration getApplicationConfig() {
		if (applicationConfig == null) {
			loadApplicationConfig();
		}
		return applicationConfig;
	}

	public static Configuration getConfig() {
		if (config == null) {

			// lazy init
			if (applicationConfig == null) {
				loadApplicationConfig();
			}

			// lazy init
			if (userConfigBuilder == null) {
				loadUserConfig();
			}
			// lazy init
			if (backupConfig == null) {
				backupConfig = new PropertiesConfiguration();
				backupConfig.setListDelimiterHandler(new LegacyListDelimiterHandler(','));
			}

			// rebuild composite configuration if user properties have changed on
			// disk
			if (config == null || userConfigBuilder.getReloadingController().getDetector().isReloadingRequired()) {
				// setProperty on the composite stores into backupConfig, its in-memory part, which
				// storeConfig writes to the user file. The user configuration is added before the
				// application one, so its values are found first.
				config = new CompositeConfiguration(backupConfig); // order is
																	// important
				try {
					// add the current user configuration
					config.addConfiguration(userConfigBuilder.getConfiguration());
				} catch (ConfigurationException ignored) {
				}

				// add the application configuration
				config.addConfiguration(applicationConfig);
			}
		}

		return config;
	}

	public static void storeConfig() {
		// Same path as in loadUserConfig: the home directory plus properties.fileName from the
		// application config.
		File f = new File(System.getProperty("user.home", ".") + "/" + getApplicationConfig().getString("properties.fileName"));
		try {
			// keep old entries
			try {
				// backupConfig is written as the whole user file, so keys that exist only in the
				// current file are copied in first; otherwise they would be dropped.
				PropertiesConfiguration userConfig = userConfigBuilder.getConfiguration();
				for (Iterator<String> it = userConfig.getKeys(); it.hasNext();) {
					String key = it.next();
					backupConfig.setProperty(key, userConfig.getProperty(key));
				}
			} catch (ConfigurationException e) {
				StringBuffer message = new StringBuffer("cannot access previous user properties at file ");
				message.append(f.getName()).append(" .");
				logger.warn(message);
			}

			// write out altered configuration
			try (FileWriter fw = new FileWriter(f); BufferedWriter out = new BufferedWriter(fw);) {
				backupConfig.write(out);
			}
		} catch (ConfigurationException | IOException e) {
			StringBuffer message = new StringBuffer("can not save user properties to file ");
			message.append(f.getName()).append(" .");
			logger.warn(message);
		}
	}

	/**
	 * Convenience method for accessing properties elements.
	 * 
	 * @param key
	 *            the key to look up
	 * @return whether the configuration contains the key
	 */
	public static boolean containsKey(String key) {
		return getConfig().containsKey(key);
	}

	public static void setProperty(String key, Object value) {
		getConfig().setProperty(key, value);
	}

	public static String getString(String key) {
		return getConfig().getString(key);
	}

	/**
	 * Without a default, a missing key throws NoSuchElementException. getString returns null
	 * instead.
	 */
	public static boolean getBoolean(String key) {
		return getConfig().getBoolean(key);
	}

	public static boolean getBoolean(String key, boolean defaultValue) {
		return getConfig().getBoolean(key, defaultValue);
	}

	public static int getInt(String key) {
		return getConfig().getInt(key);
	}

	public static int getInt(String key, int defaultValue) {
		return getConfig().getInt(key, defaultValue);
	}

	public static Color getColor(String key, Color defaultColor) {
		String value;
		Color color = defaultColor;
		// A missing or empty value keeps defaultColor. Anything else must be a form Color.decode
		// accepts, such as "#808080", or NumberFormatException is thrown.
		value = getConfig().getString(key, "");

		// parsing string
		if (!"".equals(value)) {
			color = Color.decode(value);
		}

		return color;
	}

	public static double getDouble(String key) {
		return getConfig().getDouble(key);
	}

	/**
	 * Constructs an array containing the system's zoom steps.
	 * 
	 * @return an array containing the zoom steps
	 */
	public static double[] getZoomSteps() {
		// Values are split at commas, so "0.5,1,2" gives {0.5, 1.0, 2.0}. A missing key gives an
		// empty array, and a non-number throws NumberFormatException.
		String[] compatible = getConfig().getStringArray("gui.zoomSteps");
		double[] zoomLevel = new double[compatible.length];
		for (int i = 0; i < compatible.length; i++) {
			zoomLevel[i] = Double.parseDouble(compatible[i]);
		}
		return zoomLevel;
	}

	public static final NodeRealizer standardGroupNodeRealizer() {
		NodeRealizer iNr = new CaldeniaGroupNodeRealizer();
		return iNr;
	}

	public static final NodeRealizer standardNodeRealizer() {
		ShapeNodeRealizer iNr = new CaldeniaShapeNodeRealizer();
		iNr.setShapeType(ShapeNodeRealizer.ELLIPSE);
		iNr.setFillColor(new Color(128, 128, 128));
		iNr.setFillColor2(null);
		iNr.setLineColor(new Color(51, 51, 51));
		return iNr;
	}

	public static final EdgeRealizer standardEdgeRealizer() {
		CaldeniaPolyLineEdgeRealizer eRN = new CaldeniaPolyLineEdgeRealizer();
		LineStroke.setLineWidth(eRN, 3.0);
		eRN.setLineColor(new Color(180, 180, 180, 255));
		return eRN;
	}

	private static void loadApplicationConfig() {
		Parameters params = new Parameters();
		try {
			// A missing or unreadable application.properties ends in NoSuchElementException.
			applicationConfig = (new FileBasedConfigurationBuilder<PropertiesConfiguration>(PropertiesConfiguration.class))
					.configure(
							params.basic().setListDelimiterHandler(new LegacyListDelimiterHandler(',')),
							params.fileBased().setURL(ConfigurationManager.class.getResource(APP_RESOURCES_PATH + "application.properties"))).getConfiguration();

			// optionally, load extra properties module if it exists
			URL extraProperties = ConfigurationManager.class.getResource(APP_RESOURCES_PATH + "extra.properties");
			// extra.properties is optional: if it is absent it is skipped, and read errors are
			// only logged.
			if (extraProperties != null) {
				try {
					applicationConfig.read(Helper4IO.createBufferedStreamReader(extraProperties.openStream()));
				} catch (Exception e) {
					logger.warn("failed to load existing extra.properties", e);
				}
			}

		} catch (ConfigurationException e) {
			String message = "Cannot load application properties.";
			logger.error(message);
			throw new NoSuchElementException(message);
		}
	}

	private static void loadUserConfig() {
		File userProperties = new File(System.getProperty("user.home", ".") + "/"
				+ getApplicationConfig().getString("properties.fileName"));
		try {
			Parameters params = new Parameters();
			// allowFailOnInit is true, so a missing user file yields an empty configuration
			// instead of an exception.
			userConfigBuilder = (new ReloadingFileBasedConfigurationBuilder<PropertiesConfiguration>(PropertiesConfiguration.class, null, true)).configure(
					params.fileBased().setFile(userProperties), params.basic().setListDelimiterHandler(new LegacyListDelimiterHandler(',')));

			userConfigBuilder.addEventListener(ConfigurationBuilderEvent.CONFIGURATION_REQUEST, (event) -> {
				// ensure that the builder checks for a reload and (if necessary) creates a
				// new configuration
				userConfigBuilder.getReloadingController().checkForReloading(null);
			});

			// Builds once now, so load errors are logged here rather than at first use.
			userConfigBuilder.getConfiguration();
		} catch (ConfigurationException e) {
			StringBuffer sb = new StringBuffer("Can not load user properties from file ");
			sb.append(userProperties).append(" .");
			logger.warn(sb);
			logger.debug(sb, e);
		}
	}

	public static void applyProperties(Graph2DView view) {
		view.setFitMargin(4);
		Graph2D graph = view.getGraph2D();
		int nodelinkamount = 0;
		// A view without a graph counts as zero items.
		if (graph != null) {
			nodelinkamount = graph.nodeCount() + graph.edgeCount();
		}
		// Example: with a limit of 1000, 600 nodes and 500 edges give 1100, which is not below the
		// limit. With anti-aliasing on, the user is then asked or the stored choice is used.
		boolean lessThanMaxNodesAndLinks = nodelinkamount < getInt("general.drawing.maxNodesAndLinks");
		boolean antiAliasingEnabled = getBoolean("general.enableAntiAliasing");
		boolean largeGraphDialogEnabled = getBoolean("general.enableLargeGraphDialog", true);

		// Anti-aliasing off always means simple drawing. Graphs below the limit with anti-aliasing
		// on are never drawn simple.
		boolean drawSimple = !antiAliasingEnabled;
		if (antiAliasingEnabled && !lessThanMaxNodesAndLinks) {
			if (largeGraphDialogEnabled) {
				drawSimple = showSimpleRenderingDialog();
			} else {
				drawSimple = getBoolean("general.drawing.simpleForLargeGraphs", true);
			}
		}
		view.setAntialiasedPainting(!drawSimple);

		if (view.getGraph2DRenderer() instanceof EngageableGraph2DRenderer) {
			((EngageableGraph2DRenderer) view.getGraph2DRenderer()).setSloppyEnabled(getBoolean("general.enableSloppyPaint"));
		}
		
		((DefaultGraph2DRenderer) view.getGraph2DRenderer()).setDrawEdgesFirst(getConfig().getBoolean("general.paintNodesAboveEdges", true));
		
		// Reapplied here so a changed decimal places setting takes effect.
		configNumberFormatter();
		// The setting is divided by 100, so 50 is passed as 0.5.
		view.setPaintDetailThreshold(getDouble("general.paintDetailsThreshold") / 100.0);
	}

	private static boolean showSimpleRenderingDialog() {
		// ask user what to do this time and save decision
		Object[] options = { "yes, always", "yes", "no", "no, never" };
		// Option indexes are 0 yes always, 1 yes, 2 no, 3 no never. Closing the dialog returns -1,
		// which is below 2 and so also counts as yes.
		int result = JOptionPane.showOptionDialog(Mediator.getInstance().getWindow(), "<html>This Network has more than " + getInt("general.drawing.maxNodesAndLinks")
				+ " items (nodes + links).<br>Activate simple and fast rendering? <br><br>Hint: Max. items can be configured in the general options.</html>",
				"Large Network", JOptionPane.YES_NO_CANCEL_OPTION, JOptionPane.QUESTION_MESSAGE, null, options, options[1]);

		// persist decision
		if (result == 0 || result == 3) {
			// The two permanent answers turn the dialog off and store the choice used for later
			// large graphs.
			boolean alwaysOn = (result == 0) ? true : false;
			setProperty("general.enableLargeGraphDialog", false);
			setProperty("general.drawing.simpleForLargeGraphs", alwaysOn);
		}

		return result < 2 ? true : false;
	}

	/**
	 * Returns the default {@link Color} used for the default background of
	 * caldenia, read from the configuration key "general.backgroundColor".
	 * 
	 * @return The default {@link Color}.
	 */
	public static Color getDefaultBackgroundColor() {
		// A missing key falls back to 0xffffff, which is white.
		return Color.decode(getConfig().getString("general.backgroundColor", "0xffffff"));
	}

	/**
	 * The directory in which all properties are stored and to be found.
	 */
	public static final String CONFIG_DIR;

	/**
	 * The user config key for the active siena extension.
	 */
	public static final String ACTIVE_SIENA_CONFIGKEY = "active.siena.extension";

	/**
	 * The {@link NumberFormat} for formatting double values.
	 */
	public static final NumberFormat numberFormat;

	public static void configNumberFormatter() {
		// numberFormat is shared, so this affects all later formatting.
		numberFormat.setMaximumFractionDigits(getDecimalPlaces());
	}

	public static int getDecimalPlaces() {
		// With the default of 3 places, 1.23456 is formatted as 1.235.
		return getConfig().getInt(DECIMAL_PLACES_CONFIGKEY, 3);
	}

	/**
	 * Utility class
	 */
	private ConfigurationManager() {
	}

	/**
	 * Access to version information. Convenience method for
	 * {@link ConfigurationManager#getApplicationConfig()}.getString("application.version")
	 * 
	 * @return Caldenia version
	 */
	public static String getCaldeniaVersion() {
		return getApplicationConfig().getString("application.version");
	}

}
