/*
 * Swing dialog that shows the network collections held by the manager's list model and lets the
 * user create, delete, rename and animate the selected collection and choose its identifying
 * attribute. Selecting a row in the list sets currentColl, and collChanged then passes that
 * collection to the attributes model and to the embedded member-editing panel and enables or
 * disables the controls. Listeners on the manager keep the view in step with attribute changes and
 * with collections being added or removed. The manager listener is unregistered when the window
 * closes.
 */
package de.caldenia.collections.gui;

import de.caldenia.base.Mediator;
import de.caldenia.collections.NetworkCollection;
import de.caldenia.collections.NetworkCollectionAdapter;
import de.caldenia.collections.NetworkCollectionManager;
import de.caldenia.collections.NetworkCollectionManagerAdapter;
import de.caldenia.collections.NetworkSet;
import de.caldenia.gui.AbstractDialog;
import de.caldenia.gui.animation.AnimationHandler;
import de.caldenia.gui.window.CaldeniaWindow;

import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.BorderFactory;
import javax.swing.DefaultListCellRenderer;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import org.apache.log4j.Logger;

@SuppressWarnings("serial")
public class NetworkCollectionDialog extends AbstractDialog {
  /**
   * Base name handed to uniquifyName each time a new collection is created.
   */
  private static final String UNNAMED = "collection";
  private static final String DIALOG_NAME = "NetworkCollectionDialog";
  /**
   * Empty index array used to clear the list selection after a deletion.
   */
  private static final int[] NOTHING_SELECTED = new int[] {};

  private static final Logger LOGGER = Logger.getLogger(NetworkCollectionDialog.class);

  private JList collList;
  private JButton addColl;
  private JButton remColl;
  private JButton selColl;
  private JTextField nameBox;
  private JComboBox attribBox;
  private NetworkCollectionEditingControl editingControl;
  private final NetworkCollectionManager ncm;
  /**
   * The collection all controls act on, or null when nothing is selected; the list selection
   * listener and the handlers below keep it current.
   */
  private NetworkCollection currentColl;
  private final IdentifyingAttributesModel identifyingAttributesModel;
  private final Mediator mediator;

  /**
   * Constructor - creates a new collection dialog and sets its components.
   * 
   * @param win the parent window.
   */
  public NetworkCollectionDialog(CaldeniaWindow win) {
    super(DIALOG_NAME, win);
    mediator = win.getMediator();
    ncm = mediator.getNetworkCollectionManager();
    identifyingAttributesModel = new IdentifyingAttributesModel();
    initDialog();
  }

  /* (non-Javadoc)
   * @see de.caldenia.gui.AbstractDialog#createButtonComponent() */
  @Override
  protected JComponent createButtonComponent() {
    return createButtonPane(8);
  }

