package de.caldenia.visualization.mapping.radial;

import de.caldenia.base.Network;
import de.caldenia.util.UnderlyingUndirectedGraph;

import java.util.List;

import org.apache.log4j.Logger;
import org.calderio.graphml.N.x;
import org.calderio.graphml.f.i;
import org.calderio.graphml.h.b;
import org.calderio.graphml.h.d;
import org.calderio.graphml.h.f;
import org.calderio.graphml.h.g;
import org.calderio.graphml.h.h;
import org.calderio.graphml.h.p;
import org.calderio.graphml.h.s;

/**
 * Holds an undirected copy of a network together with its biconnected components. Edges and nodes
 * passed to its queries must belong to getModifiedGraph(), because the maps are created on that
 * copy.
 */
public class CircularLayoutGraph {
    
    static Logger logger = Logger.getLogger(CircularLayoutGraph.class);

    private final UnderlyingUndirectedGraph graphCopier;

    private g edgeWeight;

    private g biCompMap;

	private f[] biCompList;

    private s articulationNodes;

    private int numberOfBiComps;

    public CircularLayoutGraph(Network originalGraph) {
        graphCopier = new UnderlyingUndirectedGraph(originalGraph);
        init();
    }

    private void init() {

        h currentGraph = getModifiedGraph();

        // compute the biconnected components
        biCompMap = currentGraph.createEdgeMap();
        articulationNodes = currentGraph.createNodeMap();

        numberOfBiComps = i.a(currentGraph,
                                        biCompMap,
                                        articulationNodes);

        // Edge lists per component. A component index from getBiconnectedComponentIndex selects an
        // entry here.
        biCompList = i.a(currentGraph, biCompMap, numberOfBiComps);

    }

    /**
     * The edge weight and the component maps are unusable after this call.
     */
    public void dispose() {
        h currentGraph = getModifiedGraph();
        currentGraph.disposeEdgeMap(edgeWeight);
        currentGraph.disposeEdgeMap(biCompMap);
        currentGraph.disposeNodeMap(articulationNodes);
    }

    public void setEdgeWeight (b inputEdgeWeight) {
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

    public h getModifiedGraph() {
        return graphCopier.getGraphCopy();
    }
    
    /**
	 * @return Returns the edgeWeight.
	 */
	public g getModifiedEdgeWeight() {
		return edgeWeight;
	}
    
    public int getBiconnectedComponentIndex(d e) {
        return biCompMap.getInt(e);
    }
    
    /**
     * index must lie in [0, getNumberOfBiComps()).
     */
    public f getBiconnectedComponentEdges(int index) {
        return biCompList[index];
    }
    
    public boolean isArticulationNode(p v) {
        return articulationNodes.getBool(v);
    }
    
    /**
     * Numbers the nodes by their place in the list, e.g. [a, b, c] gives a=0, b=1, c=2.
     */
    static s getNodeNumbering(List<p> layout) {
        s nodeNumbers = x.a(new int[layout.size()]);
        int counter = 0;
        for (p v : layout) {
            nodeNumbers.setInt(v, counter);
            ++counter;
        }
        return nodeNumbers;
    }
    /**
     * Counts pairs of edges of the network that cross when nodes are placed on a circle in the
     * given order. This checks every pair, so the cost is quadratic in the number of edges.
     */
    static public int getNumberOfCrossings(Network network, List<p> layout) {
        s indices = getNodeNumbering(layout);
        int result = 0;
        d[] edges = network.getGraph2D().getEdgeArray();
        for (int i = 0; i < edges.length; ++i) {
            int min1 = indices.getInt(edges[i].c());
            int max1 = indices.getInt(edges[i].d());
            if (min1 > max1) {
                int tmp = min1;
                min1 = max1;
                max1 = tmp;
            }
            for (int j = i+1; j < edges.length; ++j) {
                int min2 = indices.getInt(edges[j].c());
                int max2 = indices.getInt(edges[j].d());
                if (min2 > max2) {
                    int tmp = min2;
                    min2 = max2;
                    max2 = tmp;
                }
                // Two chords cross only if their endpoints strictly interleave. For example, edges
                // (0,2) and (1,3) cross, while (0,2) and (2,3) share an endpoint and do not count.
                if ((min1 < min2) && (min2 < max1) && (max1 < max2)
                        || (min2 < min1) && (min1 < max2) && (max2 < max1)) {
                    ++result;
                }
            }
        }
        return result;
    }
}
