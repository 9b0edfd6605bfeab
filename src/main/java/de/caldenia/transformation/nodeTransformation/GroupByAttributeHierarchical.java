package de.caldenia.transformation.nodeTransformation;

import de.caldenia.attributes.AttributeStructure;
import de.caldenia.base.HierarchyNetwork;
import de.caldenia.base.Network;

import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.swing.JOptionPane;

import org.apache.log4j.Logger;
import org.calderio.graphml.h.Node;
import org.calderio.graphml.h.NodeCursor;
import org.calderio.graphml.h.NodeList;
import org.calderio.graphml.h.NodeMap;

/**
 * calculates the group structure according to the hierarchy of the selected attribute. All
 * decisions which nodes get into the same group is based only on the values of the selected
 * attribute.
 */
public final class GroupByAttributeHierarchical extends GroupByAttribute {

  private final Logger m_logger = Logger.getLogger(GroupByAttributeHierarchical.class);

  @Override
  public AttributeStructure.AttributeCategory getAttributeCategory() {
    return AttributeStructure.AttributeCategory.List;
  }

  /*
   * converts the list to an ordered list of the string representations (toString()) of its
   * elements
   */
  private static List<String> listToOrderedStringList(List<Object> list) {
    List<String> strings = new LinkedList<String>();
    for (Object o : list) {
      strings.add(o.toString());
    }
    Collections.sort(strings);
    return strings;
  }

  /**
   * converts the HashSet to an ordered list of its strings
   */
  private static List<String> hashSetToOrderedStringList(Set<String> set) {
    List<String> strings = new LinkedList<String>();
    for (String s : set) {
      strings.add(s);
    }
    Collections.sort(strings);
    return strings;
  }

  /**
   * tests if there is a cycle in the given tree
   * 
   * @return if there is a cycle in the given Map
   */
  private static boolean hasCircle(Map<String, String> parentOf) {
    // visitedNodes lets later walks stop at chains already checked. travelledPath only detects a
    // repeat within the current walk.
    Set<String> visitedNodes = new HashSet<String>();
    for (String values : parentOf.keySet()) {
      if (visitedNodes.contains(values)) {
        continue;
      }
      String currentKey = values;
      Set<String> travelledPath = new HashSet<String>();
      travelledPath.add(currentKey);
      while (parentOf.get(currentKey) != null) {
        currentKey = parentOf.get(currentKey);
        if (travelledPath.contains(currentKey)) {
          return true;
        } else if (visitedNodes.contains(currentKey)) { // the rest of this path was already
                                                        // checked from an earlier start
          break;
        } else {
          visitedNodes.add(currentKey);
          travelledPath.add(currentKey);
        }
      }
    }
    return false;
  }

