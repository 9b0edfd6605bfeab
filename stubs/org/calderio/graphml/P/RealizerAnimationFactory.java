// Stand-in for the missing graph library: makes animations of realizers (fade in, fade out, move,
// morph into another realizer) whose changes the repaint manager shows, written from its callers.
package org.calderio.graphml.P;

import java.awt.Color;

import org.calderio.graphml.N.AnimationPoint;
import org.calderio.graphml.g.AnimationObject;
import org.calderio.graphml.g.FrameAnimationPlayer;

public class RealizerAnimationFactory {
  /** End policy: the realizer keeps the state of the last frame. */
  public static final byte KEEP_FINAL_STATE = 0;
  /** End policy: the realizer gets its state from before the animation back. */
  public static final byte RESTORE_INITIAL_STATE = 1;

  private final AnimationRepaintManager repaintManager;
  private final FrameAnimationPlayer player = new FrameAnimationPlayer();

  public RealizerAnimationFactory(AnimationRepaintManager repaintManager) {
    this.repaintManager = repaintManager;
    player.addListener(repaintManager);
  }

  /** A player that repaints the view of the repaint manager. */
  public FrameAnimationPlayer getPlayer() {
    return player;
  }

  private abstract static class Base implements AnimationObject {
    final long duration;
    final byte policy;

    Base(long duration, byte policy) {
      this.duration = duration;
      this.policy = policy;
    }

    public void initAnimation() {
    }

    public void disposeAnimation() {
      if (policy == RESTORE_INITIAL_STATE) {
        restore();
      }
    }

    abstract void restore();

    public long preferredDuration() {
      return duration;
    }
  }

  private static Color alpha(Color c, double f) {
    if (c == null) {
      return null;
    }
    int a = (int) Math.round(Math.max(0, Math.min(1, f)) * 255);
    return new Color(c.getRed(), c.getGreen(), c.getBlue(), a);
  }

  private static Color mix(Color a, Color b, double t) {
    if (a == null || b == null) {
      return t < 0.5 ? a : b;
    }
    return new Color((int) Math.round(a.getRed() + (b.getRed() - a.getRed()) * t),
        (int) Math.round(a.getGreen() + (b.getGreen() - a.getGreen()) * t),
        (int) Math.round(a.getBlue() + (b.getBlue() - a.getBlue()) * t),
        (int) Math.round(a.getAlpha() + (b.getAlpha() - a.getAlpha()) * t));
  }

  /** Fades the node out (and hides it at the end). */
  public AnimationObject fadeOut(final NodeRealizer r, byte policy, long duration) {
    repaintManager.add(r);
    return new Fade(r, null, false, policy, duration);
  }

  /** Fades the edge out (and hides it at the end). */
  public AnimationObject fadeOut(final EdgeRealizer r, byte policy, long duration) {
    repaintManager.add(r);
    return new Fade(null, r, false, policy, duration);
  }

  /** Fades the node in. */
  public AnimationObject fadeIn(NodeRealizer r, long duration) {
    repaintManager.add(r);
    return new Fade(r, null, true, KEEP_FINAL_STATE, duration);
  }

  /** Fades the edge in. */
  public AnimationObject fadeIn(EdgeRealizer r, long duration) {
    repaintManager.add(r);
    return new Fade(null, r, true, KEEP_FINAL_STATE, duration);
  }

  private static final class Fade extends Base {
    final NodeRealizer node;
    final EdgeRealizer edge;
    final boolean in;
    Color fill;
    Color line;

    Fade(NodeRealizer node, EdgeRealizer edge, boolean in, byte policy, long duration) {
      super(duration, policy);
      this.node = node;
      this.edge = edge;
      this.in = in;
    }

    public void initAnimation() {
      if (node != null) {
        fill = node.getFillColor();
        line = node.getLineColor();
        node.setVisible(true);
      } else {
        line = edge.getLineColor();
        edge.setVisible(true);
      }
    }

    public void calcFrame(double t) {
      double f = in ? t : 1 - t;
      if (node != null) {
        node.setFillColor(alpha(fill, f * (fill == null ? 1 : fill.getAlpha() / 255.0)));
        node.setLineColor(alpha(line, f * (line == null ? 1 : line.getAlpha() / 255.0)));
      } else {
        edge.setLineColor(alpha(line, f * (line == null ? 1 : line.getAlpha() / 255.0)));
      }
    }

    public void disposeAnimation() {
      if (node != null) {
        node.setFillColor(fill);
        node.setLineColor(line);
        node.setVisible(in || policy == RESTORE_INITIAL_STATE);
      } else {
        edge.setLineColor(line);
        edge.setVisible(in || policy == RESTORE_INITIAL_STATE);
      }
    }

    void restore() {
    }
  }

  /** Moves the node's centre to the target. */
  public AnimationObject move(final NodeRealizer r, final AnimationPoint target, byte policy, long duration) {
    repaintManager.add(r);
    return new Base(duration, policy) {
      double sx;
      double sy;

      public void initAnimation() {
        sx = r.getCenterX();
        sy = r.getCenterY();
      }

      public void calcFrame(double t) {
        r.setCenter(sx + (target.x - sx) * t, sy + (target.y - sy) * t);
      }

      void restore() {
        r.setCenter(sx, sy);
      }
    };
  }

  /** Changes the node step by step into the target realizer (position, size, colours). */
  public AnimationObject morph(final NodeRealizer r, final NodeRealizer target, byte policy, long duration) {
    repaintManager.add(r);
    return new Base(duration, policy) {
      double sx;
      double sy;
      double sw;
      double sh;
      Color fill;
      Color line;

      public void initAnimation() {
        sx = r.getCenterX();
        sy = r.getCenterY();
        sw = r.getWidth();
        sh = r.getHeight();
        fill = r.getFillColor();
        line = r.getLineColor();
      }

      public void calcFrame(double t) {
        r.setSize(sw + (target.getWidth() - sw) * t, sh + (target.getHeight() - sh) * t);
        r.setCenter(sx + (target.getCenterX() - sx) * t, sy + (target.getCenterY() - sy) * t);
        r.setFillColor(mix(fill, target.getFillColor(), t));
        r.setLineColor(mix(line, target.getLineColor(), t));
      }

      void restore() {
        r.setSize(sw, sh);
        r.setCenter(sx, sy);
        r.setFillColor(fill);
        r.setLineColor(line);
      }
    };
  }
}
