/*
 * Peels the graph with repeated triangle-core runs. Each round hides the edges at the highest core
 * value and records the round number on them. The numbers are then reversed, so edges peeled first
 * get the largest value and edges peeled last get 0. A minimum union spanning tree over these
 * values is stored as the binary edge attribute "MST Edges". The hider restores all edges when the
 * try block ends, before the reversal loop reads them.
 */
package de.caldenia.analysis;

import de.caldenia.algorithms.trees.MST;
import de.caldenia.attributes.AttributeInterface;
import de.caldenia.attributes.AttributeStructure;
import de.caldenia.util.ScopedGraphHider;

import java.util.LinkedList;
import java.util.Set;

import org.calderio.graphml.h.Edge;
import org.calderio.graphml.h.EdgeCursor;
import org.calderio.graphml.h.EdgeMap;

public class RepTriaCore extends GroupCohesivenessAlgorithm {

  @Override
  public boolean isPathLengthEnabled() {
    return false;
  }

  @Override
  public int getPathLength() {
    return 0;
  }

  @Override
  public void setPathLength(int pathLength) {

  }

  @Override
  public boolean isMinGroupSizeEnabled() {
    return false;
  }

  @Override
  public int getMinGroupSize() {
    return 0;
  }

  @Override
  public void setMinGroupSize(int minGroupSize) {

  }

  @Override
  protected void doMainAnalysis() {
    this.edgeResult = this.network.getGraph2D().createEdgeMap();
    TriangleCoreAlgorithm triAlg = new TriangleCoreAlgorithm();
    triAlg.setNetwork(this.network);
    int coreVal = -1;
    LinkedList<Edge> tmpHedges = new LinkedList<Edge>();
    try (ScopedGraphHider gh = new ScopedGraphHider(this.network.getGraph2D())) {
      while (this.network.getGraph2D().edgeCount() > 0) {
        System.out.println(this.network.getGraph2D().edgeCount());
        // coreVal counts rounds from 0. After the loop it holds the index of the last round.
        coreVal++;
        triAlg.doMainAnalysis();
        EdgeMap edgeValues = triAlg.edgeResult;

        int maxcoreval = -1;
        for (EdgeCursor cursor = this.network.getGraph2D().edges(); cursor.ok(); cursor
            .next()) {
          maxcoreval = Math.max(maxcoreval, edgeValues.getInt(cursor.edge()));
        }
        for (EdgeCursor cursor = this.network.getGraph2D().edges(); cursor.ok(); cursor
            .next()) {
          // At least one visible edge always equals the maximum, so each round hides something and
          // the loop ends.
          if (maxcoreval == edgeValues.getInt(cursor.edge())) {
            tmpHedges.add(cursor.edge());
            this.edgeResult.setInt(cursor.edge(), coreVal);
          }
        }

        for (Edge e : tmpHedges) {
          gh.hide(e);
        }
        tmpHedges.clear();
        this.network.getGraph2D().disposeEdgeMap(triAlg.edgeResult);

      }
    }
    for (EdgeCursor cursor = this.network.getGraph2D().edges(); cursor.ok(); cursor
        .next()) {
      // With three rounds (coreVal 2), an edge peeled in round 0 gets 2 and one peeled in round 2
      // gets 0.
      this.edgeResult.setInt(cursor.edge(), coreVal
          - this.edgeResult.getInt(cursor.edge()));
    }
    Set<Edge> mst = new MST().computeUnionMST(this.network.getGraph2D(),
        MST.MIN_MST, this.edgeResult);
    AttributeInterface<Edge> AttMstEdges = this.network
        .getEdgeAttributeManager().createAttribute("MST Edges",
            AttributeStructure.AttributeType.Binary);
    // Edges outside the tree default to false.
    AttMstEdges.setDefaultValue(false);
    for(Edge e : mst){
      AttMstEdges.setBool(e, true);
    }
  }

  @Override
  public AttributeStructure.AttributeType getResultType() {
    return AttributeStructure.AttributeType.Integer;
  }

}
