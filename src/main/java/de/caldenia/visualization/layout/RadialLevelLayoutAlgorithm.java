package de.caldenia.visualization.layout;

import de.caldenia.attributes.AttributeInterface;
import de.caldenia.base.Mediator;
import de.caldenia.base.Network;
import de.caldenia.gui.realizer.CaldeniaPolyLineEdgeRealizer;
import de.caldenia.gui.realizer.CaldeniaSplineEdgeRealizer;
import de.caldenia.util.LayoutUtils;
import de.caldenia.visualization.mapping.radial.PosComparator;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import org.calderio.graphml.P.Bend;
import org.calderio.graphml.P.BendCursor;
import org.calderio.graphml.P.Drawable;
import org.calderio.graphml.P.Graph2D;
import org.calderio.graphml.P.Graph2DView;
import org.calderio.graphml.P.LineType;
import org.calderio.graphml.h.Edge;
import org.calderio.graphml.h.EdgeCursor;
import org.calderio.graphml.h.Node;
import org.calderio.graphml.h.NodeCursor;
import org.calderio.graphml.i.Point;
import org.calderio.graphml.label.LayoutGraph;
import org.calderio.graphml.label.Layouter;

/**
 * Radial Coordinate Assignment:
 *  zuerst (trivial) y-Koordinaten, dann (nicht-trivial) x-Koordinaten so, dass Kreuzungen minimiert werden
 */

public class RadialLevelLayoutAlgorithm implements Layouter {

	/**
	 * The position in this array is the orientation value. Entry 0, the median, is also what
	 * doLayout uses for any value outside 1 to 4.
	 */
	public static String[] orientationKeys = { "layoutAlgo.radial_level.median",
						"layoutAlgo.radial_level.upperleft",
		                "layoutAlgo.radial_level.upperright",
		                "layoutAlgo.radial_level.lowerleft",
		                "layoutAlgo.radial_level.lowerright" };
	
	// aktives ViewGraph
	protected Graph2D viewGraph;
	
	protected Mediator mediator;
	
	// speichert zu jedem Niveau die Knoten, die auf diesem Niveau liegen
	protected List<Node>[] levels;
	// speichert die Anzahl Niveaus
	protected int maxLevel;
	
	// speichert die oberen Nachbarn jedes Knotens
	protected List<Node>[] upper_neighbors;
	
	// speichert die unteren Nachbarn jedes Knotens
	protected List<Node>[] lower_neighbors;
	
	// speichert Ausrichtung des Hor-Cord-Assignment Algorithmus
	private int orientation;
	
	// speichert, ob das Ergebnis ein radiales Layout sein soll
	private boolean doRadial;
	
	// speichert, ob das Ergebnis ein mit Hintergrundkreisen versehenes Layout
	// sein soll
	private boolean doBackgroundDrawing;

        private boolean updateEnabled = true;
	
	/** Default constructor. */
	public RadialLevelLayoutAlgorithm() {
		// doLayout dereferences mediator straight away, so an instance built here needs main
		// before it can lay out.
		this.orientation = 0;
	}
	
	public RadialLevelLayoutAlgorithm(int orientation, boolean doRadial,
                boolean doBackgroundDrawing, Mediator mediator) {
                this.orientation = orientation;
                this.doRadial = doRadial;
                this.doBackgroundDrawing = doBackgroundDrawing;
                this.mediator = mediator;
	}
	
	
	/**
	 * Resets every setting, as the four-argument constructor does, and turns updates back on.
	 */
	public void main(int orientation, boolean doRadial,
                boolean doBackgroundDrawing, Mediator mediator) {
                updateEnabled = true;
                this.orientation = orientation;
                this.doRadial = doRadial;
                this.doBackgroundDrawing = doBackgroundDrawing;
                this.mediator = mediator;
	}
	
	/**
	 * @see org.calderio.graphml.label.Layouter#canLayout(org.calderio.graphml.label.LayoutGraph)
	 */
	@Override
	public boolean canLayout(LayoutGraph graph) {
		return true;
	}

