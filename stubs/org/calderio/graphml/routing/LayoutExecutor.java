// Stand-in for the missing graph library: runs a layouter on the graph of a view and shows the result, written
// from its callers (also called through its short names: new P.ad(byte).a(view, layouter)).
// Mode bits: 1 buffered (the layouter works on a copy of the graph, the result is written back), 2 morphing (the
// nodes move to the result with a layout morpher, unless animation is disabled); mode 0 applies the layout at once.
package org.calderio.graphml.routing;

import java.util.LinkedHashMap;
import java.util.Map;

import javax.swing.SwingUtilities;

import org.calderio.graphml.P.V;
import org.calderio.graphml.P.as;
import org.calderio.graphml.h.p;
import org.calderio.graphml.h.q;
import org.calderio.graphml.i.m;
import org.calderio.graphml.animation.AnimationPlayer;
import org.calderio.graphml.animation.LayoutProcess;
import org.calderio.graphml.label.NodeLayoutGraph;
import org.calderio.graphml.label.X;
import org.calderio.graphml.label.h;

public class LayoutExecutor {

  /** How the layout is run. */
  public static class Settings {
    private boolean async;
    private boolean suspendable;

    public void setAsync(boolean async) {
      this.async = async;
    }

    public void setSuspendable(boolean suspendable) {
      this.suspendable = suspendable;
    }
  }

  private byte mode;
  private boolean animationEnabled = true;
  private boolean portIntersectionCalculatorEnabled;
  private final Settings settings = new Settings();

  public LayoutExecutor() {
  }

  public LayoutExecutor(byte mode) {
    this.mode = mode;
  }

  public void setMode(byte mode) {
    this.mode = mode;
  }

  public int getMode() {
    return mode;
  }

  public Settings getSettings() {
    return settings;
  }

  public void setAnimationEnabled(boolean enabled) {
    this.animationEnabled = enabled;
  }

  public void setPortIntersectionCalculatorEnabled(boolean enabled) {
    this.portIntersectionCalculatorEnabled = enabled;
  }

  public boolean isPortIntersectionCalculatorEnabled() {
    return portIntersectionCalculatorEnabled;
  }

  protected LayoutMorpher createLayoutMorpher() {
    return new LayoutMorpher();
  }

  protected AnimationPlayer createAnimationPlayer() {
    return new AnimationPlayer();
  }

  /** The record of one layout run on the graph of the view. */
  protected LayoutProcess createLayoutProcess(as view, V graph, NodeLayoutGraph layout) {
    return new LayoutProcess(view, graph, layout);
  }

  /** Whether the result is applied on the event dispatch thread: when the view is showing and the caller is another thread. */
  protected boolean useEventDispatchThread(as view) {
    return view != null && view.isShowing() && !SwingUtilities.isEventDispatchThread();
  }

  /** Lays out the graph of the view and shows the result. */
  public void a(as view, X layouter) {
    execute(view, layouter);
  }

  public void execute(final as view, final X layouter) {
    if (useEventDispatchThread(view)) {
      try {
        SwingUtilities.invokeAndWait(() -> execute(view.getGraph2D(), layouter));
      } catch (InterruptedException e) {
        Thread.currentThread().interrupt();
      } catch (java.lang.reflect.InvocationTargetException e) {
        Throwable cause = e.getCause();
        throw cause instanceof RuntimeException ? (RuntimeException) cause : new IllegalStateException(cause);
      }
      return;
    }
    execute(view.getGraph2D(), layouter);
  }

  /** Lays out the graph and shows the result in its views. */
  public void execute(V graph, X layouter) {
    if (!layouter.canLayout(graph)) {
      return;
    }
    // buffered modes (bit 1) let the layouter work on a copy whose result is written back
    X run = (mode & 1) != 0 ? new h(layouter) : layouter;
    if ((mode & 2) == 0 || !animationEnabled) {
      run.doLayout(graph);
      graph.updateViews();
      return;
    }
    Map<p, m> before = centers(graph);
    run.doLayout(graph);
    Map<p, m> after = centers(graph);
    for (Map.Entry<p, m> entry : before.entrySet()) {
      graph.setCenter(entry.getKey(), entry.getValue());
    }
    createLayoutMorpher().morph(graph, after);
  }

  private static Map<p, m> centers(V graph) {
    Map<p, m> result = new LinkedHashMap<p, m>();
    for (q nc = graph.nodes(); nc.ok(); nc.next()) {
      result.put(nc.node(), graph.getCenter(nc.node()));
    }
    return result;
  }
}
