package de.caldenia.gui.realizer;

import de.caldenia.gui.util.LineStroke;

import org.calderio.graphml.P.N;
import org.calderio.graphml.P.O;
import org.calderio.graphml.P.g;

/**
 * The program's arc edge realizer.
 */
public class CaldeniaArcEdgeRealizer extends g implements CaldeniaEdgeRealizer {

	public CaldeniaArcEdgeRealizer() {
		super();
	}

	/**
	 * Line width is copied only from a CaldeniaEdgeRealizer source.
	 */
	public CaldeniaArcEdgeRealizer(O edge) {
		super(edge);
		if (edge instanceof CaldeniaEdgeRealizer) {
			LineStroke.setLineWidth(this, edge.getLineType().getLineWidth());
		}
	}

	@Override
	public O createCopy(O er) {
		return new CaldeniaArcEdgeRealizer(er);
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
