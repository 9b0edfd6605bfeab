/*
 * Runs the radial prominence layout. doLayout builds a ProminenceModel from net and nodeWeight,
 * lets RadialSequencer compute node angles for the current scope, and hands them to RadialDrawer,
 * which places the nodes within the visible view rectangle. Each run's node area is kept for the
 * next run. Every entry point calls init and then clear in finally, which also drops the
 * sequencer's edge weight while leaving its scope set.
 */
package de.caldenia.visualization.mapping.radial;

import de.caldenia.attributes.AttributeInterface;
import de.caldenia.base.Mediator;
import de.caldenia.util.Helper4Geom;
import de.caldenia.visualization.mapping.ProminenceModel;
import de.caldenia.visualization.mapping.ProminenceVisualization;

import java.awt.Rectangle;
import java.util.List;

import org.apache.log4j.Logger;
import org.calderio.graphml.P.Graph2DView;
import org.calderio.graphml.h.Edge;
import org.calderio.graphml.h.Node;
import org.calderio.graphml.label.LayoutGraph;
import org.calderio.graphml.label.Layouter;

/**
 * Radial prominence layout that places the nodes around a common center.
 */
public class RadialVisualization extends ProminenceVisualization implements Layouter {

  /**
   * Selects how RadialSequencer derives the order; toString supplies the labels shown for each
   * scope.
   */
  public static enum Scope {
    COMPLETE, IMPROVE, EQUALIZE, ALIGN;

    @Override
    public String toString() {
      switch (this) {
        case ALIGN :
          return "snap to levels";
        case COMPLETE :
          return "complete";
        case EQUALIZE :
          return "improve angles";
        case IMPROVE :
          return "improve crossings";
        default :
          throw (new IllegalArgumentException("unsupported scope " + this));
      }
    }
  }

  public static Logger logger = Logger.getLogger(RadialVisualization.class);
  private final RadialSequencer sequencer;
  private final RadialDrawer drawer;
  /**
   * Node area of the last run; it is not reset by clear, so it carries over between runs.
   */
  private Rectangle previsousNodesArea;

  public RadialVisualization() {
    sequencer = new RadialSequencer();
    drawer = new RadialDrawer();
  }

  @Override
  protected void clear() {
    sequencer.clear();
    drawer.clear();
    super.clear();
  }

  @Override
  public void doLayout() {
    init();
    try {
      model = new ProminenceModel(net, nodeWeight, .1, false);
      Graph2DView v = net.getGraph2D().getCurrentView();

      sequencer.setModel(model);
      // When a radial background is present from an earlier run, the center of the previous node
      // area is used instead of the view's center.
      if (previsousNodesArea == null || !(Mediator.getInstance().getBundle(model.getNetwork()).getVisualizationBGDrawable() instanceof RadialBackgroundDrawable))
        sequencer.setCenter(Helper4Geom.getCenter(v.getVisibleRect()));
      else
        sequencer.setCenter(Helper4Geom.getCenter(previsousNodesArea));
      drawer.setModel(model);
      // This getter triggers the sequencing, after the model and center have been set.
      drawer.setNodeAngles(sequencer.getNodeAngles());
      drawer.setDrawingArea(v.getVisibleRect());
      drawer.assignCoordinates(true);
      previsousNodesArea = drawer.getNodesArea();
      // The drawer is released as soon as the node area has been read; clear in finally releases
      // it again.
      drawer.clear();
      // Fitting the window is skipped when no window exists.
      if (Mediator.getInstance().getWindow() != null)
        Mediator.getInstance().getWindow().doFitContent();
    } finally {
      clear();
    }
  }

  public void setEdgeWeight(AttributeInterface<Edge> edgeWeight) {
    sequencer.setEdgeWeight(edgeWeight);
  }

  public void setScope(Scope scope) {
    sequencer.setScope(scope);
  }

  @Override
  public String getName() {
    return "Radial";
  }

  @Override
  public String getLevel() {
    return "Level.Prominence";
  }

  @Override
  public String getProperty() {
    return "Property.RadialCoord";
  }

  /**
   * The list is evaluated before clear runs in finally; clear only nulls the sequencer's field, so
   * the returned list stays intact.
   */
  public List<Node> getLayout() {
    init();
    try {
      sequencer.setModel(model);
      return sequencer.getNodeSequence();
    } finally {
      clear();
    }
  }

  @Override
  public boolean canLayout(LayoutGraph graph) {
    return true;
  }

  /**
   * The graph argument is not used for placement; the layout always runs on net because canLayout
   * always returns true.
   */
  @Override
  public void doLayout(LayoutGraph graph) {
    if (canLayout(graph))
      doLayout();
  }
}
