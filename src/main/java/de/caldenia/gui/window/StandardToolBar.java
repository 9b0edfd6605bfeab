/*
 * Builds the main window's toolbar as one GridBagLayout row in which each added component takes
 * the next column. File and zoom actions come first, then icons from active extensions, then the
 * view-mode buttons from the window's ViewModeHandler, and finally glue that pushes the layout
 * actions to the right edge. The shared gbc field carries the column index and weight between
 * create() and the add override.
 */
package de.caldenia.gui.window;

import de.caldenia.base.Mediator;
import de.caldenia.console.ConsoleDialog;
import de.caldenia.ext.Extension;
import de.caldenia.gui.view.FitContentCollectionDialog;

import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.AbstractButton;
import javax.swing.Box;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JToolBar;

import org.apache.log4j.Logger;

/**
 * This is where our standard toolbar gets built.
 *
 */
public class StandardToolBar extends JToolBar {

  private static final long serialVersionUID = -7161369687501034146L;

  private static final Logger logger = Logger.getLogger(StandardToolBar.class);

  /**
   * A reference to the CaldeniaWindow this object is part of (we need this for our
   * CaldeniaActions.
   */
  private final CaldeniaWindow window;


  /**
   * The layout must be set before create(), because every add places its component with
   * GridBagConstraints.
   */
  public StandardToolBar(final CaldeniaWindow window) {
    this.window = window;
    setLayout(new GridBagLayout());
    create();
  }

  private void create() {
    setRollover(true);
    setFloatable(false);

    gbc.gridx = 0;

    gbc.weightx = 0;
    gbc.fill = GridBagConstraints.BOTH;
    gbc.anchor = GridBagConstraints.NORTHWEST;

    add(window.actionMap.get("doNew"));
    add(window.actionMap.get("doOpen"));
    add(window.actionMap.get("doSave"));

    addSeparator();

    add(window.actionMap.get("doZoomOut"));

    // The zoom box gets a small share of spare width while buttons keep zero weight; the weight is
    // reset right after so later items do not stretch.
    gbc.weightx = 0.1;
    add(window.getZoomer().getZoomBox());
    gbc.weightx = 0;

    add(window.actionMap.get("doZoomIn"));
    add(window.actionMap.get("doZoomOriginal"));
    add(window.actionMap.get("doFitContent"));

    add(window.actionMap.get("doFitContentAllTabs"));
    JButton dropdownButton = new JButton();
    dropdownButton.setText(null);
    dropdownButton.setIcon(new ImageIcon(StandardToolBar.class.getResource("resources/img/dropdown.gif")));

    // The dialog is built lazily and shown on the first click; later clicks reuse it and refresh
    // it only while it is hidden, so clicking while it is open does nothing.
    dropdownButton.addActionListener(new ActionListener() {
      private FitContentCollectionDialog dialog;
      public void actionPerformed(final ActionEvent e) {
        if (dialog == null) {
          dialog = new FitContentCollectionDialog("fit.coll", "fit collections", window);
          dialog.setVisible(true);
          }
        if (!dialog.isVisible()) {
          dialog.updateScrollPane();
          dialog.setVisible(true);
        }
      }
    });

    add(dropdownButton);
    addSeparator();
    add(window.actionMap.get("showAttributeManager"));
    add(window.actionMap.get("showNetworkCollections"));
    add(window.actionMap.get("doAnimate"));
    JButton consoleButton = new JButton(new ImageIcon(StandardToolBar.class.getResource("resources/img/console_icon.png")));
    consoleButton.setToolTipText("open console: R, KNIME, and message log");
    add(consoleButton);
    consoleButton.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				ConsoleDialog.switchConsoleVisibility();
			}
		});

    // ask extensions if they would like to add toolbar icons:
    for (Extension ex : window.getMediator().getExtensionManager().getActiveExtensions()) {
      // Throwable is caught per extension, so a failing extension is logged and skipped while the
      // others and the rest of the toolbar still get built.
      try {
        ex.addToolbarIcons(this);
      }
      catch (Throwable t) {
        logger.error("cannot add toolbar icons for extension " + ex.getFriendlyName(), t);
      }
    }

    addSeparator();

    window.getViewModeHandler().addToolBarButtonsTo(this);

    gbc.weightx = 1;
    // This two-argument add bypasses the override, so the column is advanced by hand; the glue's
    // weight of one takes all leftover width and pushes the buttons after it to the right.
    add(Box.createGlue(), gbc);
    gbc.gridx++;
    gbc.weightx = 0;

    if (Mediator.DEVEL_MODE) {
      add(window.actionMap.get("doAnalysis"));
    }
    add(window.actionMap.get("doQuickLayout"));
    if (Mediator.DEVEL_MODE) {
      add(window.actionMap.get("doStressGPU"));
    }
  }

  /**
   * Field initializers run before the constructor body, so gbc already exists when create() uses
   * it; gridx always holds the next free column.
   */
  private final GridBagConstraints gbc = new GridBagConstraints();

  /**
   * Single-argument adds land here, including buttons JToolBar makes for actions and the view-mode
   * buttons; each takes the current column and advances it, and buttons get a two-pixel margin.
   */
  public Component add(final Component component) {
    super.add(component, gbc);
    gbc.gridx++;

    if (component instanceof AbstractButton) {
      final AbstractButton button = (AbstractButton) component;
      button.setMargin(new Insets(2, 2, 2, 2));
    }

    return component;
  }

}
