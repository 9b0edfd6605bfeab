/*
 * Expands edges of the network according to three independent switches. Undirected-to-directed
 * turns each undirected edge into a pair of opposite directed edges. Confirmed-to-unconfirmed
 * replaces each confirmed edge with two parallel edges carrying confirmation 1 and 2. Multiplicity
 * turns an edge whose multiplicity value is m into m parallel edges that each carry 1. When any
 * edge is selected, only the selection is processed; otherwise all edges are. The first two
 * switches run in one pass, before the multiplicity pass over the same cursor.
 */
package de.caldenia.transformation.edgeTransformation;

import de.caldenia.attributes.AttributeInterface;
import de.caldenia.base.Network;
import de.caldenia.transformation.TransformationAlgorithm;

import org.calderio.graphml.h.Edge;
import org.calderio.graphml.h.EdgeCursor;

public final class Split extends TransformationAlgorithm {

  private boolean utd, ctu, mult;
  private AttributeInterface<Edge> multAttr;
  private boolean isSelectionMode;

  public Split() {

  }

  public Split(boolean undirectedToDirected, boolean confirmedToUnconfirmed, boolean mult, String multiplicity, Network target) {
    utd = undirectedToDirected;
    ctu = confirmedToUnconfirmed;
    this.mult = mult;
    // Looks the multiplicity attribute up by name; if it is absent, doTransformation turns
    // multiplicity splitting off.
    this.multAttr = target.getEdgeAttributeManager().getAttribute(multiplicity);
    setNetwork(target);
  }

  private void split(EdgeCursor ecur) {
    Edge e;

    while (ecur.ok()) {
      e = ecur.edge();
      Edge additionalEdge = null;
      if (utd && !network.isDirected(e)) {
        // undirectedToDirected
        network.makeDirected(e);
        // The copy gets e.target() and e.source() in swapped order, with a copy of e's realizer.
        additionalEdge = network.getGraph2D().createEdge(e.target(), e.source(), network.getGraph2D().getRealizer(e).createCopy());
        network.setDirected(additionalEdge, true);
        network.setConfirmation(additionalEdge, network.getConfirmation(e));
        copyAttributes(e, additionalEdge);

        // Add additional edge to selection if split operation applied to selection
        if (isSelectionMode) {
          network.getGraph2D().setSelected(additionalEdge, true);
        }
      }
      if (ctu) {
        // confirmedToUnconfirmed
        if(network.isConfirmed(e)) {
          // e keeps confirmation 1 and a parallel copy gets 2; the reverse edge made above is
          // split the same way, so an undirected confirmed edge ends up as four edges.
          copyConfirmation(e);
          if (additionalEdge != null) {
            copyConfirmation(additionalEdge);
          }
        }
      }
      ecur.next();
    }
    // Rewinds the cursor because doTransformation hands the same cursor on to
    // splitWithMultiplicity.
    ecur.toFirst();
  }

  private void copyConfirmation(Edge e) {
    network.setConfirmation(e, 1);
    Edge source = network.getGraph2D().createEdge(e.source(), e.target());
    network.getGraph2D().setRealizer(source, network.getGraph2D().getRealizer(e).createCopy());
    network.setConfirmation(source, 2);
    network.setDirected(source, network.isDirected(e));
    copyAttributes(e, source);

    // Add source edge to selection if split operation applied to selection
    if (isSelectionMode) {
      network.getGraph2D().setSelected(source, true);
    }
  }

  private void splitWithMultiplicity(EdgeCursor ecur) {
    AttributeInterface<Edge> attr = multAttr;

    while (ecur.ok()) {
      Edge e = ecur.edge();
      int m = attr.getInt(e, 0);
      // Edges with a multiplicity of 0 or 1 are left as they are.
      if (m > 1) {
        // Example: m = 3 adds two copies, leaving three parallel edges that each carry 1.
        for (int i=1; i<m; i++) {
          Edge n = network.getGraph2D().createEdge(e.source(), e.target());
          network.getGraph2D().setRealizer(n, network.getGraph2D().getRealizer(e).createCopy());
          copyAttributes(e, n);
          // Add additional edge to selection
          network.getGraph2D().setSelected(n, true);

          network.setDirected(n, network.isDirected(e));
          network.setConfirmation(n, network.getConfirmation(e));
          // Must come after copyAttributes, which copied e's original multiplicity onto the new
          // edge.
          attr.setInt(n, 1);
        }
        attr.setInt(e, 1);
      }
      ecur.next();
    }
  }

  @Override
  protected void doTransformation() {
    if (multAttr == null) {
      mult = false;
    }

    if (!utd && !ctu && !mult) {
      return;
    }

    isSelectionMode = false;
    EdgeCursor cursor;
    // Any selected edge switches on selection mode, in which the edges added by the first two
    // switches are selected as well.
    if (network.getGraph2D().selectedEdges().size() > 0) {
      // Apply split operation to selection only
      cursor = network.getGraph2D().selectedEdges();
      isSelectionMode = true;
    } else {
      cursor = network.getGraph2D().edges();
    }
    if (utd || ctu) {
      split(cursor);
    }
    if (mult) {
      splitWithMultiplicity(cursor);
    }
  }

  private void copyAttributes(Edge old, Edge neu) {
    for (AttributeInterface<Edge> ai : network.getEdgeAttributeManager().getAttributes()) {
      // Every writeable attribute except "id" is copied, so the new edge's id is not overwritten.
      if (ai.isWriteable() && ai.getName().compareTo("id") != 0) {
        ai.set(neu, ai.get(old));
      }
    }
  }

  public void setUndirectdToDirected(boolean utd) {
    this.utd = utd;
  }

  public void setConfirmedToUnconfirmed(boolean ctu) {
    this.ctu = ctu;
  }

  public void setMultiplicity(boolean mult) {
    this.mult = mult;
  }

  public void setAttr(AttributeInterface<Edge> multAttr) {
    this.multAttr = multAttr;
  }
}
