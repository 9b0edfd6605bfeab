package de.caldenia.analysis;

import de.caldenia.attributes.AttributeInterface;
import de.caldenia.attributes.AttributeStructure;
import de.caldenia.base.Network;
import de.caldenia.util.ScopedGraphHider;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.calderio.graphml.P.Graph2D;
import org.calderio.graphml.h.DataMap;
import org.calderio.graphml.h.Edge;
import org.calderio.graphml.h.EdgeCursor;
import org.calderio.graphml.h.Graph;
import org.calderio.graphml.h.Node;
import org.calderio.graphml.h.NodeCursor;
import org.calderio.graphml.h.NodeMap;

/**
 * This class provides several helper methods used by different algorithm
 * implementations
 * 
 */
public final class Helper4Algorithms {

  /**
   * Holds static helpers only, so it is never instantiated.
   */
  private Helper4Algorithms() {

  }

  /**
   * Creates a list of partition lists from a partition graph map
   * 
   * @param network
   * @param partition
   *          the partition graph map
   * @return the planted list
   */
  public static ArrayList<List<Node>> getPartitionLists(Network network, DataMap partition) {
    // Partition values index the list directly, so they must be non-negative. Values {0, 2} give
    // three lists, and list 1 stays empty.
    ArrayList<List<Node>> partitionList = new ArrayList<List<Node>>();
    int max = 0;

    // find the number of partitions we have
    for (NodeCursor cursor = network.getGraph2D().nodes(); cursor.ok(); cursor.next()) {
      max = Math.max(max, partition.getInt(cursor.node()));
    }
    // create a list for each partition
    for (int i = 0; i <= max; i++) {
      partitionList.add(new ArrayList<Node>());
    }
    // fill the partition lists
    for (NodeCursor cursor = network.getGraph2D().nodes(); cursor.ok(); cursor.next()) {
      (partitionList.get(partition.getInt(cursor.node()))).add(cursor.node());
    }
    return partitionList;

  }

  /**
   * Creates a partition map for the nodes/edges based on a given attribute
   * values
   * 
   * @param attr
   *          the attribute
   * @param partition
   *          the partition map to be planted
   */
  public static <GraphItem> void getPartitionMap(final AttributeInterface<GraphItem> attr, DataMap partition) {
    List<GraphItem> lst = attr.getAllItems();
    switch (attr.getType()) {
      case Integer:
        Collections.sort(lst, new Comparator<GraphItem>() {
          public int compare(GraphItem o1, GraphItem o2) {
            // Items without a value sort as 0.
            return Double.compare(attr.getInt(o1, 0), attr.getInt(o2, 0));
          }
        });
        break;
      case Decimal:
        Collections.sort(lst, new Comparator<GraphItem>() {
          public int compare(GraphItem o1, GraphItem o2) {
            return Double.compare(attr.getDouble(o1, 0.), attr.getDouble(o2, 0.));
          }
        });
        break;
      default:
        Collections.sort(lst, new Comparator<GraphItem>() {
          public int compare(GraphItem o1, GraphItem o2) {
            // Items without a value sort as the empty string, so they come first.
            return attr.getString(o1, "").compareTo(attr.getString(o2, ""));
          }
        });
        break;
    }

    // Parts are numbered from 0 in sorted order. A new part starts whenever an item's value
    // differs from the value of the current run.
    int part = 0;
    // This needs at least one item; with an empty attribute, get(0) would throw.
    Object cur = attr.get(lst.get(0), 0);
    for (GraphItem node : lst) {
      Object newcur = attr.get(node, 0);
      if (!newcur.equals(cur)) {
        part++;
        cur = newcur;
      }
      partition.setInt(node, part);
    }
  }

  /**
   * Fills a graph map with the ranks of an attribute
   * 
   * @param attr
   *          the attribute
   * @param result
   *          the map to be filled
   * @param rankTies
   *          decides whether to ignore items without a value
   */
  public static <GraphItem> void getSortedNumericalMap(AttributeInterface<GraphItem> attr, DataMap result, boolean rankTies) {
    getSortedNumericalMap(attr.getAllItems(), attr, result, rankTies);
  }

