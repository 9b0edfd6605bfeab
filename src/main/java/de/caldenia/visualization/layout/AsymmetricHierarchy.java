/*
 * Lays out the network's nodes from a singular value decomposition of the skew-symmetric part of a
 * 0/1 dominance matrix built from edge weights. doMainLayout builds the matrix with getDiMatrix,
 * and analyseMatrix turns it into coordinates in coordX/coordY and sets radius. In VERTICAL mode,
 * applyPolar then rewrites those coordinates as shifted distance and angle. Finally it scales
 * every value by 500 into the node realizers and adds a background that depends on the mode.
 * network, weight and mode must be set through the setters before a layout runs, because they are
 * read without checks.
 */
package de.caldenia.visualization.layout;

import de.caldenia.attributes.AttributeInterface;
import de.caldenia.base.Mediator;
import de.caldenia.base.Network;
import de.caldenia.util.math.DoubleMatrix2D;
import de.caldenia.util.math.LinearAlgebra;
import de.caldenia.util.math.MutableDoubleMatrix2D;
import de.caldenia.util.math.SingularValueDecomposition;
import de.caldenia.visualization.mapping.BackgroundDrawable;
import de.caldenia.visualization.mapping.ProminenceModel;
import de.caldenia.visualization.mapping.Visualization;
import de.caldenia.visualization.mapping.status.StatusCoordinatesDrawer;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.geom.Line2D;
import java.util.Arrays;
import java.util.Comparator;
import java.util.stream.IntStream;

import org.calderio.graphml.P.Drawable;
import org.calderio.graphml.P.Graph2D;
import org.calderio.graphml.P.Graph2DView;
import org.calderio.graphml.h.Edge;
import org.calderio.graphml.h.EdgeCursor;
import org.calderio.graphml.h.Node;
import org.calderio.graphml.h.NodeCursor;
import org.calderio.graphml.h.NodeMap;
import org.calderio.graphml.label.LayoutGraph;
import org.calderio.graphml.label.Layouter;

/**
 * Layouter to create an asymmetric hierarchical layout.
 *
 * The node coordinates are taken from the singular value decomposition of the
 * skew-symmetric part of the dominance matrix of the network.
 */
public class AsymmetricHierarchy implements Layouter {

	/**
	 * VERTICAL passes the SVD coordinates through applyPolar and draws status coordinates. RADIAL
	 * keeps the Cartesian SVD coordinates and draws a background circle. toString gives lowercase
	 * names, for example "radial".
	 */
	public enum LayoutType {
		RADIAL, VERTICAL;

		@Override
		public String toString() {
			return this.name().toLowerCase();
		}
	}

	private AttributeInterface<Edge> weight;

	private NodeMap coordX;

	private NodeMap coordY;

	/**
	 * getDiMatrix and applyPolar index their arrays by node.index(), so indices must run from 0 to
	 * nodeCount-1.
	 */
	private Node nodes[];

	/**
	 * Set in analyseMatrix and used by applyPolar as a distance offset and by the RADIAL
	 * background as the circle size.
	 */
	private double radius;

	private Network network;

	private AsymmetricHierarchy.LayoutType mode;

	private boolean drawBG = true;

	@Override
	public boolean canLayout(LayoutGraph layoutGraph) {
		return true;
	}

	@Override
	public void doLayout(LayoutGraph layoutGraph) {
		doMainLayout();
	}

	public void doMainLayout() {
		Graph2D g2d = network.getGraph2D();
		nodes = g2d.getNodeArray();
		Mediator.getInstance().getWindow().getActiveView();

		coordX = g2d.createNodeMap();
		coordY = g2d.createNodeMap();

		DoubleMatrix2D mat = getDiMatrix(g2d);

		analyseMatrix(mat);

		switch (this.mode) {
			case RADIAL:
				break;
			case VERTICAL:
				applyPolar(coordX, coordY);
				break;
			default:
				break;
		}

		// Coordinates are unit-scale SVD values, so a coordinate of 0.3 becomes a center at 150.
		for (Node n : nodes) {
			// assign visible sizes to the results
			g2d.getRealizer(n).setCenterX(500 * coordX.getDouble(n));
			g2d.getRealizer(n).setCenterY(500 * coordY.getDouble(n));
		}

		// draw background
		if (drawBG) {
			switch (this.mode) {

				case VERTICAL:
					ProminenceModel pm = new ProminenceModel(network, null, 0, true);
					Graph2DView indVis = network.getGraph2D().getCurrentView();

					StatusCoordinatesDrawer statusCoordinatesDrawer = new StatusCoordinatesDrawer();
					statusCoordinatesDrawer.setModel(pm);
					statusCoordinatesDrawer.setDrawingArea(indVis.getVisibleRect(), indVis.getGraph2D().getBoundingBox(), Visualization.Orientation.BOTTOM_TOP);
					statusCoordinatesDrawer.assignCoordinates(drawBG);
					statusCoordinatesDrawer.clear();
					break;

				case RADIAL:
					// Uses the same 500 scale as the node centers, so radius 0.5 gives 500·√2·0.5
					// ≈ 353.6.
					BGCircleDrawable bGCircleDrawable = new BGCircleDrawable("bg circle", 0, 0, 500 * Math.sqrt(2) * radius);
					network.addVisualizationBGDrawable(bGCircleDrawable, true);
					break;
				default:
					break;
			}

		}
	}

