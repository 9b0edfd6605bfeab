/*
 * Mediator without a GUI. It keeps each network's bundle in an insertion-ordered map, tracks the
 * active bundle, owns the managers, and sends network change events to listeners. Adding a
 * network, disposing of one and changing the active one are each wrapped in pre and post change
 * events, so listeners see one bracketed batch. Listeners always run on the Swing event dispatch
 * thread, premier listeners first. The array constructor runs initialize, startup and ready in
 * that order; the GUI hooks do nothing here and are left to subclasses.
 */
package de.caldenia.base;

import de.caldenia.collections.NetworkCollectionManager;
import de.caldenia.ext.ExtensionManager;
import de.caldenia.gui.IOManager;
import de.caldenia.gui.realizer.Helper4Realizers;
import de.caldenia.gui.realizer.CaldeniaArrow;
import de.caldenia.gui.window.CaldeniaWindow;
import de.caldenia.osxadapter.MacOSXController;
import de.caldenia.tasks.TaskManager;
import de.caldenia.templates.TemplateManager;
import de.caldenia.util.ConfigurationManager;
import de.caldenia.util.Lang;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.EventObject;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;

import javax.swing.SwingUtilities;

import org.apache.commons.collections4.map.LinkedMap;
import org.apache.commons.configuration2.Configuration;
import org.apache.log4j.Logger;

/**
 * basic implementation of the {@link Mediator}.
 * 
 */
public class SimpleMediator extends Mediator {

  private static final Logger logger = Logger.getLogger(SimpleMediator.class);
  /**
   * Null until a network is added. setNetwork makes the first network it adds active.
   */
  protected NetworkBundle activeBundle;

  /**
   * LinkedMap keeps insertion order, which disposeNetwork uses to pick a neighbouring network and
   * getAllNetworks returns.
   */
  private final LinkedMap<Network, NetworkBundle> networkBundles;
  private final NetworkCollectionManager collectionManager;
  private final ExtensionManager extensionManager;
  private final TaskManager taskManager;
  protected final IOManager ioManager;

  /**
   * Two listener sets: every premier listener is notified before any ordinary one.
   */
  private final HashSet<NetworkChangeListener> networkChangeListener;
  private final HashSet<NetworkChangeListener> premierNetworkChangeListener;

  protected boolean useGUI;

  /**
   * Stays null when no file arguments are given, and hasFilesToOpen relies on that.
   */
  private String[] initialFileList = null;

  private MacOSXController macOSXController;

  public final static String GENERAL_DRAWING_MAXNODESANDLINKS =
      "general.drawing.maxNodesAndLinks";

  /**
   * creates a new mediator for the command line interface.
   */
  public SimpleMediator(String[] args) {
    // this() builds the managers before the arguments are parsed. A null args array is treated as
    // empty.
    this();
    initialize(args != null ? args : new String[0]);
    startup();
    ready();
  }

  private void initMacOSController() {
    // If the macOS controller fails, the failure is logged, the controller stays null and
    // construction continues.
    if (isMacOS()) {
      try {
        macOSXController = new MacOSXController();
        macOSXController.doTheWork(this);
      } catch (Exception e) {
        logger.error(e);
      }
    }
  }

  public SimpleMediator() {
    // The shared instance is set first, before any manager below is constructed.
    instance = this;
    useGUI = false;
    // mac os special initializations
    initMacOSController();
    networkBundles = new LinkedMap<Network, NetworkBundle>();
    networkChangeListener = new HashSet<NetworkChangeListener>();
    premierNetworkChangeListener = new HashSet<NetworkChangeListener>();

    // register custom edge realizers and arrows
    Helper4Realizers.addAllCustomEdgeRealizers();
    CaldeniaArrow.addAllCustomArrows();

    // The locale is fixed to English before the managers are created.
    String fallbackLang = "en";
    Lang.setLocale(new Locale(fallbackLang));
  
    collectionManager = new NetworkCollectionManager(this);
    extensionManager = new ExtensionManager(this);
    taskManager = new TaskManager(this);

    ioManager = new IOManager(this);
  }

