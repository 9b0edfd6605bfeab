// Stand-in for the missing graph library: pop-up menu for choosing an image, written from its callers.
package org.calderio.graphml.editor;

import java.awt.Rectangle;
import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import javax.swing.ImageIcon;
import javax.swing.JFileChooser;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JToggleButton;
import javax.swing.event.PopupMenuEvent;
import javax.swing.event.PopupMenuListener;

/**
 * Builds the pop-up menu of an {@link IconItem}: one entry per icon of the item's library and,
 * if allowed, an entry that opens a file chooser. Listeners hear the chosen image or the
 * cancellation.
 */
class PopupMenuBuilder {

  /** Told about the choice made in the menu. */
  interface SelectionListener {
    void iconSelected(JPopupMenu menu, Object value);

    void selectionCanceled();
  }

  private final IconItem item;
  private final JToggleButton button;
  private final Localizer localizer;
  private final List<SelectionListener> listeners = new ArrayList<>();

  PopupMenuBuilder(IconItem item, JToggleButton button, Rectangle bounds, Localizer localizer) {
    this.item = item;
    this.button = button;
    this.localizer = localizer;
  }

  void addSelectionListener(SelectionListener l) {
    listeners.add(l);
  }

  JPopupMenu createPopupMenu() {
    final JPopupMenu menu = new JPopupMenu();
    for (final IconSource source : item.getIconLibrary().getEntries()) {
      JMenuItem entry = new JMenuItem(source.getIcon());
      entry.addActionListener(e -> selected(menu, source));
      menu.add(entry);
    }
    if (Boolean.TRUE.equals(item.getAttribute("IconOptionItem.ALLOW_BROWSE"))) {
      JMenuItem browse = new JMenuItem(localizer != null
          ? localizer.getString("IMAGE_OPTION_ITEM.BROWSE") : "Browse...");
      browse.addActionListener(e -> browse(menu));
      menu.add(browse);
    }
    menu.addPopupMenuListener(new PopupMenuListener() {
      public void popupMenuWillBecomeVisible(PopupMenuEvent e) {
      }

      public void popupMenuWillBecomeInvisible(PopupMenuEvent e) {
      }

      public void popupMenuCanceled(PopupMenuEvent e) {
        canceled();
      }
    });
    return menu;
  }

  /** Lets the user choose an image file. */
  void browse(JPopupMenu menu) {
    JFileChooser chooser = new JFileChooser();
    if (chooser.showOpenDialog(button) != JFileChooser.APPROVE_OPTION) {
      canceled();
      return;
    }
    File file = chooser.getSelectedFile();
    try {
      URL url = file.toURI().toURL();
      selected(menu != null ? menu : new JPopupMenu(), new IconSource(new ImageIcon(url), url));
    } catch (MalformedURLException ex) {
      canceled();
    }
  }

  private void selected(JPopupMenu menu, Object value) {
    for (SelectionListener l : new ArrayList<>(listeners)) {
      l.iconSelected(menu, value);
    }
  }

  private void canceled() {
    for (SelectionListener l : new ArrayList<>(listeners)) {
      l.selectionCanceled();
    }
  }
}
