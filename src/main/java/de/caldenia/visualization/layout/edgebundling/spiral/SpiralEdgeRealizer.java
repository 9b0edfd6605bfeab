/*
 * Draws an edge as a spiral curve instead of a bend polyline. Each realizer owns one Spiral,
 * linked both ways through setSpiral. setEndPoints builds that spiral from the node centres.
 * calculatePath then moves it to the current port positions and replaces the drawn path with the
 * spiral's full path.
 */
package de.caldenia.visualization.layout.edgebundling.spiral;

import java.awt.geom.GeneralPath;
import java.awt.geom.Point2D;

import org.calderio.graphml.P.Bend;
import org.calderio.graphml.P.EdgeRealizer;
import org.calderio.graphml.P.Graph2D;
import org.calderio.graphml.P.NodeRealizer;
import org.calderio.graphml.h.Node;

public class SpiralEdgeRealizer extends EdgeRealizer {
	/**
	 * Must be set before calculatePath runs, because that method uses it without a null check.
	 */
	protected Spiral spiral;

	public SpiralEdgeRealizer() {
		// use the super's default constructor
	}

	public SpiralEdgeRealizer(EdgeRealizer er) {
		super(er);
	}

	/**
	 * Creates a new SpiralEdgeRealizer with the given spiral.
	 */
	public SpiralEdgeRealizer(Spiral spiral) {
		this.setSpiral(spiral);
	}

	/**
	 * Creates a new SpiralEdgeRealizer. Uses the given realizer to set the
	 * current properties.
	 */
	public SpiralEdgeRealizer(EdgeRealizer er, Node source, Node target,
			double rotationFactor) {
		super(er);
		this.setEndPoints(source, target, rotationFactor);
	}

	/**
	 * Sets the end points for this {@link SpiralEdgeRealizer}.
	 */
	public void setEndPoints(Node source, Node target, double rotationFactor) {
		// The node's own graph is cast to Graph2D, so both nodes must belong to a Graph2D.
		Graph2D graph = (Graph2D) source.getGraph();
		Spiral spiral = new Spiral(graph.getCenterX(target),
				graph.getCenterY(target), graph.getCenterX(source),
				graph.getCenterY(source), rotationFactor);

		this.setSpiral(spiral);

		NodeRealizer layout = graph.getRealizer(target);
		// The spiral's node radius is 1.5 times the target's larger side; for example, a 40×20
		// node gives 60.
		double diameterNode = Math.max(layout.getWidth(), layout.getHeight());
		spiral.setNodeRadius(1.5 * diameterNode);
	}

	@Override
	protected synchronized byte calculatePath(Point2D p1, Point2D p2) {
		if (this.path == null) {
			this.path = new GeneralPath();
		}
		path.reset();

		NodeRealizer nl = this.getTargetRealizer();

		spiral.setCenter(this.getSourcePort().getAbsoluteX(nl),
				this.getSourcePort().getAbsoluteY(nl));

		// When the spiral is trailed, only the centre follows the ports and the stored target
		// stays as it is.
		if (!spiral.isTrailed()) {
			nl = this.getSourceRealizer();
			spiral.setTarget(this.getTargetPort().getAbsoluteX(nl),
					this.getTargetPort().getAbsoluteY(nl));
		}

		this.path = spiral.getPathComplete();
		// This runs after the new path is taken, so the notified spirals see the updated geometry.
		spiral.notifySpirals();
		setDirty();
		return 0;
	}

	@Override
	public Bend createBend(double x, double y, Bend nextBend, int side) {
		// We don't use bends in SpiralEdges.
		return null;
	}

	@Override
	public EdgeRealizer createCopy(EdgeRealizer er) {
		SpiralEdgeRealizer ser = new SpiralEdgeRealizer(er);
		// The spiral is copied rather than shared, because setSpiral on the copy would otherwise
		// unlink this realizer from it.
		ser.setSpiral(this.getSpiral().createCopy());
		return ser;
	}

	@Override
	public Bend insertBend(double x, double y) {
		Bend newBend = null;

		int seg = containsSeg(x, y);
		// A segment index between 1 and the bend count delegates to createBend, which here always
		// yields null; any other index appends a bend.
		if (seg > 0 && seg <= bends.size()) {
			newBend = createBend(x, y, bends.elementAt(seg - 1), 1);
		} else {
			newBend = appendBend(x, y);
		}
		return newBend;
	}

	@Override
	public void reInsertBend(Bend bend, Bend nextBend, int side) {

		// A side of 0 places the bend after nextBend; any other value places it before.
		if (side == 0) // insert after
		{
			if (bends.size() > 0 && nextBend == bends.last()) {
				bends.insertAfter(bend, bends.lastCell());
			} else {
				bends.insertAfter(bend, bends.findCell(nextBend));
			}
		} else // insert before
		{
			if (bends.size() > 0 && nextBend == bends.first()) {
				bends.insertBefore(bend, bends.firstCell());
			} else {
				bends.insertBefore(bend, bends.findCell(nextBend));
			}
		}
		setDirty();
	}

	@Override
	public Bend removeBend(Bend bend) {
		bends.remove(bend);
		setDirty();
		return bend;
	}

	public Spiral getSpiral() {
		return spiral;
	}

	public void setSpiral(Spiral spiral) {
		// The old spiral's listeners and back link are cleared first. The new spiral must not be
		// null.
		if (this.spiral != null) {
			this.spiral.clearListener();
			this.spiral.setEdgeRealizer(null);
		}

		this.spiral = spiral;
		this.spiral.setEdgeRealizer(this);
	}

}
