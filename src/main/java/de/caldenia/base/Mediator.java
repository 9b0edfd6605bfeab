package de.caldenia.base;

import de.caldenia.collections.NetworkCollectionManager;
import de.caldenia.ext.ExtensionManager;
import de.caldenia.gui.IOManager;
import de.caldenia.gui.window.CaldeniaWindow;
import de.caldenia.osxadapter.MacOSXController;
import de.caldenia.tasks.TaskManager;
import de.caldenia.templates.TemplateManager;
import de.caldenia.util.ConfigurationHolder;
import de.caldenia.util.ConfigurationManager;

import java.awt.SecondaryLoop;
import java.awt.Toolkit;
import java.util.Collections;
import java.util.List;
import java.util.function.Consumer;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.log4j.Logger;
import org.jdesktop.application.Application;
import org.jdesktop.application.SingleFrameApplication;

/**
 * Central application class of Caldenia. It holds the networks opened in Caldenia,
 * the currently active network and the application's managers, and it
 * distributes changes to networks to the registered listeners. A single
 * instance is kept in {@link #instance}.
 */
public abstract class Mediator extends SingleFrameApplication implements
		ConfigurationHolder, Application.ExitListener {
	private static final Logger logger = Logger.getLogger(Mediator.class);
	/**
	 * True iff caldenia runs in <code>DEVEL_MODE</code>. Be aware that different
	 * modes hinder you from developping general code. Therefore this flag
	 * should be accessed only from within context objects like window elements.
	 */
	public static final boolean DEVEL_MODE = isDevelMode();

	private static boolean isDevelMode() {
		if (ConfigurationManager.getCaldeniaVersion().startsWith("nightly-"))
			logger
					.warn("this is a nightly build of caldenia. AUTHORIZED USE ONLY!\n"
							+ "\tnightly builds are for testing only. if you do not have access to bugzilla,\n"
							+ "\tplease report bugs to the member of the caldenia development team\n"
							+ "\tfrom whom you obtained this version.\n");

		// Order matters: the develMode property wins over release_mode, which wins over the
		// configuration entry. Only the presence of a property is checked, not its value.
		if (System.getProperty("develMode") != null)
			return true;

		if (System.getProperty("release_mode") != null)
			return false;

		boolean devel = ConfigurationManager.getApplicationConfig().getBoolean(
				"application.develMode", false);

		if (devel) {
			logger
					.warn("caldenia is running in DEVEL_MODE!\n"
							+ "\tThis mode provides unfinished and untested features."
							+ "\tPlease do not share it and, in case you encounter problems"
							+ "\tor unexpected behaviour provide feedback to the developers."
							+ "\tPlease do not share this version.");
		}

		return devel;
	}
	
	public static boolean hasBundledJDK() {
		return jdkBundled;
	}

	public static void setHasBundledJDK() {
		jdkBundled = true;
	}
	
	/**
	 * False until setHasBundledJDK is called; nothing here resets it.
	 */
	private static boolean jdkBundled = false;

	private static OperatingSystem os = null;

	public final static String WARN_PATTERN = "%-5p %m%n";

	public final static String DEBUG_PATTERN = "%r [%t] %-5p %c - %m%n";

	/**
	 * The current instance of this class.
	 */
	protected static Mediator instance;

	/**
	 * create a new instance and store it in singleton. intended for non-GUI
	 * use.
	 */
	@Deprecated
	public static final Mediator getInstance() {
		// Creates a FakeMediator only if no instance has been set yet. Otherwise the existing
		// instance is returned.
		if (instance == null) {
			instance = new FakeMediator();
		}
		return instance;
	}

	/**
	 * is gui going to be used?
	 * 
	 * @return true, if the gui is active, false if the mediator is used for
	 *         non-gui purposes only
	 */
	public abstract boolean isInGUIMode();

	/**
	 * This class will inform listeners added with this method about changes in
	 * the active network.
	 * 
	 * @param listener
	 *            a NetworkChange Listener which should be informed about
	 *            changes in the active network.
	 */
	public abstract void addNetworkChangeListener(NetworkChangeListener listener);

	/**
	 * <p>
	 * This class will inform listeners added with this method about changes in
	 * the active network.
	 * </p>
	 * <p>
	 * Those listeners will be informed in advance of all other listeners.
	 * </p>
	 * 
	 * @param listener
	 *            a NetworkChangeListener which should be informed about changes
	 *            in the active network.
	 */
	public abstract void addPremierNetworkChangeListener(NetworkChangeListener listener);

	/**
	 * This will tell the implementing class to stop informing the listener with
	 * information about the changes of the active network.
	 * 
	 * @param listener
	 *            the listener which should not be informed anymore about
	 *            changes in the active Network.
	 */
	public abstract void removeNetworkChangeListener(NetworkChangeListener listener);

	/**
	 * This method is called before any changes are made to a network. You
	 * should be made sure that every call to this method will be counter with a
	 * call to {@link #fireNetworkChangePostEvent()}.
	 */
	public abstract void fireNetworkChangePreEvent();

	/**
	 * You should be make sure that every call to
	 * {@link #fireNetworkChangePreEvent()} is counter with a call to this
	 * method. This must not necessarily be the next call.
	 */
	public abstract void fireNetworkChangePostEvent();

	/**
	 * create an empty network bundle and return its network.
	 */
	public abstract Network createNetwork();

	public abstract DefaultNetwork createDummyNetwork();

	/**
	 * Create a network bundle around n and let mediator manage it.
	 */
	public abstract Network setNetwork(Network n);

	/**
	 * Create a network bundle around n and let mediator manage it.
	 */
	public abstract Network setNetwork(Network n, boolean empty);

	/**
	 * remove a certain network.
	 */
	public abstract void disposeNetwork(Network n);

	public abstract void setStatus(String text);

	/**
	 * Return the currently used network-bundle. return might be null.
	 * 
	 * @return The currently used network-bundle
	 */
	public abstract Network getActiveNetwork();

	/**
	 * setPaintEnabled enabled or disables painting for all registered graph
	 * canvas.
	 */
	public abstract void setPaintEnabled(boolean b);

	/**
	 * asks the window to save and close the active network and waits until
	 * the request has been handled.
	 */
	public void closeActiveNetwork() {
		Network activeNetwork = getActiveNetwork();
		if (activeNetwork != null) {
			// A secondary loop blocks this call until onClosed exits it, while still dispatching
			// events so the window can handle the request.
			SecondaryLoop loop = Toolkit.getDefaultToolkit().getSystemEventQueue().createSecondaryLoop();
			Consumer onClosed = (Consumer<Boolean>) closed -> loop.exit();
			getWindow().requestSaveAndCloseImmediateReturn(Collections.singletonList(activeNetwork), onClosed);
			loop.enter();
		}
	}

	/**
	 * Set only by checkForMacOS; until that runs, isMacOS() returns false.
	 */
	protected static boolean isMacOS = false;

	public static void checkForMacOS() {
		String osName = System.getProperty("os.name").toLowerCase();
		if (osName.contains("mac"))
			isMacOS = true;

	}

	public static OperatingSystem whichOS() {

		// Detected once and cached. Later changes to os.name have no effect.
		if (null == os) {
			String osName = System.getProperty("os.name").toLowerCase();

			// "win" is tested first, so any name containing it is treated as Windows before the
			// other checks run.
			if (osName.indexOf("win") >= 0) {
				os = OperatingSystem.WINDOWS;
			} else if (osName.indexOf("mac") >= 0) {
				os = OperatingSystem.MAC;
			} else if (osName.indexOf("nix") >= 0 || osName.indexOf("nux") >= 0
					|| osName.indexOf("aix") > 0) {
				os = OperatingSystem.LINUX;
			} else if (osName.indexOf("sunos") >= 0) {
				os = OperatingSystem.SOLARIS;
			} else {
				os = OperatingSystem.OTHER;
			}
		}
		return os;
	}

	public static boolean isMacOS() {
		return isMacOS;
	}

	public abstract MacOSXController getMacOSXController();

	public abstract CaldeniaWindow getWindow();

	public abstract TemplateManager getTemplateManager();

	public abstract NetworkCollectionManager getNetworkCollectionManager();

	public abstract ExtensionManager getExtensionManager();

	public abstract IOManager getIOManager();

	/* returns the bundle of the given network */
	public abstract NetworkBundle getBundle(Network network);

	/**
	 * derives the name of the next network from the given file name: a
	 * trailing "-number" is incremented (or "-1" is appended) and a .graphml or
	 * .graphmlz extension is dropped.
	 * 
	 * @param filename
	 *            the name to derive from
	 * @return the next network name
	 */
	public static String getNextNetworkName(String filename) {
		// The lazy first group leaves a trailing "-number" and the extension to the optional
		// groups.
		Pattern p = Pattern.compile("^(.*?)(-(\\d+))?(\\.graphml|\\.graphmlz)?$");
		Matcher m = p.matcher(filename);
		if (m.matches()) {
			String s = m.group(3);
			int i = 0;
			if (s != null)
				i = Integer.parseInt(s);
			i++;
			s = m.group(1) + "-" + i;
			return s;
		} else
			return filename + "-1";
	}

	public abstract void updateViews();

	/**
	 * request that network is set as active network to display in all views.
	 * 
	 * @param network
	 *            the new active network
	 */
	public abstract void setActiveNetwork(Network network);

	public abstract List<Network> getAllNetworks();

	public abstract TaskManager getTaskManager();

}
