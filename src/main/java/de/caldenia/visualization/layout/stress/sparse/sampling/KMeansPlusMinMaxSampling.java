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
 * The first pivots come from KMeansLayout. The rest are drawn at random, weighted by each node's
 * shortest distance to the pivots chosen so far.
 */
public class KMeansPlusMinMaxSampling extends AbstractNodeSampler {

	//ratio of how many nodes will be sampled using the k-means algorithm
	//= 1 selects all of them using the k-means algorithm
	//= 0 selects all of them using the min-max pivoting algorithm
	final double m_ratio;
	
	/**
	 * Initializes the main parts of all MinMaxSampling implementations
	 * 
	 * @param useSeed flag whether all instances should use a fixed seed or not
	 * @param ratio share of the pivots that is sampled using k-means
	 */
	protected KMeansPlusMinMaxSampling(boolean useSeed, double ratio)
	{
		super(useSeed);
		m_ratio = ratio;
	}

	@Override
	protected Node[] calcSamples(int numPivots, LayoutGraph graph, AttributeInterface<Edge> edgeCosts) {
		
		// sample some nodes using the k-means algorithm
		// It is assumed that regions of a good layout can better be reached using
		// the min-max algorithm from these points 
		Node[] pivots = (new KMeansLayout(m_useSeed)).getSamples((int)(numPivots*m_ratio), graph, edgeCosts);
		double[] preCalcEdgeCosts = calcEdgeCosts(graph, edgeCosts);
		
		NodeCursor nc = graph.nodes();
		
		Node[] samples = new Node[numPivots];
		double[] minDistances = new double[graph.nodeCount()];
		// This holds the smallest distance of each node to any pivot so far. It stays MAX_VALUE
		// until a pivot has been processed.
		Arrays.fill(minDistances, Double.MAX_VALUE);
		double[] distances = new double[graph.nodeCount()];
		
		//rerun breath-first or Dijkstra from previously selected pivot nodes
		int i = 0;
		for(; i < pivots.length; ++i)
		{
			samples[i] = pivots[i];
			
			//mesh so far
			//distance arrays from this node
			ShortestPaths.computeDistances(graph, samples[i], false, preCalcEdgeCosts, distances);
		
			//store minimum distance for each node to one of the pivots so far
			minDistances[samples[i].index()] = 0;
			while(nc.ok())
			{
				int id = nc.node().index();
				minDistances[id] = Math.min(minDistances[id], distances[id]);
				 
				nc.next();
			}
			nc.toFirst();
		}
		// With no k-means pivots, every entry is MAX_VALUE and the strict comparison keeps the
		// first node as the first sample.
		Node maxDistNode = nc.node();
		while(nc.ok())
		{
			if(minDistances[maxDistNode.index()] < minDistances[nc.node().index()])
				maxDistNode = nc.node();
			nc.next();
		}
		nc.toFirst();
		
		//run the min max sampling till the mesh is complete
		for(; i < samples.length; ++i)
		{
			//take current farthest point to terminal set
			//-> element with maximum distance to all terminals
			samples[i] = maxDistNode;
						
			//distance arrays from this node
			ShortestPaths.computeDistances(graph, samples[i], false, preCalcEdgeCosts, distances);
		
			//store minimum distance for each node to one of the pivots so far
			minDistances[samples[i].index()] = 0;
			double sumDists = 0;
			while(nc.ok())
			{
				int id = nc.node().index();
				minDistances[id] = Math.min(minDistances[id], distances[id]);
				distances[id] = 0;
				sumDists += minDistances[id];
				nc.next();
			}
			nc.toFirst();
			
			//choose nodes randomly using free space heuristics
			//the probability of choosing one of them depends on the distance 
			//to the mesh so far. This is randomly selection using cumulative weights
			double randomSelector = m_randGen.nextDouble();
			double sum = 0;
			while(nc.ok())
			{
				sum += minDistances[nc.node().index()];
				if(sum / sumDists > randomSelector)
				{
					maxDistNode = nc.node();
					break;
				}
				nc.next();
			}
			nc.toFirst();
		}
		
		return samples;
	}
	
	private double[] calcEdgeCosts(LayoutGraph graph, AttributeInterface<Edge> edgeMap)
	{
		// Costs are indexed by edge.index(). Without an attribute every edge costs 1.
		double[] edgeCosts = new double[graph.edgeCount()];
		if(edgeMap == null)
			Arrays.fill(edgeCosts, 1.0);
		else
		{
			EdgeCursor ec = graph.edges();
			while(ec.ok())
			{
				edgeCosts[ec.edge().index()] = edgeMap.getDouble(ec.edge());
				ec.next();
			}
		}
		return edgeCosts;
	}
}
