// Stand-in for the missing graph library: node realizer with border insets (space kept between
// its outline and its content), written from its callers.
package org.calderio.graphml.nodes;

import org.calderio.graphml.geom.Insets;

public interface BorderedNodeLayout {
  Insets getBorderInsets();

  void setBorderInsets(Insets insets);
}
