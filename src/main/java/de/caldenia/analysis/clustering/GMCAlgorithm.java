package de.caldenia.analysis.clustering;

import de.teltadex.algo.clustering.Clustering;
import de.teltadex.algo.clustering.algorithms.GMC;
import de.teltadex.algo.clustering.index.Coverage;
import de.teltadex.algo.clustering.index.IndexFactory;
import de.teltadex.algo.clustering.index.MixedIndex;
import de.teltadex.algo.clustering.index.OperationIndex;
import de.teltadex.algo.clustering.index.PerformanceConventional;
import de.teltadex.algo.clustering.index.Significance;
import org.calderio.graphml.h.Graph;
import org.calderio.graphml.h.NodeMap;

import de.caldenia.base.Network;
import org.calderio.graphml.P.Graph2D;

/**
 * This class contains all methods to calculate a grouping of the imported
 * network with the GMC algorithm.
 * GMC uses an index for the quality measurement of a grouping.
 */
public class GMCAlgorithm extends GroupClusteringAlgorithm {

	/**
	 * Choose which clustering index the GMC should apply
	 */
	public static enum ClusteringIndex {
		/**
		 * ordinal() selects the row of weights, so reordering these constants changes which
		 * indices are mixed.
		 */
		COVERAGE, COVERAGE_PERFORMANCE, MODULARITY, ALL; 
	
    @Override
    public String toString(){
		   switch(this){
		    case COVERAGE:return "coverage";		    		
		    case COVERAGE_PERFORMANCE:return "coverage and performance";
		    case MODULARITY:return "modularity";
		    case ALL:return "mean of all three";
		   	// Reached only by a constant without a case.
		   	default: throw new IllegalArgumentException();
		   } 
		 } 		
	}
	
	/**
	 * Weights of the coverage, performance and significance indices, one row
	 * per clustering index.
	 */
	private final double[][] weights = new double[][]{{1, 0, 0}, {0.5, 1, 0}, {0, 0, 1}, {0.5, 1, 1}};
	/**
	 * The order here must match the weight columns; MODULARITY thus uses the significance index
	 * alone.
	 */
	private final IndexFactory[] factories = new IndexFactory[]{new Coverage.Factory(),
		new PerformanceConventional.Factory(),
		new Significance.Factory(Significance.Indizes.coverage, OperationIndex.Operations.sub)
	};
	private ClusteringIndex index;
	/**
	 * Default 3, passed unchanged to GMC.
	 */
	private int dimension = 3;
	
	public GMCAlgorithm(){
		index = ClusteringIndex.COVERAGE;
	}
	
	public void setIndex(ClusteringIndex index){
		this.index = index;
	}
	
	public void setDimension(int dim){
		this.dimension = dim;
	}
	
	private IndexFactory getIndexFactory(ClusteringIndex index){
		return new MixedIndex.Factory(false, factories, weights[index.ordinal()]);
	}
	
	/**
	 * Mandatory method, runs the algorithm on the input network.
	 * @param network the input network
	 * @return a node map with the created partition of the input network
	 */
	@Override
	public NodeMap doCluster(Network network){
		setNetwork(network);
		Graph2D graph = this.network.getGraph2D();
	    GMC algorithm = new GMC(dimension, getIndexFactory(index));
	    Clustering cluster = new Clustering((Graph) graph);
	    cluster.resetSingletons();
	    algorithm.run(cluster);
		
	    convertClusteringToNodeMap(cluster);
		return nodeResult;
	}
}
