/*
 * Walks the graph's selected-node cursor, removing the node it currently points at and then
 * advancing it, until ok() reports that the cursor is exhausted.
 */
package de.caldenia.transformation;

import org.calderio.graphml.P.Graph2D;
import org.calderio.graphml.h.NodeCursor;

/**
 * Deletes all selected nodes from the network's graph.
 */
public class DeleteSelectedNodesTransformation extends TransformationAlgorithm
{
    protected void doTransformation()
    {
        Graph2D graph = this.network.getGraph2D();

        NodeCursor selNodes = graph.selectedNodes();

        while (selNodes.ok()) {
            graph.removeNode(selNodes.node());
            selNodes.next();
        }

    }

}
