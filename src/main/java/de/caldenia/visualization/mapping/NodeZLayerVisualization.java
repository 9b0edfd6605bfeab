/*
 * Reorders node drawing by a node attribute so that nodes fall into z-layers. setNetwork and
 * setWeight must be called before doLayout, which reads both. When the weight has more than one
 * distinct value, doLayout builds a partition map from it. It sorts the graph's nodes by that map
 * and installs a layered renderer built on the same map; otherwise it changes nothing.
 */
package de.caldenia.visualization.mapping;

import de.caldenia.analysis.Helper4Algorithms;
import de.caldenia.attributes.AttributeInterface;
import de.caldenia.base.Mediator;
import de.caldenia.base.Network;
import de.caldenia.gui.view.EngageableGraph2DRenderer;
import de.caldenia.util.HashIntegerDataMap;

import java.util.Comparator;

import org.calderio.graphml.P.DefaultGraph2DRenderer;
import org.calderio.graphml.P.Graph2D;
import org.calderio.graphml.P.Graph2DView;
import org.calderio.graphml.h.Node;

public class NodeZLayerVisualization implements NodeVisualization {

  private Network network;
  private AttributeInterface<Node> weight;

  public NodeZLayerVisualization() {
  }

  @Override
  public String getName() {
    return "Node Z-Layer";
  }

  @Override
  public String getLevel() {
    return "Level.Misc";
  }

  @Override
  public String getProperty() {
    return "Property.NodeZLayer";
  }

  @Override
  public void setNetwork(final Network network) {
    this.network = network;
  }

  @Override
  public void setWeight(final AttributeInterface<Node> weight) {
    this.weight = weight;
  }

  @Override
  public void doLayout() {
    // A single distinct value yields no layering, so view, node order and renderer stay as they
    // are.
    final boolean layered = weight.getDistinctValues(false).size() > 1;
    if (layered) {
      final Graph2DView view = Mediator.getInstance().getBundle(network).getView();
      final Graph2D graph2D = network.getGraph2D();
      final HashIntegerDataMap map = new HashIntegerDataMap();
      Helper4Algorithms.getPartitionMap(weight, map);
      graph2D.sortNodes(Comparator.comparingInt(map::getInt));
      // The view's current renderer must be a DefaultGraph2DRenderer or the cast throws; its
      // draw-edges-first setting is carried over to the new renderer.
      final DefaultGraph2DRenderer current = (DefaultGraph2DRenderer) view.getGraph2DRenderer();
      final DefaultGraph2DRenderer renderer =
          (layered) ? new EngageableGraph2DRenderer.LayeredGraph2DRenderer(map) : new EngageableGraph2DRenderer();
      renderer.setDrawEdgesFirst(current.getDrawEdgesFirst());
      view.setGraph2DRenderer(renderer);
    }
  }

}
