/*
 * Wraps a subclass's core algorithm in a chain of optional built-in stages plus user-added stages,
 * and runs the graph through that chain. Each doLayout, calcLayout or canLayout call rebuilds the
 * chain. The built-in and user stage objects are shared across calls and relinked with
 * setCoreLayouter each time. A marker data provider under NODE_SIZE_CHECKED_KEY records that node
 * sizes were already validated, so the check runs once per outer call, and only the call that
 * added the marker removes it.
 */
package org.calderio.graphml.label;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import org.calderio.graphml.h.Graph;
import org.calderio.graphml.util.DataProviders;
import org.calderio.graphml.h.DataProvider;
import org.calderio.graphml.grouping.GroupNodeHider;
import org.calderio.graphml.grouping.GroupingKeys;

public abstract class MultiStageLayouter implements Layouter {
    /**
     * Only the marker's presence matters, not its value. The key is static, so other instances of
     * this class that run inside the chain see it too and skip their own size check.
     */
    private static final String NODE_SIZE_CHECKED_KEY = "y.layout.CANONIC_MULTI_STAGE_LAYOUTER_NODE_SIZE_CHECKED_DPKEY";
    private LayoutStage selfLoopLayouter;
    private LayoutStage parallelEdgeLayouter;
    private LayoutStage componentLayouter;
    private LayoutStage subgraphLayouter;
    private LayoutStage orientationLayouter;
    private LayoutStage labelLayouter;
    private LayoutStage groupNodeHider;

    /**
     * Built-in stage switches: all start on except the subgraph and label stages.
     * buildLayouterChain reads them on every run, so a change takes effect at the next layout
     * call.
     */
    boolean parallelEdgeLayouterEnabled = true;
    boolean selfLoopLayouterEnabled = true;
    boolean componentLayouterEnabled = true;
    boolean subgraphLayouterEnabled = false;
    boolean orientationLayouterEnabled = true;
    boolean labelLayouterEnabled = false;
    boolean groupNodeHidingEnabled = true;
    /**
     * User stages in insertion order; buildLayouterChain decides how that order maps to nesting.
     */
    List prependedStages = new ArrayList(5);
    List appendedStages = new ArrayList(5);

    /**
     * Each instance owns its own built-in stage objects. A setter below replaces one, and a
     * disabled stage is simply left out of the chain.
     */
    public MultiStageLayouter() {
        selfLoopLayouter = new SelfLoopLayouter();
        parallelEdgeLayouter = new ParallelEdgeLayouter();
        componentLayouter = new ComponentLayouter();
        subgraphLayouter = new SubgraphLayouter();
        orientationLayouter = new PartitionOrientation();
        labelLayouter = new LabelingLayouter();
        groupNodeHider = new GroupNodeHider();
    }

    /**
     * Subclass algorithm, reached only through SizeCheckedLayouter at the innermost end of the
     * chain, so it receives the graph as the outer stages hand it down.
     */
    protected abstract void doLayoutCore(LayoutGraph p);

    /**
     * Subclass feasibility test; SizeCheckedLayouter calls it only after the size check passed or
     * was marked as already done.
     */
    protected abstract boolean canLayoutCore(LayoutGraph p);

    private void checkNodeSizes(final LayoutGraph p) {
        verifyNodeSizes(p, p);
    }

    private void verifyNodeSizes(final Graph graph,
        final NodeLayoutGraph nlsg) {
        // Sizes are read through nlsg, which may be a separate layout source from graph, while
        // node iteration and group lookup use graph.
        DataProvider groupNodeProvider = graph.getDataProvider(GroupingKeys.GROUP_NODE_KEY);

        if (groupNodeProvider == null) {
            // With no group-node provider, every node counts as a normal node and goes to
            // checkNodeSize.
            groupNodeProvider = DataProviders.constant(Boolean.FALSE);
        }

        for (Iterator it = graph.nodeObjects(); it.hasNext();) {
            final Object n = it.next();

            // Group nodes go to checkGroupNodeSize and the others to checkNodeSize, so a subclass
            // can override each rule separately. The loop stops at the first exception, leaving
            // later nodes unchecked.
            if (groupNodeProvider.getBool(n)) {
                checkGroupNodeSize(nlsg, n);
                continue;
            }

            checkNodeSize(nlsg, n);
        }
    }

    /**
     * Checks whether the given node has a non-zero width/height.
     * @param nlsg
     *          the layouts of the graph's nodes
     * @param n
     *          the node to check
     */
    protected void checkNodeSize(final NodeLayoutGraph nlsg, final Object n) {
        final NodeLayout nl = nlsg.getNodeLayout(n);

        // Only an exact zero fails: a 30 x 0 node throws, while a 30 x 20 node passes.
        if ((nl.getWidth() == 0) || (nl.getHeight() == 0)) {
            throw new IllegalArgumentException(
                "Graph contains nodes with zero width/height. Please enlarge those nodes manually or by using LayoutStage y.layout.MinNodeSizeStage.");
        }
    }

