package de.caldenia.transformation;

import org.calderio.graphml.P.V;
import org.calderio.graphml.h.q;

/**
 * Deletes all selected nodes from the network's graph.
 */
public class DeleteSelectedNodesTransformation extends TransformationAlgorithm
{
    protected void doTransformation()
    {
        V graph = this.network.getGraph2D();

        // Each selected node is removed in turn; the cursor advances only after the removal.
        q selNodes = graph.selectedNodes();

        while (selNodes.ok()) {
            graph.removeNode(selNodes.node());
            selNodes.next();
        }

    }

}
