/*
 * Runs its added stages as one stage: doLayout links each stage to the next and the last to this
 * chain's core layouter, then starts the first. canLayout always answers true.
 */
package org.calderio.graphml.label;

import java.util.ArrayList;
import java.util.List;

public class StageChain extends AbstractStage {

    private List stages = new ArrayList();

    public StageChain() {
        super();
    }

    public void addStage(LayoutStage stage) {
        stages.add(stage);
    }

    public boolean canLayout(final LayoutGraph graph) {
        return true;
    }

    public void doLayout(LayoutGraph graph) {
        // link each stage to its successor, the last one to the core layouter
        for (int i = 0; i < (stages.size() - 1); i++) {
            getStage(i).setCoreLayouter(getStage(i + 1));
        }

        // With no stages added, the index is -1 and the list lookup throws
        // IndexOutOfBoundsException.
        getStage(stages.size() - 1).setCoreLayouter(getCoreLayouter());

        getStage(0).doLayout(graph);
    }

    private LayoutStage getStage(final int index) {
        return (LayoutStage) stages.get(index);
    }
}
