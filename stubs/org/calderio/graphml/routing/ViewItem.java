// Stand-in for the missing graph library: an item of a graph view that can be selected in the
// view besides the graph's nodes and edges (e.g. a drawable), written from its callers.
package org.calderio.graphml.routing;

public interface ViewItem {
}
