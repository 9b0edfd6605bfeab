// Stand-in for the missing graph library: runs a layouter on the graph of a view and shows the result, written
// from its callers.
// Mode bits: 1 buffered (the layouter works on a copy of the graph, the result is written back), 2 morphing (the
// nodes move to the result with a layout morpher, unless animation is disabled); mode 0 applies the layout at once.
package org.calderio.graphml.routing;

import java.util.LinkedHashMap;
import java.util.Map;

import javax.swing.SwingUtilities;
import org.calderio.graphml.h.Node;
import org.calderio.graphml.h.NodeCursor;
import org.calderio.graphml.i.Point;
import org.calderio.graphml.label.CopyLayoutStage;
import org.calderio.graphml.label.Layouter;
import org.calderio.graphml.animation.AnimationPlayer;
import org.calderio.graphml.animation.LayoutProcess;
import org.calderio.graphml.label.NodeLayoutGraph;
import org.calderio.graphml.P.Graph2D;
import org.calderio.graphml.P.Graph2DView;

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
  protected LayoutProcess createLayoutProcess(Graph2DView view, Graph2D graph, NodeLayoutGraph layout) {
    return new LayoutProcess(view, graph, layout);
  }

  /** Whether the result is applied on the event dispatch thread: when the view is showing and the caller is another thread. */
  protected boolean useEventDispatchThread(Graph2DView view) {
    return view != null && view.isShowing() && !SwingUtilities.isEventDispatchThread();
  }

  /** Lays out the graph of the view and shows the result. */
  public void execute(final Graph2DView view, final Layouter layouter) {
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
  public void execute(Graph2D graph, Layouter layouter) {
    if (!layouter.canLayout(graph)) {
      return;
    }
    // buffered modes (bit 1) let the layouter work on a copy whose result is written back
    Layouter run = (mode & 1) != 0 ? new CopyLayoutStage(layouter) : layouter;
    if ((mode & 2) == 0 || !animationEnabled) {
      run.doLayout(graph);
      graph.updateViews();
      return;
    }
    Map<Node, Point> before = centers(graph);
    run.doLayout(graph);
    Map<Node, Point> after = centers(graph);
    for (Map.Entry<Node, Point> entry : before.entrySet()) {
      graph.setCenter(entry.getKey(), entry.getValue());
    }
    createLayoutMorpher().morph(graph, after);
  }

  private static Map<Node, Point> centers(Graph2D graph) {
    Map<Node, Point> result = new LinkedHashMap<Node, Point>();
    for (NodeCursor nc = graph.nodes(); nc.ok(); nc.next()) {
      result.put(nc.node(), graph.getCenter(nc.node()));
    }
    return result;
  }
}