  /**
   * Fills a graph map with the ranks of an attribute
   * 
   * @param lst
   *          the list of relevant items
   * @param attr
   *          the attribute
   * @param result
   *          the map to be filled
   * @param rankTies
   *          decides whether to ignore items without a value
   */
  public static <GraphItem> void getSortedNumericalMap(List<GraphItem> lst, final AttributeInterface<GraphItem> attr,
      DataMap result, boolean rankTies) {

    // With rankTies set, items without a value are dropped first. The call then recurses with
    // rankTies false, so the filter runs only once.
    if (rankTies) {
      // ignore values that do not have an entry in the attribute
      List<GraphItem> newLst = new ArrayList<GraphItem>();
      for (GraphItem node : lst) {
        if (attr.get(node) != null) {
          newLst.add(node);
        }
      }

      getSortedNumericalMap(newLst, attr, result, false);
      return;
    }
    // An empty list leaves result untouched. This check also guards the get(0) below.
    if (lst.isEmpty()) {
      return;
    }

    switch (attr.getType()) {
      case Integer:
        Collections.sort(lst, new Comparator<GraphItem>() {
          @Override
          public int compare(GraphItem o1, GraphItem o2) {
            // Items without a value sort first, because they read as Integer.MIN_VALUE.
            return Double.compare(attr.getInt(o1, Integer.MIN_VALUE), attr.getInt(o2, Integer.MIN_VALUE));
          }
        });
        break;
      case Decimal:
        // Decimal values are written as they are, not as ranks. Items without a value get 0.
        for (GraphItem n : lst) {
          result.setDouble(n, attr.getDouble(n, 0.));
        }
        return;
      default:
        Collections.sort(lst, new Comparator<GraphItem>() {
          public int compare(GraphItem o1, GraphItem o2) {
            return attr.getString(o1, "").compareTo(attr.getString(o2, ""));
          }
        });
        break;
    }

    // Dense ranks from 0: equal values share a rank. For example, values 5, 5, 7, 9 give ranks 0,
    // 0, 1, 2.
    double i = 0;
    Object cur = attr.get(lst.get(0), 0);
    for (GraphItem node : lst) {
      // Ties are decided by equals on the stored objects.
      Object newcur = attr.get(node, 0);
      if (!newcur.equals(cur)) {
        i++;
        cur = newcur;
      }
      result.setDouble(node, i);
    }
  }

  /**
   * Returns an edge hider that hides all unconfirmed edges
   * 
   * @param network
   *          the relevant network
   * @return the resulting hider
   */
  public static ScopedGraphHider getUnconfirmedEdgesGraphHider(Network network) {
    // If hiding fails part way, finally unhides everything, so no half-applied hider escapes. On
    // success, the caller owns the returned hider.
    boolean success = false;
    ScopedGraphHider hider = new ScopedGraphHider(network.getGraph2D());
    // No graph events are fired while the edges are hidden.
    hider.setFireGraphEventsEnabled(false);
    try {
      for (EdgeCursor cursor = network.getGraph2D().edges(); cursor.ok(); cursor.next()) {
        Edge edge = cursor.edge();
        // Selected edges stay visible even when they are unconfirmed.
        if (!network.isConfirmed(edge) && !network.getGraph2D().isSelected(edge)) {
          hider.hide(edge);
        }
      }
      success = true;
    } finally {
      if (!success) {
        hider.unhideAll();
      }
    }
    return hider;
  }

  /**
   * Returns an edge hider that hides all self-loops for a given hideable
   * 
   * @param graph
   *          the hidable
   * @return the resulting hider
   */
  public static ScopedGraphHider getSelfLoopHider(Graph graph) {
    // This follows the same restore-on-failure pattern as getUnconfirmedEdgesGraphHider.
    boolean success = false;
    ScopedGraphHider hider = new ScopedGraphHider(graph);
    try {
      hider.setFireGraphEventsEnabled(false);
      hider.hideSelfLoops();
      success = true;
    } finally {
      if (!success) {
        hider.unhideAll();
      }
    }
    return hider;
  }

  /**
   * Returns an edge hider that hides all edges that do not have an entry in the
   * given attribute
   * 
   * @param attr
   *          the attribute
   * @return the resulting hider
   */
  public static ScopedGraphHider getUndefinedValueElementHider(AttributeInterface<Edge> attr) {
    return getUndefinedValueElementHider(attr, attr.getManager().getNetwork().getGraph2D());
  }

