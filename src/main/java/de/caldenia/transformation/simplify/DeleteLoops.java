/*
 * Collects the self-loops among the selected edges, or among all edges when none is selected,
 * using network.isSelfLoop. It then removes them from the graph in a second pass.
 */
package de.caldenia.transformation.simplify;

import de.caldenia.transformation.TransformationAlgorithm;

import java.util.ArrayList;
import java.util.List;

import org.calderio.graphml.P.Graph2D;
import org.calderio.graphml.h.Edge;
import org.calderio.graphml.h.EdgeCursor;

/**
 * Deletes self-loops. The selection is used when at least one link is selected, otherwise every
 * link is checked.
 */
public final class DeleteLoops extends TransformationAlgorithm {

  @Override
  public void doTransformation() {
    Graph2D graph = network.getGraph2D();
    EdgeCursor ec = graph.selectedEdges().ok() ? graph.selectedEdges() : graph.edges();
    // Removal waits until the cursor is exhausted, so the graph is never changed while the cursor
    // is being walked.
    List<Edge> loops = new ArrayList<Edge>();
    for (; ec.ok(); ec.next()) {
      if (network.isSelfLoop(ec.edge())) {
        loops.add(ec.edge());
      }
    }
    for (Edge loop : loops) {
      graph.removeEdge(loop);
    }
  }
}
