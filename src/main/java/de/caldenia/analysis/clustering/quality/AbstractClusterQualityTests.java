package de.caldenia.analysis.clustering.quality;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;

import org.calderio.graphml.h.DataMap;
import org.calderio.graphml.h.EdgeMap;
import org.calderio.graphml.h.Graph;
import org.calderio.graphml.h.Node;
import org.calderio.graphml.h.NodeCursor;

public abstract class AbstractClusterQualityTests {

	/**
	 * Cluster id that marks a node as having no cluster; getGTClustering leaves such nodes out.
	 */
	private static final int MISSING_VALUE = 0;
	
	/**
	 * Runs the test.
	 * 
	 * @param g The graph.
	 * @param qualityScores List of quality scores to calculate.
	 * @param nodeClusters The clustering.
	 * @param edgeWeights The edge weights.
	 * 
	 * @return A list of quality scores.
	 */
	public abstract List<QualityScore> runTest(Graph g, List<AbstractClusterQuality> qualityScores,
								  DataMap nodeClusters, EdgeMap edgeWeights);
	
	/**
	 * Creates a new clustering from the nodes of the old clustering and the new id's mapping:
	 * each node <code>i</code> is put into the cluster <code>newIds[i]</code>.
	 * 
	 * @param clustering The old clustering id &rarr; <code>HashSet</code> of nodes
	 * @param newIds The mapping from node to new cluster id.
	 * @return The new clustering.
	 */
	protected HashMap<Integer, HashSet<Integer>> getClusters(HashMap<Integer, HashSet<Integer>> clustering, int[] newIds)
	{		
		
		// Only ids that occur in newIds become keys, so the result has no empty clusters. Every
		// node index in clustering must be a valid index into newIds.
		HashMap<Integer, HashSet<Integer>> result = new  HashMap<Integer, HashSet<Integer>>();

		for(HashSet<Integer> cluster : clustering.values())
		{
			for(Integer oldId : cluster)
			{
				if(!result.containsKey(newIds[oldId]))
					result.put(newIds[oldId], new HashSet<Integer>());
				result.get(newIds[oldId]).add(oldId);
			}
		}
		return result;
	}
	
	/**
	 * Groups the node indices by their cluster id, skipping nodes with the missing value.
	 */
	public HashMap<Integer, HashSet<Integer>> getGTClustering(Graph g, DataMap gtClusteringOL)
	{
		HashMap<Integer, HashSet<Integer>> result = new HashMap<Integer, HashSet<Integer>>();
		for(NodeCursor nc = g.nodes(); nc.ok(); nc.next())
			if(gtClusteringOL.getInt(nc.node()) != MISSING_VALUE)
			{
				if(!result.containsKey(gtClusteringOL.getInt(nc.node())))
					result.put(gtClusteringOL.getInt(nc.node()), new HashSet<Integer> ());
				// The sets hold the Integer from index(), not node objects, the same kind of value
				// getClustering uses to index getNodeArray().
				result.get(gtClusteringOL.getInt(nc.node())).add(nc.node().index());
			}
		
		return result;
	}
	
	/**
	 * Regroups the nodes of the given clustering by their cluster id in <code>clustersOld</code>.
	 */
	public HashMap<Integer, HashSet<Integer>> getClustering(Graph g,HashMap<Integer, HashSet<Integer>> clustering, DataMap clustersOld)
	{
		// Each Integer in clustering is used as an index into this array, so it must lie in
		// 0..N-1.
		Node[] allNodes= g.getNodeArray();
		HashMap<Integer, HashSet<Integer>> result = new  HashMap<Integer, HashSet<Integer>>();
		
		// Unlike getGTClustering, nodes whose id in clustersOld equals MISSING_VALUE are kept
		// here.
		for(HashSet<Integer> cluster : clustering.values())
			for(Integer node : cluster)
			{
				Node n = allNodes[node];
				if(!result.containsKey(clustersOld.getInt(n)))
					result.put(clustersOld.getInt(n), new HashSet<Integer>());
				result.get(clustersOld.getInt(n)).add(node);
			}
		return result;
	}
}
