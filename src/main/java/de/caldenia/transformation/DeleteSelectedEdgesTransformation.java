/*
 * Removes every edge in the graph's current selection, taking the edge at the selection cursor and
 * advancing the cursor until it reports no more edges.
 */
package de.caldenia.transformation;

import org.calderio.graphml.P.Graph2D;
import org.calderio.graphml.h.EdgeCursor;

public class DeleteSelectedEdgesTransformation extends TransformationAlgorithm
{
    protected void doTransformation()
    {
        Graph2D graph = network.getGraph2D();

        EdgeCursor selEdges = graph.selectedEdges();
        while( selEdges.ok() )
        {
            graph.removeEdge( selEdges.edge() );
            selEdges.next();
        }
    }
}
