// Stand-in for the missing graph library: rates a candidate place of a label, written from its callers.
package org.calderio.graphml.label;

public interface PlacementScorer {
  /** Score of the place, higher is better. */
  double evaluate(PlacementContext context);
}