    protected void checkGroupNodeSize(final NodeLayoutGraph nlsg, final Object n) {
        final NodeLayout nl = nlsg.getNodeLayout(n);

        // Same rule as checkNodeSize, with a message naming group nodes.
        if ((nl.getWidth() == 0) || (nl.getHeight() == 0)) {
            throw new IllegalArgumentException(
                "Graph contains group nodes with zero width/height. Please enlarge those nodes manually or by using LayoutStage y.layout.MinNodeSizeStage.");
        }
    }

    public void prependStage(LayoutStage stage) {
        prependedStages.add(stage);
    }

    public void appendStage(LayoutStage stage) {
        appendedStages.add(stage);
    }

    /**
     * Removes only the first occurrence from each list, and from both lists if the stage was added
     * to both. A stage in neither list is ignored.
     */
    public void removeStage(LayoutStage stage) {
        int index = prependedStages.indexOf(stage);
        if (index >= 0) {
            prependedStages.remove(index);
        }
        index = appendedStages.indexOf(stage);
        if (index >= 0) {
            appendedStages.remove(index);
        }
    }

    public LayoutStage getLabelLayouter() {
        return labelLayouter;
    }

    public void setLabelLayouter(LayoutStage labelLayouter) {
        this.labelLayouter = labelLayouter;
    }

    /**
     * @return Returns the selfLoopLayouter.
     */
    public LayoutStage getSelfLoopLayouter() {
        return selfLoopLayouter;
    }

    /**
     * @param selfLoopLayouter
     *          The selfLoopLayouter to set.
     */
    public void setSelfLoopLayouter(LayoutStage selfLoopLayouter) {
        this.selfLoopLayouter = selfLoopLayouter;
    }

    /**
     * @return Returns the parallelEdgeLayouter.
     */
    public LayoutStage getParallelEdgeLayouter() {
        return parallelEdgeLayouter;
    }

    /**
     * @param parallelEdgeLayouter
     *          The parallelEdgeLayouter to set.
     */
    public void setParallelEdgeLayouter(LayoutStage parallelEdgeLayouter) {
        this.parallelEdgeLayouter = parallelEdgeLayouter;
    }

    /**
     * @return Returns the componentLayouter.
     */
    public LayoutStage getComponentLayouter() {
        return componentLayouter;
    }

    /**
     * @param componentLayouter
     *          The componentLayouter to set.
     */
    public void setComponentLayouter(LayoutStage componentLayouter) {
        this.componentLayouter = componentLayouter;
    }

    /**
     * @return Returns the subgraphLayouter.
     */
    public LayoutStage getSubgraphLayouter() {
        return subgraphLayouter;
    }

    /**
     * @param subgraphLayouter
     *          The subgraphLayouter to set.
     */
    public void setSubgraphLayouter(LayoutStage subgraphLayouter) {
        this.subgraphLayouter = subgraphLayouter;
    }

    public LayoutStage getGroupNodeHider() {
        return groupNodeHider;
    }

    public void setGroupNodeHider(LayoutStage groupNodeHider) {
        this.groupNodeHider = groupNodeHider;
    }

    public LayoutStage getOrientationLayouter() {
        return orientationLayouter;
    }

    public void setOrientationLayouter(LayoutStage orientationLayouter) {
        this.orientationLayouter = orientationLayouter;
    }

    public void setOrientationLayouterEnabled(boolean enabled) {
        this.orientationLayouterEnabled = enabled;
    }

    /**
     * Only a PartitionOrientation stage receives the value; with any other orientation stage the
     * call does nothing.
     */
    public void setLayoutOrientation(byte orientation) {
        if (orientationLayouter instanceof PartitionOrientation) {
            ((PartitionOrientation) orientationLayouter)
                    .setOrientation(orientation);
        }
    }

    public byte getLayoutOrientation() {
        if (orientationLayouter instanceof PartitionOrientation) {
            return ((PartitionOrientation) orientationLayouter)
                    .getOrientation();
        }
        // Reached whenever the orientation stage is not a PartitionOrientation, whatever that
        // stage does.
        return 0;
    }

    public boolean isOrientationLayouterEnabled() {
        return orientationLayouterEnabled;
    }

    public void setSelfLoopLayouterEnabled(boolean flag) {
        selfLoopLayouterEnabled = flag;
    }

    public boolean isSelfLoopLayouterEnabled() {
        return selfLoopLayouterEnabled;
    }

    public void setLabelLayouterEnabled(boolean flag) {
        labelLayouterEnabled = flag;
    }

