// Stand-in for the missing graph library: repaints a graph view while animations of the
// realizers registered with it run, written from its callers.
package org.calderio.graphml.P;

import java.util.ArrayList;
import java.util.List;

import org.calderio.graphml.g.AnimationObject;
import org.calderio.graphml.g.FrameAnimationPlayer;

public class AnimationRepaintManager implements FrameAnimationPlayer.AnimationListener {
  private final Graph2DView view;
  private final List<Object> realizers = new ArrayList<>();

  public AnimationRepaintManager(Graph2DView view) {
    this.view = view;
  }

  /** Registers an animated edge realizer. */
  public void add(EdgeRealizer realizer) {
    realizers.add(realizer);
  }

  /** Registers an animated node realizer. */
  public void add(NodeRealizer realizer) {
    realizers.add(realizer);
  }

  public void frameShown(AnimationObject animation, double time) {
    if (view != null) {
      view.updateView();
    }
  }
}
