package de.caldenia.collections.gui;

import de.caldenia.base.Mediator;
import de.caldenia.base.Network;
import de.caldenia.base.NetworkBundle;
import de.caldenia.gui.window.CaldeniaWindow;

import java.util.List;

import javax.swing.JOptionPane;

/**
 * Utility class that contains convenience methods for showing network collection related dialogs
 * like message boxes.
 */
public final class NetworkCollectionDialogs {
  /**
   * Holds only static helpers and is never instantiated.
   */
  private NetworkCollectionDialogs() {}

  /**
   * Shows a message dialog that informs the user that networks were removed
   * automatically.
   * @param collectionName name of the collection that networks were removed from
   * @param networksRemoved List of networks automatically removed from the collection
   */
  public static void showNetworksRemovedAutomatically(String collectionName,
      List<Network> networksRemoved) {
    // One network gives "network"; zero or several give "networks".
    String endings = "s"; // default is plural
    if (networksRemoved.size() == 1) {
      endings = ""; // singular
    }

    String msg = "The following network" + endings + " had to be removed from "
        + "network collection '" + collectionName + "' " + "due to inconsitencies:";

    Mediator m = Mediator.getInstance();
    for (Network net : networksRemoved) {
      NetworkBundle bundle = m.getBundle(net);
      // Networks without a bundle have no name to show, so a placeholder line is used.
      if (bundle != null) {
        msg += ("\n" + bundle.getNetworkName());
      } else {
        msg += "\n (unnamed network)";
      }
    }

    // showMessageDialog is modal and returns only after the user closes it.
    JOptionPane.showMessageDialog(getWindow(), msg, "networks removed", JOptionPane.WARNING_MESSAGE);
  }

  /**
   * Shows a message dialog that informs the user that no network collections are
   * available.
   * <p>
   * Brings up the NetworkCollection dialog window.
   */
  public static void showNoCollections() {
    JOptionPane.showMessageDialog(
         getWindow(), "No network collections are available. Please create one.", "no network collections", JOptionPane.WARNING_MESSAGE);
    // Opened after the warning is dismissed, so the user can create a collection right away.
    showNetworkCollectionDialog();
  }

  /**
   * Shows a message dialog that informs the user that a network collection is
   * empty.
   * <p>
   * Brings up the NetworkCollection dialog window.
   */
  public static void showNetworkCollectionEmpty() {
    JOptionPane.showMessageDialog(
        getWindow(), "Network Collection is empty. Please add some networks.", "network collection empty", JOptionPane.WARNING_MESSAGE);

    // Opened after the warning is dismissed, so networks can be added right away.
    showNetworkCollectionDialog();
  }

  private static CaldeniaWindow getWindow() {
    return Mediator.getInstance().getWindow();
  }

  private static void showNetworkCollectionDialog() {
    getWindow().showNetworkCollections();
  }

}
