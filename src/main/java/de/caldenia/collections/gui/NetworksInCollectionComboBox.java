/*
 * Combo box that lists the networks of one collection, showing a NetworksInCollectionListModel
 * through a ListComboBoxModel. The second constructor ties it to a collection combo box, so its
 * contents follow that box's selection.
 */
package de.caldenia.collections.gui;

import de.caldenia.base.Mediator;
import de.caldenia.base.Network;
import de.caldenia.collections.NetworkCollection;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JComboBox;

public class NetworksInCollectionComboBox extends JComboBox {

  private final NetworksInCollectionListModel model = new NetworksInCollectionListModel();

  public NetworksInCollectionComboBox(Mediator mediator) {
    super();
    setModel(new ListComboBoxModel(model));
    setRenderer(new NetworkListRenderer(getRenderer()));
  }

  public NetworksInCollectionComboBox(final NetworkCollectionComboBox box) {
    this(box.getMediator());
    box.addSelectionChangeListener(new ActionListener() {
      @Override
      public void actionPerformed(ActionEvent e) {
        setCollection(box.getSelectedItem());
      }
    });
    // Applies the current selection right away, so the box is filled before the first change
    // event.
    setCollection(box.getSelectedItem());
  }

  /**
   * The model holds only networks, so the selected item is returned as a Network.
   */
  @Override
  public Network getSelectedItem() {
    return (Network)super.getSelectedItem();
  }

  public void setCollection(NetworkCollection c) {
    model.setCollection(c);
  }

}
