/*
 * Group-node label that sets its offset to place the label at the centroid of the group's polygon
 * when the shape type, label positions and model parameter match. In every other case it falls
 * back to the parent's offset calculation.
 */
package de.caldenia.gui.realizer;

import java.awt.geom.Point2D;

import org.calderio.graphml.P.NodeRealizer;
import org.calderio.graphml.label.LabelModelBase;
import org.calderio.graphml.label.NodeLabelModel;

/**
 * Subclass of node label that automatically positions itself to the centroid of
 * a group node, if available.
 */
public class CaldeniaGroupNodeLabel extends CaldeniaNodeLabel {

	public CaldeniaGroupNodeLabel() {
		super();
	}

	public CaldeniaGroupNodeLabel(String text) {
		super(text);
	}

	public CaldeniaGroupNodeLabel(String text, byte position) {
		super(text, position);
	}

	/**
	 * The copy is made as a group label, so the centroid placement survives cloning.
	 */
	public CaldeniaNodeLabel clone() {
		CaldeniaNodeLabel vnl = new CaldeniaGroupNodeLabel();
		vnl.adoptValues(this);
		return vnl;
	}

	public void calculateOffset() {
		LabelModelBase lm = getLabelModel();
		NodeRealizer nrd = getRealizer();
		if (lm instanceof NodeLabelModel
				&& nrd instanceof CaldeniaGroupNodeRealizer) {
			CaldeniaGroupNodeRealizer vgnr = (CaldeniaGroupNodeRealizer) nrd;
			NodeLabelModel nlm = (NodeLabelModel) lm;
			// All three fixed values must match at once, otherwise the normal placement applies.
			if (vgnr.getShapeType() == 11
					&& nlm.getPositions() == 130816
					&& getModelParameter().equals(256)) {

				PolygonSimple shp = vgnr.getShape();
				if (shp != null) {
					Point2D p = shp.getCentroid();
					// The offset is relative to the realizer's x and y. A centroid at (50, 40)
					// with the node at (10, 10) gives an offset of (40, 30).
					setOffset(p.getX() - nrd.getX(), p.getY() - nrd.getY());
					return;
				}
			}
		}
		// This point is reached when the label model, the realizer or the values do not match, or
		// when the shape is null.
		super.calculateOffset();
	}
}
