package de.caldenia.attributes;

import de.teltadex.algo.utils.Helper4Lists;
import de.caldenia.base.Network;

import java.util.List;

import org.calderio.graphml.h.d;
import org.calderio.graphml.h.e;
import org.calderio.graphml.h.k;

/**
 * Manages attributes that are associated with edges.
 * 
 * 
 */
public class EdgeAttributeManager extends NodeEdgeAttributeManager<d> {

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
  public List<d> getAllItems() {
    return Helper4Lists.toArrayList(net.getGraph2D().edges());
  }

  @Override
  public e getCursor() {
    return net.getGraph2D().edges();
  }

  @Override
  public int getItemsCount() {
    return net.getGraph2D().E();
  }

  @Override
  public List<d> getSelectedItems() {
    return Helper4Lists.toArrayList(net.getGraph2D().selectedEdges());
  }

  @Override
  public int getNumberOfSelectedItems() {
    // The count comes from the network, while getSelectedItems reads the graph's selected edges.
    return net.getNumberOfSelectedEdges();
  }

  @Override
  protected AttributeInterface<d> createAttributeSpecific(String name, AttributeStructure.AttributeType type, Object defaultValue) {
    return new DefaultEdgeAttribute(this, name, type, defaultValue);
  }

  @Override
  protected void setRealizerLabel(d edge, String newLabel) {
    net.getGraph2D().getRealizer(edge).setLabelText(newLabel);
  }

  @Override
  public void onGraphEvent(k e) {
    super.onGraphEvent(e);
    // update the realizer label of the edge carried by the event
    if (e.a() == 1 && labelAttribute != null || e.a() == 7) {
      // The event payload is cast to an edge, so events with these codes must carry one.
      d edge = (d) e.b();
      setRealizerLabel(edge, labelAttribute == null ? "" : labelAttribute.getString(edge, ""));
    }

  }

  @Override
  protected EdgeIDAttribute createIDAttribute() {
    return new EdgeIDAttribute(this);
  }

  @Override
  public <T> DummyAttribute<d, T> createDummyAttribute() {
    return new DummyEdgeAttribute<T>(net);
  }

}
