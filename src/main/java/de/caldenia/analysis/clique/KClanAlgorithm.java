/*
 * Filters the k-cliques that KCliqueAlgorithm produces. storeClique runs one breadth-first search
 * per member, restricted to the members, and keeps the clique only if every member is reached
 * within the path length.
 */
package de.caldenia.analysis.clique;

import java.util.LinkedList;

/**
 * Enumerates k-clans: maximal k-cliques whose own subgraph has a diameter of at most k (the path
 * length), i.e. every two members are joined by a path of length at most k through members only.
 */
public class KClanAlgorithm extends KCliqueAlgorithm {

	/** number of k-clans stored so far, the id of the last one */
	private int clanCount;

	@Override
	protected String getName() {
		return "k-Clan";
	}

	@Override
	protected void init() {
		super.init();
		clanCount = 0;
	}

	/**
	 * Stores the k-clique only if it is a k-clan. The k-clans are numbered from 1 in the order
	 * they are found.
	 */
	@Override
	protected void storeClique(LinkedList<Integer> list, int id) {
		boolean[] inside = new boolean[nodeArray.length];
		for (Integer i : list) {
			inside[i] = true;
		}
		for (Integer i : list) {
			int[] dist = distances(nodeArray, nodeArray[i], inside);
			for (Integer j : list) {
				if (dist[j] < 0) {
					return;
				}
			}
		}
		// The caller's id is ignored; clanCount numbers only the accepted cliques, so rejections
		// leave no gaps, and init restarts the numbering at 1 on each run.
		super.storeClique(list, ++clanCount);
	}
}
