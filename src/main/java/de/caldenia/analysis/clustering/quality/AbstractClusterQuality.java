package de.caldenia.analysis.clustering.quality;

import java.util.HashMap;
import java.util.HashSet;

import org.calderio.graphml.h.Graph;

/**
 * Base class for scores that compare two clusterings, each a map from cluster id to the set of its
 * node indices.
 */
public abstract class AbstractClusterQuality {

	/**
	 * The name of this quality score, as returned by {@link #name()}.
	 */
	protected final String m_name;
	
	protected AbstractClusterQuality(String name)
	{
		m_name = name;
	}
	
	/**
	 * Calculates the quality score of <code>clustering</code> compared to <code>otherclustering</code>.
	 * Neither clustering is modified.
	 * 
	 * Note: None of the quality scores so far uses the graph parameter.
	 */
	public abstract double calcQualityScore(Graph g, HashMap<Integer, HashSet<Integer>> clustering, HashMap<Integer, HashSet<Integer>> otherclustering);
	
	
	/**
	 * Used to determine if a qualityscore is better than another one.
	 * 
	 * @return <code>true</code> if score1 is better than score2.
	 */
	protected abstract boolean higherQuality(double score1, double score2);
		
	
	/**
	 * Gets <code>n</code> choose 2. Make sure that result does not become too large for a <code>long</code>!
	 * 
	 * @return n choose 2
	 */
	protected long choose(long n)
	{
		// The product n*(n-1) is formed before halving, so the product itself must fit in a long.
		// For n = 4 this gives 4*3/2 = 6 pairs. For n = 0 or n = 1 it gives 0.
		return n*(n-1) /2 ;
	}
	
	/**
	 * Gets the size of the sets intersection.
	 */
	protected long intersect(HashSet<Integer> smallSet, HashSet<Integer> bigSet)
	{
		// The swap makes the loop run over the smaller set, so the cost follows the smaller size;
		// the count is the same either way.
		if(smallSet.size() > bigSet.size())
		{
			HashSet<Integer> tmp = bigSet;
			bigSet = smallSet;
			smallSet = tmp;
		}
		long size = 0;
		for(Integer s : smallSet)
			if(bigSet.contains(s))
				size++;
		return size;
	}
	
	public String name()
	{
		return m_name;
	}
}
