/*
 * Stands in for a mediator where no GUI runs. Listener and event methods do nothing, the window,
 * managers and bundle lookups return null, createNetwork returns a fresh network, and exit is
 * always allowed.
 */
package de.caldenia.base;

import de.caldenia.collections.NetworkCollectionManager;
import de.caldenia.ext.ExtensionManager;
import de.caldenia.gui.IOManager;
import de.caldenia.gui.window.CaldeniaWindow;
import de.caldenia.osxadapter.MacOSXController;
import de.caldenia.tasks.TaskManager;
import de.caldenia.templates.TemplateManager;

import java.util.EventObject;
import java.util.List;

import org.apache.commons.configuration2.Configuration;

public class FakeMediator extends Mediator {

  @Override
  protected void startup() {}

  @Override
  public void storeConfiguration(Configuration config) {}

  @Override
  public void retrieveConfiguration(Configuration config) {}

  @Override
  public boolean canExit(EventObject evt) {
    return true;
  }

  @Override
  public void willExit(EventObject evt) {}

  @Override
  public boolean isInGUIMode() {
    return false;
  }

  @Override
  public void addNetworkChangeListener(NetworkChangeListener listener) {}

  @Override
  public void addPremierNetworkChangeListener(NetworkChangeListener listener) {}

  @Override
  public void removeNetworkChangeListener(NetworkChangeListener listener) {}

  @Override
  public void fireNetworkChangePreEvent() {}

  @Override
  public void fireNetworkChangePostEvent() {}

  @Override
  public Network createNetwork() {
    return new DefaultNetwork();
  }

  @Override
  public DefaultNetwork createDummyNetwork() {
    return new DefaultNetwork();
  }

  @Override
  public Network setNetwork(Network network) {
    // The network is not stored, so getActiveNetwork still returns null afterwards.
    return null;
  }

  @Override
  public Network setNetwork(Network network, boolean updateGUI) {
    return null;
  }

  @Override
  public void disposeNetwork(Network network) {}

  @Override
  public void setStatus(String msg) {}

  @Override
  public Network getActiveNetwork() {
    return null;
  }

  @Override
  public MacOSXController getMacOSXController() {
    return null;
  }

  @Override
  public CaldeniaWindow getWindow() {
    // A null window makes callers such as the import/export card skip their status messages.
    return null;
  }

  @Override
  public TemplateManager getTemplateManager() {
    return null;
  }

  @Override
  public NetworkCollectionManager getNetworkCollectionManager() {
    return null;
  }

  @Override
  public ExtensionManager getExtensionManager() {
    return null;
  }

  @Override
  public IOManager getIOManager() {
    // Each call builds a new IOManager, so no IO state carries over between calls.
    return new IOManager(this);
  }

  @Override
  public NetworkBundle getBundle(Network n) {
    return null;
  }

  @Override
  public void updateViews() {}

  @Override
  public void setActiveNetwork(Network network) {}

  @Override
  public List<Network> getAllNetworks() {
    // Returns null, not an empty list, so callers must check for null before iterating.
    return null;
  }

  @Override
  public void setPaintEnabled(boolean b) {}

  @Override
  public TaskManager getTaskManager() {
    return null;
  }

}
