package de.caldenia.gui.realizer;

import org.calderio.graphml.P.N;

public class CaldeniaEdgeLabel extends N {

	public CaldeniaEdgeLabel() {
		super();
	}

	public CaldeniaEdgeLabel(String text) {
		super(text);
	}

	public CaldeniaEdgeLabel(String text, byte position) {
		super(text, position);
	}

	/**
	 * Builds a fresh label and copies values through adoptValues.
	 */
	public CaldeniaEdgeLabel clone() {
		CaldeniaEdgeLabel vnl = new CaldeniaEdgeLabel();
		vnl.adoptValues(this);
		return vnl;
	}

}
