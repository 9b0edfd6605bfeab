/*
 * Builds a Voronoi treemap of a network's group hierarchy with VoronoiTreemap and applies the
 * cells to the graph. doLayout numbers the nodes by their position in the graph's node array and
 * uses that index for the parent indices, the weights, the reference positions and the polygon
 * lookup. The computation runs before the graph's pre event, so only the applied changes fall
 * between the pre and post events. Group nodes get their cell as a polygon realizer; other nodes
 * move to the centroid of their cell.
 */
package de.caldenia.visualization.layout.treemap.voronoi;

import de.caldenia.attributes.AttributeInterface;
import de.caldenia.base.Mediator;
import de.caldenia.base.Network;
import de.caldenia.gui.realizer.CaldeniaGroupNodeRealizer;
import de.caldenia.gui.realizer.PolygonSimple;
import de.caldenia.visualization.mapping.NodeVisualization;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import kn.uni.voronoitreemap.core.VoronoiTreemap;
import kn.uni.voronoitreemap.interfaces.VoronoiTreemapInterface;
import org.calderio.graphml.P.Graph2D;
import org.calderio.graphml.P.NodeRealizer;
import org.calderio.graphml.Q.HierarchyManager;
import org.calderio.graphml.h.Node;

/**
 * Voronoi treemap of the group hierarchy: every group node becomes the polygon of its Voronoi
 * cell, every leaf node moves to the center of its cell. A leaf's size is its weight. The start
 * positions of the cells come from two attributes, from the current layout, or at random.
 */
public abstract class AbstractVoronoiVisualization implements NodeVisualization {

  /**
   * Matches signed decimals with an optional exponent; every other character counts as a
   * separator.
   */
  private static final Pattern NUMBER = Pattern.compile("-?\\d+(\\.\\d+)?([eE]-?\\d+)?");

  protected Network network;
  private AttributeInterface<Node> weight;
  /**
   * One map per instance, so settings made on it through getVoronoiMap last across layouts.
   */
  private final VoronoiTreemapInterface voronoiMap = new VoronoiTreemap();
  private String rootPolygon = "";
  private AttributeInterface<Node> referenceX;
  private AttributeInterface<Node> referenceY;
  private boolean referenceCurrentPosition;

  @Override
  public void setNetwork(Network network) {
    this.network = network;
  }

  @Override
  public void setWeight(AttributeInterface<Node> weight) {
    this.weight = weight;
  }

  /**
   * @param polygon corners as in SVG ("x1,y1 x2,y2 ..."); empty for the rectangle of the map
   */
  public void setRootPolygon(String polygon) {
    this.rootPolygon = polygon;
  }

  /**
   * The map doing the computation; its settings are made by the card.
   */
  public VoronoiTreemapInterface getVoronoiMap() {
    return voronoiMap;
  }

  /**
   * Start positions from two attributes, or (with useCurrentPosition) from the layout; without
   * either the cells start at random positions.
   */
  public void setReferenceMap(AttributeInterface<Node> x,
      AttributeInterface<Node> y, boolean useCurrentPosition) {
    this.referenceX = x;
    this.referenceY = y;
    this.referenceCurrentPosition = useCurrentPosition;
  }

  @Override
  public String getLevel() {
    return "Level.NodePosition";
  }

  @Override
  public String getProperty() {
    return "Property.Treemap";
  }

  @Override
  public void doLayout() {
    Graph2D graph = network.getGraph2D();
    HierarchyManager hierarchy = graph.getHierarchyManager();
    Node[] nodes = graph.getNodeArray();
    // Maps each node to its array position, the index shared by every array handed to the map and
    // by getPolygon.
    Map<Node, Integer> index = new HashMap<>();
    for (int i = 0; i < nodes.length; i++) {
      index.put(nodes[i], i);
    }
    int[] parents = new int[nodes.length];
    double[] weights = new double[nodes.length];
    double[][] reference = new double[nodes.length][];
    for (int i = 0; i < nodes.length; i++) {
      Node parent = hierarchy == null ? null : hierarchy.getParentNode(nodes[i]);
      // -1 marks a node without a parent, that is, a top-level node.
      parents[i] = parent == null ? -1 : index.get(parent);
      // Without a weight attribute every node weighs 1; the weights are passed on as read.
      weights[i] = weight == null ? 1d : weight.getDouble(nodes[i]);
      // Coordinates from the two attributes take precedence over the current layout position.
      if (referenceX != null && referenceY != null) {
        reference[i] = new double[] { referenceX.getDouble(nodes[i]), referenceY.getDouble(nodes[i]) };
      } else if (referenceCurrentPosition) {
        reference[i] = new double[] { graph.getCenterX(nodes[i]), graph.getCenterY(nodes[i]) };
      }
    }
    // A blank polygon string sets no root polygon.
    if (!rootPolygon.trim().isEmpty()) {
      List<Double> numbers = new ArrayList<>();
      Matcher m = NUMBER.matcher(rootPolygon);
      while (m.find()) {
        numbers.add(Double.parseDouble(m.group()));
      }
      // The numbers are read in x,y pairs, and a trailing odd number is dropped. The string "0,0
      // 100,0 50,80" gives xs {0, 100, 50} and ys {0, 0, 80}.
      double[] xs = new double[numbers.size() / 2], ys = new double[numbers.size() / 2];
      for (int k = 0; k < xs.length; k++) {
        xs[k] = numbers.get(2 * k);
        ys[k] = numbers.get(2 * k + 1);
      }
      voronoiMap.setRootPolygon(xs, ys);
    }
    voronoiMap.setTreeData(parents, weights);
    // Positions are passed whenever referenceX is set or the current position is used; otherwise
    // the argument is null.
    voronoiMap.setReferencePositions(referenceX != null || referenceCurrentPosition ? reference : null);
    voronoiMap.compute();

    graph.firePreEvent();
    try {
      for (int i = 0; i < nodes.length; i++) {
        double[][] cell = voronoiMap.getPolygon(i);
        // cell[0] holds the x values and cell[1] the y values. A missing cell, or one with fewer
        // than 3 corners, leaves the node as it is.
        if (cell == null || cell[0].length < 3) {
          continue;
        }
        PolygonSimple polygon = new PolygonSimple(cell[0].length);
        for (int k = 0; k < cell[0].length; k++) {
          polygon.add(cell[0][k], cell[1][k]);
        }
        if (hierarchy != null && hierarchy.isGroupNode(nodes[i])) {
          NodeRealizer realizer = graph.getRealizer(nodes[i]);
          // An existing group realizer of the right type only gets a new polygon; any other
          // realizer is replaced by one, keeping its label text.
          if (realizer instanceof CaldeniaGroupNodeRealizer) {
            ((CaldeniaGroupNodeRealizer) realizer).setPolygon(polygon, false);
          } else {
            CaldeniaGroupNodeRealizer group = new CaldeniaGroupNodeRealizer(polygon);
            group.setLabelText(realizer.getLabelText());
            graph.setRealizer(nodes[i], group);
          }
        } else {
          // The centroid is read twice from the same polygon, once for x and once for y.
          graph.setCenter(nodes[i], polygon.getCentroid().getX(), polygon.getCentroid().getY());
        }
      }
    } finally {
      graph.firePostEvent();
    }
    Mediator.getInstance().updateViews();
  }
}
