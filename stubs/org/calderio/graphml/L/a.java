// Stand-in for the missing graph library: edge label placement module, written from its callers.
package org.calderio.graphml.L;

import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.List;

import org.calderio.graphml.M.N;
import org.calderio.graphml.P.O;
import org.calderio.graphml.P.V;
import org.calderio.graphml.h.e;
import org.calderio.graphml.h.p;
import org.calderio.graphml.h.q;

/**
 * Module that places the edge labels of a graph. Every edge label in scope (all edges, or the
 * selected ones) gets the chosen label model and one of the model's positions: the first one,
 * or, with balanced optimization, the one whose label box overlaps the fewest node boxes and
 * already placed labels.
 */
public class a extends b {

  static final String SCOPE = "Scope";
  static final String SELECTION_ONLY = "Selected edges only";
  static final String QUALITY = "Quality";
  static final String OPTIMIZATION = "Optimization";
  static final String MODEL_SECTION = "Model";
  static final String MODEL = "Edge label model";

  static final String OPTIMIZATION_NONE = "OPTIMIZATION_NONE";
  static final String OPTIMIZATION_BALANCED = "OPTIMIZATION_BALANCED";

  private static final Byte[] MODELS = {org.calderio.graphml.P.N.TWO_POS, org.calderio.graphml.P.N.CENTERED,
      org.calderio.graphml.P.N.SIX_POS, org.calderio.graphml.P.N.THREE_CENTER, org.calderio.graphml.P.N.FREE,
      org.calderio.graphml.P.N.SIDE_SLIDER, org.calderio.graphml.P.N.CENTER_SLIDER};

  public a() {
    super("Label Placement", "", "Places the edge labels");
  }

  protected N createOptionHandler() {
    N handler = new N(getModuleName());
    handler.j(SCOPE);
    handler.a(SELECTION_ONLY, false);
    handler.j(QUALITY);
    handler.a(OPTIMIZATION, new String[] {OPTIMIZATION_BALANCED, OPTIMIZATION_NONE}, 0);
    handler.j(MODEL_SECTION);
    handler.a(MODEL, MODELS, 1);
    return handler;
  }

  protected void mainrun() {
    V graph = getGraph2D();
    N handler = getOptionHandler();
    boolean selectionOnly = handler.e(SELECTION_ONLY);
    boolean balanced = OPTIMIZATION_BALANCED.equals(handler.h(OPTIMIZATION));
    byte model = ((Byte) handler.h(MODEL)).byteValue();
    byte[] positions = positionsOf(model);

    List<Rectangle2D> obstacles = new ArrayList<>();
    for (q c = graph.nodes(); c.ok(); c.next()) {
      p v = c.node();
      double w = graph.getWidth(v);
      double h = graph.getHeight(v);
      obstacles.add(new Rectangle2D.Double(graph.getCenterX(v) - w / 2, graph.getCenterY(v) - h / 2, w, h));
    }
    for (e c = graph.edges(); c.ok(); c.next()) {
      if (selectionOnly && !graph.isSelected(c.edge())) {
        continue;
      }
      O realizer = graph.getRealizer(c.edge());
      for (int k = 0; k < realizer.labelCount(); k++) {
        org.calderio.graphml.P.N label = realizer.getLabel(k);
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

  private static Rectangle2D box(org.calderio.graphml.P.N label) {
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
      case org.calderio.graphml.P.N.TWO_POS:
      case org.calderio.graphml.P.N.SIDE_SLIDER:
        return new byte[] {org.calderio.graphml.P.N.SCENTER, org.calderio.graphml.P.N.TCENTER};
      case org.calderio.graphml.P.N.SIX_POS:
        return new byte[] {org.calderio.graphml.P.N.SCENTER, org.calderio.graphml.P.N.TCENTER,
            org.calderio.graphml.P.N.SHEAD, org.calderio.graphml.P.N.THEAD,
            org.calderio.graphml.P.N.STAIL, org.calderio.graphml.P.N.TTAIL};
      case org.calderio.graphml.P.N.THREE_CENTER:
        return new byte[] {org.calderio.graphml.P.N.CENTER, org.calderio.graphml.P.N.HEAD,
            org.calderio.graphml.P.N.TAIL};
      case org.calderio.graphml.P.N.FREE:
        return new byte[] {org.calderio.graphml.P.N.ANYWHERE};
      default:
        return new byte[] {org.calderio.graphml.P.N.CENTER};
    }
  }
}
