/*
 * Shows a fixed list of values as one row of mutually exclusive radio buttons in an etched panel,
 * and tracks which value is chosen. The constructor builds one button per value and preselects the
 * first. User clicks and setValue both go through setSelected, which records the value and
 * notifies listeners. The deserializer accepts only values from the constructor's list.
 */
package de.caldenia.gui.tabs.option;

import de.caldenia.collections.NetworkSet;
import de.caldenia.gui.tabs.AbstractCaldeniaOptionItem;
import de.caldenia.gui.tabs.option.xml.LimitedUniverseDeSerializer;
import de.caldenia.gui.tabs.option.xml.CaldeniaOptionItemDeSerializer;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.border.EtchedBorder;

/**
 * radio button implementation of an option item allowing the user to select one
 * out of an arbitrary number of values
 */
public class RadioOptionItem<T> extends AbstractCaldeniaOptionItem<T> {
  private static final int ITEM_SPACING = 2;
  /**
   * Keyed by value so setValue can find a value's button; for equal items the later button
   * replaces the earlier one in the map.
   */
  private final Map<T, JRadioButton> buttons = new HashMap<T, JRadioButton>();
  private final JPanel buttonBox;
  private final List<T> possibleItems;
  /**
   * Stays null when no items are given, because only the first loop pass assigns it.
   */
  private T selectedItem;

  /**
   * create a new RadioOptionItem with the specified items
   * 
   * @param items the items the user may select
   */
  @SafeVarargs
  public RadioOptionItem(T... items) {
    possibleItems = Arrays.asList(items);
    buttonBox = new JPanel(new GridBagLayout());
    buttonBox.setBorder(BorderFactory.createEtchedBorder(EtchedBorder.LOWERED));

    GridBagConstraints cons = new GridBagConstraints();
    cons.fill = GridBagConstraints.BOTH;
    // A fixed gridy of 0 with the default relative gridx places every button left to right in a
    // single row.
    cons.gridy = 0;
    cons.insets = new Insets(0, ITEM_SPACING, 0, ITEM_SPACING);
    cons.weightx = 1.0;
    cons.weighty = 0.0;

    ButtonGroup group = new ButtonGroup();
    // Only the first button starts selected; for items A, B, C, button A is selected and
    // selectedItem is A.
    boolean selected = true;
    for (final T item : items) {
      JRadioButton button = new JRadioButton(item.toString(), selected);
      if (selected) {
        this.selectedItem = item;
      }
      selected = false;
      buttons.put(item, button);
      group.add(button);
      button.addActionListener(new ActionListener() {

        @Override
        public void actionPerformed(ActionEvent e) {
          setSelected(item);
        }
      });

      buttonBox.add(button, cons);
    }

  }

  private void setSelected(T item) {
    selectedItem = item;
    // False marks this as a discrete change, not a continuous one.
    fireListenersValueChanged(false);
  }

  @Override
  public JComponent getComponent() {
    return buttonBox;
  }

  @Override
  public T getValue() {
    return selectedItem;
  }

  @Override
  public boolean setValue(T value) {
    if (buttons.containsKey(value)) {
      // Selecting the button programmatically does not fire its ActionListener, so setSelected is
      // called explicitly to update the field and notify listeners.
      buttons.get(value).setSelected(true);
      setSelected(value);
      return true;
    }
    // A value outside the constructor's list is rejected and the selection stays unchanged.
    return false;
  }

  @Override
  public void setActiveNetworkSet(NetworkSet networkSet) {
    // ignore
  }

  @Override
  public CaldeniaOptionItemDeSerializer<T> getDeSerializer() {
    return new LimitedUniverseDeSerializer<T>() {

      @Override
      protected Iterable<T> getAllPossibleValues(String key) {
        return possibleItems;
      }
    };
  }
}
