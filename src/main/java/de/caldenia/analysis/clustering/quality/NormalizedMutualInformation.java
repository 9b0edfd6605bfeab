/*
 * Computes normalized mutual information as the summed joint-count terms over the summed
 * size-entropy terms, scaled by -2 so that identical clusterings score 1; a higher score ranks
 * better.
 */
package de.caldenia.analysis.clustering.quality;

import java.util.HashMap;
import java.util.HashSet;

import org.calderio.graphml.h.Graph;

public class NormalizedMutualInformation extends AbstractClusterQuality {

	public NormalizedMutualInformation()
	{
		super("MutInf");
	}
	
	@Override
	public double calcQualityScore(Graph g,
			HashMap<Integer, HashSet<Integer>> clustering,
			HashMap<Integer, HashSet<Integer>> otherclustering) {
		double mutualInformation = 0;
		
		double n =0;
		for(HashSet<Integer> a: clustering.values())
			n+= a.size();
		
		for(HashSet<Integer> a: clustering.values())
			for(HashSet<Integer> b : otherclustering.values())
			{
				double nomin = intersect(a,b);
				// Empty intersections are skipped because log(0) times 0 would give NaN.
				if(nomin != 0)
					mutualInformation += nomin * Math.log( nomin * n/(a.size() 
							* b.size()));
			}

		// The partDenom terms are negative, which cancels the minus sign. For {0,1},{2,3} on both
		// sides: mutualInformation=4ln2, each partDenom=-4ln2, result 1. A single cluster on both
		// sides gives 0/0.
		return -2.0*mutualInformation / (partDenom(clustering, n) + partDenom(otherclustering, n));
	}
	
	private double partDenom(HashMap<Integer, HashSet<Integer>> clusters, double n)
	{
		double sum = 0;
		for(HashSet<Integer> a: clusters.values())
		{
			sum += a.size() * Math.log(a.size()/n);
		}
		return sum;
	}

	@Override
	protected boolean higherQuality(double score1, double score2) {
			return score1 > score2;
	}
}
