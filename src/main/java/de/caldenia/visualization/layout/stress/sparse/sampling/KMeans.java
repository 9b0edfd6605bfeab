package de.caldenia.visualization.layout.stress.sparse.sampling;

import de.caldenia.attributes.AttributeInterface;

import java.util.Arrays;
import java.util.HashSet;

import org.calderio.graphml.h.Edge;
import org.calderio.graphml.h.Node;
import org.calderio.graphml.h.NodeCursor;
import org.calderio.graphml.label.LayoutGraph;

/**
 * The pivots are graph nodes, not synthetic means. Each cluster is represented by its member
 * closest to the cluster mean. The feature matrix is indexed by node.index(), and all rows share the
 * width of row 0.
 */
public abstract class KMeans extends AbstractNodeSampler {
	
	final private static int MAX_ITERATIONS = 50;
	
	/**
	 * Initializes the main part of all KMeans implementations
	 * 
	 * @param useSeed flag whether all instances should use a fixed seed or not
	 */
	public KMeans(boolean useSeed)
	{
		super(useSeed);
	}
	
	@Override
	protected Node[] calcSamples(int numPivots, LayoutGraph graph, AttributeInterface<Edge> edgeCosts)
	{
		return calculateKMeansClustering(numPivots, graph, getFeatureMatrix(numPivots, graph, edgeCosts));
	}

	/**
	 * Calculates the feature matrix from the concrete implementation. The major distinction is whether to choose
	 * an euclidean feature space or a shortest path feature space.
	 * 
	 * @param numPivots number of returned pivot nodes
	 * @param graph graph that is drawn
	 * @param edgeCosts costs associated with each edge
	 * @return the calculated feature matrix
	 */
	protected abstract double[][] getFeatureMatrix(int numPivots, LayoutGraph graph, AttributeInterface<Edge> edgeCosts);
		
	/**
	 * Calculates <code>numPivots</code> pivot nodes with K-means clustering
	 * using the calculated feature vectors.
	 *  
	 * @return pivots calculated by K-means clustering 
	 */
	private Node[] calculateKMeansClustering(int numPivots, LayoutGraph graph, double[][] featureMatrix)
	{
		//nodes constitutes the actual cluster centers
		Node[] nodes = getInitialSamples(numPivots, graph, featureMatrix);
		
		Node[] newNodes = new Node[nodes.length];					//node holding the recalculated cluster centers
		int[] clusterIds = new int[graph.nodeCount()];  			//cluster id for each node depending on its feature
		double[][] clusterCenters = new double[numPivots][];//mean feature vector of each cluster
		double bestDists[] = new double[numPivots];			//is used as cache avoiding to create a new array for each iteration
		
		for(int i = 0; i < numPivots; ++i)
			clusterCenters[i] = new double[featureMatrix[0].length];
		
		int[] numClustersDistributions = new int[numPivots]; //keeps track of the amount of nodes in each cluster
		
		boolean changed = true;
		// The pre-decrement gives at most MAX_ITERATIONS rounds, for example 50 rounds for 50. The
		// loop ends early once no representative node changed.
		int iteration = MAX_ITERATIONS;
		while(--iteration >= 0 && changed)
		{
			//update each node's cluster assignment
			updateNode2Center(nodes, clusterIds, featureMatrix, graph.nodes());
			
			//this will calculate the average of each center
			calcMeanPositions(clusterIds, graph.nodes(), featureMatrix, numClustersDistributions, clusterCenters);
			
			//update each cluster's center
			changed = updateClusterCenters(nodes, newNodes, clusterIds, featureMatrix, graph.nodes(), clusterCenters, bestDists);
		}
		
		// updateClusterCenters writes the new representatives into this array in place, so it
		// holds the final result.
		return nodes;
	}
	
