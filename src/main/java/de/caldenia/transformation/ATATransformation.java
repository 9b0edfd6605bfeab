/*
 * Sets up AdjacencyPower with the selector pair (atSelector, aSelector), in that order. The
 * superclass does the computing.
 */
package de.caldenia.transformation;

/**
 * Two-mode product A^T x A: an in-link followed by an out-link (column mode).
 */
public class ATATransformation extends AdjacencyPower {

	public ATATransformation() {
		super(atSelector, aSelector);
	}

}
