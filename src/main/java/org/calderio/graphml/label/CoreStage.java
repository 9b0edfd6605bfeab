/*
 * Runs a core layouter through a StageContext built from a graph and its node layouts. layoutGraph
 * returns the context's result, while applyLayout calls apply on the context. doLayout passes one
 * LayoutGraph in both roles.
 */
package org.calderio.graphml.label;

import org.calderio.graphml.h.Graph;

public class CoreStage extends AbstractStage {

    public CoreStage() {
        super();
    }

    public CoreStage(Layouter coreLayouter) {
        super();
        setCoreLayouter(coreLayouter);
    }

    public NodeLayoutGraph layoutGraph(Graph graph, NodeLayoutGraph nlsg) {
        StageContext sc = new StageContext(graph, nlsg);
        runStage(sc);
        return sc.getResult();
    }

    public void doLayout(LayoutGraph p) {
        applyLayout(p, p);
    }

    public void applyLayout(Graph graph, NodeLayoutGraph nlsg) {
        // Without a core layouter nothing runs, matching canLayout, which then answers true.
        if (getCoreLayouter() != null) {
            StageContext sc = new StageContext(graph, nlsg);
            runStage(sc);
            sc.apply();
        }
    }

    public boolean canLayout(LayoutGraph graph) {
        if (getCoreLayouter() != null) {
            return getCoreLayouter().canLayout(graph);
        }
        return true;
    }

}
