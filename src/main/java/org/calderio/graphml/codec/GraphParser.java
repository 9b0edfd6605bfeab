/*
 * Parses a graph section and keeps its graph together with id maps for its nodes and edges. When a
 * "defaultnodesize" attribute is seen, the nested node-graphics reader is given Math.PI as its
 * fallback size. After parsing, end() finds every node whose width or height still equals Math.PI
 * and sizes that side. With the value "labelsize", the side is fitted to the first label plus
 * insets. Otherwise it is set to 300.
 */
package org.calderio.graphml.codec;

import java.util.HashMap;
import java.util.Map;

import org.calderio.graphml.h.NodeCursor;
import org.calderio.graphml.P.Graph2D;
import org.calderio.graphml.P.NodeRealizer;
import org.calderio.graphml.P.NodeLabel;

/**
 * Handles the graph tag, stores the attributes
 * <p>
 * After processing the entire graph, if the graph attributes contain 
 * <i>defaultnodesize</i><code="LABELSIZE"> sets the size of each node
 * with default height, resp. width equal to the label size of the 
 * node.
 * <br>
 * </p>
 *
 */
public class GraphParser extends BaseParser {

  protected Graph2D graph;
  protected Map id2Node;
  protected Map id2Edge;

  public GraphParser(Graph2D graph) {
    this.graph = graph;
    id2Node = new HashMap();
    id2Edge = new HashMap();
  }

  public Object getItem() {
    return graph;
  }

  /**
   * @return The id2Edge.
   */
  public Map getId2Edge() {
    return id2Edge;
  }

  /**
   * @return The id2Node.
   */
  public Map getId2Node() {
    return id2Node;
  }
  

  /**
   * The node parser must already be registered under "node", and its "graphics" child must be a
   * NodeReader, or no fallback is set.
   */
  public void addAttribute(String name, Object value) {
    super.addAttribute(name,value);

    // let the node graphics reader fall back to the auto-size marker
    if ("defaultnodesize".equalsIgnoreCase(name)) {
        if (childMap.get("node") instanceof BaseParser) {
            Object h= ((BaseParser)childMap.get("node")).childMap.get("graphics");
            if (h instanceof NodeReader) {
                ((NodeReader)h).fallbackSize= new Double(Math.PI);
            }
        }
    }
  }

  /**
   * labelSize becomes 1 only for "labelsize", in any case. Any other value, or none, leads to the
   * 300 default.
   */
  public void end() {

      String s = getString("defaultnodesize");
      int labelSize = 0;
      if (s != null && s.length() > 0) {
          // check for label size
          if ("labelsize".equalsIgnoreCase(s)) {
              labelSize = 1;
          }
      }
      // Each of these defaults to 5 when the graph gives no value.
      double insetsHorizontal = getDouble("defaultnodeinsetshorizontal", 5);
      double insetsVertical = getDouble("defaultnodeinsetsvertical", 5);
      double minWidth = getDouble("defaultnodeminwidth", 5);
      double minHeight = getDouble("defaultnodeminheight", 5);

      for (NodeCursor it = graph.nodes(); it.ok(); it.next()) {
          NodeRealizer realizer = graph.getRealizer(it.node());
          if (realizer != null) {
              boolean hasAutoHeight = hasAutoHeight(realizer);
              boolean hasAutoWidth = hasAutoWidth(realizer);

              // hasAutoWidth is passed negated as hasFixedWidth, so in the label case only sides
              // still at the Math.PI marker are refitted.
              switch (labelSize) {
                  case 1 : // LABELSIZE
                      fitLabelSize(realizer, !hasAutoWidth, !hasAutoHeight, insetsHorizontal, insetsVertical, minWidth, minHeight);
                      break;
                  // Without label sizing, only sides still at the marker get 300. Sides the file
                  // set explicitly stay as they are.
                  default:
                      if (hasAutoHeight) {
                          applyDefaultHeight(realizer);
                      }
                      if (hasAutoWidth) {
                          applyDefaultWidth(realizer);
                      }
              }
          }

      }
      super.end();
  }

    /**
     * Uses only the first label and does nothing for a node without labels. Example: a label 40
     * wide with horizontal insets 5 gives 40+2*5 = 50. A label 0 wide gives 10, and it would be
     * raised to minWidth if that were larger.
     */
    void fitLabelSize(NodeRealizer realizer, boolean hasFixedWidth, boolean hasFixedHeight, double insetsHorizontal, double insetsVertical, double minWidth, double minHeight) {
        if (realizer.labelCount() < 1) {
            return;
        }
        NodeLabel label = realizer.getLabel();

        if (!hasFixedWidth) {
            double w= label.getWidth()+2*insetsHorizontal;
            if( w < minWidth )
              w= minWidth;
            realizer.setWidth(w);
        }
        if (!hasFixedHeight) {
            double h= label.getHeight()+2*insetsVertical;
            if( h < minHeight )
              h= minHeight;
            realizer.setHeight(h);
        }
    }

    /**
     * An exact comparison with the Math.PI marker set through NodeReader.fallbackSize.
     */
    boolean hasAutoHeight(NodeRealizer realizer) {
        return realizer.getHeight() == Math.PI;
    }

    boolean hasAutoWidth(NodeRealizer realizer) {
        return realizer.getWidth() == Math.PI;
    }

    void applyDefaultWidth(NodeRealizer realizer) {
        realizer.setWidth(300);
    }

    void applyDefaultHeight(NodeRealizer realizer) {
        realizer.setHeight(300);
    }
}