	/**
	 * Builds a 0/1 dominance matrix indexed by index(). For each neighbouring pair, a 1 goes in the
	 * row of the node whose weight toward the other is larger. A missing direction counts as 0,
	 * and equal weights leave both entries 0.
	 */
	private DoubleMatrix2D getDiMatrix(Graph2D g) {

		// A node is marked done only after all its neighbours are handled, so each neighbouring
		// pair is compared once, from the side reached first.
		boolean done[] = new boolean[g.nodeCount()];

		MutableDoubleMatrix2D mat = LinearAlgebra.makeDense(g.nodeCount(), g.nodeCount());
		for (Node n : nodes) {
			NodeCursor adjEdges = n.neighbors();

			while (adjEdges.ok()) {
				if (!done[adjEdges.node().index()]) {
					double w1 = 0;
					if (n.getEdge(adjEdges.node()) != null) {
						w1 = weight.getDouble(n.getEdge(adjEdges.node()));
					}
					double w2 = 0;
					if (adjEdges.node().getEdge(n) != null) {
						w2 = weight.getDouble(adjEdges.node().getEdge(n));
					}
					// Example: w1 = 3 and w2 = 1 puts a 1 at (n, neighbour) and leaves (neighbour,
					// n) at 0.
					if (w1 > w2) {
						mat.setDouble(n.index(), adjEdges.node().index(), 1);
					} else if (w2 > w1) {
						mat.setDouble(adjEdges.node().index(), n.index(), 1);
					}
				}
				adjEdges.next();
			}
			done[n.index()] = true;
		}
		return mat;
	}

	/**
	 * Computes (M − Mᵀ)/2, so a dominance entry 1 at (i,j) with 0 at (j,i) gives 0.5 and −0.5, and
	 * the diagonal is always 0.
	 */
	private DoubleMatrix2D getSkew(DoubleMatrix2D mat) {
		MutableDoubleMatrix2D ret = LinearAlgebra.makeDense(mat.countRows(), mat.countColumns());

		for (int i = 0; i < mat.countRows(); i++) {
			for (int j = 0; j < mat.countColumns(); j++) {
				ret.setDouble(i, j, (mat.getDouble(i, j) - mat.getDouble(j, i)) / 2);
			}
		}
		return ret;
	}

	/**
	 * Uses the columns of U for the two largest singular values as x and y, both scaled by the
	 * square root of the largest. The nonzero singular values of a real skew-symmetric matrix come
	 * in equal pairs, so these two columns belong to the leading pair.
	 */
	private void analyseMatrix(DoubleMatrix2D mat) {
		DoubleMatrix2D z = getSkew(mat);

		SingularValueDecomposition svd = LinearAlgebra.doSVD(z);

		DoubleMatrix2D u = svd.getU();
		double s[] = svd.getSingularValues();

		// indices of the singular values in descending order, if the decomposition does not order them
		int ranking[] = svd.isOrdered() ? null :
		                IntStream.range(0, s.length)
		                         .boxed()
		                         .sorted(Comparator.comparingDouble((Integer i) -> s[i]).reversed())
		                         .mapToInt(ele -> ele)
		                         .toArray();

		// Reads indices 0 and 1, so the network needs at least two nodes.
		int first = ranking != null ? ranking[0] : 0;
		int second = ranking != null ? ranking[1] : 1;


		double sFirst = s[first];
		double sSecond = Math.sqrt(sFirst);

		// Example: largest singular value 2 with 8 nodes gives 2·√(2/8) = 1.
		radius = 2 * Math.sqrt(sFirst / mat.countColumns());

		for (Node n : nodes) {
			coordX.setDouble(n, sSecond * u.getDouble(n.index(), first));
			System.out.println("X-CO: " + coordX.getDouble(n));
			coordY.setDouble(n, sSecond * (-u.getDouble(n.index(), second)));
			System.out.println("Y-CO: " + coordY.getDouble(n));
		}

		System.out.println("matrix\n" + mat);
		System.out.println("matrix z\n" + z);
		System.out.println("matrix u\n" + u);
		System.out.println("matrix s\n" + Arrays.toString(s));
		System.out.println("matrix v\n" + svd.getV());

	}

