package de.caldenia.gui.realizer;

import de.caldenia.gui.util.LineStroke;
import org.calderio.graphml.P.BezierEdgeRealizer;
import org.calderio.graphml.P.EdgeLabel;
import org.calderio.graphml.P.EdgeRealizer;

public class CaldeniaBezierEdgeRealizer extends BezierEdgeRealizer implements
		CaldeniaEdgeRealizer {

	public CaldeniaBezierEdgeRealizer() {
	}

	/**
	 * Line width is copied only from a CaldeniaEdgeRealizer source.
	 */
	public CaldeniaBezierEdgeRealizer(EdgeRealizer edge) {
		super(edge);
		if (edge instanceof CaldeniaEdgeRealizer)
			LineStroke.setLineWidth(this, edge
					.getLineType().getLineWidth());
	}

	public EdgeRealizer createCopy(EdgeRealizer er) {
		return new CaldeniaBezierEdgeRealizer(er);
	}

	public double getArrowScaleFactor() {
		return Helper4Realizers.getArrowScaleFactor(getLineType()
				.getLineWidth());
	}

	public EdgeLabel createEdgeLabel() {
		return new CaldeniaEdgeLabel();
	}

	/**
	 * Other label types are copied into a new CaldeniaEdgeLabel, so the passed object itself is not
	 * added.
	 */
	public void addLabel(EdgeLabel l) {
		if (l instanceof CaldeniaEdgeLabel)
			super.addLabel(l);
		else {
			CaldeniaEdgeLabel m = new CaldeniaEdgeLabel();
			m.adoptValues(l);
			super.addLabel(m);
		}
	}

}