  @Override
  public void doCreateGroupNodes(NodeMap groupNodeMap, Network network) {
    if (groupNodeMap == null)
      return;

    // the nodes of each group, groups are added on demand
    Map<String, NodeList> groups = new HashMap<String, NodeList>();
    /*
     * the values of the attribute. The key is the string representation of the ordered attribute
     * value and the set contains the single values of that attribute value.
     */
    Map<String, HashSet<String>> attributeValues = new HashMap<String, HashSet<String>>();
    NodeCursor nodeCursor = network.getGraph2D().nodes();
    // groups the nodes by the ordered string representation of their value
    while (nodeCursor.ok()) {
      Node n = nodeCursor.node();

      // the value of a node is a list of values
      List<Object> attributeValue = (List<Object>) groupNodeMap.get(n);
      if (attributeValue == null) {
        nodeCursor.next();
        continue; // skip nodes without a value
      }
      /*
       * we have to bring the value in an ordered representation, so that all lists with the same
       * values get the same key and their nodes are grouped together, regardless of the position of
       * the values in the list.
       */
      List<String> stringRepresentation = listToOrderedStringList(attributeValue);
      // Sorting before toString makes the key independent of list order, so [b, a] and [a, b] both
      // give "[a, b]" and end up in one group.
      String key = hashSetToOrderedStringList(new HashSet<String>(stringRepresentation)).toString();
      // An empty list gives "[]"; such nodes get no group, just like nodes without a value.
      if (!(key.equals("null") || key.equals("[]") || key.equals(""))) { // we should ignore nodes
                                                                         // with no attribute value
                                                                         // set
        if (!attributeValues.containsKey(key)) {
          // The set is built once per key, and repeated values collapse: the list [a, a] gets the
          // key "[a]" and the set {a}.
          HashSet<String> temp = new HashSet<String>();
          for (Object o : stringRepresentation) {
            temp.add(o.toString());
          }
          attributeValues.put(key, temp);
        }
        if (!groups.containsKey(key)) {
          groups.put(key, new NodeList());
        }
        groups.get(key).add(n);
      }
      nodeCursor.next();
    }

    Map<String, HashSet<String>> groupSets = new HashMap<String, HashSet<String>>();
    // now we have to split the groups regarding their intersections.
    // This is important to regard the relationship from one group to the other (the one, that lives
    // inside the other)
    for (String i : attributeValues.keySet()) {
      HashSet<String> currentI = attributeValues.get(i);
      for (String j : attributeValues.keySet()) {
        HashSet<String> currentJ = attributeValues.get(j);
        // Cloning keeps retainAll from shrinking the stored value sets.
        HashSet<String> cloned = ((HashSet<String>) currentI.clone());
        cloned.retainAll(currentJ);
        if (cloned.size() > 0) {
          groupSets.put(hashSetToOrderedStringList(cloned).toString(), cloned);
        }
      }
    }

    // Now we have to search the parent Group of each group
    /*
     * the parent Map is a hashmap key<group, key<parent group>>. A group with no contained group
     * has null as its parent.
     */
    Map<String, String> parentOf = new HashMap<String, String>();
    // Keys of groupSets differ exactly when their sets differ, so a chosen parent is always a
    // proper subset with fewer values. {a} is the parent of {a, b}.
    for (String key : groupSets.keySet()) {
      HashSet<String> currentValues = groupSets.get(key);
      parentOf.put(key, null); // no parent found yet
      // the parent is the largest other group whose values are all contained in this group
      for (String possibleParent : groupSets.keySet()) {
        if (key.equals(possibleParent)) {
          continue;
        }
        HashSet<String> parentValues = groupSets.get(possibleParent);
        boolean containsAll = currentValues.containsAll(parentValues);
        boolean containsOneSameValueInParentAndCurrent = ((HashSet) currentValues.clone())
            .retainAll(parentValues);
        if (containsAll) {
          if (parentOf.get(key) == null) {
            parentOf.put(key, possibleParent);
          } else {
            int currentSize = groupSets.get(parentOf.get(key)).size();
            int newSize = groupSets.get(possibleParent).size();
            // Two different subsets of equal size leave no single parent, so the whole run stops
            // before any group node is created.
            if (newSize == currentSize) {
              String warnMesg = "The attribute " + m_sourceAttribute.getName()
                  + " does not contain a valid hierarchical group structure";
              m_logger.warn(warnMesg);
              
              m_logger.trace(warnMesg);
              
              showError(warnMesg);
              return;
            } else if (newSize > currentSize) {
              parentOf.put(key, possibleParent);
            }
          }
        }
      }
    }

    // reject parent relations that form a cycle
    if (hasCircle(parentOf)) {

      String warnMesg = "The attribute " + m_sourceAttribute.getName()
          + " does not contain a valid hierarchical group structure";
      m_logger.warn(warnMesg);

      m_logger.trace(warnMesg);

      showError(warnMesg);
      return;
    }

    // all of the groups have a parent group set and can be built
    Map<String, String> groupNames = addEmptyGroupsAndNameGroups(parentOf, groupSets);

    // create nodes and fill with nodes
    Map<String, Node> groupNodes = new HashMap<String, Node>();
    // The network must be a HierarchyNetwork, otherwise this cast throws.
    HierarchyNetwork hnetwork = (HierarchyNetwork) network;

    for (String gn : groupSets.keySet()) {
      NodeList nodes = groups.get(gn);
      Node groupNode = hnetwork.createGroupNode(hnetwork.getGraph2D());
      if (nodes != null) { // groups made from intersections may have no nodes of their own
        hnetwork.groupSubgraph(nodes, groupNode);
      }
      groupNodes.put(gn, groupNode);
    }

    // order the groups
    for (String gn : groupNodes.keySet()) {
      Node currentNode = groupNodes.get(gn);
      String parentGroupName = parentOf.get(gn);
      if (parentGroupName == null) {
        continue;
      }
      Node parentNode = groupNodes.get(parentGroupName);
      hnetwork.setParentNode(currentNode, parentNode);
    }

    // add names to groupnodes
    this.groupNodeName = network.getGraph2D().createNodeMap();
    for (String groupName : groupNames.keySet()) { // so we set the group names
      String nodeName = groupNames.get(groupName);
      Node node = groupNodes.get(groupName);
      groupNodeName.set(node, nodeName);
    }
  }

  private void showError(String errorMessage) {
    JOptionPane.showMessageDialog(null, errorMessage);
  }

  /**
   * 
   * @param parentOf the parent group of each group, extended by the added groups
   * @param values the values of each group, extended by the added groups
   * @return a map of group keys and their names
   */
  private Map<String, String> addEmptyGroupsAndNameGroups(Map<String, String> parentOf,
      Map<String, HashSet<String>> values) {
    // Example: group {a, b, c} with parent {a}. It is named "c", an empty group "b" is inserted
    // under {a}, and "b" becomes the group's parent. A group with no parent uses all of its
    // values.
    Map<String, String> nameOfSubGroup = new HashMap<String, String>();
    List<String> groupKeys = new LinkedList<String>();

    // The keys are copied first because the loop below adds entries to parentOf. Adding while
    // iterating its keySet would throw ConcurrentModificationException.
    for (String currentKey : parentOf.keySet()) {
      groupKeys.add(currentKey);
    }
    for (String currentKey : groupKeys) {
      String parent = parentOf.get(currentKey);
      // Clone so that removeAll leaves the stored group values unchanged.
      HashSet<String> tmpValuesSet = (HashSet<String>) values.get(currentKey).clone();
      HashSet<String> groupValues = values.get(parent) == null ? new HashSet<String>() : values
          .get(parent);
      tmpValuesSet.removeAll(groupValues);
      List<String> orderedParameters = hashSetToOrderedStringList(tmpValuesSet);
      // The remainder is never empty, because the parent is a proper subset. So get(orderedSize -
      // 1) always has an element.
      int orderedSize = orderedParameters.size();
      // for the multiple levels per group we introduce empty name-groups for the lower level, that
      // the user may have a full grasp of subgroups
      nameOfSubGroup.put(currentKey, orderedParameters.get(orderedSize - 1)); // last of the
                                                                              // ordered values
      orderedParameters.remove(orderedSize - 1);
      String lastAdded = parent;
      for (String param : orderedParameters) {
        // add empty group
        values.put(param, null);
        parentOf.put(param, lastAdded);
        lastAdded = param;
        nameOfSubGroup.put(param, param); // empty groups are named by their value
      }
      parentOf.put(currentKey, lastAdded);
    }
    return nameOfSubGroup;
  }
}
