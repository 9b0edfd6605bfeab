// Stand-in for the missing graph library: factory of the graphs a hierarchy makes for its group
// nodes, written from its callers (which only pass it on).
package org.calderio.graphml.h;

public interface HierarchyGraphFactory {
}
