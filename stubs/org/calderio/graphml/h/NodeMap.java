// Stand-in for the missing graph library: map from the nodes of a graph to values, written from
// its callers.
package org.calderio.graphml.h;

public interface NodeMap extends DataMap {
}
