/*
 * A poly-line realizer whose bends are always smoothed into quadratic curves. Its labels are
 * always stored as CaldeniaEdgeLabels, and its arrows scale with the line width. Copies go through
 * the copy constructor, which takes the line width over only from CaldeniaEdgeRealizer sources.
 */
package de.caldenia.gui.realizer;

import de.caldenia.gui.util.LineStroke;
import org.calderio.graphml.P.EdgeLabel;
import org.calderio.graphml.P.EdgeRealizer;
import org.calderio.graphml.P.PolyLineEdgeRealizer;

/**
 * The program's quad-curve edge realizer: a poly-line whose bends are smoothed into quadratic
 * curves.
 */
public class CaldeniaQuadCurveEdgeRealizer extends PolyLineEdgeRealizer implements CaldeniaEdgeRealizer {

	public CaldeniaQuadCurveEdgeRealizer() {
		super();
		setSmoothedBends(true);
	}

	/**
	 * Line width is copied only from a CaldeniaEdgeRealizer source.
	 */
	public CaldeniaQuadCurveEdgeRealizer(EdgeRealizer edge) {
		super(edge);
		// Smoothing is set after super(edge), so every copy is smoothed whatever the source's
		// setting.
		setSmoothedBends(true);
		if (edge instanceof CaldeniaEdgeRealizer) {
			// The width is set again only for sources that implement CaldeniaEdgeRealizer. Other
			// sources keep what super(edge) gave.
			LineStroke.setLineWidth(this, edge.getLineType().getLineWidth());
		}
	}

	@Override
	public EdgeRealizer createCopy(EdgeRealizer er) {
		return new CaldeniaQuadCurveEdgeRealizer(er);
	}

	@Override
	public double getArrowScaleFactor() {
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
			CaldeniaEdgeLabel m = new CaldeniaEdgeLabel();
			// A foreign label is copied into a new CaldeniaEdgeLabel, so every stored label has
			// this type.
			m.adoptValues(l);
			super.addLabel(m);
		}
	}

}
