/*
 * Contract for improving a cyclic node order: setGraph and setInitalLayout supply the weighted
 * graph and starting order, doLayout improves it, and getLayout returns the result.
 */
package de.caldenia.visualization.mapping.radial;

import java.util.List;

import org.calderio.graphml.h.DataMap;
import org.calderio.graphml.h.Graph;
import org.calderio.graphml.h.Node;

public interface CircularSifting {

    public abstract void setGraph(Graph originalGraph,
            DataMap originalEdgeWeight);

    public abstract void setInitalLayout(Node[] layout);

    public abstract void setInitalLayout(List<Node> layout);

    public abstract void cleanUp();

    public abstract List<Node> getLayout();

    /**
     * Improves the order of the initial layout.
     */
    public abstract void doLayout();

}