	/**
	 * Initially select <code>numPivots</code> pivot nodes placed in
	 * different positions with best effort.
	 * 
	 * @return <code>numPivots</code> initial pivot nodes
	 */
	private Node[] getInitialSamples(int numPivots, LayoutGraph graph, double[][] featureMatrix)
	{
		// The first numPivots nodes with distinct feature vectors fill the array from the back.
		// Each later node with an unused vector then replaces a random slot with probability
		// numPivots/numLooked.
		Node[] selectedNodes = new Node[numPivots];
		HashSet<FeatureVector> usedNodes = new HashSet<FeatureVector>();
		NodeCursor nc = graph.nodes();
		int toSelect = numPivots;
		int numLooked = 0;
		while(toSelect > 0 && nc.ok())
		{
			++numLooked;
			// Initial centers must have pairwise different feature vectors, otherwise two clusters
			// would compete for the same points.
			if(!usedNodes.contains(new FeatureVector(featureMatrix[nc.node().index()])))
			{
				--toSelect;
				selectedNodes[toSelect] = nc.node();
			}
			usedNodes.add(new FeatureVector(featureMatrix[nc.node().index()]));
			nc.next();
		}
		// The noise of at most 0.0005 per coordinate is written into featureMatrix itself, so it
		// stays in effect for the whole clustering. Every retry adds more noise and restarts the
		// selection with a fresh set.
		if(toSelect > 0)
		{
			//not enough distinct feature vectors: perturb all features slightly and try again
			for(int i = 0; i < featureMatrix.length; ++i)
			{
				for(int j = 0; j < featureMatrix[i].length; ++j)
					featureMatrix[i][j] += (m_randGen.nextDouble() - 0.5) / 1000.0 ;
			}
			return getInitialSamples(numPivots, graph, featureMatrix);
		}
		
		while(nc.ok())
		{
			++numLooked;
			int idx = m_randGen.nextInt(numLooked);
			if(idx < selectedNodes.length && !usedNodes.contains(new FeatureVector(featureMatrix[nc.node().index()])))
			{
				// The evicted node's vector is freed, so a later node with the same vector can be
				// picked again.
				usedNodes.remove(new FeatureVector(featureMatrix[selectedNodes[idx].index()]));
				usedNodes.add(new FeatureVector(featureMatrix[nc.node().index()]));
				selectedNodes[idx] = nc.node();
			}
			nc.next();
		}
		
		return selectedNodes;
	}
		
	//TODO: it is better to calculate the clusters so that the following properties hold
	//1. if a node lies in a cluster all old nodes in the same cluster are also in the cluster
	//or 2. if a node does not lie in the cluster and the cluster contains a node that had been
	//      in that cluster then it is also contained in that cluster
	private boolean updateClusterCenters(Node[] oldNodes, Node[] nodes, int[] clusterIds, double[][] featureMatrix, NodeCursor nc, double[][] clusterCenters, double[] cache)
	{
		// cache is reused across rounds and has to be reset to MAX_VALUE each time. Among equally
		// close members the first one visited wins.
		for(int i = 0; i < cache.length; ++i) cache[i] = Double.MAX_VALUE;
		
		while(nc.ok())
		{
			int id = nc.node().index();
			int center = clusterIds[id];
			double dist= calcDist(featureMatrix[id], clusterCenters[center]);
			if(dist < cache[center])
			{
				cache[center] = dist;
				nodes[center] = nc.node();	
			}
			nc.next();
		}
		
		boolean changed = false;
		// The changes are written back into oldNodes, which is the caller's center array, and the
		// result drives the loop's stop test.
		for(int i = 0; i < oldNodes.length; ++i)
		{
			if(!oldNodes[i].equals(nodes[i]))
			{
				changed = true;
				oldNodes[i] = nodes[i];
			}
		}
		return changed;
	}
	
