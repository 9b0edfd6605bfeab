/*
 * Runs two sub-transformations on the same network in a fixed order. The subset network is built
 * first, and the transitive reduction then thins its links. The network is attached to both before
 * the run and detached in a finally block, so neither keeps a reference after a failure.
 */
package de.caldenia.transformation.twoModetoLattice;

import de.caldenia.transformation.TransformationAlgorithm;

/**
 * Turns a two-mode network into its lattice: the subset network of the intersections of the
 * actors' feature sets ({@link TwoModeToSubsetNetwork}), reduced to its covering links by
 * {@link TransitiveReduction}.
 */
public class TwoModeToLattice extends TransformationAlgorithm {

	private final TwoModeToSubsetNetwork subsetNetwork = new TwoModeToSubsetNetwork();

	private final TransitiveReduction reduction = new TransitiveReduction();

	@Override
	protected void doTransformation() {
		subsetNetwork.setNetwork(network);
		reduction.setNetwork(network);
		// The order matters: the reduction works on the links that the subset step has just
		// created.
		try {
			subsetNetwork.doTransformation();
			reduction.doTransformation();
		} finally {
			subsetNetwork.setNetwork(null);
			reduction.setNetwork(null);
		}
	}
}
