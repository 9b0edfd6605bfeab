package de.caldenia.visualization.mapping.radial;

import java.util.List;

import org.calderio.graphml.h.b;
import org.calderio.graphml.h.h;
import org.calderio.graphml.h.p;

/**
 * Reorders a circular node sequence. setGraph and setInitalLayout come before doLayout, and
 * getLayout reads the result.
 */
public interface CircularSifting {

    public abstract void setGraph(h originalGraph,
            b originalEdgeWeight);

    public abstract void setInitalLayout(p[] layout);

    public abstract void setInitalLayout(List<p> layout);

    public abstract void cleanUp();

    public abstract List<p> getLayout();

    /**
     * Improves the order of the initial layout.
     */
    public abstract void doLayout();

}
