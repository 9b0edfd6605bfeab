package de.caldenia.visualization.layout.stress.sparse.sampling;

import de.caldenia.attributes.AttributeInterface;

import java.util.Arrays;

import org.calderio.graphml.f.ShortestPaths;
import org.calderio.graphml.h.Edge;
import org.calderio.graphml.h.EdgeCursor;
import org.calderio.graphml.h.Node;
import org.calderio.graphml.h.NodeCursor;
import org.calderio.graphml.label.LayoutGraph;

/**
 * The features are shortest-path distances to m_numOfFeatres reference nodes. Each reference after
 * the first is the node farthest from all previous references.
 */
public final class KMeansSPSS extends KMeans {

	private final int m_numOfFeatres;
	
	/**
	 * @param useSeed flag whether all instances should use a fixed seed or not
	 */
	public KMeansSPSS(boolean useSeed, int numOfFeatures)
	{
		super(useSeed);
		m_numOfFeatres = numOfFeatures;
	}

	@Override
	protected double[][] getFeatureMatrix(int numPivots, LayoutGraph graph, AttributeInterface<Edge> edgeCosts) {
		
		//TODO: better to calculate shortest path in one step
		//TODO: normalize features
		double[] edgeCost = calcEdgeCosts(graph, edgeCosts);
		
		NodeCursor nc = graph.nodes();
		
		double minDist[] = new double[graph.nodeCount()];
		Arrays.fill(minDist, Double.MAX_VALUE);
		double distances[] = new double[graph.nodeCount()];

		//stores the features (distances of each node to the pivots) 
		double[][] features = new double[graph.nodeCount()][m_numOfFeatres];
		
		//choose a random first feature node
		int skipWidth = m_randGen.nextInt(graph.nodeCount());
		while(skipWidth-- > 0) nc.next();
		Node pivot = nc.node();
		nc.toFirst();
	
		for(int i = 0; i < m_numOfFeatres; ++i)
		{
			//distance arrays from this node
			if(edgeCost == null)
				ShortestPaths.uniform(graph, pivot, false, distances);
			else
				ShortestPaths.computeDistances(graph, pivot, false, edgeCost, distances);
		
			//store minimum distance for each node to one of the pivots so far
			minDist[pivot.index()] = 0;
			while(nc.ok())
			{
				int id = nc.node().index();	
				features[id][i] = distances[id];
				minDist[id] = Math.min(minDist[id], distances[id]);
				distances[id] = 0;
				//the next feature node is the one farthest from all feature nodes so far
				if(minDist[id] > minDist[pivot.index()]) pivot = nc.node();
				nc.next();
			}
			nc.toFirst();
		}
		return features;
	}

	@Override
	protected double calcDist(double[] a, double[] b) {
		double sum = 0;
		for(int i = 0; i < a.length; ++i) sum += (a[i] - b[i]) * (a[i] - b[i]);
		return sum;
	}

	private double[] calcEdgeCosts(LayoutGraph graph, AttributeInterface<Edge> edgeMap)
	{
		// null here tells getFeatureMatrix to use unweighted distances. This differs from
		// KMeansPlusMinMaxSampling, which fills the array with 1.0.
		if(edgeMap == null)
			return null;
		else
		{
			double[] edgeCosts = new double[graph.edgeCount()];
			EdgeCursor ec = graph.edges();
			while(ec.ok())
			{
				edgeCosts[ec.edge().index()] = edgeMap.getDouble(ec.edge());
				ec.next();
			}
			return edgeCosts;
		}
	}
	
}
