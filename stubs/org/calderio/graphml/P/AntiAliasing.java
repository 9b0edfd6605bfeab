// Stand-in for the missing graph library: switches the anti-aliasing rendering hints of a
// graphics context, written from its callers.
package org.calderio.graphml.P;

import java.awt.Graphics2D;
import java.awt.RenderingHints;

public final class AntiAliasing {
  private AntiAliasing() {
  }

  /** Turns anti-aliasing on. */
  public static void enable(Graphics2D g) {
    g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
    g.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
  }

  /** Turns anti-aliasing off. */
  public static void disable(Graphics2D g) {
    g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_OFF);
    g.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_OFF);
  }
}
