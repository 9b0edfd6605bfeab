/*
 * Fills in the node-specific parts of NodeEdgeAttributeManager. Listing, counting and selecting
 * items, and the cursor, all read the nodes of the network's Graph2D. New attributes, the ID
 * attribute and dummy attributes are built as node variants. Graph events go to the base handler
 * first, and then node creation and reinsertion refresh that node's label.
 */
package de.caldenia.attributes;

import de.teltadex.algo.utils.Helper4Lists;
import org.calderio.graphml.h.GraphEvent;
import org.calderio.graphml.h.Node;
import org.calderio.graphml.h.NodeCursor;

import de.caldenia.base.Network;

import java.util.List;

/**
 * Manages attributes that are associated with nodes.
 * 
 * 
 */
public class NodeAttributeManager extends NodeEdgeAttributeManager<Node> {

  /**
   * Constructor.
   * 
   * @param net
   *        the network
   */
  public NodeAttributeManager(Network net) {
    super(net);
  }

  @Override
  public AttributeStructure.AttributeScope getScope() {
    return AttributeStructure.AttributeScope.NODE;
  }

  @Override
  public List<Node> getAllItems() {
    // Returns a List built from a fresh node cursor, while getCursor hands back the cursor itself.
    return Helper4Lists.toArrayList(net.getGraph2D().nodes());
  }

  @Override
  public NodeCursor getCursor() {
    return net.getGraph2D().nodes();
  }


  @Override
  public int getItemsCount() {
    return net.getGraph2D().nodeCount();
  }

  @Override
  public List<Node> getSelectedItems() {
    return Helper4Lists.toArrayList(net.getGraph2D().selectedNodes());
  }

  @Override
  public int getNumberOfSelectedItems() {
    return net.getNumberOfSelectedNodes();
  }

  @Override
  protected AttributeInterface<Node> createAttributeSpecific(String name, AttributeStructure.AttributeType type, Object defaultValue) {
    return new DefaultNodeAttribute(this, name, type, defaultValue);
  }


  @Override
  protected void setRealizerLabel(Node node, String newLabel) {
    // Writes the text straight onto the realizer that the Graph2D holds for this node.
    net.getGraph2D().getRealizer(node).setLabelText(newLabel);
  }

  @Override
  public void onGraphEvent(GraphEvent e) {
    super.onGraphEvent(e);
    // update the realizer label of the node carried by the event
    if (e.getType() == GraphEvent.NODE_CREATION && labelAttribute != null || e.getType() == GraphEvent.NODE_REINSERTION) {
      // Since && binds tighter than ||, this branch runs on every reinsertion but on creation only
      // when a label attribute is set.
      Node node = (Node) e.getData();
      // With no label attribute, a reinserted node gets an empty label. Otherwise, the "" fallback
      // passed to getString supplies the text.
      setRealizerLabel(node, labelAttribute == null ? "" : labelAttribute.getString(node, ""));
    }
  }

  @Override
  protected NodeIDAttribute createIDAttribute() {
    return new NodeIDAttribute(this);
  }

  @Override
  public <T> DummyAttribute<Node, T> createDummyAttribute() {
    return new DummyNodeAttribute<T>(net);
  }

}
