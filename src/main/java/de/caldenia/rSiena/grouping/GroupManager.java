package de.caldenia.rSiena.grouping;

import de.caldenia.attributes.AttributeInterface;
import de.caldenia.base.Mediator;
import de.caldenia.base.Network;
import de.caldenia.collections.NetworkCollection;
import de.caldenia.collections.NetworkCollectionManager;
import de.caldenia.rSiena.SienaConnector;

import java.awt.Color;
import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractListModel;
import javax.swing.JOptionPane;

import org.apache.log4j.Category;
import org.apache.log4j.Logger;
import org.calderio.graphml.h.Node;
import org.calderio.graphml.h.NodeCursor;

/**
 * Holds the groups of one manager and the list model that displays them. groupCount is kept equal
 * to the size of groupList, and the list model's size is read from it.
 */
public class GroupManager {

  private static final Category LOGGER = Logger.getLogger(GroupManager.class);
  private final List<Group> groupList;
  private final String name;
  private int groupCount;
  private final GroupListModel listModel;
  private Group activeGroup;

  /**
   * Creates a new GroupManager.
   * 
   * @param name
   *          the name of this group manager
   */
  public GroupManager(String name) {
    this.name = name;
    groupList = new ArrayList<Group>();
    groupCount = 0;
    listModel = new GroupListModel();
  }

  /**
   * Creates a new Group with the given name from the selected nodes and adds it
   * to the group list.
   * 
   * @param newName
   *          the name for the group
   */
  public void createGroup(String newName) {
    // A group needs a non-empty selection and an unused name. Otherwise a warning is shown and
    // nothing is added.
    if (Mediator.getInstance().getActiveNetwork().getGraph2D()
        .isSelectionEmpty()) {
      DialogNoNodesSelected("Create grouping");
    } else if (!containsGroup(newName)) {
      Group group = new Group(newName);
      if (group != null) {
        groupList.add(group);
        groupCount++;
        listModel.update();
      }
    } else {
      DialogGroupAlreadyExisting("Group already exists.");
    }
  }

  public void setGroupName(Group g, String name) {
    if (name != null) {
      g.setName(name);
      listModel.update();
    }
  }

  /**
   * Null or unknown names are ignored. The group's attribute is removed from every network of the
   * active collection before the group leaves the list.
   */
  public void deleteGroup(String groupName) {
    if (groupName != null && containsGroup(groupName)) {
      for (Network n : SienaConnector.getInstance()
          .getActiveNetworkCollection().getNetworks()) {
        AttributeInterface attr = n.getNodeAttributeManager().getAttribute(
            groupName);
        attr.remove();
      }
      groupList.remove(getGroupByName(groupName));
      groupCount--;
      listModel.update();
    }
  }

  /**
   * Builds a new collection named after the group that holds copies of all active networks, with
   * the group's members filled yellow.
   */
  public void showGroup(String groupName) {
    NetworkCollectionManager ncm = Mediator.getInstance()
        .getNetworkCollectionManager();
    NetworkCollection nwc = SienaConnector.getInstance()
        .getActiveNetworkCollection();
    NetworkCollection nwcNew = ncm.createNetworkCollection(groupName);
    // If the old collection attribute cannot be reused, the error is only logged and the copies
    // are still added.
    try {
      nwcNew.setAttribute(nwc.getAttribute());
    } catch (NetworkCollection.CollectionConditionsNotFulfilledException e) {
      LOGGER.error("cannot use old attribute for new collection", e);
    }
    // Membership is read from the first network only and then matched in the copies by ID value.
    Network modelNet = nwc.getNetwork(0);
    AttributeInterface groupMember = modelNet.getNodeAttributeManager()
        .getAttribute(groupName);
    AttributeInterface id = modelNet.getNodeAttributeManager()
        .getIDAttribute();
    for (Network n : SienaConnector.getInstance()
        .getActiveNetworkCollection().getNetworks()) {
      nwcNew.addNetworkOrCrash(n.createCopy());
    }
    ArrayList<Integer> groupNodes = new ArrayList<Integer>();
    NodeCursor nodeCursor = modelNet.getGraph2D().nodes();
    while (nodeCursor.ok()) {
      Node node = nodeCursor.node();
      if (groupMember.getInt(node) == 1) {
        groupNodes.add(id.getInt(node));
      }
      nodeCursor.next();
    }
    // Colouring happens only for names this manager knows. Otherwise the copies are added
    // uncoloured.
    if (containsGroup(groupName)) {
      for (Network n2 : nwcNew.getNetworks()) {
        nodeCursor = n2.getGraph2D().nodes();
        while (nodeCursor.ok()) {
          if (groupNodes.contains(n2.getNodeAttributeManager().getIDAttribute()
              .getInt(nodeCursor.node()))) {
            n2.getGraph2D().getRealizer(nodeCursor.node())
                .setFillColor(Color.yellow);
          }
          nodeCursor.next();
        }
      }
    }
  }

