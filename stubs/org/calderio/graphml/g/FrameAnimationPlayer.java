// Stand-in for the missing graph library: plays animations frame by frame (blocking or on a
// thread of its own) and tells its listeners after each frame, written from its callers.
package org.calderio.graphml.g;

import java.util.ArrayList;
import java.util.List;

public class FrameAnimationPlayer {
  /** Told after each frame and at the end. */
  public interface AnimationListener {
    void frameShown(AnimationObject animation, double time);
  }

  private boolean blocking;
  private final List<AnimationListener> listeners = new ArrayList<>();
  private long frameMillis = 40;

  public FrameAnimationPlayer() {
  }

  /** Whether animate() waits until the animation is over. */
  public void setBlocking(boolean blocking) {
    this.blocking = blocking;
  }

  public void addListener(AnimationListener listener) {
    listeners.add(listener);
  }

  /** Plays the animation. */
  public void animate(final AnimationObject animation) {
    Runnable run = () -> play(animation);
    if (blocking) {
      run.run();
    } else {
      Thread t = new Thread(run, "animation");
      t.setDaemon(true);
      t.start();
    }
  }

  private void play(AnimationObject animation) {
    animation.initAnimation();
    try {
      long duration = Math.max(animation.preferredDuration(), 0);
      long start = System.currentTimeMillis();
      double time = 0;
      while (time < 1) {
        long now = System.currentTimeMillis();
        time = duration == 0 ? 1 : Math.min(1, (now - start) / (double) duration);
        animation.calcFrame(time);
        for (AnimationListener l : new ArrayList<>(listeners)) {
          l.frameShown(animation, time);
        }
        if (time < 1) {
          try {
            Thread.sleep(frameMillis);
          } catch (InterruptedException ex) {
            Thread.currentThread().interrupt();
            break;
          }
        }
      }
    } finally {
      animation.disposeAnimation();
    }
  }
}
