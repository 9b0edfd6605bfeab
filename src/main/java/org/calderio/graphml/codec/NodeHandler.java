/*
 * Builds one graph node per parsed node description. Child parsers for "graphics" and
 * "LabelGraphics" supply a realizer and a list of per-label attribute maps. end() then creates the
 * node, applies the labels, and records the node under its id or name. Because begin() resets all
 * per-node state, one handler can be reused for node after node in the order begin, children, end,
 * getItem.
 */
package org.calderio.graphml.codec;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

import org.calderio.graphml.h.Node;
import org.calderio.graphml.P.Graph2D;
import org.calderio.graphml.P.NodeRealizer;
import org.calderio.graphml.P.NodeLabel;

/**
 * Parses a node description.
 */
public class NodeHandler extends BaseParser {

  protected Graph2D graph;
  protected NodeRealizer nodeRealizer;
  protected Map id2Node;
  protected NodeReader nodeGraphics;
  protected LabelReader labelGraphics;

  private Node createdNode;
  private List labelItems = new ArrayList();

  private static Hashtable labelPositions = new Hashtable(11);

  static {
    labelPositions.put("c",new Byte((byte) 100));
    labelPositions.put("n",new Byte((byte) 108));
    labelPositions.put("nw",new Byte((byte) 104));
    labelPositions.put("ne",new Byte((byte) 105));
    labelPositions.put("w",new Byte((byte) 111));
    labelPositions.put("sw",new Byte((byte) 107));
    labelPositions.put("s",new Byte((byte) 109));
    labelPositions.put("se",new Byte((byte) 106));
  }

  /**
   * Create a new NodeHandler object that adds nodes to
   * graph and uses id2Node as a table for mapping
   * incoming ids or names to the created nodes.
   * @param graph The graph where new nodes will be created.
   * @param id2Node The mapping table for ids.
   */
  public NodeHandler(Graph2D graph,Map id2Node){
    this.id2Node = id2Node;
    this.graph = graph;

    nodeGraphics = new NodeReader(graph.getURL());
    labelGraphics  = new LabelReader();

    // These child names match the section names that NodeGraphicsEncoder writes.
    addChild("LabelGraphics",labelGraphics);
    addChild("graphics",nodeGraphics);
  }
 
  public void begin() {
    super.begin();
    nodeRealizer = null;
    createdNode = null;
    // Without clearing, labels collected for the previous node would also be applied to this one.
    labelItems.clear();
  }

  public void childFinished(BaseParser child) {
    if(child == nodeGraphics) {
      // If several graphics sections appear, the last one's realizer wins.
      nodeRealizer = nodeGraphics.getNodeRealizer();
    } else if(child == labelGraphics) {
      // The single label parser is reused for every LabelGraphics section, so its attributes are
      // captured and then reset before the next section starts.
      labelItems.add(labelGraphics.getItem());
      labelGraphics.resetAttributes();
    }
  }

  protected void handleLabels() {
    // end() always sets a realizer before calling this, so the guard matters only for other
    // callers.
    if(nodeRealizer == null) return;

    String str = getString("label");
    // An empty label attribute leaves the realizer's existing text unchanged.
    if(str.length() > 0) nodeRealizer.setLabelText(str);
    
    if(labelGraphics != null) {
      for(int i = 0;i < labelItems.size(); ++i) {
        Map attributes = (Map)labelItems.get(i);
        // A label is added only when the realizer has fewer than i + 1 labels; a realizer that
        // already has one label reuses it for item 0 and adds a label for item 1.
        if(nodeRealizer.labelCount() < i + 1) {
          nodeRealizer.addLabel(nodeRealizer.createNodeLabel());
        }
        // The attributes go to the realizer's last label, which is the new one whenever a label
        // was just added.
        NodeLabel label  = nodeRealizer.getLabel(nodeRealizer.labelCount() -1);
        labelGraphics.setAttributes(attributes);
        labelGraphics.applyTo(label);
        
        // An index_label's text is replaced with the node's id written in decimal.
        if("index_label".equals(attributes.get("type"))) {
          label.setText(Integer.toString(getInt("id")));
        }

      }      
    }
  }

  public void end() {
    if(nodeRealizer == null) {
      // Without a graphics section, the node gets a copy of the graph's default realizer.
      nodeRealizer = graph.getDefaultNodeRealizer().createCopy();
    }
    createdNode = graph.createNode(nodeRealizer); 
    handleLabels();
    Object id = attributes.get("id");
    // An id takes precedence and the name is registered only when there is no id; a duplicate key
    // overwrites the earlier mapping, so the later node wins.
    if(id != null) {
      id2Node.put(id,createdNode);
      return;
    } 
    Object name = attributes.get("name");
    if(name != null) {
      id2Node.put(name,createdNode);
    }
  }

  public Object getItem() {
    // Returns null before end() has run and again after the next begin().
    return createdNode;
  }
}
