/*
 * Computes the adjusted Rand index from pair counts: the pairs that share a cluster on both sides,
 * minus the chance value t3, divided by the mean of t1 and t2 minus t3; a higher score ranks
 * better.
 */
package de.caldenia.analysis.clustering.quality;

import java.util.HashMap;
import java.util.HashSet;

import org.calderio.graphml.h.Graph;

public class AdjustedRandIndex extends AbstractClusterQuality {
	
	public AdjustedRandIndex()
	{
		super("Rand");
	}
	
	@Override
	public double calcQualityScore(Graph g,
			HashMap<Integer, HashSet<Integer>> clustering,
			HashMap<Integer, HashSet<Integer>> otherclustering) {
		
		long n = 0;
		for(HashSet<Integer> a: clustering.values())
			n+= a.size();
		long t1 = sizesChoose(clustering);
		long t2 = sizesChoose(otherclustering);
		
		// Dividing before multiplying keeps t1*t2 out of long arithmetic. With clusters
		// {0,1},{2,3} on both sides: t1=t2=2, choose(4)=6, t3=0.667, index=(2-0.667)/(2-0.667)=1.
		double t3 =   t1 * 1.0 / choose(n) * t2;
		
		double index = -t3;
		
		for(HashSet<Integer> a : clustering.values())
			for(HashSet<Integer> b : otherclustering.values())
				index += choose(intersect(a,b));
			
		return index / ((0.5 * (t1 + t2)) - t3);
	}
	
	private long sizesChoose(HashMap<Integer, HashSet<Integer>> clustering)
	{
		long res = 0;
		for(HashSet<Integer> a : clustering.values())
		{
			res += choose(a.size());
		}
		return res;
	}

	@Override
	protected boolean higherQuality(double score1, double score2) {
			// Here score1 counts as better when it is higher.
			return score1 > score2;
	}

}
