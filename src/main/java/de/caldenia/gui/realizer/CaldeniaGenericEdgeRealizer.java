/*
 * Edge realizer that keeps line width, arrow scaling and labels in the Caldenia types when it is
 * created or copied.
 */
package de.caldenia.gui.realizer;

import de.caldenia.gui.util.LineStroke;
import org.calderio.graphml.P.EdgeLabel;
import org.calderio.graphml.P.EdgeRealizer;
import org.calderio.graphml.P.GenericEdgeRealizer;

public class CaldeniaGenericEdgeRealizer extends GenericEdgeRealizer implements
		CaldeniaEdgeRealizer {

	public CaldeniaGenericEdgeRealizer() {
		super();
	}

	public CaldeniaGenericEdgeRealizer(String type) {
		super(type);
	}

	/**
	 * Line width is carried over only when the source is a CaldeniaEdgeRealizer.
	 */
	public CaldeniaGenericEdgeRealizer(EdgeRealizer edge) {
		super(edge);

		if (edge instanceof CaldeniaEdgeRealizer)
			LineStroke.setLineWidth(this, edge
					.getLineType().getLineWidth());
	}
	
	/**
	 * A copy is built through the converting constructor, so line width carries over only from
	 * Caldenia sources.
	 */
	public EdgeRealizer createCopy(EdgeRealizer er) {
		return new CaldeniaGenericEdgeRealizer(er);
	}

	/**
	 * Arrow size follows the current line width through Helper4Realizers.
	 */
	public double getArrowScaleFactor() {
		return Helper4Realizers.getArrowScaleFactor(getLineType()
				.getLineWidth());
	}

	public EdgeLabel createEdgeLabel() {
		return new CaldeniaEdgeLabel();
	}

	/**
	 * Non-CaldeniaEdgeLabel labels are converted, keeping every label of this realizer a
	 * CaldeniaEdgeLabel.
	 */
	public void addLabel(EdgeLabel l) {
		// An accepted label is stored as given, while any other label is copied first.
		if (l instanceof CaldeniaEdgeLabel)
			super.addLabel(l);
		else {
			CaldeniaEdgeLabel m = new CaldeniaEdgeLabel();
			m.adoptValues(l);
			super.addLabel(m);
		}
	}

}
