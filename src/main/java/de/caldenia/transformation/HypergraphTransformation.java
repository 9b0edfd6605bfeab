/*
 * Converts the graph into a two-sided structure of "Node" and "Hyperedge" objects. Original nodes
 * are tagged with an object type, a name and their label. Each distinct value of a chosen node
 * attribute becomes a new node, linked to every node that holds that value. Unless edges are kept,
 * each edge becomes a node joined to its source and target. The values of chosen edge attributes
 * become further nodes, and then the original edges are removed. Nodes typed as hyperedges are
 * drawn dotted and white, and layoutNodes positions the new nodes from their neighbours.
 */
package de.caldenia.transformation;

import de.teltadex.algo.utils.Helper4Lists;
import org.calderio.graphml.h.Edge;
import org.calderio.graphml.h.Node;
import org.calderio.graphml.h.NodeCursor;

import de.caldenia.attributes.AttributeInterface;
import de.caldenia.attributes.AttributeManager;
import de.caldenia.attributes.AttributeStructure;

import java.awt.Color;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import org.calderio.graphml.P.Graph2D;
import org.calderio.graphml.P.LineType;
import org.calderio.graphml.P.NodeRealizer;

public class HypergraphTransformation extends TransformationAlgorithm {

  /**
   * Offset factor for a node with at most one counted neighbour, so that it does not sit on top of
   * that neighbour; a node 30 wide is shifted 42 to the right.
   */
  private static final double NONOVERLAP_MULTIPLIER = 1.4;

  public static final String ATTRIBUTE_VALUE_ATTRIB = "Hypergraph Attribute Value";
  public static final String ATTRIBUTE_NAME_ATTRIB = "Hypergraph Attribute Name";
  private static final String NAME_NODE = "<Node>";
  private static final String NAME_EDGE = "<Edge>";
  public static final String OBJECT_TYPE_ATTRIB = "Hypergraph Object Type";
  public static final String OBJECT_NODE = "Node";
  public static final String OBJECT_HYPEREDGE = "Hyperedge";
  private static final String EDGE_ATTRIBUTE_NAME_SUFFIX = " (Copied Edge Attribute)";

  /**
   * When true, no edge nodes are built, edges are not removed and edge attributes survive.
   */
  private boolean keepEdgesUnchanged;
  /**
   * Exchanges which object type goes to original nodes and which goes to created nodes.
   */
  private boolean swap;

  private Set<String> nodeAttributes;
  private Set<String> edgeAttributes;

