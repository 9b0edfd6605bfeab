// Stand-in for the missing graph library: node realizer that leaves shape and painting to another
// realizer (its delegate) kept at its own bounds, written from its callers.
package org.calderio.graphml.routing;

import java.awt.Graphics2D;
import java.awt.Shape;
import org.calderio.graphml.P.NodeRealizer;

public class DelegatingNodeLayout extends NodeRealizer {
  private NodeRealizer delegate;

  public DelegatingNodeLayout(NodeRealizer delegate) {
    super(delegate);
    this.delegate = delegate.createCopy();
  }

  public NodeRealizer createCopy(NodeRealizer r) {
    if (r instanceof DelegatingNodeLayout) {
      return new DelegatingNodeLayout(((DelegatingNodeLayout) r).delegate);
    }
    return new DelegatingNodeLayout(r);
  }

  public NodeRealizer getDelegate() {
    return delegate;
  }

  public void boundsChanged() {
    if (delegate != null) {
      delegate.setFrame(getX(), getY(), getWidth(), getHeight());
    }
    super.boundsChanged();
  }

  public Shape getShape() {
    return delegate.getShape();
  }

  protected void paintNode(Graphics2D g) {
    delegate.paint(g);
  }
}
