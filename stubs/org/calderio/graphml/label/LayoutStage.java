// Stand-in for the missing graph library: a layouter that wraps another (its core layouter) and does work
// before and/or after calling it, written from its callers. Also reached as label.T.
package org.calderio.graphml.label;

public interface LayoutStage extends Layouter {
  Layouter getCoreLayouter();

  void setCoreLayouter(Layouter coreLayouter);
}
