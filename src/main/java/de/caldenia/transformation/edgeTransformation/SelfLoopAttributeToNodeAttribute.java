/*
 * Moves edge attribute values from self-loops onto the nodes that carry them. For each node, every
 * edge attribute with a non-IGNORE entry in the options map triggers a scan of that node's
 * in-edges for self-loops. The first node found with loops creates a matching node attribute, and
 * later nodes reuse it. A single loop's value is copied directly, while several loops are reduced
 * by the attribute's CombineOption. The options map and suffix come from the setters and drive the
 * whole run.
 */
package de.caldenia.transformation.edgeTransformation;

import de.caldenia.attributes.AttributeInterface;
import de.caldenia.attributes.AttributeManager;
import de.caldenia.transformation.CombineOption;
import de.caldenia.transformation.TransformationAlgorithm;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.calderio.graphml.h.Edge;
import org.calderio.graphml.h.EdgeCursor;
import org.calderio.graphml.h.Node;

/**
 * Copies the values of selected edge attributes from each node's self-loops, whose source() and target() are
 * both that node, onto new node attributes, and can remove those loops.
 */
public class SelfLoopAttributeToNodeAttribute extends TransformationAlgorithm {

  /**
   * Keyed by edge attribute name; attributes missing here or mapped to IGNORE are left untouched.
   */
  private Map<String, CombineOption<?>> options;
  /**
   * Maps an edge attribute name to the node attribute created for it; rebuilt at the start of each
   * run, so a run creates at most one node attribute per edge attribute.
   */
  private HashMap<String, AttributeInterface<Node>> newAttributeMap;
  private String suffix;
  /**
   * Defaults to true, so loops are deleted unless setRemoveLoops(false) is called.
   */
  private boolean removeLoops = true;

  @Override
  protected void doTransformation() {
    AttributeManager am = network.getEdgeAttributeManager();
    List<AttributeInterface<Edge>> edgeAttributesList = new ArrayList<AttributeInterface<Edge>>(am.getAttributes().size());
    edgeAttributesList.addAll(am.getAttributes());
    AttributeManager<Node> nam = network.getNodeAttributeManager();
    Node[] nodes = network.getGraph2D().getNodeArray();
    newAttributeMap = new HashMap<String, AttributeInterface<Node>>(edgeAttributesList.size());
    LinkedList<Edge> selfLoops;
    for (Node node : nodes) {
      selfLoops = null;
      for (AttributeInterface<Edge> att : edgeAttributesList) {
        if (options.containsKey(att.getName()) && options.get(att.getName()) != CombineOption.IGNORE) {
          EdgeCursor ec = node.inEdges();
          // Rebuilt for every selected attribute, so after the inner loop it holds the loops found
          // for the last selected attribute; it stays null when no attribute is selected, which
          // skips removal below.
          selfLoops = new LinkedList<Edge>();
          while (ec.ok()) {
            Edge e = ec.edge();
            if (e.source() == node && e.target() == node) {
              selfLoops.add(e);
            }
            ec.next();
          }
          if (selfLoops.size() > 0 && newAttributeMap.get(att.getName()) == null) {
            int counter = 1;
            // Takes the first free name: with attribute "w" and suffix "_s", if "w_s" and "w_s_1"
            // both exist, the loop stops at counter 2 and creates "w_s_2".
            if (nam.isAttribute(att.getName() + suffix)) {
              while (nam.isAttribute(att.getName() + suffix + "_" + counter)) {
                counter++;
              }
              newAttributeMap.put(att.getName(), nam.createAttribute(att.getName() + suffix + "_" + counter, att.getType()));
            } else {
              newAttributeMap.put(att.getName(), nam.createAttribute(att.getName() + suffix, att.getType()));
            }
          }
          // Several loops on one node are reduced to one value by the CombineOption registered for
          // this attribute name.
          if (selfLoops.size() > 1) {
            combineAttributes(newAttributeMap.get(att.getName()), node, att, selfLoops);
          } else if (selfLoops.size() == 1) {
            newAttributeMap.get(att.getName()).set(node, att.get(selfLoops.get(0)));
          }
        }
      }
      // the loops are removed only after all attributes of the node have been transferred
      if (removeLoops && selfLoops != null) {
          for (Edge e : selfLoops) {
              network.getGraph2D().removeEdge(e);
          }
      }
    }
  }

  /**
   * The unchecked call hands the wildcard-typed CombineOption the loops, the node and both
   * attributes, and the option writes the result into newAttribute.
   */
  @SuppressWarnings("unchecked")
  private void combineAttributes(AttributeInterface<Node> newAttribute, Node node, AttributeInterface<Edge> att,
      LinkedList<Edge> selfLoops) {
    options.get(att.getName()).combine(selfLoops, node, att, newAttribute);
  }

  public void setCombinedFunction(Map<String, CombineOption<?>> options) {
    this.options = options;
  }

  public void setSuffix(String suffix) {
    this.suffix = suffix;
  }
  public void setRemoveLoops(boolean bool) {
      this.removeLoops = bool;
  }
}
