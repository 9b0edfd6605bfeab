package de.caldenia.visualization.layout.stress.sparse.recursive;

import de.caldenia.attributes.AttributeInterface;
import de.caldenia.base.Network;

import org.calderio.graphml.f.ShortestPaths;
import org.calderio.graphml.h.Edge;
import org.calderio.graphml.h.EdgeCursor;
import org.calderio.graphml.h.NodeCursor;

public class KMeansShortestPathCenterSampler extends KMeansCenterSampler {

	@Override
	public void initialize(Network n, AttributeInterface<Edge> weights) {
		// calculate shortest distances between all the nodes
		distances = new double[n.getGraph2D().nodeCount()][n.getGraph2D().nodeCount()];
		// Edge weights are placed by each edge's index() value.
		double[] doubleWeights = new double[n.getGraph2D().edgeCount()];
		
		EdgeCursor edgeIt = n.getGraph2D().edges();
		while(edgeIt.ok()){
			doubleWeights[edgeIt.edge().index()] = weights.getDouble(edgeIt.edge());
			edgeIt.next();
		}
		// Each node fills its own row of distances, so rows are indexed by index().
		NodeCursor nodeIt = n.getGraph2D().nodes();
		while(nodeIt.ok()){
			ShortestPaths.computeDistances(n.getGraph2D(), nodeIt.node(), false, doubleWeights, distances[nodeIt.node().index()]);
			nodeIt.next();
		}
	}
	
	

	@Override
	public double[][] getCenterDistances() {
		// The rows are references to the rows of distances, not copies, so changes to the result
		// also change the sampler's matrix.
		double[][] result = new double[centers.size()][distances.length];
		for(int i = 0; i < centers.size(); i++){
			result[i] = distances[centers.get(i).index()];
		}
		return result;
	}

}
