package de.teltadex.algo.clustering.index;

/**
 * A quality index of a clustering. It follows the changes of its clustering.
 */
public interface Index {

	/** @return the value with the edge weights of the graph interpretation */
	double getValue();

	/** @return the value with all edge weights 1 */
	double getUnweightedValue();
}
