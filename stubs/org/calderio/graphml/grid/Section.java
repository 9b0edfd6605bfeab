// Stand-in for the missing graph library: a section of a layout grid (a run of columns laid out as one), written
// from its callers.
package org.calderio.graphml.grid;

public class Section extends GridLine {

  public Section(Object id) {
    super(id instanceof Integer ? ((Integer) id).intValue() : 0);
  }
}
