package de.caldenia.gui.realizer;

import de.caldenia.gui.util.LineStroke;

import org.calderio.graphml.P.N;
import org.calderio.graphml.P.O;
import org.calderio.graphml.P.w;

public class CaldeniaBezierEdgeRealizer extends w implements
		CaldeniaEdgeRealizer {

	public CaldeniaBezierEdgeRealizer() {
	}

	/**
	 * Line width is copied only from a CaldeniaEdgeRealizer source.
	 */
	public CaldeniaBezierEdgeRealizer(O edge) {
		super(edge);
		if (edge instanceof CaldeniaEdgeRealizer)
			LineStroke.setLineWidth(this, edge
					.getLineType().getLineWidth());
	}

	public O createCopy(O er) {
		return new CaldeniaBezierEdgeRealizer(er);
	}

	public double getArrowScaleFactor() {
		return Helper4Realizers.getArrowScaleFactor(getLineType()
				.getLineWidth());
	}

	public N createEdgeLabel() {
		return new CaldeniaEdgeLabel();
	}

	/**
	 * Other label types are copied into a new CaldeniaEdgeLabel, so the passed object itself is not
	 * added.
	 */
	public void addLabel(N l) {
		if (l instanceof CaldeniaEdgeLabel)
			super.addLabel(l);
		else {
			CaldeniaEdgeLabel m = new CaldeniaEdgeLabel();
			m.adoptValues(l);
			super.addLabel(m);
		}
	}

}