  @Override
  protected void initialize(String[] args) {
    ArrayList<String> fileList = new ArrayList<String>();
    for (int i = 0; i < args.length; i++) {
      // Matches "-e" or any prefix of "--extensions" that starts with "--", such as "--ext" or
      // "--" itself. The next argument is skipped as the extension name. "-f" is dropped, and
      // every other argument, including unknown options, is kept as a file name. For example,
      // {"-e", "x", "-f", "a.graphml"} gives {"a.graphml"}.
      if (args[i].equals("-e")
          || (args[i].startsWith("--") && "--extensions".startsWith(args[i]))) {
        // this is an obsolete option for loading extensions
        String extensionName = "";
        if (i + 1 < args.length) {
          extensionName = args[i + 1];
        }
        String message = "ignoring old option -e; use new extension detection instead!";
        logger.error(message);
        // log to stderr in any case
        System.err.println("WARNING: ignoring deprecated option -e " + extensionName);
        System.err.println("caldenia no longer supports enabling extensions on the command line");
        System.err
            .println("to add an extension, copy its JAR file to the caldenia settings directory, ~/.caldenia,");
        System.err
            .println("open the caldenia options, and click \"detect\" in the extensions tab.");
        i++;
      } else if (!args[i].equals("-f")) {
        fileList.add(args[i]);
      }
    }
    // An empty list leaves initialFileList null rather than an empty array.
    if (!fileList.isEmpty()) {
      initialFileList = fileList.toArray(new String[] {});
    }
  }

  @Override
  protected void startup() {
  }

  @Override
  protected void ready() {
    // Subclasses (the GUI mediator) restore what they stored on exit.
    if (getClass() != SimpleMediator.class) {
      retrieveConfiguration(ConfigurationManager.getConfig());
    }
    // Registers itself as an exit listener. canExit always agrees to exit, and willExit saves the
    // configuration.
    addExitListener(this);
  }

  public boolean canExit(EventObject ev) {
    return true;
  }

  public void willExit(EventObject ev) {
    storeConfiguration(ConfigurationManager.getConfig());
    ConfigurationManager.storeConfig();
  }

  public void retrieveConfiguration(Configuration config) {
    // NOP
  }

  public void storeConfiguration(Configuration config) {
    // NOP
  }

  public boolean isInGUIMode() {
    return useGUI;
  }

  @Override
  public void addNetworkChangeListener(NetworkChangeListener networkChangeListener) {
    this.networkChangeListener.add(networkChangeListener);
  }

  @Override
  public void addPremierNetworkChangeListener(NetworkChangeListener networkChangeListener) {
    this.premierNetworkChangeListener.add(networkChangeListener);
  }

  @Override
  public void removeNetworkChangeListener(NetworkChangeListener networkChangeListener) {
    // Removing from both sets undoes either kind of registration.
    this.networkChangeListener.remove(networkChangeListener);
    this.premierNetworkChangeListener.remove(networkChangeListener);
  }

  /**
   * Runs synchronously: the listeners are called directly on the event dispatch thread, and from
   * any other thread invokeAndWait blocks until they finish. An interrupted wait is ignored. A
   * listener exception stops that pass, so later listeners are not called; it is logged and not
   * rethrown.
   */
  private void fireNetworkChangeEvent(final NetworkChangeEvent networkChangeEvent) {
    logger.debug("Network Change Event: " + this.toString());
    try {
      Runnable runnable = new Runnable() {
        public void run() {
          for (NetworkChangeListener listener : premierNetworkChangeListener) {
            listener.onNetworkChangeEvent(networkChangeEvent);
          }
          for (NetworkChangeListener listener : networkChangeListener) {
            listener.onNetworkChangeEvent(networkChangeEvent);
          }
        }
      };
      if (SwingUtilities.isEventDispatchThread()) {
        runnable.run();
      } else {
        SwingUtilities.invokeAndWait(runnable);
      }
    } catch (InterruptedException ie) {
      // ok
    } catch (InvocationTargetException e) {
      logger.error(e.getMessage());
      logger.debug(e.getCause().getMessage(), e.getCause());
    }
  }

  @Override
  public void fireNetworkChangePreEvent() {
    fireNetworkChangeEvent(NetworkChangeEvent.createPreEvent());
  }

  @Override
  public void fireNetworkChangePostEvent() {
    fireNetworkChangeEvent(NetworkChangeEvent.createPostEvent());
  }

  @Override
  public Network setNetwork(Network n) {
    return setNetwork(n, false);
  }

  @Override
  public Network setNetwork(Network n, boolean silent) {
    // Creation event, the possible focus change and naming all happen inside one bracket. The post
    // event runs in finally so the brackets stay balanced even if creation throws.
    fireNetworkChangePreEvent();
    try {
      NetworkBundle bundle = new NetworkBundle(n);
      // The new name is based on the active network's bundle name, or on "network" when no network
      // is active.
      setIncrementalName(bundle, getBundle(getActiveNetwork()));
      networkBundles.put(n, bundle);
      setStatus(Lang.getString("status.new"));
      fireNetworkChangeEvent(NetworkChangeEvent.createCreationEvent(n, silent));
      if (activeBundle == null) {
        setActiveNetwork(n);
      }
    } finally {
      fireNetworkChangePostEvent();
    }
    return n;
  }