  @Override
  protected void doTransformation() {
    Graph2D graph = network.getGraph2D();
    List<Node> nodes = Helper4Lists.toList(graph.nodes());
    List<Edge> edges = Helper4Lists.toList(graph.edges());
    AttributeManager<Node> amNode = network.getNodeAttributeManager();
    AttributeManager<Edge> amEdge = network.getEdgeAttributeManager();
    AttributeInterface<Node> objectTypeAttr = amNode.createAttribute(OBJECT_TYPE_ATTRIB,
        AttributeStructure.AttributeType.Text);
    AttributeInterface<Node> nameAttr = amNode.createAttribute(ATTRIBUTE_NAME_ATTRIB,
        AttributeStructure.AttributeType.Text);
    AttributeInterface<Node> valueAttr = amNode.createAttribute(ATTRIBUTE_VALUE_ATTRIB,
        AttributeStructure.AttributeType.Text);

    // With swap false, original nodes are "Node" and created ones are "Hyperedge". With swap true
    // this flips, so the dotted white styling below lands on the original nodes instead.
    String originalObjectType = swap ? OBJECT_HYPEREDGE : OBJECT_NODE;

    String newObjectType = swap ? OBJECT_NODE : OBJECT_HYPEREDGE;

    // Collects every node created here; layoutNodes repositions only these nodes.
    Set<Node> newNodes = new HashSet<Node>();

    // All graph changes are bracketed by pre and post events, and the finally block fires the post
    // event even if a step throws.
    graph.firePreEvent();
    try {
      // Initialize attributes for original nodes
      for (Node node : nodes) {
        objectTypeAttr.set(node, originalObjectType);
        nameAttr.set(node, NAME_NODE);
        valueAttr.set(node, graph.getRealizer(node).getLabelText());
      }

      // Create nodes according to node attributes
      for (String attrName : nodeAttributes) {
        // Skips the three bookkeeping attributes created above, so that no value nodes are built
        // from the transformation's own tags.
        if (attrName.equals(HypergraphTransformation.OBJECT_TYPE_ATTRIB)
            || attrName.equals(HypergraphTransformation.ATTRIBUTE_NAME_ATTRIB)
            || attrName.equals(HypergraphTransformation.ATTRIBUTE_VALUE_ATTRIB)) {
          continue;
        }
        AttributeInterface<Node> attr = amNode.getAttribute(attrName);
        // There is one map per attribute, so equal values of different attributes get separate
        // nodes, while two nodes with the same value share one node.
        Map<String, Node> values = new HashMap<String, Node>();
        for (Node node : nodes) {
          for (String value : getAttributeValuesAsString(attr, node)) {
            if (!values.containsKey(value)) {
              Node attrNode = graph.createNode();
              newNodes.add(attrNode);
              objectTypeAttr.set(attrNode, newObjectType);
              nameAttr.set(attrNode, attr.getName());
              valueAttr.set(attrNode, value);
              values.put(value, attrNode);
              // set application value of attribute node to be the value, if
              // application value
              // is writeable
              if (attr.isWriteable()) {
                // Also stores the value in the source attribute itself, so the value node shows it
                // there too.
                attr.set(attrNode, value);
              }
            }
            Node attrNode = values.get(value);
            // Adds one edge per value occurrence, so a list attribute that repeats a value links
            // the node twice.
            network.createEdge(node, attrNode, false);
          }
        }
      }

      // Create nodes for edges, copy edge attributes if necessary
      if (edgeAttributes != null && !keepEdgesUnchanged) {
        // Every edge attribute, not only the selected ones, is mirrored as a suffixed node
        // attribute, so the data survives amEdge.clear() below.
        Map<AttributeInterface<Edge>, AttributeInterface<Node>> attrMap = new HashMap<AttributeInterface<Edge>, AttributeInterface<Node>>();
        for (AttributeInterface<Edge> attr : amEdge.getAttributes()) {
          AttributeInterface<Node> newAttr = amNode.createAttribute(attr.getName()
              + HypergraphTransformation.EDGE_ATTRIBUTE_NAME_SUFFIX, attr.getType(),
              attr.getDefaultValue());
          newAttr.setDescription(attr.getDescription());
          attrMap.put(attr, newAttr);
        }
        // Lets the edge-attribute pass find the node that replaced each edge.
        Map<Edge, Node> edgeToAttrNodes = new HashMap<Edge, Node>();
        for (Edge edge : edges) {
          Node attrNode = graph.createNode();
          newNodes.add(attrNode);
          objectTypeAttr.set(attrNode, newObjectType);
          nameAttr.set(attrNode, NAME_EDGE);
          valueAttr.set(attrNode, graph.getRealizer(edge).getLabelText());
          network.createEdge(edge.source(), attrNode, false);
          // Carries the edge colour over to the outline of the node that replaces it.
          graph.getRealizer(attrNode).setLineColor(graph.getRealizer(edge).getLineColor());
          network.createEdge(edge.target(), attrNode, false);
          for (AttributeInterface<Edge> attr : amEdge.getAttributes()) {
            AttributeInterface<Node> newAttr = attrMap.get(attr);
            newAttr.set(attrNode, attr.get(edge));
          }
          edgeToAttrNodes.put(edge, attrNode);
        }

        // Create nodes for edge attributes
        for (String attrName : edgeAttributes) {
          AttributeInterface<Edge> edgeAttr = amEdge.getAttribute(attrName);
          Map<String, Node> values = new HashMap<String, Node>();
          for (Edge edge : edges) {
            Node attrNode;
            attrNode = edgeToAttrNodes.get(edge);
            for (String value : getAttributeValuesAsString(edgeAttr, edge)) {
              if (!values.containsKey(value)) {
                Node valNode = graph.createNode();
                newNodes.add(valNode);
                // Edge-attribute value nodes take the original object type, which places them on
                // the same side as the original nodes, opposite the edge nodes.
                objectTypeAttr.set(valNode, originalObjectType);
                nameAttr.set(valNode, edgeAttr.getName());
                valueAttr.set(valNode, value);
                values.put(value, valNode);
              }
              Node valueNode = values.get(value);
              network.createEdge(attrNode, valueNode, false);
            }
          }
        }
      }

      // Remove original edges
      if (!keepEdgesUnchanged) {
        // The edges list is the snapshot taken at the start, so the connecting edges created above
        // are kept.
        for (Edge e : edges) {
          graph.removeEdge(e);
        }
        // remove the edge attributes as well
        amEdge.clear();
      }

      Node[] array = graph.getNodeArray();
      for (Node n : array) {
        if (objectTypeAttr.get(n).equals(HypergraphTransformation.OBJECT_HYPEREDGE)) {
          NodeRealizer nl = graph.getRealizer(n);
          nl.setLineType(LineType.DOTTED_1);
          nl.setFillColor(Color.WHITE);
        }
      }

      // The first pass places created-type nodes using only original neighbours, which already
      // have positions. The second pass places new nodes of the original type, such as
      // edge-attribute value nodes, using all of their neighbours, including the edge nodes just
      // placed.
      layoutNodes(objectTypeAttr, newObjectType, newNodes, true);
      layoutNodes(objectTypeAttr, originalObjectType, newNodes, false);

    } finally {
      graph.firePostEvent();
    }
    graph.updateViews();
  }

