// Stand-in for the missing graph library: edge label placement module, written from its callers.
package org.calderio.graphml.L;

import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.List;

import org.calderio.graphml.M.OptionHandler;
import org.calderio.graphml.P.EdgeLabel;
import org.calderio.graphml.P.EdgeRealizer;
import org.calderio.graphml.P.Graph2D;
import org.calderio.graphml.h.EdgeCursor;
import org.calderio.graphml.h.Node;
import org.calderio.graphml.h.NodeCursor;

/**
 * Module that places the edge labels of a graph. Every edge label in scope (all edges, or the
 * selected ones) gets the chosen label model and one of the model's positions: the first one,
 * or, with balanced optimization, the one whose label box overlaps the fewest node boxes and
 * already placed labels.
 */
public class EdgeLabelingModule extends LayoutModule {

  static final String SCOPE = "Scope";
  static final String SELECTION_ONLY = "Selected edges only";
  static final String QUALITY = "Quality";
  static final String OPTIMIZATION = "Optimization";
  static final String MODEL_SECTION = "Model";
  static final String MODEL = "Edge label model";

  static final String OPTIMIZATION_NONE = "OPTIMIZATION_NONE";
  static final String OPTIMIZATION_BALANCED = "OPTIMIZATION_BALANCED";

  private static final Byte[] MODELS = {EdgeLabel.TWO_POS, EdgeLabel.CENTERED,
      EdgeLabel.SIX_POS, EdgeLabel.THREE_CENTER, EdgeLabel.FREE,
      EdgeLabel.SIDE_SLIDER, EdgeLabel.CENTER_SLIDER};

  public EdgeLabelingModule() {
    super("Label Placement", "", "Places the edge labels");
  }

  protected OptionHandler createOptionHandler() {
    OptionHandler handler = new OptionHandler(getModuleName());
    handler.useSection(SCOPE);
    handler.addBooleanItem(SELECTION_ONLY, false);
    handler.useSection(QUALITY);
    handler.addChoiceItem(OPTIMIZATION, new String[] {OPTIMIZATION_BALANCED, OPTIMIZATION_NONE}, 0);
    handler.useSection(MODEL_SECTION);
    handler.addChoiceItem(MODEL, MODELS, 1);
    return handler;
  }

  protected void mainrun() {
    Graph2D graph = getGraph2D();
    OptionHandler handler = getOptionHandler();
    boolean selectionOnly = handler.getBool(SELECTION_ONLY);
    boolean balanced = OPTIMIZATION_BALANCED.equals(handler.getValue(OPTIMIZATION));
    byte model = ((Byte) handler.getValue(MODEL)).byteValue();
    byte[] positions = positionsOf(model);

    List<Rectangle2D> obstacles = new ArrayList<>();
    for (NodeCursor c = graph.nodes(); c.ok(); c.next()) {
      Node v = c.node();
      double w = graph.getWidth(v);
      double h = graph.getHeight(v);
      obstacles.add(new Rectangle2D.Double(graph.getCenterX(v) - w / 2, graph.getCenterY(v) - h / 2, w, h));
    }
    for (EdgeCursor c = graph.edges(); c.ok(); c.next()) {
      if (selectionOnly && !graph.isSelected(c.edge())) {
        continue;
      }
      EdgeRealizer realizer = graph.getRealizer(c.edge());
      for (int k = 0; k < realizer.labelCount(); k++) {
        EdgeLabel label = realizer.getLabel(k);
        label.setModel(model);
        byte best = positions[0];
        if (balanced) {
          int fewest = Integer.MAX_VALUE;
          for (byte position : positions) {
            label.setPosition(position);
            int overlaps = overlaps(box(label), obstacles);
            if (overlaps < fewest) {
              fewest = overlaps;
              best = position;
            }
          }
        }
        label.setPosition(best);
        obstacles.add(box(label));
      }
    }
  }

  private static Rectangle2D box(EdgeLabel label) {
    double[] corner = label.location();
    return new Rectangle2D.Double(corner[0], corner[1], label.getWidth(), label.getHeight());
  }

  private static int overlaps(Rectangle2D box, List<Rectangle2D> obstacles) {
    int count = 0;
    for (Rectangle2D r : obstacles) {
      if (r.intersects(box)) {
        count++;
      }
    }
    return count;
  }

  /** The label positions a model offers. */
  private static byte[] positionsOf(byte model) {
    switch (model) {
      case EdgeLabel.TWO_POS:
      case EdgeLabel.SIDE_SLIDER:
        return new byte[] {EdgeLabel.SCENTER, EdgeLabel.TCENTER};
      case EdgeLabel.SIX_POS:
        return new byte[] {EdgeLabel.SCENTER, EdgeLabel.TCENTER,
            EdgeLabel.SHEAD, EdgeLabel.THEAD,
            EdgeLabel.STAIL, EdgeLabel.TTAIL};
      case EdgeLabel.THREE_CENTER:
        return new byte[] {EdgeLabel.CENTER, EdgeLabel.HEAD,
            EdgeLabel.TAIL};
      case EdgeLabel.FREE:
        return new byte[] {EdgeLabel.ANYWHERE};
      default:
        return new byte[] {EdgeLabel.CENTER};
    }
  }
}
