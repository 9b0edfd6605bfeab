/*
 * Declares one analysis of a multi-metric run. The attribute name ties the methods together:
 * initializeAlgo writes its result there and causesConflict checks whether that name is already
 * taken, so a caller can check before running.
 */
package de.caldenia.operations.algorithms;

import de.caldenia.analysis.AnalysisAlgorithm;
import de.caldenia.base.Network;

/**
 * One analysis of the "many metrics" run: it writes its result into an attribute of the given
 * name, which may already exist.
 */
public interface AnalysisAlgorithmControlInterface {

	void runAlgorithm(Network network);

	String getAttributeName();

	/**
	 * Runs the algorithm on the network and stores the result under {@link #getAttributeName()}.
	 */
	void initializeAlgo(AnalysisAlgorithm algo, Network network);

	/**
	 * @return whether the result attribute exists already
	 */
	boolean causesConflict(Network network);
}
