package de.caldenia.transformation;

import org.calderio.graphml.P.V;
import org.calderio.graphml.h.e;

public class DeleteSelectedEdgesTransformation extends TransformationAlgorithm
{
    protected void doTransformation()
    {
        V graph = network.getGraph2D();

        // Each selected edge is removed before the cursor advances to the next one.
        e selEdges = graph.selectedEdges();
        while( selEdges.ok() )
        {
            graph.removeEdge( selEdges.edge() );
            selEdges.next();
        }
    }
}
