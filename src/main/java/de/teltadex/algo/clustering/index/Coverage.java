package de.teltadex.algo.clustering.index;

import de.teltadex.algo.clustering.Clustering;
import de.teltadex.algo.clustering.ClusteringReference;

/**
 * Share of the total weight that stays inside clusters, from 0 to 1.
 */
public final class Coverage extends ClusteringReference implements Index {
	
	static final String INDEX_ID = "Coverage";
	
	Coverage(Clustering c) {
		super(c);
	}
	
	/**
	 *  {@inheritDoc}
	 *  
	 *  <p>This calculates by the formula
	 *  <tt> Coverage = 1.0 - (outerWeight / overAllWeight) </tt>
	 *  whereby the node-weights are considered. If all nodes have the same 
	 *  weight this is also the proportion of the sum of the cluster-interior 
	 *  edgeweights and the sum of all edgeweights.</p>
	 *  
	 *  @see Clustering#getOuterWeight()
	 *  @see Clustering#getOverAllWeight()
	 */
	public double getValue() {
		// With outer weight 3 of a total of 12, coverage is 1 - 0.25 = 0.75.
		return 1.0-clustering.getOuterWeight()/clustering.getOverAllWeight();
	}
	
	/** 
	 *  {@inheritDoc}
	 * 
	 * <p>This calculates by the formula
	 * <tt> Coverage = intraclusterEdges / edgeCount </tt></p>
	 * 
	 *  @see Clustering#getInnerEdgeCount()
	 */
	public double getUnweightedValue() {
		// Both counts are cast first so the quotient is not truncated. A graph without edges gives
		// 0/0, which is NaN.
		return (double)clustering.getInnerEdgeCount()/(double) clustering.getGraph().edgeCount();
	}
	
	
	/** {@inheritDoc} */
	@Override
	public String toString() {
		return INDEX_ID;
	}
	
	/**
	 * Factory for Coverage-Indizes.
	 *
	 */
	public static class Factory implements IndexFactory {

		/** {@inheritDoc} */
		@Override
		public Index getIndex(Clustering c) {
			return new Coverage(c);
		}
		
		public String toString() {
			return INDEX_ID;
		}
	}
}