  private void setIncrementalName(NetworkBundle current, NetworkBundle previous) {
    // Only a network that still has the default unnamed title gets a temporary name.
    if (current.getNetworkName().equals(Lang.getString("misc.unnamedNetwork"))) {
      String pre = "network";
      if (previous != null) {
        pre = previous.getNetworkName();
      }
      String title = getNextNetworkName(pre);
      current.setTemporaryName(title);
    }
  }

  public Network createNetwork() {
    DefaultNetwork n = new HierarchyNetwork(this);
    n.initializeNetwork();
    return setNetwork(n);
  }

  public DefaultNetwork createDummyNetwork() {
    return new HierarchyNetwork(this);
  }

  @Override
  public void disposeNetwork(Network n) {
    fireNetworkChangePreEvent();
    try {
      // If the disposed network is not the active one, the active network stays. Otherwise the
      // next network in insertion order takes over, or the previous one if it was last. Removing
      // the only network leaves no active network. For example, with A, B, C and B active,
      // disposing B activates C; disposing C then activates B.
      Network nextNetwork = getActiveNetwork();
      // check if the selected network is the main network. If it is, define new main
      // network, before the old is deleted.
      if (n == getActiveNetwork()) {
        nextNetwork = networkBundles.nextKey(n);
        if (nextNetwork == null) {
          nextNetwork = networkBundles.previousKey(n);
        }
      }
      // inform the NetworkChangeListeners about the delete event.
      this.fireNetworkChangeEvent(NetworkChangeEvent.createDisposalEvent(n));
      setActiveNetwork(nextNetwork);
    } finally {
      fireNetworkChangePostEvent();
    }
    // The bundle is removed only after the post event, so listeners inside the bracket can still
    // look it up.
    NetworkBundle bundle = networkBundles.remove(n);
    logger.debug("dispose network: " + this.toString());
    if (bundle != null) {
      bundle.dispose();
    }
  }

  @Override
  public NetworkBundle getBundle(Network n) {
    return networkBundles.get(n);
  }

  @Override
  public List<Network> getAllNetworks() {
    return networkBundles.asList();
  }

  public Network getActiveNetwork() {
    return activeBundle == null ? null : activeBundle.getNetwork();
  }

  @Override
  public void setActiveNetwork(Network n) {
    Network oldNetwork = getActiveNetwork();
    // Reselecting the current network sends no events.
    if (oldNetwork == n) {
      return;
    }

    fireNetworkChangePreEvent();
    try {
      // A network missing from the map makes activeBundle null.
      activeBundle = networkBundles.get(n);
      fireNetworkChangeEvent(NetworkChangeEvent.createChangedFocusEvent(oldNetwork, n));
      // Hook given the previously active network. It is empty here.
      registerTemplateChangeListeners(oldNetwork);
    } finally {
      fireNetworkChangePostEvent();
    }
  }

  protected void registerTemplateChangeListeners(Network oldNetwork) {
  }

  @Override
  public IOManager getIOManager() {
    return ioManager;
  }

  @Override
  public NetworkCollectionManager getNetworkCollectionManager() {
    return collectionManager;
  }

  @Override
  public ExtensionManager getExtensionManager() {
    return extensionManager;
  }

  /**
   * overwritten by the gui subclass of the mediator.
   */
  @Override
  public CaldeniaWindow getWindow() {
    return null;
  }

  /**
   * do nothing, since in the simple mediator we don't have gui
   */
  @Override
  public void updateViews() {
  }

  /**
   * do nothing, since in the simple mediator we don't have gui
   */
  @Override
  public void setPaintEnabled(boolean enable) {
  }

  /**
   * Returns a text representation of this mediator. Especially useful for debugging purpose.
   * 
   * @return text representation
   */
  @Override
  public String toString() {
    // Tab names are listed in insertion order, followed by the active tab or "none".
    StringBuffer result = new StringBuffer();
    result.append("Number of networks: ").append(networkBundles.size()).append(". ");
    for (NetworkBundle bundle : networkBundles.values()) {
      result.append(bundle.getTabName()).append(", ");
    }
    result.append(". Active network: ");
    result.append(activeBundle == null ? "none" : activeBundle.getTabName());

    return result.toString();
  }

  public String[] getInitialFileList() {
    return initialFileList;
  }

  public boolean hasFilesToOpen() {
    return initialFileList != null;
  }

  public TemplateManager getTemplateManager() {
    return null;
  }

  @Override
  public void setStatus(String statusInfo) {

  }

  @Override
  public MacOSXController getMacOSXController() {
    return macOSXController;
  }

  public TaskManager getTaskManager() {
    return taskManager;
  }

}
