package de.caldenia.generators;

import de.caldenia.base.Network;

/**
 * Graph generators implement this interface.
 */
public interface GraphGenerator {
	/**
	 * Set the number of nodes of the generated graph.
	 */
	void setNodeCount(int nodeCount);

	/**
	 * Get the number of nodes of the generated graph.
	 * @see #setNodeCount(int)
	 */
	int getNodeCount();

	/**
	 * Set whether the generated graph should be directed.
	 */
	void setDirected(boolean directed);

	/**
	 * Get whether the generated graph should be directed.
	 * @see #setDirected(boolean)
	 */
	boolean isDirected();

	/**
	 * Set the seed for a pseudo random number generator.
	 */
	void setSeed(long seed);

	/**
	 * Generate the graph.
	 */
	void generate(Network network);

	/**
	 * Whether a layout algorithm should be run on the generated graph.
	 */
	default boolean shouldLayoutGeneratedGraph() {
		// Returning false skips LayoutUtils.doDefaultLayout in GenerateTask, so the positions the
		// generator produced are kept.
		return true;
	}
}
