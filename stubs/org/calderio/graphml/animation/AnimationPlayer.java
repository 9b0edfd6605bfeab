// Stand-in for the missing graph library: player of the animations a layout run makes (the
// animation player of the g package under the name the layout code uses), written from its
// callers.
package org.calderio.graphml.animation;

public class AnimationPlayer extends org.calderio.graphml.g.e {
  public AnimationPlayer() {
  }
}
