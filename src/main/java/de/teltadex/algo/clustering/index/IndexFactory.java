/*
 * Factory interface that builds a quality index bound to a given clustering.
 */
package de.teltadex.algo.clustering.index;

import de.teltadex.algo.clustering.Clustering;

/**
 * Creates a quality index for a clustering.
 */
public interface IndexFactory {

	Index getIndex(Clustering clustering);
}
