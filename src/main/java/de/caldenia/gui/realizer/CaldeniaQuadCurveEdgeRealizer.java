package de.caldenia.gui.realizer;

import de.caldenia.gui.util.LineStroke;

import org.calderio.graphml.P.N;
import org.calderio.graphml.P.O;
import org.calderio.graphml.P.cb;

/**
 * The program's quad-curve edge realizer: a poly-line whose bends are smoothed into quadratic
 * curves.
 */
public class CaldeniaQuadCurveEdgeRealizer extends cb implements CaldeniaEdgeRealizer {

	public CaldeniaQuadCurveEdgeRealizer() {
		super();
		setSmoothedBends(true);
	}

	/**
	 * Line width is copied only from a CaldeniaEdgeRealizer source.
	 */
	public CaldeniaQuadCurveEdgeRealizer(O edge) {
		super(edge);
		setSmoothedBends(true);
		if (edge instanceof CaldeniaEdgeRealizer) {
			LineStroke.setLineWidth(this, edge.getLineType().getLineWidth());
		}
	}

	@Override
	public O createCopy(O er) {
		return new CaldeniaQuadCurveEdgeRealizer(er);
	}

	@Override
	public double getArrowScaleFactor() {
		return Helper4Realizers.getArrowScaleFactor(getLineType().getLineWidth());
	}

	@Override
	public N createEdgeLabel() {
		return new CaldeniaEdgeLabel();
	}

	/**
	 * Other label types are copied into a new CaldeniaEdgeLabel.
	 */
	@Override
	public void addLabel(N l) {
		if (l instanceof CaldeniaEdgeLabel) {
			super.addLabel(l);
		} else {
			CaldeniaEdgeLabel m = new CaldeniaEdgeLabel();
			m.adoptValues(l);
			super.addLabel(m);
		}
	}

}
