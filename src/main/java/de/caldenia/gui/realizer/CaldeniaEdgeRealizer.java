/*
 * Marks the program's edge realizers. Arrows keep scale 1 unless an implementer derives a factor,
 * for example from its line width.
 */
package de.caldenia.gui.realizer;

/**
 * Marks the program's own edge realizers: they keep their line width when copied from one another
 * and scale their arrows with the line width.
 */
public interface CaldeniaEdgeRealizer {

	/**
	 * The factor by which the arrows of the edge are scaled (1 for the standard size).
	 */
	default double getArrowScaleFactor() {
		return 1.0;
	}

}
