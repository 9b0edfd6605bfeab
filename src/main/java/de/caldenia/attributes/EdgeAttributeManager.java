/*
 * Fills in the edge-specific parts of NodeEdgeAttributeManager. Listing, counting and selecting
 * items, and the cursor, all read the edges of the network's Graph2D. New attributes, the ID
 * attribute and dummy attributes are built as edge variants. Graph events go to the base handler
 * first, and then edge creation and reinsertion refresh that edge's label.
 */
package de.caldenia.attributes;

import de.teltadex.algo.utils.Helper4Lists;
import org.calderio.graphml.h.Edge;
import org.calderio.graphml.h.EdgeCursor;
import org.calderio.graphml.h.GraphEvent;

import de.caldenia.base.Network;

import java.util.List;

/**
 * Manages attributes that are associated with edges.
 * 
 * 
 */
public class EdgeAttributeManager extends NodeEdgeAttributeManager<Edge> {

  /**
   * Constructor.
   * 
   * @param net
   *          the network
   */
  public EdgeAttributeManager(Network net) {
    super(net);
  }

  @Override
  public AttributeStructure.AttributeScope getScope() {
    return AttributeStructure.AttributeScope.EDGE;
  }

  @Override
  public List<Edge> getAllItems() {
    // Returns a List built from a fresh edge cursor, while getCursor hands back the cursor itself.
    return Helper4Lists.toArrayList(net.getGraph2D().edges());
  }

  @Override
  public EdgeCursor getCursor() {
    return net.getGraph2D().edges();
  }

  @Override
  public int getItemsCount() {
    return net.getGraph2D().edgeCount();
  }

  @Override
  public List<Edge> getSelectedItems() {
    return Helper4Lists.toArrayList(net.getGraph2D().selectedEdges());
  }

  @Override
  public int getNumberOfSelectedItems() {
    return net.getNumberOfSelectedEdges();
  }

  @Override
  protected AttributeInterface<Edge> createAttributeSpecific(String name, AttributeStructure.AttributeType type, Object defaultValue) {
    return new DefaultEdgeAttribute(this, name, type, defaultValue);
  }

  @Override
  protected void setRealizerLabel(Edge edge, String newLabel) {
    // Writes the text straight onto the realizer that the Graph2D holds for this edge.
    net.getGraph2D().getRealizer(edge).setLabelText(newLabel);
  }

  @Override
  public void onGraphEvent(GraphEvent e) {
    super.onGraphEvent(e);
    // update the realizer label of the edge carried by the event
    if (e.getType() == GraphEvent.EDGE_CREATION && labelAttribute != null || e.getType() == GraphEvent.EDGE_REINSERTION) {
      // Since && binds tighter than ||, this branch runs on every reinsertion but on creation only
      // when a label attribute is set.
      Edge edge = (Edge) e.getData();
      // With no label attribute, a reinserted edge gets an empty label. Otherwise, the "" fallback
      // passed to getString supplies the text.
      setRealizerLabel(edge, labelAttribute == null ? "" : labelAttribute.getString(edge, ""));
    }

  }

  @Override
  protected EdgeIDAttribute createIDAttribute() {
    return new EdgeIDAttribute(this);
  }

  @Override
  public <T> DummyAttribute<Edge, T> createDummyAttribute() {
    return new DummyEdgeAttribute<T>(net);
  }

}