	/**
	 * Places the nodes according to their level and pos attributes.
	 * @param lg the data structure which stores the layout
	 */
	@Override
	public void doLayout(LayoutGraph lg) {
		System.out.println("Doing radial level layout");
		
		Network net = mediator.getActiveNetwork();
		// Positions come from the mediator's active network. lg only receives the node centers,
		// indexed by the same node().index() values, so lg must hold those nodes in the same order.
		viewGraph = net.getGraph2D();
		
                Graph2DView view = mediator.getWindow().getActiveView();
		
		//Prüfe ob die Attribute gesetzt sind.
		if (!net.getNodeAttributeManager().isAttribute("level")
			|| !net.getNodeAttributeManager().isAttribute("pos")) {
			// Both node attributes "level" and "pos" must exist. Otherwise nothing is moved.
			return;
		}
		
		AttributeInterface<Node> level_att =
			net.getNodeAttributeManager().getAttribute("level");

		AttributeInterface<Node> pos_att =
			net.getNodeAttributeManager().getAttribute("pos");

                for (Iterator iter = view.getBackgroundDrawables().iterator(); iter.hasNext(); ) {
                        Drawable currentD = (Drawable) iter.next();
                        view.removeBackgroundDrawable(currentD);
                }


		// Berechne Anzahl Niveaus im Graphen und speicher sie in maxLevel
		maxLevel = -1;
		NodeCursor nodes = viewGraph.nodes();
		while (nodes.ok()) {
			if (level_att.getInt(nodes.node()) > maxLevel)
				maxLevel = level_att.getInt(nodes.node());
			nodes.next();
		}
		
		// Erstelle Feld von Listen in der Knoten verwaltet werden,
		// die auf den entsprechenden Niveaus liegen
		levels = new ArrayList[maxLevel + 1];
		
		// Erstelle Feld von Listen in denen die möglichen oberen und unteren
		// Nachbarn jedes Knotens verwaltet werden.
		upper_neighbors = new ArrayList[viewGraph.nodeCount()];
		lower_neighbors = new ArrayList[viewGraph.nodeCount()];

		NodeCursor node_cur = viewGraph.nodes();
		while (node_cur.ok()) {
			upper_neighbors[node_cur.node().index()] =
				new ArrayList<Node>();
			lower_neighbors[node_cur.node().index()] =
				new ArrayList<Node>();
			// speichere die neuen Knoten in die entsprechenden Listen
			int index = level_att.getInt(node_cur.node());
			// Level values must lie between 0 and maxLevel. A negative level throws here, and a
			// level that no node uses leaves a null list.
			if (levels[index] == null) levels[index] = new ArrayList<Node>();
			levels[index].add(node_cur.node());
			node_cur.next();
		}
		
		// sortiere die einzelnen Listen, damit die Knoten
		// in der "Frist" enthalten sind
		PosComparator posComp = new PosComparator(pos_att);
		// Level 0 is not sorted. Every level from 1 to maxLevel must have a list, or the sort
		// fails.
		for (int i = 1; i <= maxLevel; ++i)
			Collections.sort(levels[i], posComp);
		
		
		EdgeCursor edge_cur = viewGraph.edges();
		while (edge_cur.ok()) {
			Node src = net.getSource(edge_cur.edge()), tgt = net.getTarget(edge_cur.edge());
			
			// An edge must join adjacent levels. For example, source on level 3 and target on
			// level 2 makes the target an upper neighbour of the source. Any other edge stops the
			// layout before any position is set.
			if (level_att.getInt(src) == level_att.getInt(tgt) + 1) {
				upper_neighbors[src.index()].add(tgt);
				lower_neighbors[tgt.index()].add(src);
			}
			else if (level_att.getInt(src) + 1 == level_att.getInt(tgt)) {
				upper_neighbors[tgt.index()].add(src);
				lower_neighbors[src.index()].add(tgt);
			}
			else {
				System.out.println(" ERROR: given graph is no proper layered graph");
				return;
			}
			edge_cur.next();
		}
		
		// sortiere die einzelnen Listen wieder, damit die Knoten
		// in ihnen wieder wie vom Layoutalgorithmus vorgesehen in
		// der "Frist" enthalten sind
		nodes = viewGraph.nodes();
		while (nodes.ok()) {
			Collections.sort(upper_neighbors[nodes.node().index()], posComp);
			Collections.sort(lower_neighbors[nodes.node().index()], posComp);
			nodes.next();
		}
		
		
		// 1. Berechne die approx.-x-Koords:
		// erzeuge dazu ein Objekt des Hor-Cord-Algo
		HorCordAssignment hc = new HorCordAssignment(mediator, levels, level_att,
			pos_att, upper_neighbors, lower_neighbors);
		
		// je nach eingestelltem Modus darf er neue Koords ermitteln und liefert diese zurück
		double[] x_coords_approx = null;
		// Selects the x-positions: 1 is upper-left, 2 upper-right, 3 lower-left, 4 lower-right,
		// and anything else the medians.
		switch(orientation) {
			case 1: x_coords_approx = hc.getXPositionsUL();
				break;
			case 2: x_coords_approx = hc.getXPositionsUR();
				break;
			case 3: x_coords_approx = hc.getXPositionsDL();
				break;
			case 4: x_coords_approx = hc.getXPositionsDR();
				break;
			default: x_coords_approx = hc.getXMedians();
				break;
		}
		
		// 2. Bestimme die y-Koords
		double[] y_coords = new double[viewGraph.nodeCount()];
		node_cur = viewGraph.nodes();
		while (node_cur.ok()) {
			y_coords[node_cur.node().index()] =
				level_att.getInt(node_cur.node());
			node_cur.next();
		}
	
		// falls nicht-radiales Layout erwünscht wurde:
		if (!doRadial) {
			// setze alle Knotenpositionen entsprechend
			Node[] nodes2 = lg.getNodeArray();
			
			// über alle Knoten gehen, setze neue Positionen
			NodeCursor nc = viewGraph.nodes();
			int i = 0;
			while (nc.ok()) {
				i = nc.node().index();
				// Non-radial mode places nodes at the raw coordinates with straight, bend-free
				// edges. fitGraph then scales the result to the view width.
				lg.setCenter(nodes2[i], x_coords_approx[i], y_coords[i]);
				nc.next();
			}
			
			// Kanten entsprechend setzen
			EdgeCursor ec = viewGraph.edges();
			while (ec.ok()) {
				Edge currentE = ec.edge();
				int ind = currentE.target().index();
				
				// neue Realizer anpassen, über bends kommunizieren
				CaldeniaPolyLineEdgeRealizer er = new CaldeniaPolyLineEdgeRealizer();
				er.clearBends();
				er.setLineType(LineType.LINE_2);
				viewGraph.setRealizer(ec.edge(), er);
				
				ec.next();
			}
			
			// ausserdem aufs Canvas einpassen
                        LayoutUtils.fitGraph(lg,
				        view.getSize().width, new Point(0, 0));
			
			mediator.getWindow().doFitContent();
			return;
		}
		
		// falls die erste Ebene nur einen Knoten enthält, wird dieser zum Zentrumsknoten
		boolean hasCenterNode = false;
		Node centerNode = null;
		// If level 1 holds exactly one node, that node becomes the centre at the origin. Every
		// radius shrinks by 1, the level lists shift down by one, and maxLevel drops by one.
		if (levels[1].size() == 1) {
			hasCenterNode = true;
			centerNode = levels[1].get(0);
			// alle Ebenen rücken um eins nach innen
			node_cur = viewGraph.nodes();
			while (node_cur.ok()) {
				y_coords[node_cur.node().index()] -= 1.0;
				node_cur.next();
			}
			x_coords_approx[centerNode.index()] = 0.0;
			y_coords[centerNode.index()] = 0.0;
			for (int i = 1; i < maxLevel; i++) {
				levels[i] = levels[i + 1];
			}
			levels[maxLevel] = new ArrayList<Node>();
			maxLevel--;
		}

		// Approximiere den Winkelsumme:
		// Finde Level, bei dem der Abstand vom kleinsten zum grössten X-Wert
		// am grössten ist => diese Winkelsumme wenden wir an.
		double maximum_alpha = 0;
		// The full circle is mapped onto maximum_alpha: the widest x-spread of levels 1 to
		// maxLevel, plus 1/i. The extra 1/i keeps the smallest and largest x of a level off the
		// same angle. For example, a spread of 5 on level 2 gives 5.5.
		for (int i = 1; i <= maxLevel; i++) {
			//iteriere über alle Levels, um das maximum_alpha zu bestimmen
			double max_x = Double.MIN_VALUE;
			double min_x = Double.MAX_VALUE;
			Iterator it = levels[i].iterator();
			while (it.hasNext()) {
				Node ct = (Node) it.next();
				if (x_coords_approx[ct.index()] < min_x) min_x = x_coords_approx[ct.index()];
				if (x_coords_approx[ct.index()] > max_x) max_x = x_coords_approx[ct.index()];
			}
			if ((max_x - min_x) + 1.0 / i > maximum_alpha) {
				maximum_alpha = (max_x - min_x) + 1.0 / i;
			}
		}
		
		// Array der Realwerte-x-Koords x_coords_calc erzeugen
		double[] x_coords_calc = new double[viewGraph.nodeCount()];
		double[] y_coords_calc = new double[viewGraph.nodeCount()];
		
		int loops = 0;
		Node[] nodes2 = lg.getNodeArray();
		
		NodeCursor node_cur2 = viewGraph.nodes();
		while (node_cur2.ok()) {
			int ind = node_cur2.node().index();
			// Polar placement uses radius y and angle 2π·x/maximum_alpha. For example, level 2
			// with x = maximum_alpha/4 gives angle π/2, so the node lands at (0, 2).
			x_coords_calc[ind] = 
				(y_coords[ind] * Math.cos((2 * Math.PI) / maximum_alpha
				* x_coords_approx[ind]));
			y_coords_calc[ind] = 
				(y_coords[ind] * Math.sin((2 * Math.PI) / maximum_alpha
				* x_coords_approx[ind]));
			
			// Werte dem Layoutobjekt übergeben
			lg.setCenter(nodes2[ind], x_coords_calc[ind], y_coords_calc[ind]);
			
			node_cur2.next();
		}
		
		EdgeCursor ec = viewGraph.edges();
		while (ec.ok()) {
			Edge currentE = ec.edge();
			int start = currentE.source().index();
			int target = currentE.target().index();


			if (!hasCenterNode ||
				(currentE.source() != centerNode
				&& currentE.target() != centerNode)) {
                                CaldeniaSplineEdgeRealizer er = new CaldeniaSplineEdgeRealizer();
				er.clearBends();
				er.setLineType(LineType.LINE_2);
				
				
				// dafür geeignete bends einfügen
				double divisions = 0.2;
				// Radius and x are interpolated linearly at t = 0.2, 0.4, 0.6 and 0.8. This gives
				// four bends, so the spline follows the rings instead of cutting across them.
				for (double t = divisions; t < 1.0; t += divisions) {
					double new_angle = (1.0 - t) * x_coords_approx[start]
						+ t * x_coords_approx[target];
					
					double new_mid_level = (1.0 - t) * y_coords[start]
						+ t * y_coords[target];
					
					er.appendBend(new_mid_level
						* Math.cos((2 * Math.PI) / maximum_alpha * new_angle),
						new_mid_level
						* Math.sin((2 * Math.PI) / maximum_alpha * new_angle));
				}
				// neue Realizer anpassen, über bends kommunizieren
				viewGraph.setRealizer(ec.edge(), er);
			}
			else {
				// Kante am Zentrumsknoten:
				// setze normale Linie
				CaldeniaPolyLineEdgeRealizer er = new CaldeniaPolyLineEdgeRealizer();
				er.clearBends();
				er.setLineType(LineType.LINE_2);
				viewGraph.setRealizer(ec.edge(), er);
			}
			
			ec.next();
		}

		if (this.doBackgroundDrawing) {
			double AV_x, AV_y, MV_x, MV_y;
			double height, width;
                        double[] bb = LayoutUtils.getBoundingBox(lg);
			
			// Berechne die Mitte, also den Punkt, der in der Mitte sein soll
                        width = view.getSize().width;
                        // The canvas height keeps the bounding-box aspect at the view width. x and
                        // y are the origin mapped to the canvas.
                        height = (Double) (width * (bb[3]
                                        - bb[2])/(bb[1] - bb[0]));
                                
			AV_x = 0;
			AV_y = 0;
			// damit Mittelpunkt in Masse-Mittelpunkt
			// des Canvas liegt

                        MV_x = (bb[1] - bb[0]);
                        MV_y = (bb[3] - bb[2]);
			

			// moviere Mittelpunkt des Canvas
                        double x = (Double)(width
					* (AV_x - bb[0]) / MV_x);
                        double y = (Double)(height
					* (AV_y - bb[2]) / MV_y);
			// r is twice the canvas distance from the origin to y = 1, the first ring. For
			// example, with y from -3 to 3 and height 600, y is 300, r is 400 - 300 = 100, and the
			// value passed is 200.
			double 
                        r = (Double)(height
					* (1 - bb[2]) / MV_y)
                                        - //weil 1 einen Abstand von 1 zu den 0 anfangs ergibt
                                        y;
				r *= 2;

                        view.addBackgroundDrawable(new CircleDrawable(mediator, x, y, r, this.maxLevel));
		}
		
		// ausserdem aufs Canvas einpassen
                double[] bb =
                LayoutUtils.getBoundingBox(lg);
                //zoom auf die neuen Koordinaten (nachteilig hier:
                // all nodes are scaled!)
                LayoutUtils.fitGraph(lg,
                                view.getSize().width, new Point(0, 0));

                //Correct Edge Position with respect to new NodePositions
                this.fitGraphBends(
                                lg, view.getSize().width,
                                new Point(0, 0), viewGraph, bb);

		mediator.getWindow().doFitContent();
		
	}
	
	
	