  @Override
  protected JComponent createDialogComponent() {
    JPanel res = new JPanel(new GridBagLayout());
    res.setBorder(BorderFactory.createEmptyBorder(10, 5, 10, 5));
    GridBagConstraints gbc = new GridBagConstraints();
    gbc.insets = new Insets(5, 5, 5, 5);
    gbc.anchor = GridBagConstraints.CENTER;
    // The list spans columns 0–3 and rows 0–3 and takes all spare space, so the buttons in column
    // 4 sit beside it in rows 0, 1 and 2.
    collList = new JList();
    JScrollPane scrollpane = new JScrollPane(collList);
    gbc.fill = GridBagConstraints.BOTH;
    gbc.weighty = 1;
    gbc.weightx = 1;
    gbc.gridx = 0;
    gbc.gridy = 0;
    gbc.gridwidth = 4;
    gbc.gridheight = 4;
    res.add(scrollpane, gbc);

    addColl = new JButton("create collection");
    remColl = new JButton("delete collection");
    selColl = new JButton("animate");
    gbc.fill = GridBagConstraints.HORIZONTAL;
    gbc.weighty = 0;
    gbc.weightx = 0;
    gbc.gridx = 4;
    gbc.gridwidth = 1;
    gbc.gridheight = 1;
    res.add(addColl, gbc);
    gbc.gridy++;
    res.add(remColl, gbc);
    gbc.gridy++;
    res.add(selColl, gbc);

    // gridy goes from 2 to 4, the first row below the four-row list. The editing panel takes row 4
    // across all five columns.
    gbc.gridy++;
    gbc.gridy++;
    gbc.gridwidth = 5;
    gbc.gridx = 0;
    gbc.weighty = 1;
    gbc.fill = GridBagConstraints.BOTH;
    gbc.insets = new Insets(0, 0, 0, 0);
    editingControl = new NetworkCollectionEditingControl(ncm, this);
    res.add(editingControl, gbc);

    JLabel text;
    gbc.gridwidth = 1;
    gbc.weighty = 0;
    // Labels go in column 0: "name" in row 5 and "identifying attribute" in row 6.
    gbc.gridy++;
    res.add(new JLabel("name"), gbc);
    gbc.gridy++;
    text = new JLabel("identifying attribute");
    // Wraps the existing border with a 5-pixel empty right edge to leave a gap before the combo
    // box.
    text.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createEmptyBorder(0, 0, 0, 5), text
        .getBorder()));
    res.add(text, gbc);

    nameBox = new JTextField();
    attribBox = new JComboBox();
    gbc.weightx = 1;
    // Steps back to row 5 so each input field sits beside its label in columns 1–4, with the name
    // field in row 5 and the attribute box in row 6.
    gbc.gridy--;
    gbc.gridwidth = 4;
    gbc.gridx = 1;
    res.add(nameBox, gbc);
    gbc.gridy++;
    res.add(attribBox, gbc);

    addColl.addActionListener(new ActionListener() {
      @Override
      public void actionPerformed(ActionEvent ae) {
        doAddColl();
      }
    });
    remColl.addActionListener(new ActionListener() {
      @Override
      public void actionPerformed(ActionEvent ae) {
        doRemColl();
      }
    });
    selColl.addActionListener(new ActionListener() {
      @Override
      public void actionPerformed(ActionEvent aev) {
        doAnimate();
      }
    });
    nameBox.addActionListener(new ActionListener() {
      @Override
      public void actionPerformed(ActionEvent event) {
        doUpdateName();
      }
    });
    // Pressing Enter and every key release both write the name, so the collection is renamed as
    // the user types.
    nameBox.addKeyListener(new KeyAdapter() {
      @Override
      public void keyReleased(KeyEvent e) {
        doUpdateName();
      }
    });
    attribBox.addActionListener(new ActionListener() {
      @Override
      public void actionPerformed(ActionEvent event) {
        doUpdateAttrib();
      }
    });
    collList.addListSelectionListener(new ListSelectionListener() {
      @Override
      public void valueChanged(ListSelectionEvent lse) {
        // getSelectedValue returns null once the selection is cleared, so currentColl becomes null
        // and collChanged disables the controls.
        currentColl = (NetworkCollection) collList.getSelectedValue();
        collChanged();
      }
    });
    collList.setCellRenderer(new DefaultListCellRenderer() {
      @Override
      public Component getListCellRendererComponent(JList list, Object value,
          int index, boolean isSelected, boolean cellHasFocus) {
        // Casts every list value to NetworkCollection, so the manager's list model must hold only
        // collections. A suffix is added when isSienaCompatible is true.
        NetworkCollection c = (NetworkCollection) value;
        String name = c.getName();
        if (c.isSienaCompatible()) {
          name = name + " (siena compatible)";
        }
        return super.getListCellRendererComponent(list, name + " ", index,
            isSelected, cellHasFocus);
      }
    });
    collList.setModel(ncm.getNetworkCollectionListModel());
    attribBox.setModel(new ListComboBoxModel(identifyingAttributesModel));
    ncm.addNetworkCollectionListener(new NetworkCollectionAdapter() {
      @Override
      public void attributeChanged(NetworkCollection coll) {
        // Identity check: only attribute changes to the shown collection update the combo box.
        if (coll == currentColl) {
          setAttribute(coll.getAttribute());
        }
      }
    });
    // Kept in a final local so the window listener below can unregister this same instance.
    final NetworkCollectionManagerAdapter nca = new NetworkCollectionManagerAdapter() {
      @Override
      public void collectionAdded(NetworkSet coll) {
        repaintList();
      }

      @Override
      public void collectionRemoved(NetworkSet coll) {
        repaintList();
        // When the removed set is the shown one, the first remaining row is selected, which sets
        // currentColl through the selection listener. If the list is empty, currentColl is cleared
        // directly. collChanged then refreshes the controls in either case.
        if (coll == currentColl) {
          if (ncm.getNetworkCollectionListModel().getSize() > 0) {
            collList.setSelectedIndex(0);
          } else {
            currentColl = null;
          }
          collChanged();
        }
      }
    };
    ncm.addNetworkCollectionManagerListener(nca);
    addWindowListener(new WindowAdapter() {
      @Override
      public void windowClosed(WindowEvent we) {
        ncm.removeNetworkCollectionManagerListener(nca);
      }
    });
    // Runs once with currentColl still null, so the dialog opens with every control except the
    // create button disabled.
    collChanged();
    return res;
  }

  /** Information about the selected collection has changed - updates the view. */
  private void collChanged() {
    // Both dependent views receive the collection first, including null, before the enabled states
    // and field contents are set.
    identifyingAttributesModel.setCurrentNetworkCollection(currentColl);
    editingControl.setCurrentNetworkCollection(currentColl);
    if (currentColl == null) {
      remColl.setEnabled(false);
      selColl.setEnabled(false);
      nameBox.setEnabled(false);
      attribBox.setEnabled(false);
    } else {
      remColl.setEnabled(true);
      selColl.setEnabled(true);
      nameBox.setEnabled(true);
      nameBox.setText(currentColl.getName());
      setAttribute(currentColl.getAttribute());
    }
  }

  private void setAttribute(String a) {
    // The combo box stays disabled while the collection reports no attribute, even if a collection
    // is selected.
    attribBox.setEnabled(a != null);
    attribBox.setSelectedItem(a);
  }

  /** Creates and selects a new collection. */
  private void doAddColl() {
    // uniquifyName turns the base name into one not yet used by the manager.
    String name = ncm.uniquifyName(UNNAMED);
    currentColl = ncm.createNetworkCollection(name);
    // Selecting the new collection, scrolled into view, fires the selection listener, which calls
    // collChanged for it.
    collList.setSelectedValue(currentColl, true);
  }

  /** Starts the animation handler. */
  private void doAnimate() {
    new AnimationHandler(mediator, currentColl);
  }

  /** Removes the currently selected collection. */
  private void doRemColl() {
    ncm.removeNetworkCollection(currentColl);
    currentColl = null;
    // Calling collChanged directly keeps the controls disabled even when clearing an already empty
    // selection fires no event.
    collList.setSelectedIndices(NOTHING_SELECTED);
    collChanged();
  }

  private void doUpdateAttrib() {
    if (currentColl != null) {
      // Only a non-null choice is written. If the collection rejects the attribute, the error is
      // only logged and nothing here resets the combo box.
      String a = (String) attribBox.getSelectedItem();
      if (a != null) {
        try {
          currentColl.setAttribute(a);
        } catch (NetworkCollection.CollectionConditionsNotFulfilledException e) {
          LOGGER.error("failed to set the identifying attribute", e);
        }
      }
    }
  }

  private void doUpdateName() {
    // Reached only through the name field, which is disabled while currentColl is null.
    currentColl.setName(nameBox.getText());
  }

  /**
   * Called by the editing panel after members change, so the rows (name and suffix) are drawn
   * again.
   */
  void repaintList() {
    collList.repaint();
  }

  /* (non-Javadoc)
   * @see de.caldenia.gui.AbstractDialog#doReset() */
  @Override
  protected void doReset() {}

  /**
   * Left empty: the listeners write every edit to the collection as it happens.
   */
  @Override
  protected void doApply() {}

}
