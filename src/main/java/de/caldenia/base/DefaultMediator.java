/*
 * Runs the mediator in GUI mode. On startup it creates the template manager and the main window,
 * makes the window the IO manager's parent frame, a network change listener and the main frame,
 * then shows it and opens any files passed at launch. Template change listeners follow the active
 * network, and view and status updates go to the window once it exists.
 */
package de.caldenia.base;

import de.caldenia.gui.FontsHandler;
import de.caldenia.gui.window.CaldeniaWindow;
import de.caldenia.templates.TemplateManager;

import java.io.File;

import org.apache.commons.configuration2.Configuration;
import org.apache.log4j.Logger;

public class DefaultMediator extends SimpleMediator {

  private static final Logger logger = Logger.getLogger(DefaultMediator.class);

  private CaldeniaWindow mainWindow;
  private TemplateManager templateManager;

  /**
   * The new mediator stores itself in the inherited instance field as soon as it is built.
   */
  protected DefaultMediator() {
    instance = this;
  }

  @Override
  protected void startup() {
    // Base startup runs first; the window and the IO manager wiring come after it.
    super.startup();

    useGUI = true;
    templateManager = new TemplateManager(this);
    mainWindow = new CaldeniaWindow(this);
    ioManager.setParentFrame(mainWindow);
    addNetworkChangeListener(mainWindow);
    setMainFrame(mainWindow);
    show(mainWindow);

    if (hasFilesToOpen()) {
      try {
        String[] initialFileList = getInitialFileList();
        for (String s : initialFileList) {
          // replace "~" with user's home dir
          String fileName = s.replaceFirst("^~", System.getProperty("user.home"));
          getIOManager().read(new File(fileName), true);
        }
      } catch (OutOfMemoryError e) {
        CaldeniaWindow.outOfMemory(e);
      }
    }
  }

  @Override
  protected void ready() {
    super.ready();
    FontsHandler.getFontHandler().prefetch();
  }


  /****************************************************************************
   * configuration aspects
   ****************************************************************************/

  @Override
  public void storeConfiguration(Configuration config) {
    super.storeConfiguration(config);

    // The template and IO manager settings are written after the base settings.
    templateManager.storeConfiguration(config);
    ioManager.storeConfiguration(config);
  }

  @Override
  public void retrieveConfiguration(Configuration config) {
    // Only the template manager reads its settings back here.
    templateManager.retrieveConfiguration(config);
  }

  @Override
  protected void registerTemplateChangeListeners(Network prevActiveNetwork) {
    // Listeners move from the previously active network to the new one. Each side is skipped when
    // null, as on the first activation or when no bundle is active.
    if (prevActiveNetwork != null) {
      templateManager.removeEdgeTemplateChangeListener(prevActiveNetwork
          .getEdgeTemplateChangeListener());
      templateManager.removeNodeTemplateChangeListener(prevActiveNetwork
          .getNodeTemplateChangeListener());
    }
    if (activeBundle != null) {
      templateManager.addEdgeTemplateChangeListener(activeBundle.getNetwork()
          .getEdgeTemplateChangeListener());
      templateManager.addNodeTemplateChangeListener(activeBundle.getNetwork()
          .getNodeTemplateChangeListener());
    }
  }

  /****************************************************************************
   * getter / setter
   ****************************************************************************/

  @Override
  public TemplateManager getTemplateManager() {
    return templateManager;
  }

  @Override
  public CaldeniaWindow getWindow() {
    return mainWindow;
  }

  @Override
  public void setPaintEnabled(boolean b) {
    mainWindow.setPaintEnabled(b);
  }

  @Override
  public void updateViews() {
    // With no active network nothing is refreshed, not even the window's drawer or zoom.
    if (getActiveNetwork() == null)
      return;
    getActiveNetwork().getGraph2D().updateViews();
    if (mainWindow != null) {
      mainWindow.updateParallelDrawer();
      mainWindow.getZoomer().updateZoom();
    }
  }

  @Override
  public void setStatus(String msg) {
    // Status messages are dropped while no window exists, for example before startup.
    if (mainWindow != null)
      mainWindow.setStatus(msg);
  }


}
