/*
 * Panel that edits the members of one collection using two lists. One list holds the current
 * members, backed by a NetworksInCollectionListModel. The other holds candidates, backed by
 * AllNetModel: the mediator's networks that are not yet members and that pass checkNetwork. The
 * add and remove buttons move the selected networks between the two. The owning dialog sets the
 * collection through setCurrentNetworkCollection. The candidate list is rebuilt when that
 * collection's attribute changes and when a network is created or disposed.
 */
package de.caldenia.collections.gui;

import de.caldenia.base.Network;
import de.caldenia.base.NetworkChangeEvent;
import de.caldenia.base.NetworkChangeListener;
import de.caldenia.collections.NetworkCollection;
import de.caldenia.collections.NetworkCollectionAdapter;
import de.caldenia.collections.NetworkCollectionManager;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractListModel;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;

import org.apache.log4j.Logger;

/**
 * The graphical element used by {@link NetworkCollectionDialog} to manage collection members.
 */
class NetworkCollectionEditingControl extends JPanel {
  /**
   * Index arrays used to reset a list's selection after adding or removing networks.
   */
  private static final int[] EMPTY_SELECTION = new int[] {};
  private static final int[] FIRST_ITEM_SELECTED = new int[] {0};

  private static final Logger LOGGER = Logger.getLogger(NetworkCollectionEditingControl.class);

  private final JList<Network> allNetBox;
  private final JList<Network> selNetBox;
  private final JButton addNet;
  private final JButton remNet;
  private final AllNetModel allNetModel;
  private final NetworksInCollectionListModel selNetModel;
  private final NetworkCollectionManager ncm;
  private final NetworkCollectionDialog dialog;

  /**
   * Collection being edited, or null, in which case both lists are empty and the controls are
   * disabled.
   */
  private NetworkCollection coll;

