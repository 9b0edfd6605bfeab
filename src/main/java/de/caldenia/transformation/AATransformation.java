/*
 * Sets up AdjacencyPower with aSelector used twice. The superclass does the computing.
 */
package de.caldenia.transformation;

/**
 * Two-mode product A x A: a walk along two out-links.
 */
public class AATransformation extends AdjacencyPower {

	public AATransformation() {
		super(aSelector, aSelector);
	}

}
