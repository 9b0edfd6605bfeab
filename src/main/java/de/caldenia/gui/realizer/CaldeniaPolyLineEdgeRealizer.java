/*
 * The standard poly-line edge realizer. Its stored labels are always CaldeniaEdgeLabels, and its
 * arrows scale with its line width. The copy constructor, also used by createCopy, sets the line
 * width again only when the source implements CaldeniaEdgeRealizer.
 */
package de.caldenia.gui.realizer;

import de.caldenia.gui.util.LineStroke;
import org.calderio.graphml.P.EdgeLabel;
import org.calderio.graphml.P.EdgeRealizer;
import org.calderio.graphml.P.PolyLineEdgeRealizer;

/**
 * The program's poly-line edge realizer (the standard edge realizer).
 */
public class CaldeniaPolyLineEdgeRealizer extends PolyLineEdgeRealizer implements CaldeniaEdgeRealizer {

	public CaldeniaPolyLineEdgeRealizer() {
		super();
	}

	/**
	 * Line width is copied only from a CaldeniaEdgeRealizer source.
	 */
	public CaldeniaPolyLineEdgeRealizer(EdgeRealizer edge) {
		super(edge);
		// Sources of any other type keep whatever width super(edge) gave the copy.
		if (edge instanceof CaldeniaEdgeRealizer) {
			LineStroke.setLineWidth(this, edge.getLineType().getLineWidth());
		}
	}

	@Override
	public EdgeRealizer createCopy(EdgeRealizer er) {
		return new CaldeniaPolyLineEdgeRealizer(er);
	}

	@Override
	public double getArrowScaleFactor() {
		// The arrow scale is computed from the current line width on every call, so it never goes
		// stale.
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
			// A label of another type is copied into a new CaldeniaEdgeLabel, and the original is
			// not added.
			CaldeniaEdgeLabel m = new CaldeniaEdgeLabel();
			m.adoptValues(l);
			super.addLabel(m);
		}
	}

}
