/*
 * Keeps a named group of nodes as an integer node attribute in every network of the active
 * collection, with 1 for members and the default 0 otherwise. The constructor takes the nodes
 * selected in the active network and turns them into IDs through the collection's ID attribute. It
 * then marks the nodes carrying those IDs in each network, so the same actors are members in every
 * network. getAllGroupNodes reads the marks back per network, and setName renames the attribute in
 * all of them.
 */
package de.caldenia.rSiena.grouping;

import de.caldenia.attributes.AttributeInterface;
import de.caldenia.attributes.AttributeStructure;
import de.caldenia.base.Mediator;
import de.caldenia.base.Network;
import de.caldenia.collections.NetworkCollection;
import de.caldenia.rSiena.SienaConnector;

import java.util.ArrayList;
import java.util.List;

import org.calderio.graphml.h.Node;
import org.calderio.graphml.h.NodeCursor;

public class Group {

  /**
   * Network that was active when the group was created; setName checks it for the attribute before
   * renaming anything.
   */
  private final Network myNet;
  private String attributeName;
  private ArrayList<ArrayList<Node>> groupNodes = null;

  public Group(String attributeName) {
    myNet = Mediator.getInstance().getActiveNetwork();
    this.attributeName = attributeName;
    NetworkCollection nwc = SienaConnector.getInstance()
        .getActiveNetworkCollection();
    String idAttrName = nwc.getAttribute();
    ArrayList<Integer> selectedNodeIDs = new ArrayList<Integer>();
    AttributeInterface idAttr = myNet.getNodeAttributeManager()
        .getAttribute(idAttrName);
    NodeCursor nodeCursor = myNet.getGraph2D().selectedNodes();
    while (nodeCursor.ok()) {
      Node node = nodeCursor.node();
      int id = idAttr.getInt(node);
      selectedNodeIDs.add(id);
      nodeCursor.next();
    }
    // Example: if the selected nodes carry IDs 3 and 7, every network ends with 1 on its nodes
    // with ID 3 or 7 and 0 on all others.
    for (Network n : SienaConnector.getInstance()
        .getActiveNetworkCollection().getNetworks()) {
      AttributeInterface attr = n.getNodeAttributeManager().createAttribute(
          attributeName, AttributeStructure.AttributeType.Integer, 0);
      AttributeInterface idAttrNew = n.getNodeAttributeManager()
          .getAttribute(idAttrName);
      for (Node node : n.getGraph2D().getNodeArray()) {
        int id = idAttrNew.getInt(node);
        if (selectedNodeIDs.contains(id)) {
          attr.set(node, 1);
        }
      }
    }
  }

  /**
   * Returns the nodes that are part of this group, for each network in the
   * active NetworkCollection
   * 
   * @return one list of group nodes per network of the active NetworkCollection
   */
  public ArrayList<ArrayList<Node>> getAllGroupNodes() {
    List<Network> allNetworks = SienaConnector.getInstance()
        .getActiveNetworkCollection().getNetworks();
    // Rebuilt on each call; list index i matches network i of the collection, and a network with
    // no marked node yields an empty list.
    groupNodes = new ArrayList<ArrayList<Node>>();
    for (Network net : allNetworks) {
      ArrayList<Node> nodes = new ArrayList<Node>();
      for (Node node : net.getGraph2D().getNodeArray()) {
        AttributeInterface attr = net.getNodeAttributeManager().getAttribute(
            getName());
        if (attr.getInt(node) == 1) {
          nodes.add(node);
        }
      }
      groupNodes.add(nodes);
    }
    return groupNodes;
  }

  public String getName() {
    return attributeName;
  }

  public Group getGroup() {
    return this;
  }

  public void setName(String name) {
    AttributeInterface attr = myNet.getNodeAttributeManager().getAttribute(
        getName());
    // If the creating network lacks the attribute, nothing is renamed and the old name stays.
    // attributeName still holds the old name during the loop because getName is used for each
    // lookup, so it is changed only afterwards.
    if (attr != null) {
      for (Network n : SienaConnector.getInstance()
          .getActiveNetworkCollection().getNetworks()) {
        AttributeInterface netAttr = n.getNodeAttributeManager().getAttribute(
            getName());
        if (netAttr != null) {
          n.getNodeAttributeManager().renameAttribute(netAttr, name);
        }
      }
      attributeName = name;
    }
  }
}