  /**
   * newObjectType is only a filter here: nodes whose type differs from it are skipped.
   */
  private void layoutNodes(AttributeInterface<Node> objectTypeAttr, String newObjectType,
      Set<Node> newNodes, boolean onlyOriginalNeighbours) {
    Graph2D g = network.getGraph2D();
    for (Node n : newNodes) {
      if (!objectTypeAttr.get(n).equals(newObjectType)) {
        continue;
      }
      // place the node at the average position of its neighbours
      int count = 0;
      double xpos = 0.0, ypos = 0.0;

      NodeCursor nc = n.neighbors();
      while (nc.ok()) {
        Node requested = (Node) nc.current();
        // In the first pass, other new nodes are ignored because they have not been placed yet.
        if (onlyOriginalNeighbours && newNodes.contains(requested)) {
          nc.next();
          continue;
        }
        NodeRealizer nl = g.getRealizer(requested);
        xpos += nl.getCenterX();
        ypos += nl.getCenterY();
        count++;
        nc.next();
      }
      NodeRealizer nl = g.getRealizer(n);
      double newX = 0, newY = 0;
      // With one neighbour at (100,50), a width of 20 and a height of 10, the node goes to
      // (128,64). With no neighbour the offset starts from (0,0).
      if (count <= 1) {
        newX = xpos + NONOVERLAP_MULTIPLIER * nl.getWidth();
        newY = ypos + NONOVERLAP_MULTIPLIER * nl.getHeight();
      } else {
        // The average of the counted centres; neighbours at (0,0) and (100,40) give (50,20).
        newX = xpos / count;
        newY = ypos / count;
      }
      nl.setCenter(newX, newY);
    }
  }

  /**
   * Returns a list of Strings containing all values of an attribute
   * 
   * @param <T>
   *          The item, on which the attribute is defined
   * @param attr
   *          the attribute, should implement toString()
   * @param item
   *          the item, on which the attribute is defined
   * @return a list of all non-null values of attr as String (if the attribute is a list
   *         attribute, all elements of the list are returned, otherwise one value)
   */
  private <T> List<String> getAttributeValuesAsString(AttributeInterface<T> attr, T item) {
    // Null values and null list elements are dropped, so an unset attribute yields an empty list
    // and no edges.
    List<String> values = new ArrayList<String>();
    if (attr.isList()) {
      for (Object obj : attr.getList(item)) {
        if (obj != null) {
          values.add(obj.toString());
        }
      }
    } else {
      Object obj = attr.get(item);
      if (obj != null) {
        values.add(obj.toString());
      }
    }
    return values;
  }

  public void setEdgeAttributes(Set<String> edgeAttributes) {
    // A null set disables the whole edge-to-node conversion, although the edges are still removed
    // unless keepEdgesUnchanged is set.
    this.edgeAttributes = edgeAttributes;
  }

  public void setNodeAttributes(Set<String> nodeAttributes) {
    this.nodeAttributes = nodeAttributes;
  }

  public void setSwap(boolean swap) {
    // Takes effect only through the type strings chosen at the start of doTransformation.
    this.swap = swap;
  }

  public void setKeepEdgesUnchanged(boolean keepEdgesUnchanged) {
    this.keepEdgesUnchanged = keepEdgesUnchanged;
  }

}
