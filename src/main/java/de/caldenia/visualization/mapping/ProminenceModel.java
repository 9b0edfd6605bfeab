/*
 * Turns a node attribute into two node maps on the network's graph: a standardized weight, and a
 * relative distance made of the top margin plus a share of the remaining space. The constructor
 * first fills the weight map, collecting extrema, the maximum nodes and, for numeric attributes,
 * the non-positive nodes. It then computes distances, which depend on those sets through the
 * margin getters. The maps stay allocated on the graph until dispose releases them.
 */
package de.caldenia.visualization.mapping;

import de.caldenia.analysis.Helper4Algorithms;
import de.caldenia.attributes.AttributeInterface;
import de.caldenia.attributes.AttributeStructure;
import de.caldenia.base.Network;
import de.caldenia.util.Extrema;
import de.caldenia.util.Helper4Math;

import java.util.HashSet;
import java.util.Set;

import org.apache.log4j.Logger;
import org.calderio.graphml.h.Graph;
import org.calderio.graphml.h.Node;
import org.calderio.graphml.h.NodeCursor;
import org.calderio.graphml.h.NodeMap;

public class ProminenceModel {

  public static Logger logger = Logger.getLogger(ProminenceModel.class);

  private final Network net;
  private final AttributeInterface<Node> weight;
  private NodeMap stdWeight;
  private NodeMap distance;
  private final Extrema extrema;
  private final Set<Node> nonPositiveNodes;
  private final Set<Node> maximumNodes;

  private final double maxLayerMargin;
  private final double lowerLayerMargin;



  /**
   * Uses no top margin and reserves a lower layer whenever non-positive nodes exist.
   */
  public ProminenceModel(final Network net, final AttributeInterface<Node> weight) {
    this(net, weight, 0, false);
  }

  public ProminenceModel(final Network net, final AttributeInterface<Node> weight,
      final double maxLayerMargin, final boolean isSmallestLevel) {
    this.net = net;
    this.weight = weight;
    this.stdWeight = net.getGraph2D().createNodeMap();
    this.distance = net.getGraph2D().createNodeMap();
    this.nonPositiveNodes = new HashSet<>();
    this.maximumNodes = new HashSet<>();
    this.extrema = new Extrema();
    this.lowerLayerMargin = 0.10;
    this.maxLayerMargin = maxLayerMargin;

    // Order matters: initDistances reads stdWeight and the margin getters, which depend on the
    // sets filled by initStandardizedWeight.
    initStandardizedWeight();
    initDistances(isSmallestLevel);
  }

  /**
   * Null checks make a second call harmless; afterwards getCleanedWeight and getDistance return
   * null.
   */
  public void dispose() {
    final Graph graph2D = net.getGraph2D();

    if (stdWeight != null) {
      graph2D.disposeNodeMap(stdWeight);
      stdWeight = null;
    }
    if (distance != null) {
      graph2D.disposeNodeMap(distance);
      distance = null;
    }
  }



  private void initStandardizedWeight() {
    final Graph graph2D = net.getGraph2D();

    if (AttributeStructure.AttributeType.Decimal.equals(weight.getType())
        || AttributeStructure.AttributeType.Integer.equals(weight.getType())) {
      // prev starts at the extremum before any value is added. Whenever the running maximum
      // changes, nodes gathered for the old maximum are dropped, so the set ends with the nodes
      // matching the final maximum.
      double prev = extrema.getMax();
      for (final NodeCursor nc = graph2D.nodes(); nc.ok(); nc.next()) {
        final Node n = nc.node();
        final double value = weight.getDouble(n);
        stdWeight.setDouble(n, value);
        extrema.add(value);
        if (prev != extrema.getMax()) {
          maximumNodes.clear();
          prev = extrema.getMax();
        }
        // A node at the running maximum may be non-positive too. Only the nodes at the final
        // maximum are taken out of the non-positive set below.
        if (extrema.isMax(value)) {
          maximumNodes.add(n);
        }
        if (extrema.isNonPositive(value)) {
          nonPositiveNodes.add(n);
        }
      }
      nonPositiveNodes.removeAll(maximumNodes);

    } else {
      // Non-numeric attributes get numeric values from getSortedNumericalMap. No non-positive
      // nodes are collected here, so hasSpecialLowerLayer is false for them.
      Helper4Algorithms.getSortedNumericalMap(weight, stdWeight, false);
      double prev = extrema.getMax();
      for (final NodeCursor nc = graph2D.nodes(); nc.ok(); nc.next()) {
        final Node n = nc.node();
        final double value = stdWeight.getDouble(n);
        extrema.add(value);
        if (prev != extrema.getMax()) {
          maximumNodes.clear();
          prev = extrema.getMax();
        }
        if (extrema.isMax(value)) {
          maximumNodes.add(n);
        }
      }

    }


  }

  private void initDistances(final boolean isSmallestLevel) {
    final Graph graph2D = net.getGraph2D();

    // get all unused space.
    final double availableWidth = (1
    // margin at the top
        - getMaxLayerMargin()
        // margin at the bottom
        - (isSmallestLevel ? 0 : getLowerLayerMargin()));

    for (final NodeCursor cn = graph2D.nodes(); cn.ok(); cn.next()) {
      final double value = stdWeight.getDouble(cn.node());
      // With a lower layer, non-positive nodes are pinned at distance 1 and the others are spread
      // by their ratio among positive values; on the smallest level every node uses getRatio
      // instead.
      if (hasSpecialLowerLayer() && !isSmallestLevel) {
        if (extrema.isNonPositive(value)) {
          distance.setDouble(cn.node(), 1);
        } else {
          final double distanceFromVisibleLayer =
              availableWidth * (1 - extrema.getRatioPositive(value));
          final double d = getMaxLayerMargin() + distanceFromVisibleLayer;
          distance.setDouble(cn.node(), d);
        }
      } else {
        final double distanceFromVisibleLayer =
            availableWidth * (1 - extrema.getRatio(value));
        final double d = getMaxLayerMargin() + distanceFromVisibleLayer;
        distance.setDouble(cn.node(), d);
      }
      logger.debug("node value: " + value + "\t distance:" + distance.getDouble(cn.node()));

    }
  }



  public Network getNetwork() {
    return net;
  }

  /**
   * @return the map of standardized node weights
   */
  public NodeMap getCleanedWeight() {
    return stdWeight;
  }

  /**
   * @return the map of relative node distances
   */
  public NodeMap getDistance() {
    return distance;
  }

  public Extrema getExtrema() {
    return extrema;
  }

  public boolean hasSpecialLowerLayer() {
    return nonPositiveNodes.size() > 0;
  }

  public Set<Node> getNonPositiveNodes() {
    return nonPositiveNodes;
  }

  public Set<Node> getMaximumNodes() {
    return maximumNodes;
  }

  /**
   * if there is no top margin, the nodes can be placed at the Top.
   * 
   * @return true if there is no margin at the top layer
   */
  public boolean hasMaxLayerMargin() {
    return Helper4Math.areClose(0, getMaxLayerMargin());
  }

  public double getMaxLayerMargin() {
    // Without maximum nodes, as on an empty graph, no top margin is reserved.
    if (maximumNodes.size() > 0)
      return maxLayerMargin;
    return 0;
  }

  public double getLowerLayerMargin() {
    // The 0.10 lower margin counts only when a lower layer exists.
    if (hasSpecialLowerLayer())
      return lowerLayerMargin;
    return 0;
  }

}
