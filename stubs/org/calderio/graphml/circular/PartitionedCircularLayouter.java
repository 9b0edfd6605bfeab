// Stand-in for the library's circular layouter (outside code not in this tree), written from its callers: keeps
// the option setters the cards call and puts the nodes on circles. With the custom-groups style (2) and a group
// provider under CIRCLE_ID_KEY, every group gets its own circle and the group circles lie on one large circle; otherwise
// all nodes lie on one circle, whose radius comes from the single-cycle options (getSingleCycleOptions()).
package org.calderio.graphml.circular;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.calderio.graphml.h.DataProvider;
import org.calderio.graphml.h.Node;
import org.calderio.graphml.h.NodeCursor;
import org.calderio.graphml.label.LayoutGraph;
import org.calderio.graphml.label.LayoutTool;
import org.calderio.graphml.label.MultiStageLayouter;
import org.calderio.graphml.K.TreeOptions;

public class PartitionedCircularLayouter extends MultiStageLayouter {

  /** get(node): the custom group of the node (style 2). */
  public static final Object CIRCLE_ID_KEY = "org.calderio.graphml.circular.a.CIRCLE_ID";

  static final byte CUSTOM_GROUPS = 2;

  private byte layoutStyle = 0;
  private boolean fromSketch;
  private byte partitionStyle = 0;
  private final SingleCycleOptions singleCycle = new SingleCycleOptions();
  private final TreeOptions tree = new TreeOptions();

  /** Sets the layout style (0 BCC compact, 1 BCC isolated, 2 custom groups, 3 single cycle). */
  public void setLayoutStyle(byte style) {
    this.layoutStyle = style;
  }

  /** Sets whether the current drawing is used as a sketch. */
  public void setFromSketch(boolean fromSketch) {
    this.fromSketch = fromSketch;
  }

  /** Sets the partition style (0 circle, 1 disk, 2 organic disk). */
  public void setPartitionStyle(byte style) {
    this.partitionStyle = style;
  }

  /** Options of the single cycles. */
  public SingleCycleOptions getSingleCycleOptions() {
    return singleCycle;
  }

  /** Options of the trees. */
  public TreeOptions getTreeOptions() {
    return tree;
  }

  protected boolean canLayoutCore(LayoutGraph graph) {
    return true;
  }

  protected void doLayoutCore(LayoutGraph graph) {
    LayoutTool.prepareGraph(graph);
    DataProvider groups = layoutStyle == CUSTOM_GROUPS ? graph.getDataProvider(CIRCLE_ID_KEY) : null;
    Map<Object, List<Node>> partition = new LinkedHashMap<Object, List<Node>>();
    for (NodeCursor nc = graph.nodes(); nc.ok(); nc.next()) {
      Object key = groups == null ? null : groups.get(nc.node());
      partition.computeIfAbsent(key, x -> new ArrayList<Node>()).add(nc.node());
    }
    if (partition.size() <= 1) {
      for (List<Node> nodes : partition.values()) {
        LayoutTool.placeOnCircle(graph, nodes, 0, 0, radius(graph, nodes));
      }
      return;
    }
    // one circle per group; the group circles evenly on a large circle
    List<List<Node>> parts = new ArrayList<List<Node>>(partition.values());
    double largest = 0;
    for (List<Node> nodes : parts) {
      largest = Math.max(largest, radius(graph, nodes) + maxSize(graph, nodes));
    }
    double outer = (largest + singleCycle.minimalNodeDistance) / Math.sin(Math.PI / parts.size());
    for (int i = 0; i < parts.size(); i++) {
      double angle = 2 * Math.PI * i / parts.size();
      List<Node> nodes = parts.get(i);
      LayoutTool.placeOnCircle(graph, nodes, outer * Math.cos(angle), outer * Math.sin(angle), radius(graph, nodes));
    }
  }

  private double radius(LayoutGraph graph, List<Node> nodes) {
    return singleCycle.autoRadius ? LayoutTool.circleRadius(graph, nodes, singleCycle.minimalNodeDistance)
        : singleCycle.fixedRadius;
  }

  private static double maxSize(LayoutGraph graph, List<Node> nodes) {
    double size = 0;
    for (Node n : nodes) {
      size = Math.max(size, Math.max(graph.getWidth(n), graph.getHeight(n)));
    }
    return size;
  }
}
