/*
 * Writes one collected InterEdge as the source and target paths and, when present, the
 * representative edge id.
 */
package org.calderio.graphml.codec;

import java.io.IOException;

public class InterEdgeEncoder implements Encoder {
  private HierarchyEncoder hierarchy;

  public InterEdgeEncoder(HierarchyEncoder hierarchy) {
    this.hierarchy = hierarchy;
  }

  public void encode(Object item, GmlWriter out) throws IOException {
    InterEdge e = (InterEdge) item;
    out.addAttribute("sourcePath", e.getSourcePath());
    out.addAttribute("targetPath", e.getTargetPath());
    // A negative representative is left out, and EdgeParser2 then reads -1 and skips the edge.
    if (e.getRepresentative() >= 0) {
      out.addAttribute("representative", e.getRepresentative());
    }
  }
}
