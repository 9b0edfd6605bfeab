// Stand-in for the missing graph library: makes composite and eased animations, written from its
// callers.
package org.calderio.graphml.g;

public final class AnimationFactory {
  private AnimationFactory() {
  }

  /** A new empty group of animations run together. */
  public static ConcurrentAnimation createConcurrentAnimation() {
    return new ConcurrentAnimation();
  }

  /** The animation slowed at its start and end. */
  public static AnimationObject createEasedAnimation(final AnimationObject animation) {
    return new AnimationObject() {
      public void initAnimation() {
        animation.initAnimation();
      }

      public void calcFrame(double t) {
        animation.calcFrame((1 - Math.cos(Math.PI * Math.max(0, Math.min(1, t)))) / 2);
      }

      public void disposeAnimation() {
        animation.disposeAnimation();
      }

      public long preferredDuration() {
        return animation.preferredDuration();
      }
    };
  }
}
