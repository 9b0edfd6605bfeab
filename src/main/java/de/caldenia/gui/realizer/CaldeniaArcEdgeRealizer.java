/*
 * An arc edge realizer whose stored labels are always CaldeniaEdgeLabels and whose arrows scale
 * with its line width. Copies are made through the copy constructor, which takes the line width
 * over only from realizers that implement CaldeniaEdgeRealizer.
 */
package de.caldenia.gui.realizer;

import de.caldenia.gui.util.LineStroke;
import org.calderio.graphml.P.ArcEdgeRealizer;
import org.calderio.graphml.P.EdgeLabel;
import org.calderio.graphml.P.EdgeRealizer;

/**
 * The program's arc edge realizer.
 */
public class CaldeniaArcEdgeRealizer extends ArcEdgeRealizer implements CaldeniaEdgeRealizer {

	public CaldeniaArcEdgeRealizer() {
		super();
	}

	/**
	 * Line width is copied only from a CaldeniaEdgeRealizer source.
	 */
	public CaldeniaArcEdgeRealizer(EdgeRealizer edge) {
		super(edge);
		// For any other source the width is not set again here, so it stays as super(edge) left
		// it.
		if (edge instanceof CaldeniaEdgeRealizer) {
			LineStroke.setLineWidth(this, edge.getLineType().getLineWidth());
		}
	}

	@Override
	public EdgeRealizer createCopy(EdgeRealizer er) {
		// Copies go through the copy constructor, so the line-width rule holds for them too.
		return new CaldeniaArcEdgeRealizer(er);
	}

	@Override
	public double getArrowScaleFactor() {
		// The arrow size follows the current line width, so changing the width resizes the arrows.
		return Helper4Realizers.getArrowScaleFactor(getLineType().getLineWidth());
	}

	@Override
	public EdgeLabel createEdgeLabel() {
		return new CaldeniaEdgeLabel();
	}

	/**
	 * Other label types are copied into a new CaldeniaEdgeLabel.
	 */
	@Override
	public void addLabel(EdgeLabel l) {
		if (l instanceof CaldeniaEdgeLabel) {
			super.addLabel(l);
		} else {
			// A foreign label is wrapped in a new CaldeniaEdgeLabel, and the label passed in is
			// never added itself.
			CaldeniaEdgeLabel m = new CaldeniaEdgeLabel();
			m.adoptValues(l);
			super.addLabel(m);
		}
	}

}
