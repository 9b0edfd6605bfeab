package org.calderio.graphml.label;

import org.calderio.graphml.h.h;

public class CoreStage extends AbstractStage {

    public CoreStage() {
        super();
    }

    public CoreStage(X coreLayouter) {
        super();
        setCoreLayouter(coreLayouter);
    }

    /**
     * Unlike applyLayout, this runs even without a core layouter and returns the result without
     * applying it.
     */
    public NodeLayoutGraph layoutGraph(h graph, NodeLayoutGraph nlsg) {
        StageContext sc = new StageContext(graph, nlsg);
        runStage(sc);
        return sc.getResult();
    }

    public void doLayout(Q p) {
        // A LayoutGraph serves as both the structure and the node layouts.
        applyLayout(p, p);
    }

    public void applyLayout(h graph, NodeLayoutGraph nlsg) {
        // With no core layouter, nothing is applied and canLayout reports true.
        if (getCoreLayouter() != null) {
            StageContext sc = new StageContext(graph, nlsg);
            runStage(sc);
            sc.apply();
        }
    }

    public boolean canLayout(Q graph) {
        if (getCoreLayouter() != null) {
            return getCoreLayouter().canLayout(graph);
        }
        return true;
    }

}
