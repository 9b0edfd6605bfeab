// Stand-in for the missing graph library: node realizer holding several alternative realizers of
// which the current one gives shape and look, all kept at its bounds, written from its callers.
package org.calderio.graphml.routing;

import java.awt.Graphics2D;
import java.awt.Shape;
import java.util.ArrayList;
import java.util.List;
import org.calderio.graphml.P.NodeRealizer;

public class CompositeNodeLayout extends NodeRealizer {
  private final List<NodeRealizer> layouts = new ArrayList<>();
  private NodeRealizer current;

  public CompositeNodeLayout(NodeRealizer first) {
    super(first);
    layouts.add(first.createCopy());
    current = layouts.get(0);
  }

  public CompositeNodeLayout(CompositeNodeLayout o) {
    super(o);
    for (NodeRealizer l : o.layouts) {
      NodeRealizer c = l.createCopy();
      layouts.add(c);
      if (l == o.current) {
        current = c;
      }
    }
  }

  public NodeRealizer createCopy(NodeRealizer r) {
    return r instanceof CompositeNodeLayout ? new CompositeNodeLayout((CompositeNodeLayout) r) : new CompositeNodeLayout(r);
  }

  public int layoutCount() {
    return layouts.size();
  }

  public NodeRealizer getLayout(int i) {
    return layouts.get(i);
  }

  public void setLayout(int i, NodeRealizer l) {
    boolean wasCurrent = layouts.get(i) == current;
    layouts.set(i, l);
    if (wasCurrent) {
      current = l;
    }
    boundsChanged();
  }

  public NodeRealizer getCurrentLayout() {
    return current;
  }

  public void setCurrentLayout(NodeRealizer l) {
    if (!layouts.contains(l)) {
      layouts.add(l);
    }
    current = l;
    boundsChanged();
  }

  public void boundsChanged() {
    for (NodeRealizer l : layouts) {
      l.setFrame(getX(), getY(), getWidth(), getHeight());
    }
    super.boundsChanged();
  }

  public Shape getShape() {
    return current.getShape();
  }

  protected void paintNode(Graphics2D g) {
    current.paint(g);
  }
}
