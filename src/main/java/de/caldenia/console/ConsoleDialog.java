package de.caldenia.console;

import de.caldenia.base.Mediator;
import de.caldenia.ext.Extension;
import de.caldenia.gui.AbstractDialog;
import de.caldenia.rconsole.gui.RConsoleComponent;
import de.caldenia.rconsole.gui.RSendReceiveComponent;
import de.caldenia.util.ConfigurationManager;

import java.awt.Dimension;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JComponent;
import javax.swing.JTabbedPane;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import org.apache.log4j.Logger;

/**
 * A simple dialog with an embedded console display.
 */
public class ConsoleDialog extends AbstractDialog {

  private static final Logger logger = Logger.getLogger(ConsoleDialog.class);

  /**
   * Display Name of the logging display.
   */
  public static final String LOG_DISPLAY_NAME = "logger";

  /** The singleton instance of the console. */
  private static ConsoleDialog m_instance;
  /** The console display. */
  private final LogDisplay m_loggingDisplay;
  /** Dialog size. */
  private final Dimension DIALOG_SIZE = new Dimension(600, 400);

  /** The main component of this console dialog */
  private final JTabbedPane m_component;
  
  private RConsoleComponent m_RConsoleComponent;

  /**
   * Private so that only getInstance creates the dialog; the window owner is taken from the
   * Mediator at first use.
   */
  private ConsoleDialog() {
    super("rConsoleDialog", Mediator.getInstance().getWindow());
    setTitle("console");
    
    // Read once here, it decides whether the R tab and its listeners exist for the whole life of
    // this dialog, while update rereads the same key on every show.
    boolean rConsoleActive = ConfigurationManager.getConfig().getBoolean("active.siena.extension", true);

    
    // get the LogDisplay used for caldenia logging
    m_loggingDisplay = LogDisplay.getLogDisplay(LOG_DISPLAY_NAME);
    
    // create a new tabbed pane containing one tab for the caldenia log display  
    m_component = new JTabbedPane();
    m_component.addTab("messages", m_loggingDisplay.getDisplay().getComponent());
    
    if (rConsoleActive){
      // add R connection tab
      m_RConsoleComponent = new RConsoleComponent(m_mediator);
      // Added right after the messages tab, so it sits at index 1, which the change listener
      // relies on.
      m_component.addTab("R console", m_RConsoleComponent.getConsolePanel());
    }

    // let every extension add its specific tab to the console dialog
    for (Extension extension : m_mediator.getExtensionManager().getActiveExtensions()) {
      // Throwable is caught so that one failing extension is logged and skipped and the remaining
      // tabs are still built.
      try {
        extension.createConsoleTab(m_component);
      } catch (Throwable e) {
        logger.error("cannot create console tab for extension " + extension.getFriendlyName(), e);
      }
    }

    // All tabs are in m_component before this call, since createDialogComponent hands out that
    // pane.
    initDialog();
    
    if (rConsoleActive){
      // activate the R console only while its tab (index 1) is selected
      m_component.addChangeListener(new ChangeListener() {

        @Override
        public void stateChanged(ChangeEvent e) {
          // Passes false whenever another tab, such as messages or an extension tab, is selected.
          m_RConsoleComponent.activate(m_component.getSelectedIndex() == 1);
        }
      });
    }
  
    setSize(DIALOG_SIZE);

    if (rConsoleActive){
      addWindowFocusListener(new WindowAdapter() {
        @Override
        public void windowGainedFocus(WindowEvent e) {
          m_RConsoleComponent.setInputFocus();
        };
      });
    }

  }

  /**
   * Get the console dialog instance.
   * 
   * @return console dialog
   */
  private static ConsoleDialog getInstance() {
    if (m_instance == null) {
      // Not visible yet; the first call of setConsoleVisible or switchConsoleVisibility builds it.
      m_instance = new ConsoleDialog();
    }
    return m_instance;
  }

  /**
   * Sets the visibility of the console to the given value.
   * 
   * @param visible
   *          <code>true</code> if this should be made visible
   */
  public static void setConsoleVisible(boolean visible) {
    getInstance().setVisible(visible);
    if (visible) {
      getInstance().requestFocus();
      getInstance().update();
    }
  }

  /**
   * Switches the visibility flag of the console.
   * 
   * @see #setConsoleVisible(boolean)
   */
  public static void switchConsoleVisibility() {
    // On the first call the new dialog is hidden, so this shows it.
    setConsoleVisible(!getInstance().isVisible());
  }

  /**
   * Updates the R connection state shown in the console, if the R console is active.
   */
  private void update() {
    if (ConfigurationManager.getConfig().getBoolean("active.siena.extension", true)){
      // let RSendReceiveComponents update its buttons
      RSendReceiveComponent.updateConnectionState();
    }
  }

  @Override
  protected JComponent createButtonComponent() {
    return createButtonPane(8);
  }

  @Override
  protected void doApply() {
    //do nothing
  }

  @Override
  protected void doReset() {
    //do nothing
  }

  @Override
  protected JComponent createDialogComponent() {
    return m_component;
  }
  
  /**
   * Sets the input focus to the R console text field, if the R console exists.
   */
  private void setFocus() {
    if (m_RConsoleComponent != null) {
      m_RConsoleComponent.setInputFocus();
    }
  }
}
