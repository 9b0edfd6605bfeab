/*
 * A node label type whose clone builds a new label and copies the values through adoptValues
 * instead of Object.clone. The copy is therefore always exactly a CaldeniaNodeLabel.
 */
package de.caldenia.gui.realizer;
import org.calderio.graphml.P.NodeLabel;

/**
 * The node label of the program's node realizers.
 */
public class CaldeniaNodeLabel extends NodeLabel {

	public CaldeniaNodeLabel() {
		super();
	}

	public CaldeniaNodeLabel(String text) {
		super(text);
	}

	public CaldeniaNodeLabel(String text, byte position) {
		super(text);
		setPosition(position);
	}

	/**
	 * Builds a fresh label and copies the values through adoptValues.
	 */
	@Override
	public CaldeniaNodeLabel clone() {
		CaldeniaNodeLabel l = new CaldeniaNodeLabel();
		l.adoptValues(this);
		return l;
	}

}
