/*
 * Sets up AdjacencyPower with the selector pair (aSelector, atSelector), in that order. All
 * computation happens in the superclass.
 */
package de.caldenia.transformation;

/**
 * Two-mode product A x A^T: an out-link followed by an in-link (row mode).
 */
public class AATTransformation extends AdjacencyPower {

	public AATTransformation() {
		super(aSelector, atSelector);
	}

}