    public boolean isLabelLayouterEnabled() {
        return labelLayouterEnabled;
    }

    public boolean isGroupNodeHidingEnabled() {
        return groupNodeHidingEnabled;
    }

    public void setGroupNodeHidingEnabled(boolean groupNodeHidingEnabled) {
        this.groupNodeHidingEnabled = groupNodeHidingEnabled;
    }

    /**
     * Specifies whether to use a {@link ComponentLayouter}.
     * @param componentLayouterEnabled The componentLayouterEnabled to set.
     */
    public void setComponentLayouterEnabled(boolean componentLayouterEnabled) {
        this.componentLayouterEnabled = componentLayouterEnabled;
    }

    /**
     * Returns a value indicating whether or not a {@link ComponentLayouter} is
     * used.
     * @return Returns the componentLayouterEnabled.
     */
    public boolean isComponentLayouterEnabled() {
        return componentLayouterEnabled;
    }

    /**
     * Specifies whether to use a {@link ParallelEdgeLayouter}.
     * @param parallelEdgeLayouterEnabled The parallelEdgeLayouterEnabled to set.
     */
    public void setParallelEdgeLayouterEnabled(
        boolean parallelEdgeLayouterEnabled) {
        this.parallelEdgeLayouterEnabled = parallelEdgeLayouterEnabled;
    }

    /**
     * Returns a value indicating whether or not a {@link ParallelEdgeLayouter}
     * is used.
     * @return Returns the parallelEdgeLayouterEnabled.
     */
    public boolean isParallelEdgeLayouterEnabled() {
        return parallelEdgeLayouterEnabled;
    }

    /**
     * Specifies whether to use a {@link SubgraphLayouter}.
     * @param subgraphLayouterEnabled The subgraphLayouterEnabled to set.
     */
    public void setSubgraphLayouterEnabled(boolean subgraphLayouterEnabled) {
        this.subgraphLayouterEnabled = subgraphLayouterEnabled;
    }

    /**
     * Returns a value indicating whether or not a {@link SubgraphLayouter} is
     * used.
     * @return Returns the subgraphLayouterEnabled.
     */
    public boolean isSubgraphLayouterEnabled() {
        return subgraphLayouterEnabled;
    }

    /**
     * Turns off every built-in stage and group node hiding. Prepended and appended user stages
     * stay in the chain and still wrap the core.
     */
    public void enableOnlyCore() {
        subgraphLayouterEnabled = false;
        parallelEdgeLayouterEnabled = false;
        labelLayouterEnabled = false;
        selfLoopLayouterEnabled = false;
        componentLayouterEnabled = false;
        orientationLayouterEnabled = false;
        groupNodeHidingEnabled = false;
    }

    /**
     * Nests stages from the inside out and returns the outermost one. With appended [A, B],
     * prepended [P, Q] and default switches, the links run Q, P, groupNodeHider,
     * componentLayouter, orientationLayouter, selfLoopLayouter, parallelEdgeLayouter, A, B, then
     * SizeCheckedLayouter, each stage's core being the next one.
     */
    private Layouter buildLayouterChain() {
        // A new innermost link is made on each call; it only forwards to this instance's checks
        // and abstract methods.
        Layouter coreLayouter = new SizeCheckedLayouter();

        // Walking appended stages backwards makes the first appended stage the outermost of them,
        // so calls reach them in insertion order.
        for (int i = appendedStages.size() - 1; i >= 0; i--) {
            LayoutStage appendStage = (LayoutStage) appendedStages
                    .get(i);
            appendStage.setCoreLayouter(coreLayouter);
            coreLayouter = appendStage;
        }

        // The order of these blocks fixes the nesting: each enabled stage wraps whatever was built
        // before it, so later blocks sit further out.
        if (parallelEdgeLayouterEnabled) {
            parallelEdgeLayouter.setCoreLayouter(coreLayouter);
            coreLayouter = parallelEdgeLayouter;
        }
        if (selfLoopLayouterEnabled) {
            selfLoopLayouter.setCoreLayouter(coreLayouter);
            coreLayouter = selfLoopLayouter;
        }
        if (orientationLayouterEnabled) {
            orientationLayouter.setCoreLayouter(coreLayouter);
            coreLayouter = orientationLayouter;
        }
        if (labelLayouterEnabled) {
            labelLayouter.setCoreLayouter(coreLayouter);
            coreLayouter = labelLayouter;
        }
        if (componentLayouterEnabled) {
            componentLayouter.setCoreLayouter(coreLayouter);
            coreLayouter = componentLayouter;
        }
        if (subgraphLayouterEnabled) {
            subgraphLayouter.setCoreLayouter(coreLayouter);
            coreLayouter = subgraphLayouter;
        }
        if (groupNodeHidingEnabled) {
            groupNodeHider.setCoreLayouter(coreLayouter);
            coreLayouter = groupNodeHider;
        }

        // Walking prepended stages forwards makes the last prepended stage the outermost of the
        // whole chain, so it is entered first.
        for (int i = 0; i < prependedStages.size(); i++) {
            LayoutStage prependStage = (LayoutStage) prependedStages
                    .get(i);

            prependStage.setCoreLayouter(coreLayouter);
            coreLayouter = prependStage;
        }

        return coreLayouter;
    }

