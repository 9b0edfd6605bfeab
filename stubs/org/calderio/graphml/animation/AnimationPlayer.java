// Stand-in for the missing graph library: player of the animations a layout run makes (the
// animation player of the g package under the name the layout code uses), written from its
// callers.
package org.calderio.graphml.animation;

import org.calderio.graphml.g.FrameAnimationPlayer;

public class AnimationPlayer extends FrameAnimationPlayer {
  public AnimationPlayer() {
  }
}
