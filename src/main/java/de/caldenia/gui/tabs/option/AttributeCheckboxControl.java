/*
 * Shows the attributes common to the active network set in one scope as a sorted, scrollable
 * column of checkboxes, with select-all and select-none buttons beneath; the value is the set of
 * ticked names. update rebuilds the list when the network set changes or its attribute structure
 * changes in that scope, keeping the previous ticks and, if everything was ticked, ticking new
 * attributes as well. Each rebuild and each button press notifies the option listeners. Validation
 * can be set to reject an empty selection.
 */
package de.caldenia.gui.tabs.option;

import de.caldenia.attributes.AttributeNameComparator;
import de.caldenia.attributes.AttributeStructure.AttributeScope;
import de.caldenia.base.Network;
import de.caldenia.collections.NetworkSet;
import de.caldenia.gui.tabs.NetworkSetAwareCaldeniaOptionItem;
import de.caldenia.gui.tabs.option.xml.CollectionDeSerializer;
import de.caldenia.gui.tabs.option.xml.CaldeniaOptionItemDeSerializer;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.Scrollable;
import javax.swing.SwingConstants;

import org.apache.log4j.Logger;

/**
 * This option item allows selection of a set of node or edge attributes using a scrollable list of
 * checkboxes. The list of available attributes will be updated automatically upon changes to the
 * network.
 */
public class AttributeCheckboxControl extends NetworkSetAwareCaldeniaOptionItem<Set<String>> {
  private static final Logger logger = Logger.getLogger(AttributeCheckboxControl.class);

  /**
   * Checkbox column that stretches to the viewport width, so only vertical scrolling occurs, and
   * scrolls by one text line for both unit and block steps.
   */
  private class ScrollableCheckboxPanel extends JPanel implements Scrollable {

    public ScrollableCheckboxPanel() {
      super(new GridBagLayout());
    }

    @Override
    public Dimension getPreferredScrollableViewportSize() {
      // Shares its preferred viewport size with the table option items.
      return TableOptionItem.MINIMUM_TABLE_SIZE;
    }

    @Override
    public int getScrollableUnitIncrement(Rectangle visibleRect, int orientation, int direction) {
      return lineHeight;
    }

    @Override
    public int getScrollableBlockIncrement(Rectangle visibleRect, int orientation, int direction) {
      // a block scroll moves by a single line as well
      return lineHeight;
    }

    @Override
    public boolean getScrollableTracksViewportWidth() {
      return true;
    }

    @Override
    public boolean getScrollableTracksViewportHeight() {
      return false;
    }

  }

  private final JPanel mainPanel; // the panel containing the title (optional) and the
                                  // scrollable checkbox panel
  private final JPanel checkBoxPanel; // the scrollable panel within the scroll pane
  private final Map<String, JCheckBox> checkBoxes = new HashMap<String, JCheckBox>();
  private final AttributeScope attribScope;
  private final JLabel titleLabel; // the label at the top of the panel. may be null!
  private final JButton selectAll;
  private final JButton selectNone;
  private final boolean mayBeEmpty;
  private final int lineHeight;
  private boolean enabled = true;

  /**
   * Creates a new attribute checkbox control.
   * 
   * @param title
   *          the title displayed above the control (null for none)
   * @param attribScope
   *          the scope of the attributes to display
   * @param mayBeEmpty
   *          decides if it will pass validation when no checkboxes are selected
   */
  public AttributeCheckboxControl(String title, AttributeScope attribScope, boolean mayBeEmpty) {
    this.attribScope = attribScope;
    this.mayBeEmpty = mayBeEmpty;

    this.checkBoxPanel = new ScrollableCheckboxPanel();
    this.checkBoxPanel.setBackground(Color.WHITE);
    final JScrollPane scrollPane = new JScrollPane(this.checkBoxPanel);

    this.titleLabel = title == null ? null : new JLabel(title, SwingConstants.LEADING);
    this.mainPanel = new JPanel(new BorderLayout());
    if (this.titleLabel != null) {
      this.mainPanel.add(this.titleLabel, BorderLayout.NORTH);
    }
    this.mainPanel.add(scrollPane, BorderLayout.CENTER);
    final FontMetrics fontMetrics = this.mainPanel.getFontMetrics(this.mainPanel.getFont());
    // One scroll step is the font height plus one extra descent, leaving a little spacing per
    // checkbox row.
    this.lineHeight = fontMetrics.getHeight() + fontMetrics.getDescent();

    this.selectAll = new JButton("  select all  ");
    this.selectNone = new JButton("  select none  ");

    this.selectAll.addActionListener(new ActionListener() {
      @Override
      public void actionPerformed(ActionEvent e) {
        // A null value ticks every checkbox, as setValue treats null as select-all; listeners are
        // told only after the boxes have changed.
        setValue(null);
        fireListenersValueChanged(false);
      }
    });
    this.selectNone.addActionListener(new ActionListener() {
      @Override
      public void actionPerformed(ActionEvent e) {
        setValue(Collections.<String> emptySet());
        fireListenersValueChanged(false);
      }
    });

    final JPanel selectionButtonsPanel = new JPanel(new GridBagLayout());
    final GridBagConstraints selectionLayoutConstraints = new GridBagConstraints();
    selectionLayoutConstraints.gridy = 0;
    selectionLayoutConstraints.anchor = GridBagConstraints.WEST;
    selectionLayoutConstraints.insets = new Insets(2, 2, 0, 0);
    // The glue takes all spare width, pushing both buttons to the right edge.
    selectionLayoutConstraints.weightx = 1;
    selectionButtonsPanel.add(Box.createGlue(), selectionLayoutConstraints);
    selectionLayoutConstraints.weightx = 0;
    selectionButtonsPanel.add(this.selectAll, selectionLayoutConstraints);
    selectionButtonsPanel.add(this.selectNone, selectionLayoutConstraints);

    this.mainPanel.add(selectionButtonsPanel, BorderLayout.SOUTH);
  }

