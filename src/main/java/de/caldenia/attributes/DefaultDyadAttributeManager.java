/*
 * Manages dyad attributes, whose items are node pairs of the network. It creates
 * DefaultDyadAttribute instances, iterates pairs through DyadIterator and reports n*n items for n
 * nodes. initialize re-initializes the node ID attribute and clears all dyad attributes when the
 * IDs were not set.
 */
package de.caldenia.attributes;

import de.caldenia.base.Network;

import java.util.Iterator;

import javax.swing.JOptionPane;

import org.calderio.graphml.h.Node;

public class DefaultDyadAttributeManager extends AbstractAttributeManager<Dyad, DyadAttribute>
    implements DyadAttributeManager {

  public DefaultDyadAttributeManager(final Network net) {
    super(net);
  }

  @Override
  public AttributeStructure.AttributeScope getScope() {
    return AttributeStructure.AttributeScope.DYAD;
  }

  @Override
  protected DyadAttribute createAttributeSpecific(final String name,
      final AttributeStructure.AttributeType type, final Object value) {
    return new DefaultDyadAttribute(this, name, type, value);
  }

  /**
   * Shows a modal Swing error dialog when attributes are discarded, so that path needs a graphical
   * environment.
   */
  public void initialize() {
    IDAttribute idAtt = getNetwork().getNodeAttributeManager().getIDAttribute();
    idAtt.initialize();
    // only discard if there are dyad attributes at all
    if (!idAtt.wasSet() && !getAllAttributesInternal().isEmpty()) {
      clear();
      JOptionPane.showMessageDialog(null, "the internal caldenia node ids of this network are "
          + "damaged. all dyad attributes had to be discarded.", "dyad attributes discarded",
          JOptionPane.ERROR_MESSAGE);
    }
  }

  @Override
  public Iterable<Dyad> getItemsIterator() {
    return new Iterable<Dyad>() {
      @Override
      public Iterator<Dyad> iterator() {
        // A fresh node array is read on each iterator() call, so every iteration reflects the
        // graph as it is then.
        return new DyadIterator(DefaultDyadAttributeManager.this.net.getGraph2D().getNodeArray());
      }
    };
  }

  @Override
  public Iterable<Dyad> getSelectedItemsIterator() {
    // The selection is copied into an array when this method runs, so later selection changes do
    // not reach the returned Iterable.
    final Node[] nodes = getNetwork().getNodeAttributeManager().getSelectedItems()
        .toArray(new Node[0]);
    return new Iterable<Dyad>() {
      @Override
      public Iterator<Dyad> iterator() {
        return new DyadIterator(nodes);
      }
    };
  }

  @Override
  public int getItemsCount() {
    // Squares the node count, so 4 nodes give 16 dyads.
    int count = net.nodeCount();
    return count * count;
  }
  
  @Override
  public <T> DummyDyadAttribute<T> createDummyAttribute() {
    return new DummyDyadAttribute<T>(this.net);
  }
}
