// Stand-in for the library's organic layouter with a preferred edge length (outside code not in this tree),
// written from its callers; places the nodes as the plain organic stand-in u.OrganicLayouter does.
package org.calderio.graphml.u;

public class PreferredLengthOrganicLayouter extends OrganicLayouter {

  /** Sets the preferred edge length. */
  public void setPreferredLength(int edgeLength) {
    setPreferredEdgeLength(edgeLength);
  }
}
