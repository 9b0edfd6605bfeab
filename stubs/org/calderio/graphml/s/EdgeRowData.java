// Stand-in for the missing graph library: row layout data of an edge, written from its callers (which only look it
// up).
package org.calderio.graphml.s;

public interface EdgeRowData {
}
