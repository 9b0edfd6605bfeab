package de.caldenia.transformation.simplify;

import de.caldenia.transformation.TransformationAlgorithm;

import java.util.ArrayList;
import java.util.List;

import org.calderio.graphml.P.V;
import org.calderio.graphml.h.d;
import org.calderio.graphml.h.e;

/**
 * Deletes self-loops. The selection is used when at least one link is selected, otherwise every
 * link is checked.
 */
public final class DeleteLoops extends TransformationAlgorithm {

  @Override
  public void doTransformation() {
    V graph = network.getGraph2D();
    e ec = graph.selectedEdges().ok() ? graph.selectedEdges() : graph.edges();
    List<d> loops = new ArrayList<d>();
    for (; ec.ok(); ec.next()) {
      if (network.isSelfLoop(ec.edge())) {
        loops.add(ec.edge());
      }
    }
    for (d loop : loops) {
      graph.removeEdge(loop);
    }
  }
}
