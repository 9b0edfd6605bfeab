/*
 * Counts triangles per edge with TriangleListingAlgorithm and writes a Binary edge result that is
 * true exactly for edges whose count is above zero. Edge length, edge strength and absolute-value
 * options are all disabled for this measure.
 */
package de.caldenia.analysis.centrality;

import de.caldenia.algorithms.connectivity.Listing.TriangleListingAlgorithm;
import de.caldenia.attributes.AttributeStructure;

import org.calderio.graphml.P.Graph2D;
import org.calderio.graphml.h.EdgeCursor;
import org.calderio.graphml.h.EdgeMap;

/**
 * Marks every edge that is contained in at least one triangle (Simmelian
 * tie).
 * 
 */
public class SimmelianTies extends CentralityAlgorithm {

  @Override
  protected void doCentralityAnalysis() {
    Graph2D g = network.getGraph2D();
    edgeResult = g.createEdgeMap();

    EdgeMap tcount = TriangleListingAlgorithm.countTriangles(g, null);
    // determine all simmelian ties, i.e. all edges contained in triangles
    EdgeCursor ec = g.edges();
    while (ec.ok()) {
      // Every edge gets an explicit value, with false for a count of zero.
      if (tcount.getInt(ec.edge()) > 0) {
        edgeResult.setBool(ec.edge(), true);
      } else {
        edgeResult.setBool(ec.edge(), false);
      }
      ec.next();
    }
  }

  @Override
  public boolean isEdgeLengthEnabled() {
    return false;
  }

  @Override
  public boolean isEdgeStrengthEnabled() {
    return false;
  }

  @Override
  public boolean isAbsoluteValueEnabled() {
    return false;
  }

  @Override
  public AttributeStructure.AttributeType getResultType() {
    return AttributeStructure.AttributeType.Binary;
  }
}
