/*
 * Edge label whose copies stay of this type.
 */
package de.caldenia.gui.realizer;
import org.calderio.graphml.P.EdgeLabel;

public class CaldeniaEdgeLabel extends EdgeLabel {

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
	 * The copy is a new instance filled through adoptValues, not super.clone().
	 */
	public CaldeniaEdgeLabel clone() {
		CaldeniaEdgeLabel vnl = new CaldeniaEdgeLabel();
		vnl.adoptValues(this);
		return vnl;
	}

}