	/**
	 * Query if algorithm can be configured with a weight parameter.
	 * @return <code>true</code>
	 */
	public boolean isWeightEnabled() {
		return true;
	}
	
	
	/**
	 * Query if algorithm can be configured with a scope.
	 * @return <code>false</code>
	 */	
	public boolean isScopeEnabled() {
		return false;
	}
	
        /**
         * @return whether updates are enabled
         */
        public boolean isUpdateEnabled(){
                return updateEnabled;
        }
        public void setUpdateEnabled(boolean enabled){
                this.updateEnabled = enabled;
        }

	public String getName() {
		return "Radial Level";
	}
	
	public String getID() {
		return "layoutAlgo.radial_level";
	}
	
	
	
	/**
	 * Behavior for Adaption of Edge-Coords
         * (after simple scaling) of all nodes
	 * @param lg
	 * @param maxWidth
	 * @param offset
	 * @param g2d
         * @param bb
	 */
	private void fitGraphBends(LayoutGraph lg, double maxWidth, Point offset,
                                   Graph2D g2d,double[] bb) {

		if (bb == null) {
			return;
		}
		// Bends are mapped from bb into maxWidth by the box's aspect height. For example, a box of
		// 0..10 by 0..5 at width 400 sends bend (5, 5) to (200, 200) before the offset. An axis
		// with zero extent collapses to the offset.
		double aspect = (Double) (maxWidth * (bb[3] - bb[2]) / (bb[1] - bb[0]));
		double offX = 0;
		double offY = 0;
		if (offset != null) {
			offX = offset.getX();
			offY = offset.getY();
		}


		double width = bb[1] - bb[0];
		double apWidth = maxWidth;
		if (width == 0) {
			// scale 1d
			width = 1;
			apWidth=0;
		}

		double height = bb[3 ] - bb[2];
		double apHeight = aspect;
		if (height == 0) {
			height = 1;
			apHeight=0;
		}

                BendCursor bc = g2d.bends();
		while (bc.ok()) {
			Bend b = bc.current();
			double xnew = b.getX();
			double ynew = b.getY();

			double borderx = (apWidth * (xnew - bb[0]) / width);
			double bordery = (apHeight * (ynew - bb[2]) / height);

			borderx += offX;
			bordery += offY;

			b.setPosition(borderx, bordery);
			bc.next();
		}


	}
}
