// Stand-in for the missing graph library: picks a label candidate, written from its callers.
package org.calderio.graphml.label;

import java.util.List;

import org.calderio.graphml.i.Point;

final class CandidateSelector {

  private CandidateSelector() {
  }

  /** The candidate whose box centre is nearest to the point (the first of equals); null for none. */
  static PlacementContext select(List<?> candidates, Point point) {
    PlacementContext best = null;
    double bestDistance = Double.MAX_VALUE;
    for (Object o : candidates) {
      PlacementContext candidate = (PlacementContext) o;
      double distance = candidate.getBox().getCenter().distanceTo(point);
      if (distance < bestDistance) {
        bestDistance = distance;
        best = candidate;
      }
    }
    return best;
  }
}
