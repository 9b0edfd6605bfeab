package org.calderio.graphml.radial;

import org.calderio.graphml.h.p;
import org.calderio.graphml.label.Q;

public abstract interface GraphVisitor {

    /**
     * Receives the graph together with each node it visits.
     */
    public abstract void visit(Q graph, p node);

}
