package de.caldenia.visualization.layout.stress.sparse.sampling;

import de.caldenia.attributes.AttributeInterface;

import org.calderio.graphml.h.Edge;
import org.calderio.graphml.h.Node;
import org.calderio.graphml.h.NodeCursor;
import org.calderio.graphml.label.LayoutGraph;

/**
 * returns exactly count(!) nodes that are uniform distributed in the node set.
 */
public final class RandomSampler extends AbstractNodeSampler {


    /**
     * @param preserveState
     *            indicates whether the random number generator should use
     *            always the same seed
     */
    public RandomSampler(boolean preserveState) {
        super(preserveState);

    }

    @Override
    protected Node[] calcSamples(final int count, final LayoutGraph graph, final AttributeInterface<Edge> wm) {
        final Node[] selNodes = new Node[count];
        int found = count;
        final NodeCursor nc = graph.nodes();
        // fill the reservoir with the first count nodes, from the last slot backwards
        while (found > 0) {
            found--;
            selNodes[found] = nc.node();
            nc.next();
        }
        int seen = count;
        while (nc.ok()) {
            // Reservoir sampling: the seen-th node replaces a slot with probability count/seen.
            // For example, with count 2 the third node is kept with chance 2/3, in a uniformly
            // chosen slot.
            final int curInd = m_randGen.nextInt(++seen);
            if (curInd < count) {
                selNodes[curInd] = nc.node();
            }
            nc.next();
        }
        return selNodes;
    }

}
