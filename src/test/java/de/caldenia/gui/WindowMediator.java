/*
 * Extends SimpleMediator with a main window and a template manager that are built on first use,
 * and is fetched as the application's single instance so GUI tests share one window.
 */
package de.caldenia.gui;

import de.caldenia.base.SimpleMediator;
import de.caldenia.gui.window.CaldeniaWindow;
import de.caldenia.templates.TemplateManager;

import org.jdesktop.application.Application;

/** A mediator with the main window, for jobs that open dialogs on it (needs a display). */
public class WindowMediator extends SimpleMediator {
  private CaldeniaWindow window;
  private TemplateManager templates;

  /** The one instance of the JVM, with its window. */
  public static WindowMediator get() {
    WindowMediator mediator = Application.getInstance(WindowMediator.class);
    // Calling getWindow here creates the window before any caller opens a dialog on it.
    mediator.getWindow();
    return mediator;
  }

  @Override
  public CaldeniaWindow getWindow() {
    if (window == null) {
      // useGUI is set before the window is built, and the window is registered for network
      // changes, so networks created later reach it.
      useGUI = true;
      window = new CaldeniaWindow(this);
      addNetworkChangeListener(window);
    }
    return window;
  }

  @Override
  public TemplateManager getTemplateManager() {
    if (templates == null) {
      templates = new TemplateManager(this);
    }
    return templates;
  }
}