  @Override
  protected void update(NetworkSet n) {
    // remember selection, then rebuild list
    final Set<String> selection = this.getValue();
    // Captured before rebuilding: if every box was ticked, new attributes get ticked too. Example:
    // A and B ticked, C appears, all three end up ticked; with only A ticked, A stays ticked and C
    // starts unticked.
    final boolean wasAllSelected = this.isAllSelected();
    this.buildList(n);

    // then restore selection
    if (wasAllSelected) {
      this.setValue(null);
    } else {
      // Names in the old selection that no longer exist are dropped, since setValue only walks the
      // current boxes.
      this.setValue(selection);
    }

    // update listeners in case the attributes were tempered with
    this.fireListenersValueChanged(false);
  }

  @Override
  public void setActiveNetworkSet(NetworkSet networkSet) {
    super.setActiveNetworkSet(networkSet);
    // For a null set the list is cleared here through update(null).
    if (networkSet == null) {
      this.update(null);
    }
  }

  private void buildList(NetworkSet networkSet) {
    this.checkBoxPanel.removeAll();
    this.checkBoxes.clear();
    if (networkSet == null) {
      return;
    }

    final GridBagConstraints layoutConstraints = new GridBagConstraints();
    layoutConstraints.anchor = GridBagConstraints.NORTHWEST;
    layoutConstraints.fill = GridBagConstraints.HORIZONTAL;
    layoutConstraints.weightx = 1;
    layoutConstraints.gridx = 0;

    // Only attributes common to the whole set in this scope are listed, ordered by
    // AttributeNameComparator.
    final ArrayList<String> commonAtts = new ArrayList<String>(networkSet.getCommonAttributes(this.attribScope));
    Collections.sort(commonAtts, new AttributeNameComparator());
    for (final String attrib : commonAtts) {
      final JCheckBox checkBox = new JCheckBox(attrib);
      // Toggling a box fires the inherited editing-stopped listener.
      checkBox.addActionListener(this.editingStoppedListener);
      this.checkBoxPanel.add(checkBox, layoutConstraints);
      this.checkBoxes.put(attrib, checkBox);
    }
    this.checkBoxPanel.revalidate();
    this.checkBoxPanel.repaint();

    // Newly created boxes start enabled; reapplying the stored flag keeps them in step with the
    // rest of the control.
    this.setEnabled(this.enabled);
  }

  @Override
  public void setEnabled(boolean enable) {
    // Remembered so that boxes built later by buildList get the same state.
    this.enabled = enable;
    super.setEnabled(enable);
    for (final JCheckBox checkBox : this.checkBoxes.values()) {
      checkBox.setEnabled(enable);
    }
    this.selectAll.setEnabled(enable);
    this.selectNone.setEnabled(enable);
    if (this.titleLabel != null) {
      this.titleLabel.setEnabled(enable);
    }
  }

  @Override
  public void attributeStructureChanged(NetworkSet networkSet, Network network, AttributeScope attributeScope) {
    if (attributeScope == this.attribScope) {
      this.update(networkSet);
    }

  }

  @Override
  public JComponent getComponent() {
    return this.mainPanel;
  }

  @Override
  public Set<String> getValue() {
    // A fresh set is built on each call, so changing the returned set does not touch the
    // checkboxes.
    final Set<String> ret = new HashSet<String>();
    for (final String att : this.checkBoxes.keySet()) {
      if (this.checkBoxes.get(att).isSelected()) {
        ret.add(att);
      }
    }
    return ret;
  }

  /**
   * @return true if all available checkboxes are selected, also true if no checkboxes exist
   */
  public boolean isAllSelected() {
    // With no boxes the loop never runs and the result is true, so an empty list counts as all
    // selected and update then calls setValue(null), which does nothing.
    for (final String att : this.checkBoxes.keySet()) {
      if (!this.checkBoxes.get(att).isSelected()) {
        return false;
      }
    }
    return true;
  }

  @Override
  public boolean hasValue(boolean returnDefault) {
    // Fails when no box is ticked unless mayBeEmpty; for example, with mayBeEmpty false and
    // nothing ticked the result is false even if the superclass check passes.
    return super.hasValue(returnDefault) && (this.mayBeEmpty || !this.getValue().isEmpty());
  }

  @Override
  public boolean setValue(Set<String> value) {
    for (final String att : this.checkBoxes.keySet()) {
      // Null ticks every box; otherwise a box is ticked exactly when its name is in value, and
      // names in value without a box are ignored.
      final boolean select = value == null ? true : value.contains(att);
      this.checkBoxes.get(att).setSelected(select);
    }

    this.checkBoxPanel.repaint();
    return true;
  }

  @Override
  public CaldeniaOptionItemDeSerializer<Set<String>> getDeSerializer() {
    // Stored as a set of plain text entries.
    return new CollectionDeSerializer.SetDeSerializer<String>(CaldeniaOptionItemDeSerializer.TEXT);
  }

}