  /**
   * Returns an edge hider that hides all edges that do not have an entry in the
   * given attribute
   * 
   * @param attr
   *          the attribute
   * @param hideable
   *          the hideable for which the hider should work
   * @return the resulting hider
   */
  public static ScopedGraphHider getUndefinedValueElementHider(AttributeInterface<Edge> attr, Graph2D hideable) {
    boolean success = false;
    ScopedGraphHider hider = new ScopedGraphHider(hideable);
    try {
      hider.setFireGraphEventsEnabled(false);
      List<Edge> atts = attr.getManager().getAllItems();
      for (Edge a : atts) {
        if (attr.get(a) == null) {
          hider.hide(a);
        }
      }
      success = true;
    } finally {
      if (!success) {
        hider.unhideAll();
      }
    }
    return hider;
  }

  /**
   * Returns an edge hider that hides all edges that do not have an entry in the
   * given attribute or whose value lies outside the given bounds
   * 
   * @param attr
   *          the attribute
   * @param lowerBound
   *          the bounding value
   * @return the resulting hider
   */
  public static ScopedGraphHider getUndefinedValueElementHider(AttributeInterface<Edge> attr, double lowerBound, double upperBound,
      boolean excludeBounds) {
    return getUndefinedValueElementHider(attr, lowerBound, upperBound, excludeBounds, attr.getManager().getNetwork()
        .getGraph2D());
  }

  /**
   * Returns an edge hider that hides all edges that do not have an entry in the
   * given attribute or whose value lies outside the given bounds
   * 
   * @param attr
   *          the attribute
   * @param lowerBound
   *          the bounding value
   * @param hideable
   *          the hideable for which the hider should work
   * @return the resulting hider
   */
  public static ScopedGraphHider getUndefinedValueElementHider(AttributeInterface<Edge> attr, double lowerBound, double upperBound,
      boolean excludeBounds, Graph2D hideable) {
    boolean success = false;
    ScopedGraphHider hider = new ScopedGraphHider(hideable);
    hider.setFireGraphEventsEnabled(false);
    // For non-Decimal attributes, the hider comes back empty and the bounds are ignored.
    if (!attr.getType().equals(AttributeStructure.AttributeType.Decimal)) {
      return hider;
    }
    try {
      List<Edge> atts = attr.getManager().getAllItems();
      for (Edge a : atts) {
        // The continue keeps getDouble from being called on an edge that has no value.
        if (attr.get(a) == null) {
          hider.hide(a);
          continue;
        }
        double value = attr.getDouble(a);
        // NaN values are always hidden, whatever the bounds.
        if (Double.isNaN(value) || value < lowerBound || value > upperBound) {
          hider.hide(a);
        }
        // With excludeBounds, values equal to a bound are hidden too, so the kept range is open.
        // With bounds 0 and 10, the values 0 and 10 are hidden and 5 is kept.
        if (excludeBounds && (value == lowerBound || value == upperBound)) {
          hider.hide(a);
        }

      }
      success = true;
    } finally {
      if (!success) {
        hider.unhideAll();
      }
    }
    return hider;
  }

  /**
   * Returns an edge hider that hides all edges that connect nodes with the
   * same value in the node partition map
   * 
   * @param graph
   *          the relevant graph
   * @param nodeMap
   *          the map for which the hider should work
   * @return the resulting hider
   */
  public static ScopedGraphHider getIntraClusterEdgesGraphHider(Graph graph, NodeMap nodeMap) {
    boolean success = false;
    // Unlike the other helpers, this one leaves graph events enabled.
    ScopedGraphHider hider = new ScopedGraphHider(graph);
    try {
      for (EdgeCursor cursor = graph.edges(); cursor.ok(); cursor.next()) {
        // An edge is hidden when both endpoints have the same value in nodeMap.
        if (nodeMap.getInt(cursor.edge().source()) == nodeMap.getInt(cursor
            .edge().target())) {
          hider.hide(cursor.edge());
        }
      }
      success = true;
    } finally {
      if (!success) {
        hider.unhideAll();
      }
    }
    return hider;
  }
}
