/*
 * Callback run on one node of a layout graph.
 */
package org.calderio.graphml.radial;

import org.calderio.graphml.h.Node;
import org.calderio.graphml.label.LayoutGraph;

public abstract interface GraphVisitor {

    public abstract void visit(LayoutGraph graph, Node node);

}