	//calculates the mean in each center
	private void calcMeanPositions(int[] clusters, NodeCursor nc, double[][] featureMatrix, int[] numClustersDistributions, 
			 					   double[][] clusterCenters)
	{
		//reset temporal data
		Arrays.fill(numClustersDistributions, 0);
		for(double[] dim : clusterCenters)
			Arrays.fill(dim, 0.0);
		
		while(nc.ok())
		{
			Node node = nc.node();
			double[] dists = featureMatrix[node.index()];
			int clustId = clusters[node.index()];
			
			numClustersDistributions[clustId] += 1;
			double[] center = clusterCenters[clustId];
			for(int i = 0; i < center.length; ++i)
				center[i] += dists[i];
			
			nc.next();
		}
		
		// No count is zero here, because getClosestClusterCenter always puts each representative
		// node into its own cluster.
		for(int i = 0; i < numClustersDistributions.length; ++i)
		{
			double[] center = clusterCenters[i];
			for(int j = 0; j < center.length; ++j)
				center[j] /= numClustersDistributions[i];
		}
	}
	
	private void updateNode2Center(Node[] clusterCenters, int[] clusters, double[][] featureMatrix, NodeCursor nc)
	{
		while(nc.ok())
		{
			clusters[nc.node().index()] = getClosestClusterCenter(nc.node(), clusterCenters, featureMatrix);
			nc.next();
		}
	}
	
	/**
	 * Ties go to the lowest index. When the distance is zero, the node's own cluster wins over any
	 * other center with an identical feature vector, so every cluster keeps at least its
	 * representative.
	 */
	private int getClosestClusterCenter(Node node, Node[] clusterCenters, double[][] featureMatrix)
	{
		//choose the first cluster with minimum distance
		double minDist = Double.MAX_VALUE;
		int minId = -1;
		for(int i = 0; i < clusterCenters.length; ++i)
		{
			double dist = calcDist(featureMatrix[node.index()], featureMatrix[clusterCenters[i].index()]);
			if(dist < minDist)
			{
				minDist = dist;
				minId = i;
			}
		}
		
		//test whether the node itself is a cluster center
		//if so then give back this center
		if(minDist == 0 && !clusterCenters[minId].equals(node))
		{
			for(int i = 0; i < clusterCenters.length; ++i)
			{
				if(clusterCenters[i].equals(node))
				{
					System.out.println(minId + "\t" + node.index());
					String s = "nodes line: ";
					for(int j = 0; j < featureMatrix[node.index()].length; ++j)
						s += featureMatrix[node.index()][j] / 200 + "\t";
					System.out.println(s);
					s = "closest pivot";
					for(int j = 0; j < featureMatrix[node.index()].length; ++j)
						s += featureMatrix[clusterCenters[i].index()][j] / 200 + "\t";
					System.out.println(s);
					return i;
				}
			}
		}
		return minId;
	}
	
	/**
	 * Must return 0 for identical vectors, because getClosestClusterCenter treats a zero distance
	 * as a coinciding center.
	 */
	protected abstract double calcDist(double[] a, double[] b);
	
	/**
	 * The row is wrapped without copying, so equality and hash follow later changes to
	 * featureMatrix. This is why getInitialSamples builds a new set after perturbing.
	 */
	private class FeatureVector
	{
		double[] m_featureVec;
		
		FeatureVector(double[] featureVec)
		{
			m_featureVec = featureVec;
		}
		
		@Override
		public boolean equals(Object o)
		{
			FeatureVector o2= (FeatureVector) o;
			if(m_featureVec.length != o2.m_featureVec.length) return false;
			for(int i = 0; i < m_featureVec.length; ++i)
			{
				if(m_featureVec[i] != o2.m_featureVec[i]) return false;
			}
			return true;
		}
		
		@Override
		public int hashCode()
		{
			
			// The compound assignment truncates to int at each step: (2.5, 3.0) gives 1*2.5 -> 2,
			// then 2*3.0 -> 6. Any zero coordinate gives 0. Equal vectors always get equal hashes.
			int result = 1;
			for(double i : m_featureVec)
				result *= i;
			return result;
		}
	}	
}