  /**
   * Sets a group as active group
   * 
   * @param group
   *          the group to set as active group
   */
  public void setActiveGroup(Group group) {
    activeGroup = group;
  }

  /**
   * Returns the active group, or null if there isn't an active group.
   * 
   * @return the active group
   */
  public Group getActiveGroup() {
    return activeGroup;
  }

  /**
   * Returns a certain group by name.
   * 
   * @param gName
   *          the name of requested group
   */
  public Group getGroupByName(String gName) {
    // Returns the first group with an equal name, or null if none matches.
    for (Group g : groupList) {
      if (g.getName().equals(gName)) {
        return g;
      }
    }
    return null;
  }

  /**
   * Returns true if this groupList contains the group, false if not.
   * 
   * @param groupName
   *          the name of the group
   * @return true if it contains this group
   */
  public boolean containsGroup(String groupName) {
    for (Group g : groupList) {
      if (g.getName().contentEquals(groupName)) {
        return true;
      }
    }
    return false;
  }

  /**
   * Returns the nodes of a certain group in a certain net.
   * 
   * @param groupName
   *          the name of the group
   * @return the nodes of the group contained in this net
   */
  public List<Node> getGroupFromNet(String groupName, int net) {
    // net is the index of the network in the active collection. Membership is recomputed for all
    // networks on each call.
    return getGroupByName(groupName).getAllGroupNodes().get(net);
  }

  /**
   * Returns the number of groups.
   * 
   * @return the number of groups
   */
  public int getGroupCount() {
    return groupCount;
  }

  /**
   * Warning dialog when requested group is existing.
   */
  public static void DialogGroupAlreadyExisting(String s) {
    JOptionPane.showMessageDialog(Mediator.getInstance().getWindow(),
        "A group with this name is already existing!", s,
        JOptionPane.WARNING_MESSAGE);
  }

  /**
   * Warning dialog when no nodes are selected.
   */
  public static void DialogNoNodesSelected(String s) {
    JOptionPane.showMessageDialog(Mediator.getInstance().getWindow(),
        "No nodes selected!", s, JOptionPane.WARNING_MESSAGE);
  }

  public GroupListModel getListModel() {
    return listModel;
  }

  /**
   * A list model for the group list with the use of an {@link AbstractListModel}
   * . This one is updated if a group has been added, renamed or deleted.
   */
  public class GroupListModel extends AbstractListModel<String> {
    private static final long serialVersionUID = 9120944608080186579L;

    private GroupListModel() {

    }

    private int oldSize = 0;
    @SuppressWarnings("unused")
    private Group group;

    @Override
    public String getElementAt(int index) {
      return groupList.get(index).getName();
    }

    @Override
    public int getSize() {
      return getGroupCount();
    }

    /**
     * Fires over the larger of the old and new size so that rows dropped by a delete are repainted
     * too. For example, going from 3 to 2 groups fires rows 0 to 3.
     */
    private void update() {
      if (oldSize < getSize()) {
        oldSize = getSize();
      }
      fireContentsChanged(this, 0, oldSize);
      oldSize = getSize();
    }
  }
}
