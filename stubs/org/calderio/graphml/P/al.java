// Stand-in for the missing graph library: listener for Graph2D events, written from its callers.
package org.calderio.graphml.P;

public interface al {
  void onGraph2DEvent(ac e);
}
