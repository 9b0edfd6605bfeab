/*
 * Runs a triad census over the whole network and stores the results as attributes. runAlgorithm
 * first gathers, for each node, the set of nodes reached by its outgoing links and the set reached
 * by its incoming links. It hands these sets, with sixteen temporary link attributes, to the
 * census algorithm and receives one count per triad type. Flagged types with a non-zero count
 * become persistent link attributes, and the count of every type becomes a network attribute. The
 * panel has no options, so initializePanel and setParameters are empty.
 */
package de.caldenia.analysis.gui.tab;

import de.caldenia.analysis.TriadCensusAlgorithm;
import de.caldenia.attributes.AttributeStructure;
import de.caldenia.attributes.AttributeStructureManager;
import de.caldenia.attributes.DummyAttribute;
import de.caldenia.attributes.NetworkAttribute;
import de.caldenia.base.Mediator;
import de.caldenia.base.Network;
import de.caldenia.gui.tabs.AbstractAlgorithmTaskCard;

import java.util.HashSet;
import java.util.Set;

import org.calderio.graphml.h.Edge;
import org.calderio.graphml.h.EdgeCursor;
import org.calderio.graphml.h.Node;
import org.calderio.graphml.h.NodeCursor;
import org.calderio.graphml.h.NodeMap;

/**
 * Frontend for the triad census algorithm, computed for the whole graph.
 * 
 * @see de.caldenia.analysis.TriadCensusAlgorithm
 */
public final class TriadCensusCard extends AbstractAlgorithmTaskCard {

  private final TriadCensusAlgorithm m_algo = new TriadCensusAlgorithm();

  /**
   * Creates a <code>TriadCensusCard</code> for the specified
   * <code>Mediator</code>.
   * 
   * @param title
   *          The title.
   * @param m
   *          The <code>Mediator</code>.
   */
  public TriadCensusCard(final String title, final Mediator m) {
    super(title, m);
  }

  @Override
  protected void initializePanel() {
  }

  @Override
  protected void setParameters(final Network network) {
  }

  @Override
  public void runAlgorithm(final Network network) {
    final NodeMap inMap = network.getGraph2D().createNodeMap();
    final NodeMap outMap = network.getGraph2D().createNodeMap();
    final NodeCursor cursor = network.getGraph2D().nodes();
    while (cursor.ok()) {
      final Node node = cursor.node();
      // The sets collapse parallel links to the same neighbour, so each neighbour is counted once
      // per direction.
      final Set<Node> outNodes = new HashSet<Node>();
      for (EdgeCursor ec = network.outEdges(node); ec.ok(); ec.next()) {
        final Edge edge = ec.edge();
        outNodes.add(edge.opposite(node));
      }
      outMap.set(node, outNodes);
      final Set<Node> inNodes = new HashSet<Node>();
      for (EdgeCursor ec = network.inEdges(node); ec.ok(); ec.next()) {
        final Edge edge = ec.edge();
        inNodes.add(edge.opposite(node));
      }
      inMap.set(node, inNodes);
      cursor.next();
    }

    // One temporary link attribute per triad type index, which the census fills with per-link
    // values.
    final DummyAttribute[] attrs = new DummyAttribute[16];
    for (int i = 0; i < attrs.length; i++) {
      attrs[i] = network.getEdgeAttributeManager().createDummyAttribute();
    }

    final long[] types = m_algo.doMainAnalysis(network.getGraph2D(), attrs, outMap,
        inMap, true);

    // triad types whose per-link counts are stored as link attributes
    final boolean[] shown = new boolean[] { false, false, false, false, false, false,
        false, false, true, true, false, true, true, true, true, true };

    // The neighbour maps are released once the census has returned, because only the counts and
    // the dummy attributes are used after this point.
    network.getGraph2D().disposeNodeMap(outMap);
    network.getGraph2D().disposeNodeMap(inMap);

    for (int i = 0; i < attrs.length; i++) {
      // Index i is read as the i-th TRIAD_TYPE constant, so the enum order must match the census
      // array layout. A link attribute is created only for flagged types that occurred at least
      // once.
      if (shown[i] && types[i] > 0) {
        network.getEdgeAttributeManager().createAttribute(
            "triadType"
                + TriadCensusAlgorithm.TRIAD_TYPE.values()[i],
            AttributeStructure.AttributeType.Integer, 0, attrs[i]);
      }
      // Each dummy is disposed only after any persistent attribute has been created from it,
      // whether or not one was created.
      attrs[i].dispose();
    }

    final AttributeStructureManager networkAttributeStructureManager = network
        .getNetworkAttributeManager();
    for (final TriadCensusAlgorithm.TRIAD_TYPE type : TriadCensusAlgorithm.TRIAD_TYPE.values()) {
      // Counts above Integer.MAX_VALUE are stored as Decimal: 3000000000 exceeds 2147483647 and
      // becomes Decimal, while 42 stays Integer.
      final AttributeStructure.AttributeType atype = types[type.ordinal()] > Integer.MAX_VALUE ? AttributeStructure.AttributeType.Decimal
          : AttributeStructure.AttributeType.Integer;
      final NetworkAttribute attr = (NetworkAttribute) networkAttributeStructureManager
          .createAttribute(type.toString(), atype);
      attr.set(types[type.ordinal()]);
    }
  }

  @Override
  public String getApplyText() {
    return "analyze";
  }
}
