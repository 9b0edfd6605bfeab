package de.caldenia.gui.view;

import de.caldenia.analysis.Helper4Algorithms;
import de.caldenia.attributes.AttributeInterface;
import de.caldenia.util.HashIntegerDataMap;

import java.awt.Graphics2D;

import org.apache.log4j.Logger;
import org.calderio.graphml.P.DefaultGraph2DRenderer;
import org.calderio.graphml.P.Graph2D;
import org.calderio.graphml.Q.HierarchyManager;
import org.calderio.graphml.h.Edge;
import org.calderio.graphml.h.Node;

/**
 * Extension to DefaultGraph2DRenderer which applies layering.
 */
public class EngageableGraph2DRenderer extends DefaultGraph2DRenderer {

  private static final Logger logger = Logger.getLogger(EngageableGraph2DRenderer.class);

  /**
   * Renderer which draws the edges above the nodes.
   */

  public static class LayeredGraph2DRenderer extends EngageableGraph2DRenderer {

    /**
     * Partition number for each node; it offsets the node's paint layer.
     */
    private final HashIntegerDataMap map;

    /**
     * Creates a new instance of LayeredGraph2DRenderer with a HashIntegerDataMap created from the
     * {@link AttributeInterface}
     * 
     * @param ai
     *        {@link AttributeInterface} with partition information
     */
    public LayeredGraph2DRenderer(AttributeInterface<Node> ai) {
      this.map = new HashIntegerDataMap();
      Helper4Algorithms.getPartitionMap(ai, this.map);
      // Forces layered painting even when the hierarchy manager would not request it.
      forceLayered = true;
    }


    /**
     * Creates a new instance of LayeredGraph2DRenderer with a HashIntegerDataMap
     * 
     * @param map
     *        {@link HashIntegerDataMap} with partition information
     */
    public LayeredGraph2DRenderer(HashIntegerDataMap map) {
      this.map = map;
      forceLayered = true;
    }


    @Override
    protected int getLayer(Graph2D graph2D, Node node) {
      HierarchyManager hm = graph2D.getHierarchyManager();
      if (hm != null && hm.isGroupNode(node)) {
        return 0;
      } else {
        // Layer is 2 plus the node's partition, with 0 for nodes that are not in the map. For
        // example, partition 3 gives layer 5. Nodes for which hm.isGroupNode holds go to layer 0.
        return 2 + (map.containsKey(node) ? map.getInt(node) : 0);
      }
    }


    @Override
    protected int getLayer(Graph2D graph2D, Edge edge) {
      // When edges are not drawn first, they get graph2D.nodeCount() + 3 instead of the base class's fixed
      // layer 3.
      return getDrawEdgesFirst() ? 1 : graph2D.nodeCount() + 3;
    }
  }

  /** layer for non-empty groups */
  private static final int GROUP_LAYER = 0;

  /** layer for edges behind nodes */
  private static final int LOWER_EDGE_LAYER = 1;

  /** default layer */
  private static final int NODE_LAYER = 2;

  /** layer for edges above nodes */
  private static final int UPPER_EDGE_LAYER = 3;

  /** layering enabled */
  protected boolean forceLayered = false;

  /** flag to enable "sloppy" painting */
  protected boolean sloppyEnabled = false;


  protected int getLayer(Graph2D graph2D, Node node) {
    HierarchyManager hm = graph2D.getHierarchyManager();
    if (hm != null && hm.isGroupNode(node)) {
      return GROUP_LAYER;
    } else {
      return NODE_LAYER;
    }
  }


  protected int getLayer(Graph2D graph2D, Edge edge) {
    return getDrawEdgesFirst() ? LOWER_EDGE_LAYER : UPPER_EDGE_LAYER;
  }


  public void setSloppyEnabled(boolean enabled) {
    this.sloppyEnabled = enabled;
  }


  public synchronized void paint(Graphics2D gc, Graph2D graph2D) {
    if (gc != null) {
      boolean layered = false;
      if (graph2D.getHierarchyManager() != null) {
        layered = graph2D.getHierarchyManager().containsGroups();
      }
      // Layered painting is applied when it is forced or when the hierarchy manager's containsGroups() is true.
      setLayeredPainting(this.forceLayered || layered);
      // While sloppyEnabled is set, every paint request is drawn through the base class's sloppy
      // painting.
      if (sloppyEnabled) {
        super.paintSloppy(gc, graph2D);
      } else {
        super.paint(gc, graph2D);
      }
    }
  }


  /**
   * Sloppy requests from outside are drawn with the full paint of the base class; only
   * sloppyEnabled makes paint() draw sloppily.
   */
  public synchronized void paintSloppy(Graphics2D gc, Graph2D graph2D) {
    if (gc != null) {
      super.paint(gc, graph2D);
    }
  }

}
