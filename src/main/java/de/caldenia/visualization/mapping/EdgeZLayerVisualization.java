/*
 * Reorders the graph's edges by a numeric edge weight, which sets their drawing order. setNetwork
 * and setWeight must be called before doLayout. A temporary edge map is filled with the weights,
 * read by the comparator during sorting, then disposed, and finally the views are refreshed.
 */
package de.caldenia.visualization.mapping;

import de.caldenia.analysis.Helper4Algorithms;
import de.caldenia.attributes.AttributeInterface;
import de.caldenia.base.Network;

import java.util.Comparator;

import org.calderio.graphml.P.Graph2D;
import org.calderio.graphml.h.Edge;
import org.calderio.graphml.h.EdgeMap;

/**
 * Sort edges by an edge-weight
 */
public class EdgeZLayerVisualization implements EdgeVisualization {

  private Network network;
  private AttributeInterface<Edge> weight;

  /** {@inheritDoc} */
  @Override
  public void doLayout() {
    Graph2D g = network.getGraph2D();
    EdgeMap em = g.createEdgeMap();
    try {
      Helper4Algorithms.getSortedNumericalMap(weight, em, false);

      // Ascending order, so the edge with the smallest weight comes first.
      Comparator<Edge> comp = Comparator.comparingDouble(em::getDouble);

      g.sortEdges(comp);
    } finally {
      // Runs even if sorting throws, so the map is always released.
      g.disposeEdgeMap(em);
    }

    g.updateViews();
  }

  /** {@inheritDoc} */
  @Override
  public String getLevel() {
    return "Level.Misc";
  }

  /** {@inheritDoc} */
  @Override
  public String getName() {
    return "Edge Z-Layer";
  }

  /** {@inheritDoc} */
  @Override
  public String getProperty() {
    return "Property.EdgeZLayer";
  }

  /** {@inheritDoc} */
  @Override
  public void setNetwork(Network network) {
    this.network = network;
  }

  /** {@inheritDoc} */
  @Override
  public void setWeight(AttributeInterface<Edge> weight) {
    this.weight = weight;
  }

}
