/*
 * Renders list cells by swapping a network for its bundle's network name, when a mediator and a
 * bundle exist, and letting the wrapped renderer paint the result.
 */
package de.caldenia.collections.gui;

import de.caldenia.base.Mediator;
import de.caldenia.base.Network;
import de.caldenia.base.NetworkBundle;

import java.awt.Component;

import javax.swing.JList;
import javax.swing.ListCellRenderer;

/**
 * Shows networks in lists and combo boxes by their names (the tab names), delegating the
 * painting to the wrapped renderer.
 */
public class NetworkListRenderer implements ListCellRenderer {

  private final ListCellRenderer delegate;

  public NetworkListRenderer(ListCellRenderer delegate) {
    this.delegate = delegate;
  }

  @SuppressWarnings("unchecked")
  @Override
  public Component getListCellRendererComponent(JList list, Object value, int index,
      boolean isSelected, boolean cellHasFocus) {
    Object shown = value;
    // Falls back to the raw value when there is no mediator, no bundle or the value is no network,
    // so other entries pass through unchanged.
    if (value instanceof Network && Mediator.getInstance() != null) {
      NetworkBundle bundle = Mediator.getInstance().getBundle((Network) value);
      if (bundle != null) {
        shown = bundle.getNetworkName();
      }
    }
    return delegate.getListCellRendererComponent(list, shown, index, isSelected, cellHasFocus);
  }

}