	/**
	 * Angles use atan2(x, y), measured from the positive y axis toward x. This matches the test
	 * ray's endpoint (maxR·sin t, maxR·cos t).
	 */
	private void applyPolar(NodeMap xc, NodeMap yc) {
		final Integer indices[] = new Integer[nodes.length];
		final double phis[] = new double[nodes.length];
		final double r[] = new double[nodes.length];

		double maxR = 0;

		for (Node n : nodes) {
			indices[n.index()] = n.index();
			double x = xc.getDouble(n);
			double y = yc.getDouble(n);
			double r2 = Math.sqrt(x * x + y * y);
			if (maxR < r2) {
				maxR = r2;
			}
			r[n.index()] = r2;
			phis[n.index()] = Math.atan2(x, y);
		}
		// Sorts node indices by angle so that consecutive entries are angular neighbours.
		Arrays.sort(indices, new Comparator<Integer>() {
			@Override
			public int compare(Integer o1, Integer o2) {
				return Double.compare(phis[o1], phis[o2]);
			}
		});

		double midAngle = Double.NaN;

		// Tries the bisector of each pair of consecutive angles. The first bisector whose ray from
		// the origin misses at least one edge, checked in edge order, becomes midAngle. With fewer
		// than two nodes or no edges it stays NaN, and every y written below is then NaN.
		for (int i = 1; Double.isNaN(midAngle) && i < nodes.length; i++) {
			int index = indices[i];
			double t = (phis[indices[i - 1]] + phis[index]) / 2;
			Line2D testLine = new Line2D.Double(0, 0, maxR * Math.sin(t), maxR * Math.cos(t));
			EdgeCursor ec = network.getGraph2D().edges();
			while (Double.isNaN(midAngle) && ec.ok()) {
				if (!testLine.intersectsLine(xc.getDouble(ec.edge().source()),
				                             yc.getDouble(ec.edge().source()),
				                             xc.getDouble(ec.edge().target()),
				                             yc.getDouble(ec.edge().target()))) {
					midAngle = t;
				}
				ec.next();
			}
		}

		// Adds up each edge's angular step from source to target, first wrapped into [0, 2π), and
		// divides by the edge count. Example: steps 1 and 5 average 3, which is below π, so
		// mirrored is −1.
		double direction = 0;
		EdgeCursor ec = network.getGraph2D().edges();
		while (ec.ok()) {
			double x1 = xc.getDouble(ec.edge().source());
			double y1 = yc.getDouble(ec.edge().source());
			double x2 = xc.getDouble(ec.edge().target());
			double y2 = yc.getDouble(ec.edge().target());
			double phi1 = Math.atan2(x1, y1);
			double phi2 = Math.atan2(x2, y2);
			if (phi2 < phi1) {
				phi2 += 2 * Math.PI;
			}

			direction += ((phi2 - phi1) / network.numberOfEdges());

			ec.next();

		}

		double mirrored = direction > Math.PI ? 1 : -1;

		for (Node n : nodes) {
			indices[n.index()] = n.index();
			double x = xc.getDouble(n);
			double y = yc.getDouble(n);
			double r2 = Math.sqrt(x * x + y * y);
			// A node whose distance from the origin equals radius gets x = 0.
			xc.setDouble(n, r2 - radius);
			// Java's % keeps the sign of the dividend, so y lies in (−2π, 2π). Example: angle −1
			// with midAngle 0.5 gives −0.5 before mirroring.
			yc.setDouble(n, mirrored * ((Math.atan2(x, y) + midAngle) % (2 * Math.PI)));
		}
	}


	public void setWeight(AttributeInterface<Edge> weight) {
		this.weight = weight;
	}

	public void setNetwork(Network network) {
		this.network = network;
	}

	public void setMode(LayoutType mode) {
		this.mode = mode;
	}

	public void setDrawBG(boolean drawBG) {
		this.drawBG = drawBG;
	}

	/**
	 * The bounds are a square of side 2r centred on (x, y), each value truncated to int.
	 */
	static class BGCircleDrawable extends BackgroundDrawable {
		private final double centerX;
		private final double centerY;
		private final double radius;
		private Drawable otherDrawable;

		public BGCircleDrawable(String name, double x, double y, double r) {
			super(name, new Rectangle((int) (x - r), (int) (y - r), (int) (2 * r), (int) (2 * r)));
			initDrawingArea(1, 1, 1, 1);
			this.centerX = x;
			this.centerY = y;
			this.radius = r;
		}

		public void setPreviousDrawable(Drawable d) {
			this.otherDrawable = d;
		}

		public Drawable getPreviousDrawable() {
			return otherDrawable;
		}

		/**
		 * The stored radius is used as the oval's width and height around the center. A cross with
		 * arms of radius/25 is drawn at the origin, not at the center. Example: radius 500 gives a
		 * 500-wide oval and arms of 20.
		 */
		@Override
		public void paint(Graphics2D graphics2D) {
			graphics2D.setColor(Color.BLUE);

			double scaledSize = radius;

			graphics2D.drawOval(Math.round((float) (centerX - scaledSize / 2)),
			                    Math.round((float) (centerY - scaledSize / 2)),
			                    (int) scaledSize,
			                    (int) scaledSize);
			graphics2D.drawLine((int) (-radius / 25),
			                    0,
			                    (int) (radius / 25),
			                    0);
			graphics2D.drawLine(0,
			                    (int) (-radius / 25),
			                    0,
			                    (int) (radius / 25));
		}
	}
}
