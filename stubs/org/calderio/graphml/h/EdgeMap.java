// Stand-in for the missing graph library: map from the edges of a graph to values, written from
// its callers.
package org.calderio.graphml.h;

public interface EdgeMap extends DataMap {
}
