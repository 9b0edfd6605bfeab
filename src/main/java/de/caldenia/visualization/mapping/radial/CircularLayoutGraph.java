/*
 * Holds an undirected copy of a network and its biconnected-component data, computed once in the
 * constructor. Each edge of the copy carries its component index, each node an articulation flag,
 * and each component a list of its edges. Edge weights are set separately and accumulated through
 * the copier. dispose releases the maps made on the copy, and static helpers number a node order
 * and count its crossings.
 */
package de.caldenia.visualization.mapping.radial;

import de.caldenia.base.Network;
import de.caldenia.util.UnderlyingUndirectedGraph;

import java.util.List;

import org.apache.log4j.Logger;
import org.calderio.graphml.N.Maps;
import org.calderio.graphml.f.GraphConnectivity;
import org.calderio.graphml.h.DataMap;
import org.calderio.graphml.h.Edge;
import org.calderio.graphml.h.EdgeList;
import org.calderio.graphml.h.EdgeMap;
import org.calderio.graphml.h.Graph;
import org.calderio.graphml.h.Node;
import org.calderio.graphml.h.NodeMap;

public class CircularLayoutGraph {
    
    static Logger logger = Logger.getLogger(CircularLayoutGraph.class);

    private final UnderlyingUndirectedGraph graphCopier;

    private EdgeMap edgeWeight;

    private EdgeMap biCompMap;

	private EdgeList[] biCompList;

    private NodeMap articulationNodes;

    private int numberOfBiComps;

    public CircularLayoutGraph(Network originalGraph) {
        graphCopier = new UnderlyingUndirectedGraph(originalGraph);
        init();
    }

    private void init() {

        Graph currentGraph = getModifiedGraph();

        // compute the biconnected components
        biCompMap = currentGraph.createEdgeMap();
        articulationNodes = currentGraph.createNodeMap();

        // The returned count gives the array length below; biCompMap is read as an int per edge
        // and articulationNodes as a boolean per node.
        numberOfBiComps = GraphConnectivity.biconnectedComponents(currentGraph,
                                        biCompMap,
                                        articulationNodes);

        biCompList = GraphConnectivity.toEdgeLists(currentGraph, biCompMap, numberOfBiComps);

    }

    public void dispose() {
        Graph currentGraph = getModifiedGraph();
        currentGraph.disposeEdgeMap(edgeWeight);
        currentGraph.disposeEdgeMap(biCompMap);
        currentGraph.disposeNodeMap(articulationNodes);
    }

    public void setEdgeWeight (DataMap inputEdgeWeight) {
        // Replaced on each call; until it is called getModifiedEdgeWeight returns null.
        edgeWeight = graphCopier.getAccumulatedEdgeWeight(inputEdgeWeight);
    }

    public UnderlyingUndirectedGraph getGraphCopier() {
        return graphCopier;
    }
    /**
     * @return Returns the number of biconnected components.
     */
    public int getNumberOfBiComps() {
        return numberOfBiComps;
    }

    public void collapsePaths() {
    }

    public void expandPaths() {
    }

    public Graph getModifiedGraph() {
        return graphCopier.getGraphCopy();
    }
    
    /**
	 * @return Returns the edgeWeight.
	 */
	public EdgeMap getModifiedEdgeWeight() {
		return edgeWeight;
	}
    
    public int getBiconnectedComponentIndex(Edge e) {
        return biCompMap.getInt(e);
    }
    
    public EdgeList getBiconnectedComponentEdges(int index) {
        return biCompList[index];
    }
    
    public boolean isArticulationNode(Node v) {
        return articulationNodes.getBool(v);
    }
    
    /**
     * Maps each node to its index in the given order, so the first node gets 0.
     */
    static NodeMap getNodeNumbering(List<Node> layout) {
        NodeMap nodeNumbers = Maps.createIndexNodeMap(new int[layout.size()]);
        int counter = 0;
        for (Node v : layout) {
            nodeNumbers.setInt(v, counter);
            ++counter;
        }
        return nodeNumbers;
    }
    /**
     * Counts crossing pairs among the network's edges for nodes placed on a circle in the given
     * order. Each edge is reduced to (min, max) positions, and two chords cross only when their
     * endpoints interleave strictly: (0,2) and (1,3) cross because 0<1<2<3, while (0,1) with
     * (2,3), and edges sharing an endpoint, do not. Each unordered pair is checked once.
     */
    static public int getNumberOfCrossings(Network network, List<Node> layout) {
        NodeMap indices = getNodeNumbering(layout);
        int result = 0;
        Edge[] edges = network.getGraph2D().getEdgeArray();
        for (int i = 0; i < edges.length; ++i) {
            int min1 = indices.getInt(edges[i].source());
            int max1 = indices.getInt(edges[i].target());
            if (min1 > max1) {
                int tmp = min1;
                min1 = max1;
                max1 = tmp;
            }
            for (int j = i+1; j < edges.length; ++j) {
                int min2 = indices.getInt(edges[j].source());
                int max2 = indices.getInt(edges[j].target());
                if (min2 > max2) {
                    int tmp = min2;
                    min2 = max2;
                    max2 = tmp;
                }
                if ((min1 < min2) && (min2 < max1) && (max1 < max2)
                        || (min2 < min1) && (min1 < max2) && (max2 < max1)) {
                    ++result;
                }
            }
        }
        return result;
    }
}
