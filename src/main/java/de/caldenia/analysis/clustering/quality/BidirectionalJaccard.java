/*
 * Scores agreement by matching each cluster to its best Jaccard partner on the other side,
 * weighting by cluster size, and averaging both directions; a higher score ranks better.
 */
package de.caldenia.analysis.clustering.quality;

import java.util.HashMap;
import java.util.HashSet;

import org.calderio.graphml.h.Graph;

public class BidirectionalJaccard extends AbstractClusterQuality {

	public BidirectionalJaccard()
	{
		super("BiJac");
	}
	
	@Override
	public double calcQualityScore(Graph g, HashMap<Integer, HashSet<Integer>> clustering, HashMap<Integer, HashSet<Integer>> otherclustering) {
		double n = 0;
		for(HashSet<Integer> a: clustering.values())
			n+= a.size();
		// n comes from clustering alone and divides both directions. For {0,1,2} against
		// {0,1},{2}: forward 3*(2/3)/3=0.667, backward (2*2/3+1*1/3)/3=0.556, score 0.611.
		return (maxJaccard(n, clustering, otherclustering) + maxJaccard(n, otherclustering, clustering))/2;
	}
	
	private double maxJaccard(double n, HashMap<Integer, HashSet<Integer>> clustering, HashMap<Integer, HashSet<Integer>> otherclustering)
	{
		double res = 0;
		for(HashSet<Integer> named : clustering.values())
		{
			double best = 0;
			for(HashSet<Integer> gt : otherclustering.values())
			{
				double intersect = intersect(named, gt);
				best = Math.max(best,intersect / (gt.size() + named.size() -intersect));
			}
			res += (double)named.size() * best;
		}
		return res/n;
	}
	

	@Override
	protected boolean higherQuality(double score1, double score2) {
			return score1 > score2;
	}
}
