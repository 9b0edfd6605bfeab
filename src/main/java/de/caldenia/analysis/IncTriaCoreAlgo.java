/*
 * Marks, round by round, the edges that join separate node components at the highest triangle-core
 * value still found between components. Each round reruns TriangleCoreAlgorithm on the visible
 * graph and takes the largest core value among edges whose endpoints lie in different union-find
 * sets. It then marks those edges, unions their endpoints, and hides every unmarked edge now
 * inside one set. Sets are keyed by node index. The hider restores all hidden edges when the try
 * block ends.
 */
package de.caldenia.analysis;

import de.caldenia.algorithms.datastructures.UnionFind;
import de.caldenia.attributes.AttributeStructure;
import de.caldenia.util.ScopedGraphHider;

import java.util.LinkedList;

import org.calderio.graphml.N.GraphHider;
import org.calderio.graphml.P.Graph2D;
import org.calderio.graphml.h.Edge;
import org.calderio.graphml.h.EdgeCursor;
import org.calderio.graphml.h.EdgeMap;
import org.calderio.graphml.h.Node;

public class IncTriaCoreAlgo extends GroupCohesivenessAlgorithm {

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

    Graph2D g = this.network.getGraph2D();
    // edgeResult must exist before the loop, because hideEdgesInComp reads the mark of every
    // visible edge.
    setEdgeResToFalse(g);
    TriangleCoreAlgorithm triAlg = new TriangleCoreAlgorithm();
    triAlg.setNetwork(this.network);

    UnionFind ufd = new UnionFind(this.network.getGraph2D().nodeCount());

    LinkedList<Edge> tmpHedges = new LinkedList<Edge>();
    int edgeNum = 0, maxcoreval = 0;
    try (ScopedGraphHider gh = new ScopedGraphHider(this.network.getGraph2D())) {
      // Marked edges are never hidden, so the loop runs until every edge still visible has been
      // marked.
      while (g.edgeCount() - edgeNum > 0) {
        System.out.println(g.edgeCount() - edgeNum);
        triAlg.doMainAnalysis();
        EdgeMap edgeValues = triAlg.edgeResult;
        maxcoreval = getMaxCoreVal(g, ufd, edgeValues);
        edgeNum += findUnionMSTEdges(g, ufd, tmpHedges, edgeValues, maxcoreval);
        hideEdgesInComp(g, ufd, gh, tmpHedges);
        // Each round's core-value map is released here, before the next run produces a new one.
        g.disposeEdgeMap(triAlg.edgeResult);
      }
    }

  }

  private void hideEdgesInComp(Graph2D g, UnionFind ufd, GraphHider gh,
      LinkedList<Edge> tmpH) {
    // use the union-find data structure to hide the edges that are not needed
    // anymore
    for (EdgeCursor cursor = g.edges(); cursor.ok(); cursor.next()) {
      Edge e = cursor.edge();
      Node a = e.source();
      Node b = e.target();
      int x = a.index();
      int y = b.index();
      // Marked edges are skipped, so they stay visible and keep counting toward edgeNum.
      if (!this.edgeResult.getBool(e)) {
        if (ufd.find(x) == ufd.find(y)) {
          tmpH.add(e);
        }
      }
    }
    // Edges are collected during the cursor pass and hidden only afterwards, so the edge set is
    // not changed while it is being walked.
    for (Edge e : tmpH) {
      gh.hide(e);
    }
    tmpH.clear();
  }

  private int findUnionMSTEdges(Graph2D g, UnionFind ufd, LinkedList<Edge> tmpH,
      EdgeMap edgeValues, int maxcoreval) {
    int episodeEdgeNum = 0;
    for (EdgeCursor cursor = g.edges(); cursor.ok(); cursor.next()) {
      Edge e = cursor.edge();
      Node a = e.source();
      Node b = e.target();
      int x = a.index();
      int y = b.index();

      int dynEdgeCoreVal = edgeValues.getInt(e);
      // Sets are compared before any union from this round is applied, so every edge at maxcoreval
      // is checked against the same partition.
      if (dynEdgeCoreVal == maxcoreval) {
        if (ufd.find(x) != ufd.find(y)) {
          episodeEdgeNum++;
          this.edgeResult.set(e, true);
          tmpH.add(e);
        }
      }
    }
    // Unions are applied after the scan. For example, two edges with value 3 between the same pair
    // of sets are both marked in one round.
    for (Edge e : tmpH) {
      Node a = e.source();
      Node b = e.target();
      int x = a.index();
      int y = b.index();
      // link components
      ufd.union(x, y);
    }
    tmpH.clear();
    return episodeEdgeNum;
  }

  // maximal core value among edges that connect different components;
  // edges within already found comps are not considered
  private int getMaxCoreVal(Graph2D g, UnionFind ufd, EdgeMap edgeValues) {
    // Returns -1 when no visible edge crosses two sets.
    int episodeCoreVal = -1;
    for (EdgeCursor cursor = g.edges(); cursor.ok(); cursor.next()) {
      Edge e = cursor.edge();
      Node a = e.source();
      Node b = e.target();
      int x = a.index();
      int y = b.index();

      if (ufd.find(x) != ufd.find(y)) {
        episodeCoreVal = Math.max(episodeCoreVal, edgeValues.getInt(cursor
            .edge()));
      }
    }
    return episodeCoreVal;
  }

  private void setEdgeResToFalse(Graph2D g) {
    // Every visible edge starts unmarked (false).
    this.edgeResult = this.network.getGraph2D().createEdgeMap();
    for (EdgeCursor cursor = g.edges(); cursor.ok(); cursor.next()) {
      Edge e = cursor.edge();
      this.edgeResult.set(e, false);
    }

  }

  @Override
  public AttributeStructure.AttributeType getResultType() {
    return AttributeStructure.AttributeType.Binary;
  }

}
