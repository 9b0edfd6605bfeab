/*
 * Gives the Extension hooks do-nothing defaults, so a subclass overrides only the hooks it uses.
 * The panel and menu methods return null, and the other hooks do nothing.
 */
package de.caldenia.ext;

import de.caldenia.base.Mediator;
import de.caldenia.gui.tabs.AbstractTabCard;

import javax.swing.JMenu;
import javax.swing.JTabbedPane;
import javax.swing.JToolBar;

import org.apache.commons.configuration2.Configuration;

/**
 * Default implementation of Extension for convenience. Subclasses will override
 * only some methods.
 */
public abstract class AbstractExtension implements Extension {
  /**
   * Set once by the constructor, so subclasses use the same Mediator they were built with.
   */
  protected final Mediator mediator;

  protected AbstractExtension(Mediator mediator) {
    this.mediator = mediator;
  }

  public AbstractTabCard getPanel() {
    return null;
  }

  public void addToolbarIcons(JToolBar toolBar) {
  }

  public JMenu createMenu() {
    return null;
  }

  public void createOptions(Configuration config) {
  }

  public void applyOptions(Configuration config) {
  }

  public void createConsoleTab(JTabbedPane tabbedPane) {
  }
}
