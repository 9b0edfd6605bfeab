// Stand-in for the missing graph library: an animation (frames given as the fraction of time
// passed), written from its callers.
package org.calderio.graphml.g;

public interface AnimationObject {
  void initAnimation();

  /** Shows the state at the given fraction (0..1) of the animation. */
  void calcFrame(double time);

  void disposeAnimation();

  /** Duration in milliseconds. */
  long preferredDuration();
}
