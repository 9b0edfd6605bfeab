/*
 * Produces a decimal node result on the network's graph: it adds two nodes, places the first at
 * coordinates (3, 4), and stores a node map that gives that first node the value -1 as nodeResult.
 */
package de.caldenia.analysis.roleDynamics;

import de.caldenia.analysis.AnalysisAlgorithm;
import de.caldenia.attributes.AttributeStructure;

import org.calderio.graphml.P.Graph2D;
import org.calderio.graphml.h.Node;
import org.calderio.graphml.h.NodeMap;

public class RoleDynamicsAlgorithms extends AnalysisAlgorithm {

    @Override
    protected void doMainAnalysis() {
        Graph2D net = network.getGraph2D();
        Node n1 = net.createNode();
        net.createNode();
        net.setCenter(n1, 3, 4);

        NodeMap m = net.createNodeMap();
        m.setDouble(n1, -1);
        nodeResult = m;
    }

    @Override
    public AttributeStructure.AttributeType getResultType() {
        return AttributeStructure.AttributeType.Decimal;
    }
}
