// Stand-in for the missing graph library: animations run together; lasts as long as the longest
// of them, written from its callers.
package org.calderio.graphml.g;

import java.util.ArrayList;
import java.util.List;

public class ConcurrentAnimation implements AnimationObject {
  private final List<AnimationObject> parts = new ArrayList<>();

  /** Adds an animation. */
  public void addAnimation(AnimationObject animation) {
    parts.add(animation);
  }

  public void initAnimation() {
    for (AnimationObject p : parts) {
      p.initAnimation();
    }
  }

  public void calcFrame(double time) {
    long total = preferredDuration();
    for (AnimationObject p : parts) {
      long own = p.preferredDuration();
      double t = own <= 0 || total <= 0 ? 1 : Math.min(1, time * total / own);
      p.calcFrame(t);
    }
  }

  public void disposeAnimation() {
    for (AnimationObject p : parts) {
      p.disposeAnimation();
    }
  }

  public long preferredDuration() {
    long max = 0;
    for (AnimationObject p : parts) {
      max = Math.max(max, p.preferredDuration());
    }
    return max;
  }
}
