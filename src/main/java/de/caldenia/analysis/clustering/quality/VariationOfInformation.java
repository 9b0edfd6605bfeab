/*
 * Computes the variation of information from the node shares of the clusters and of their pairwise
 * intersections; a lower score ranks better, and identical clusterings score 0.
 */
package de.caldenia.analysis.clustering.quality;

import java.util.HashMap;
import java.util.HashSet;

import org.calderio.graphml.h.Graph;

public class VariationOfInformation extends AbstractClusterQuality {
	
	public VariationOfInformation()
	{
		super("VarOfInf");
	}
	
	@Override
	public double calcQualityScore(Graph g,
			HashMap<Integer, HashSet<Integer>> clustering,
			HashMap<Integer, HashSet<Integer>> otherclustering) {
		
		double n =0;
		for(HashSet<Integer> a: clustering.values())
			n+= a.size();
		
		
		double result = 0;
		
		for(HashSet<Integer> a : clustering.values())
		{
			double aReal = 1.0* a.size() / n;
			for(HashSet<Integer> b : otherclustering.values())
			{
				double bReal = 1.0* b.size() / n;
				double nomin = intersect(a, b);
				if(nomin !=0)
				{
					double infPart = 1.0 *nomin / n;
					// Each term is p(a,b) times the logs of p(a,b)/p(a) and p(a,b)/p(b), both at
					// most 0, so negating the sum at the end yields a non-negative value.
					result += infPart * (Math.log(infPart / aReal) + Math.log(infPart / bReal));
				}
			}	
		}
		
		return -result;
	}

	@Override
	protected boolean higherQuality(double score1, double score2) {
			// Here score1 counts as better when it is smaller.
			return score1 < score2;
	}
	
}