  /**
   * Creates a new EditingControl for an instance of {@link NetworkCollectionDialog}.
   * 
   * @param ncm the used network collection manager.
   * @param dialog The Dialog that owns this panel.
   */
  NetworkCollectionEditingControl(NetworkCollectionManager ncm,
      NetworkCollectionDialog dialog) {
    super(new GridBagLayout());
    this.ncm = ncm;
    this.dialog = dialog;
    GridBagConstraints gbc = new GridBagConstraints();
    gbc.anchor = GridBagConstraints.CENTER;
    gbc.insets = new Insets(5, 5, 0, 5);
    gbc.fill = GridBagConstraints.BOTH;
    gbc.weighty = 0;
    gbc.weightx = 0;
    gbc.gridy = 0;
    gbc.gridx = 0;
    gbc.gridheight = 1;
    gbc.gridwidth = 2;
    add(new JLabel("networks in collection"), gbc);
    // Labels in row 0: the member list header covers columns 0–1 and the candidate header is in
    // column 3, leaving column 2 for the buttons.
    gbc.gridx += 3;
    gbc.gridwidth = 1;
    add(new JLabel("available networks"), gbc);
    gbc.insets = new Insets(0, 5, 5, 5);

    allNetBox = new JList<Network>();
    selNetBox = new JList<Network>();

    JScrollPane leftsp = new JScrollPane(allNetBox,
        JScrollPane.VERTICAL_SCROLLBAR_ALWAYS,
        JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
    JScrollPane rightsp = new JScrollPane(selNetBox,
        JScrollPane.VERTICAL_SCROLLBAR_ALWAYS,
        JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
    leftsp.setPreferredSize(new Dimension(100, 100));
    rightsp.setPreferredSize(new Dimension(100, 100));

    gbc.fill = GridBagConstraints.BOTH;
    gbc.weighty = 1;
    gbc.weightx = 1;
    gbc.gridx = 0;
    gbc.gridy = 1;
    gbc.gridheight = 3;
    gbc.gridwidth = 2;
    // rightsp, holding the member list, goes under the "networks in collection" label at column 0.
    // leftsp, holding the candidates, goes in column 3. Both span rows 1–3.
    add(rightsp, gbc);
    gbc.gridx += 3;
    gbc.gridwidth = 1;
    add(leftsp, gbc);
    gbc.insets = new Insets(5, 5, 5, 5);

    addNet = new JButton("<-- add");
    remNet = new JButton("remove -->");
    gbc.weighty = 0;
    gbc.weightx = 0;
    gbc.fill = GridBagConstraints.HORIZONTAL;
    // Buttons in column 2, rows 1 and 2, between the two lists.
    gbc.gridx = 2;
    gbc.gridheight = 1;
    add(addNet, gbc);
    gbc.gridy++;
    add(remNet, gbc);
    addNet.addActionListener(new ActionListener() {
      @Override
      public void actionPerformed(ActionEvent event) {
        doAddNet();
      }
    });
    remNet.addActionListener(new ActionListener() {
      @Override
      public void actionPerformed(ActionEvent event) {
        doRemNet();
      }
    });
    allNetModel = new AllNetModel();
    selNetModel = new NetworksInCollectionListModel();
    allNetBox.setModel(allNetModel);
    selNetBox.setModel(selNetModel);
    allNetBox.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
    // The candidate list allows any mix of rows, while the member list allows only one contiguous
    // block.
    selNetBox.setSelectionMode(ListSelectionModel.SINGLE_INTERVAL_SELECTION);
    this.ncm.addNetworkCollectionListener(new NetworkCollectionAdapter() {
      @Override
      public void attributeChanged(NetworkCollection nc) {
        // The attribute decides which networks pass checkNetwork, so a change to it means the
        // candidate list must be rebuilt.
        if (nc == coll) {
          allNetModel.updateList();
        }
      }
    });
    this.ncm.getMediator().addNetworkChangeListener(new NetworkChangeListener() {
      @Override
      public void onNetworkChangeEvent(NetworkChangeEvent e) {
        if ((e.getType() == NetworkChangeEvent.EventType.CREATION) ||
            (e.getType() == NetworkChangeEvent.EventType.DISPOSAL)) {
          allNetModel.updateList();
        }
      }
    });
    // One renderer, wrapping the member list's default renderer, draws both lists.
    final NetworkListRenderer renderer =
        new NetworkListRenderer(selNetBox.getCellRenderer());
    allNetBox.setCellRenderer(renderer);
    selNetBox.setCellRenderer(renderer);
    // Starts disabled until a non-null collection is set.
    setComponentsEnabled(false);
  }

  /**
   * Adds all selected networks to the collection.
   */
  private void doAddNet() {
    Object[] cns = allNetBox.getSelectedValues();
    int mx = cns.length;
    for (int i = 0; i < mx; i++) {
      Network n = (Network) cns[i];
      // Each selected network is checked again before adding. A rejected add is logged and the
      // loop goes on with the rest.
      if (coll.checkNetwork(n)) {
        try {
          coll.addNetwork(n);
        } catch (NetworkCollection.CollectionConditionsNotFulfilledException e) {
          LOGGER.error("failed to add network", e);
        }
      }
    }

    allNetModel.updateList();
    // After rebuilding, the first remaining candidate is selected, so repeated clicks keep adding.
    // The selection is cleared when no candidates are left.
    if (allNetModel.getSize() == 0) {
      allNetBox.setSelectedIndices(EMPTY_SELECTION);
    } else {
      allNetBox.setSelectedIndices(FIRST_ITEM_SELECTED);
    }
    dialog.repaintList();
  }

  /** Removes all selected networks from the collection. */
  private void doRemNet() {
    Object[] cns = selNetBox.getSelectedValues();
    int mx = cns.length;
    for (int i = 0; i < mx; i++) {
      Network n = (Network) cns[i];
      // The member list is not rebuilt here; its model follows the collection through its own add
      // and remove listener.
      coll.removeNetwork(n);
    }
    allNetModel.updateList();
    if (selNetModel.getSize() == 0) {
      selNetBox.setSelectedIndices(EMPTY_SELECTION);
    } else {
      selNetBox.setSelectedIndices(FIRST_ITEM_SELECTED);
    }
    dialog.repaintList();
  }

  /** A ListModelClass which represents all non-collection networks. */
  private class AllNetModel extends AbstractListModel<Network> {
    private final ArrayList<Network> list = new ArrayList<Network>();

    @Override
    public Network getElementAt(int i) {
      return list.get(i);
    }

    @Override
    public int getSize() {
      return list.size();
    }

    /**
     * Rebuilds from scratch. For example, with three networks where one is already a member and
     * one fails checkNetwork, the list ends up with one entry. It stays empty while coll is null.
     */
    public void updateList() {
      list.clear();
      if (coll != null) {
        List<Network> nets = ncm.getMediator().getAllNetworks();
        for (Network element : nets) {
          if (!coll.contains(element)) {
            if (coll.checkNetwork(element)) {
              list.add(element);
            }
          }
        }
      }
      fireContentsChanged(this, 0, getSize());
    }
  }

  private void setComponentsEnabled(boolean state) {
    allNetBox.setEnabled(state);
    selNetBox.setEnabled(state);
    addNet.setEnabled(state);
    remNet.setEnabled(state);
  }

  void setCurrentNetworkCollection(NetworkCollection nc) {
    coll = nc;
    setComponentsEnabled(coll != null);
    // Swaps the member model first, then rebuilds the candidates against the new collection.
    selNetModel.setCollection(nc);
    allNetModel.updateList();
  }

}
