package de.teltadex.algo.clustering.generators;

import de.teltadex.algo.clustering.Clustering;
import de.teltadex.algo.graphs.GraphInterpretation;
import org.calderio.graphml.h.Graph;

import java.util.Random;

/**
 * abstract class for clustered graphs.
 *
 */
public abstract class ClusteredGraph extends Clustering {
	/**
	 * random generator
	 */
	protected Random ran;
	/**
	 * Constructor; clears the given graph
	 * @param g
	 */
	public ClusteredGraph(Graph g) {
		super(g);
		ran = new Random();
		g.clear();
	}
	
	public ClusteredGraph(Graph g, GraphInterpretation itr) {
		super(g, itr);
		ran = new Random();
		g.clear();
	}
	
	/**
	 * returns parameterid, which describes this Clustered Graph
	 * @return parameterid
	 */
	public abstract String getID();
	
	public String toString() {
		return getID();
	}
	/**
	 * calculates number of cluster of clustered Graph
	 * @param nodeCount
	 * @return number of cluster
	 */
	protected int getRandomNumberOfClusters(int nodeCount) {
		// Draws the cluster count between floor(log10 n) and floor(sqrt n), never below 2. For 100
		// nodes k = 10 - 2 + 1 = 9, so the result lies in 2..10.
		int k = (int) (Math.floor(Math.sqrt(nodeCount))-Math.floor(Math.log10(nodeCount)) + 1);
		return Math.max(ran.nextInt(k)+(int)Math.floor(Math.log10(nodeCount)), 2);
	}
	
}
