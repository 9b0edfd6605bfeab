/*
 * Immutable record of one quality test run, filled in the constructor; its only output is
 * toString, which yields one tab-separated line.
 */
package de.caldenia.analysis.clustering.quality;

/**
 * One result of a cluster quality test: the score of a quality measure comparing a found
 * clustering with the ground truth, after some links were removed.
 */
public class QualityScore {

	/**
	 * Link count before removal; toString subtracts removedEdges from it.
	 */
	private final int edgeCount;

	private final String measure;

	private final int removedEdges;

	private final int numRealClusters;

	private final int numFoundClusters;

	private final double score;

	/**
	 * @param edgeCount number of links of the graph
	 * @param measure name of the quality measure
	 * @param removedEdges number of links removed before clustering
	 * @param numRealClusters number of ground-truth clusters
	 * @param numFoundClusters number of clusters found
	 * @param score the value of the measure
	 */
	public QualityScore(int edgeCount, String measure, int removedEdges, int numRealClusters,
			int numFoundClusters, double score) {
		this.edgeCount = edgeCount;
		this.measure = measure;
		this.removedEdges = removedEdges;
		this.numRealClusters = numRealClusters;
		this.numFoundClusters = numFoundClusters;
		this.score = score;
	}

	/**
	 * @return the tab-separated columns measure, remaining links, number of ground-truth clusters,
	 *         number of clusters found, score
	 */
	@Override
	public String toString() {
		// Example: edgeCount 100, removedEdges 20, measure m, 3 real and 4 found clusters and
		// score 0.5 give m, 80, 3, 4 and 0.5, separated by tabs.
		return measure + "\t" + (edgeCount - removedEdges) + "\t" + numRealClusters + "\t"
				+ numFoundClusters + "\t" + score;
	}
}