    public void doLayout(LayoutGraph p) {
        // Set only when this call added the marker, so a marker placed by an outer caller survives
        // this call.
        boolean preset = false;

        // The check runs before any stage touches the graph; a failing node throws
        // IllegalArgumentException and no stage runs.
        if (p.getDataProvider(NODE_SIZE_CHECKED_KEY) == null) {
            checkNodeSizes(p);
            p.addDataProvider(NODE_SIZE_CHECKED_KEY, DataProviders.constant(Boolean.TRUE));
            preset = true;
        }

        // The marker stays present for the whole chain, so SizeCheckedLayouter skips its repeat of
        // the check.
        buildLayouterChain().doLayout(p);

        if (preset) {
            p.removeDataProvider(NODE_SIZE_CHECKED_KEY);
        }
    }

    public void doLayout(Graph graph, NodeLayoutGraph nlsg) {
        boolean preset = false;

        if (graph.getDataProvider(NODE_SIZE_CHECKED_KEY) == null) {
            // Same marker protocol as doLayout(LayoutGraph), but sizes come from nlsg and the
            // chain runs as a CoreStage's core layouter through applyLayout.
            verifyNodeSizes(graph, nlsg);

            if (graph instanceof Graph) {
                graph.addDataProvider(NODE_SIZE_CHECKED_KEY,
                    DataProviders.constant(Boolean.TRUE));
                preset = true;
            }
        }

        // A fresh CoreStage wraps the chain's outermost stage.
        new CoreStage(buildLayouterChain()).applyLayout(graph, nlsg);

        if (preset) {
            graph.removeDataProvider(NODE_SIZE_CHECKED_KEY);
        }
    }

    public NodeLayoutGraph calcLayout(LayoutGraph graph) {
        // A LayoutGraph serves as both the graph and its own layout source.
        return calcLayout(graph, graph);
    }

    public NodeLayoutGraph calcLayout(Graph graph, NodeLayoutGraph nlsg) {
        boolean preset = false;

        if (graph.getDataProvider(NODE_SIZE_CHECKED_KEY) == null) {
            verifyNodeSizes(graph, nlsg);

            if (graph instanceof Graph) {
                graph.addDataProvider(NODE_SIZE_CHECKED_KEY,
                    DataProviders.constant(Boolean.TRUE));
                preset = true;
            }
        }

        // The result is kept and returned after the marker has been removed.
        NodeLayoutGraph result = new CoreStage(buildLayouterChain())
                .layoutGraph(graph, nlsg);

        if (preset) {
            graph.removeDataProvider(NODE_SIZE_CHECKED_KEY);
        }

        return result;
    }

    public boolean canLayout(LayoutGraph p) {
        // Without a marker, a size failure is reported as false rather than thrown. No marker is
        // added here, so SizeCheckedLayouter checks again if the chain's canLayout reaches it.
        if (p.getDataProvider(NODE_SIZE_CHECKED_KEY) == null) {
            try {
                checkNodeSizes(p);
            } catch (IllegalArgumentException e) {
                // assume that the layout stage is not able to process this graph
                return false;
            }
        }

        return buildLayouterChain().canLayout(p);
    }

    /**
     * Innermost link of every chain. It checks sizes itself only when the graph it receives
     * carries no marker, then hands off to the subclass.
     */
    class SizeCheckedLayouter implements Layouter {
        public void doLayout(LayoutGraph p) {
            boolean preset = false;

            if (p.getDataProvider(NODE_SIZE_CHECKED_KEY) == null) {
                checkNodeSizes(p);
                p.addDataProvider(NODE_SIZE_CHECKED_KEY, DataProviders
                        .constant(Boolean.TRUE));
                preset = true;
            }

            // The subclass algorithm runs while the marker is present, so size checks it reaches
            // through this class are skipped.
            doLayoutCore(p);

            if (preset) {
                p.removeDataProvider(NODE_SIZE_CHECKED_KEY);
            }
        }

        public boolean canLayout(LayoutGraph p) {
            if (p.getDataProvider(NODE_SIZE_CHECKED_KEY) == null) {
                try {
                    checkNodeSizes(p);
                } catch (IllegalArgumentException e) {
                    // assume that the layout stage is not able to process this graph
                    return false;
                }
            }
            return canLayoutCore(p);
        }
    }
}
