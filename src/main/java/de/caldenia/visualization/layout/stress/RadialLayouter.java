package de.caldenia.visualization.layout.stress;

import de.caldenia.attributes.AttributeInterface;
import de.caldenia.attributes.AttributeStructure;
import de.caldenia.base.Mediator;
import de.caldenia.base.Network;
import de.caldenia.util.ConfigurationManager;
import de.caldenia.util.Helper4Math;
import de.caldenia.visualization.layout.ComponentPacker;
import de.caldenia.visualization.layout.Helper4Layouts;
import de.caldenia.visualization.layout.MDSCore;
import de.caldenia.visualization.layout.stress2.manager.TermManager;
import de.caldenia.visualization.mapping.BackgroundDrawable;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.calderio.graphml.f.GraphConnectivity;
import org.calderio.graphml.h.EdgeCursor;
import org.calderio.graphml.h.Node;
import org.calderio.graphml.h.NodeCursor;
import org.calderio.graphml.h.NodeList;
import org.calderio.graphml.label.LayoutGraph;
import org.calderio.graphml.label.Layouter;

public final class RadialLayouter implements Layouter {
	
	private static final int NUMBER_OF_PIVOTS = 200;
	
	private static final String RBGD_NAME = "centrality layout";

	private final MDSCore m_mdsCore;

	private final StressCore m_stressCore;
	
	private Network m_network;
	
	private Mediator m_mediator;
	
	private boolean m_compLayout;

	private AttributeInterface<Node> m_attr;

	private double m_edgeLength;

	private int m_numOfIter;

	private double m_offset;

	private boolean m_drawBackground;

	/**
	 * creates a new RadialLayouter and initializes the m_stressCore.
	 */
	public RadialLayouter() {
		m_mdsCore = new MDSCore();
		m_mdsCore.setNumberOfPivots(NUMBER_OF_PIVOTS);
		m_mdsCore.setPathLayoutStyle(MDSCore.PATH_LAYOUT_STYLE.RADIAL_STRESS_STYLE);
		
		m_stressCore = new StressCore();
		m_stressCore.setShuffleNodeOrder(true);	
		m_compLayout = true;
		m_drawBackground = true;
	}
	
	/**
	 * creates a new RadialLayouter object and initializes the m_stressCore.
	 * 
	 * @param m mediator
	 */
	public RadialLayouter(Mediator m) {
		this();
		m_mediator = m;
	}
	
	/**
	 * indicates whether the background should be drawn or not.
	 */
	public void drawBackground(boolean drawBackground) {
		m_drawBackground = drawBackground;
	}
	
	/**
	 * Specifies the average edge length that should be achieved.
	 */
	public void setEdgeLength(double length) {
		m_edgeLength = length;
	}
	
	public void setNumOfIter(int numOfIter) {
		m_numOfIter = numOfIter;
	}

	public void setOffset(double length) {
		m_offset = length;
	}
	
	public void setLayoutComponentsSeparately(boolean b) {
		m_compLayout = b;
	}
	
	/**
	 * sets the network, which contains the graph to be layouted
	 */
	public void setNetwork(Network net) {
		m_network = net;
	}
	
	/**
	 * sets the node centrality attribute. The Nodes with the smallest value
	 * will be placed on the outermost circle, those with highest value near the center.
	 */
	public void setAttr(AttributeInterface<Node> attr) {
		m_attr = attr;
	}

	@Override
	public void doLayout(LayoutGraph graph) {
		if (canLayout(graph)) {
			// auxiliary data structures
			NodeList[] components = GraphConnectivity.connectedComponents(graph);
			// When the counts are equal, every component is a single node, so packing alone
			// suffices and no stress run is needed.
			if (m_compLayout && components.length == graph.nodeCount()) {
				ComponentPacker initLayouter = new ComponentPacker();
				initLayouter.doLayout(graph, ComponentPacker.BOUNDING_BOX_STYLE.RECTANGLE, components);
			} else {
	
				NodeList[] layoutComponents = components;
				List<P2D> initLayout = Helper4Layouts
						.getP2DLayout(m_mdsCore.mdsLayout(graph, components));

				// get the the stress function with the refeDistance or the radius  as ref distances
				List<StressTerm> stressTerms = null;
				boolean isConnected = true;
				boolean layoutComp = false;
				if (m_compLayout) {
					layoutComponents = moveTrivialComponentsToEnd(components);
					// True only when single-node components were dropped. They are then placed by
					// the packer instead of the stress layout.
					layoutComp =  layoutComponents.length == components.length ? false : true;
				} else if (components.length > 1) {
					isConnected = false;
					// All nodes form one layout component. isConnected false makes getTerms pass
					// the distance matrix through manipulateShortestPathMatrix.
					layoutComponents = new NodeList[] {new NodeList(graph.nodes())};
				}		
				RadialBackGroundDrawable backgroundDrawable = new RadialBackGroundDrawable(RBGD_NAME, layoutComponents.length);				
				stressTerms = getTerms(graph, layoutComponents, initLayout, isConnected, backgroundDrawable);
				
				// full layout
				fullQualityLayout(initLayout, stressTerms);

				// move layout center to the center
				move2Center(initLayout, layoutComponents);			
				
				// radial layout
				radialLayout(stressTerms);		
				
				List<P2D> posList = null;
				posList = m_stressCore.getPositions();

				// scale to the given edge length
				scaleAverageEdgeLength(layoutComponents, posList, backgroundDrawable);
				

				Helper4Layouts.setLayout(graph, posList);
				
				//if only one component
				if (!m_compLayout || (!layoutComp && components.length <= 1)) {
					int radius = (int) Math.ceil(backgroundDrawable.getRCD(0).getRadius());
					backgroundDrawable.setRectangle(new Rectangle(-radius, -radius, 2 * radius, 2 * radius));
				} else {
					calcCompLayoutAndDrawingArea(graph, components, backgroundDrawable);
				}
				// The ring center needs the final node positions, so this runs after setLayout and
				// packing.
				if (m_drawBackground && m_mediator != null) {
					addBGD(graph, layoutComponents, posList, backgroundDrawable);
				}
			}
		}
	}
	
	private void addBGD(LayoutGraph graph, NodeList[] layoutComponents, List<P2D> posList, RadialBackGroundDrawable backgroundDrawable) {
		// set center
		adjustRadialBackgroundCenter(graph, layoutComponents, posList, backgroundDrawable);
		
		backgroundDrawable.initDrawers();
		m_network.addVisualizationBGDrawable(backgroundDrawable, true);
	}

	/**
	 * Partitions in place, swapping components of size 0 or 1 to the tail, and returns only the
	 * larger ones. Order is not kept. Example: sizes [1,3,1,2] become [2,3,1,1], and [2,3] is
	 * returned. The caller's array is permuted, so its first entries line up with the RCD indices.
	 */
	private NodeList[] moveTrivialComponentsToEnd(NodeList[] components) {
		int s = components.length - 1;
		for (int i = 0; i <= s; i++) {
			if (components[i].size() <= 1) {
				for (; s >= i && components[s].size() <= 1; s--) ;
				if (i < s) {
					NodeList swap = components[i];
					components[i] = components[s];
					components[s] = swap;
				}
			}
		}
		return Arrays.copyOf(components, s + 1);
		
	}

	/*
	 * calculates the component layout and the drawing area
	 */
	private void calcCompLayoutAndDrawingArea(LayoutGraph graph, NodeList[] components, RadialBackGroundDrawable backgroundDrawable) {
		ComponentPacker inner = new ComponentPacker(m_offset, m_offset);
		ComponentPacker.BoundingBox[] boxes = new ComponentPacker.BoundingBox[components.length];
		for (int i = 0; i < components.length; i++) {
			// This relies on the permutation from moveTrivialComponentsToEnd: nontrivial
			// components sit at the front, in the same order as the RCD entries.
			if (components[i].size() > 1) {
				boxes[i] = inner.new BoundingBox(i, backgroundDrawable.getRCD(i).getRadius());
			} else
				boxes[i] = inner.new BoundingBox(i, components[i], graph, ComponentPacker.BOUNDING_BOX_STYLE.RECTANGLE);
		}			
		backgroundDrawable.setRectangle(inner.doLayout(graph, components, boxes));
	}

	/*
	 * sets the center of all RadialComponentDrawables
	 */
	private void adjustRadialBackgroundCenter(LayoutGraph graph, NodeList[] components,
			List<P2D> positions, RadialBackGroundDrawable backgroundDrawable) {
		
		for (int i = 0; i < components.length; i++) {
			Node n = components[i].firstNode();
			// Rings were centered at (0, 0) in stress coordinates. The offset between one node's
			// stress position and its final center therefore locates the ring center after
			// packing.
			backgroundDrawable.getRCD(i).m_center = positions.get(n.index())
					.calcVectorDifference(new P2D(graph.getCenter(n)));
		}
	}

	/*
	 * moves layout center to (0, 0)
	 */
	private void move2Center(List<P2D> initLayout, NodeList[] components) {
		for (NodeList component : components) {
			NodeCursor cursor = component.nodes();
			double x = 0;
			double y = 0;
			while (cursor.ok()) {
				P2D p = initLayout.get(cursor.node().index());
				x += p.getX();
				y += p.getY();
				cursor.next();
			}

			// Divides by the negated size, so x and y hold the offset that moves the barycenter to
			// (0, 0).
			x /= -component.size();
			y /= -component.size();

			cursor.toFirst();
			while (cursor.ok()) {
				P2D p = initLayout.get(cursor.node().index());
				p.moveBy(x, y);
				cursor.next();
			}
		} 
	}
	
	/**
	 * scales each component so its average edge length is m_edgeLength
	 * 
	 * @param components
	 *            components to be scaled
	 * @param layout
	 *            contains node coordinates
	 * @param backgroundDrawable
	 *            its distance values are scaled as well
	 */
	private void scaleAverageEdgeLength(NodeList[] components, List<P2D> layout, RadialBackGroundDrawable backgroundDrawable) {

		for (int i = 0; i < components.length; i++) {
			NodeList component = components[i];
			double sum = 0.0;
			int count = 0;
			// for each node
			NodeCursor n1It = component.nodes();
			while (n1It.ok()) {
				int src = n1It.node().index();
				P2D node1 = layout.get(src);
				// for each neighbor of node1...
				EdgeCursor n2It = n1It.node().outEdges();
				while (n2It.ok()) {
					int tgt = n2It.edge().target().index();
					if (src != tgt) {
						P2D node2 = layout.get(n2It.edge().target().index());
						// ... add up edge length
						sum += node1.calcEuclDist(node2);
						// count number of edges considered twice
						count++;
					}
					n2It.next();
				}
				n1It.next();
			}

			// Each edge is counted from both ends in both sum and count, so the average is
			// unchanged. Example: an average of 2 with m_edgeLength 50 gives sf 25.
			double sf = count == 0 ? 1.0 : m_edgeLength / (sum / count);

			n1It.toFirst();
			// now scale by given scale factor
			while (n1It.ok()) {
				P2D node = layout.get(n1It.node().index());
				node.scale(sf);
				n1It.next();
			}
			
			// Ring distances are scaled by the same factor so the rings stay on the node radii.
			RadialComponentDrawable rcd = backgroundDrawable.getRCD(i);
			rcd.m_minDistanceValue *= sf;
			rcd.m_maxDistanceValue *= sf;
		}
	}
	
	/**
	 * shifts the stability step by step from the quality blocks to the radial
	 * blocks and runs one stress iteration per step
	 * 
	 * @param terms
	 *            : list of stress terms
	 */
	private void radialLayout(List<StressTerm> terms) {
		// Over numOfIter - 1 steps, quality blocks lose a total of 1.0 stability and radial blocks
		// gain it. Example: numOfIter 5 gives steps of 0.25.
		double dStability = 1.0 / (m_numOfIter - 1);
		
		for (int i = 1; i < m_numOfIter; i++) {
			for (StressTerm term: terms) {
				for(TermBlock b: term.getBlocks()) {
					if (b.getBlockType() == TermBlock.BLOCK_TYPE.QUALITY) {
						b.updateStability(b.getStability() - dStability);
					} else {
						b.updateStability(b.getStability() + dStability);
					}
				}
			}
			
			m_stressCore.nextIteration();
		}
	}


	/**
	 * creates the quality and radial stress terms
	 * 
	 * @param initLayout
	 *            a position (0,0) is appended for each radial term
	 */
	private List<StressTerm> getTerms(LayoutGraph graph,
			NodeList[] components, List<P2D> initLayout, boolean isConnected, RadialBackGroundDrawable backgroundDrawable) {

		final double[] refDistance = new double[graph.edgeCount()];

		// Unit lengths make dij hop counts, which the radius computation relies on.
		Arrays.fill(refDistance, 1.0);

		double[][] dij = TermManager.createShortesPathMatrix(graph, refDistance);

		if(!isConnected) {
			TermManager.manipulateShortestPathMatrix(dij, refDistance);
		}
		
		double l = 2;
		double[][] weights = TermManager.createLocalizedWeights(dij, l);

		List<StressTerm> terms = new ArrayList<>(graph.nodeCount());

		// n is read before any point is appended, so radial point indices start right after the
		// node positions.
		int n = initLayout.size();
		createQualityTerms(dij, weights, components, terms);
		weights = null;

		//the radius around center to initalise the layout
		double[] radius = addRadialTerm(components, dij, backgroundDrawable);

		// Each term gets its own radial point at the origin, weighted by 1/radius². Because of
		// this, move2Center must run before radialLayout.
		for (StressTerm st : terms) {
			//the radial terms are inserted at the end of initLayout
			//and the value (0,0) is inserted
			initLayout.add(P2D.ZERO);
			st.addBlock(new TermBlock(TermBlock.BLOCK_TYPE.RADIAL, 0.0, 
					new Term(n++, radius[st.getRefIndex()], 1. / Math.pow(radius[st.getRefIndex()], 2))));
		}

		return terms;
	}

	/**
	 * computes the full quality layout
	 * 
	 * @param layout
	 * @param terms
	 */
	private void fullQualityLayout(List<P2D> layout, List<StressTerm> terms) {
		m_stressCore.setStressTerms(terms);
		m_stressCore.setPositions(layout);
		m_stressCore.minimizeStress(StressCore.TERMINATION_CRITERIA.ITER_COUNT,
				m_numOfIter, true);
	}

	/**
	 * create the quality terms for the stress function and adds them to terms.
	 * @param terms: all StressTerms are added to this list
	 */
	private void createQualityTerms(double[][] dij, double[][] weights,
			NodeList[] components, List<StressTerm> terms) {
		for (NodeList component : components) {
			NodeCursor cursor = component.nodes();
			while (cursor.ok()) {
				Node n1 = cursor.node();
				
				terms.add(new StressTerm(n1.index(), BlockHelper.createQuality(dij, weights, 
						component, n1.index(), 1.0)));
				cursor.next();
			}
		}
	}

	/**
	 * computes the radius of every node from its centrality value
	 * @param components - array of components
	 * @param dij 
	 * @param backgroundDrawable - here the radius is saved
	 * @return the radius of each node, indexed by node index
	 */
	private double[] addRadialTerm(NodeList[] components,
			double[][] dij, RadialBackGroundDrawable backgroundDrawable) {
		double[] radius = new double[dij.length];
		for (int i = 0; i < components.length; i++) {
			NodeList comp = components[i];

			NodeCursor cursor = comp.nodes();

			double min = Double.POSITIVE_INFINITY;
			double max = Double.NEGATIVE_INFINITY;
			double maxCount = 0.0;
			while (cursor.ok()) {
				double val = m_attr.getDouble(cursor.node());
				if (max == val) {
					maxCount++;
				} if (max < val) {
					maxCount = 1.0;
					max = val;
				}
				min = Math.min(min, val);
				cursor.next();
			}
			
			if (comp.size() > 1) {
				maxCount /= comp.size() - 1;
			}

			// Adding min(0.5, maxCount) keeps delta above max - min, so nodes with the top value
			// stay off the exact center. maxCount is the share of nodes at the top value. If all
			// values are equal, delta becomes 0.5 instead of 0. Example: values 0..4 with one node
			// at 4 in a component of 5 gives maxCount 0.25 and delta 4.25.
			double delta = max - min + Math.min(0.5, maxCount);
			
			double maxDist = -1.0;

			cursor.toFirst();
			while (cursor.ok()) {
				Node n1 = cursor.node();
				// This scans only the nodes from n1 onward. It then seeks back to n1 and steps
				// past it, so each pair is visited once.
				while (cursor.ok()) {
					maxDist = Math.max(maxDist, dij[n1.index()][cursor.node().index()]);
					cursor.next();
				}
				cursor.toFirst();
				while (!cursor.node().equals(n1)) {
					cursor.next();
				}
				cursor.next();
			}

			// maxDist counts hops, because every edge has reference length 1. A diameter of 4
			// gives rad 2, and a diameter of 5 gives rad 3. A single-node component gets rad 0.
			double rad = (maxDist + 1.0) / 2;
			rad = Math.floor(rad);
			
			cursor.toFirst();
			while (cursor.ok()) {
				// This maps min to the outer radius rad and max to rad * (1 - (max - min) /
				// delta). With rad 2 and the example above, the top node gets about 0.12.
				radius[cursor.node().index()] = rad * (1 - (m_attr.getDouble(cursor.node()) - min) / delta);
				cursor.next();
			}
			
			RadialComponentDrawable rcd = backgroundDrawable.getRCD(i);
			rcd.m_maxCentralityValue = max;
			rcd.m_minDistanceValue = rad * (1 - (max - min) / delta);
			rcd.m_minCentralityValue = min;
			rcd.m_maxDistanceValue = rad;
		}
		return radius;
	}

	@Override
	public boolean canLayout(LayoutGraph graph) {

		// At least two nodes, a positive edge length and a numeric attribute are required.
		// m_numOfIter is not checked here.
		if (m_edgeLength <= 0 || m_attr == null || graph == null || graph.nodeCount() <= 1
				|| !AttributeStructure.AttributeCategory.belongsToCategory(AttributeStructure.AttributeCategory.Number, m_attr
						.getType())) {
			return false;
		}
		return true;
	}
	
	private final class RadialBackGroundDrawable extends BackgroundDrawable {
		
		private final RadialComponentDrawable[] m_radCompDrawable;
		
		private RadialBackGroundDrawable(String name, int size) {
			super(name, new Rectangle());
			m_radCompDrawable = new RadialComponentDrawable[size];
			for(int i = 0; i < size; i++) {
				m_radCompDrawable[i] = new RadialComponentDrawable();
			}
		}
		
		private void setRectangle(Rectangle rect) {
			linesArea.x = rect.x;
			linesArea.y = rect.y;
			linesArea.width = rect.width;
			linesArea.height = rect.height;
			initDrawingArea(0,0,0,0);
		}
		
		private RadialComponentDrawable getRCD(int i) {
			return m_radCompDrawable[i];
		}

		private void initDrawers() {
			for (RadialComponentDrawable rcd: m_radCompDrawable) {
				rcd.calculateScaleValues();
			}			
		}

		@Override
		public void paint(Graphics2D g) {
			for (RadialComponentDrawable rcd: m_radCompDrawable) {
				rcd.paint(g);
			}			
		}
		
	}
	
	private final class RadialComponentDrawable {

		private double m_minCentralityValue;

		private double m_minDistanceValue;

		private double m_maxCentralityValue;

		private double m_maxDistanceValue;

		private ArrayList<Double> m_values;

		private ArrayList<Double> m_radius;

		private ArrayList<BasicStroke> m_strokes;

		private P2D m_center;
		
		private double getRadius() {
			return m_maxDistanceValue;
		}

		private void calculateScaleValues() {
			
			initLists();
			// lower range for scale
			BasicStroke bs = new BasicStroke(1);
			BasicStroke bsDash = new BasicStroke(1, BasicStroke.CAP_BUTT, BasicStroke.JOIN_ROUND, 1f, new float[] {5.0f}, 1f);
			// entire range of the scale
			double delta = m_maxCentralityValue - m_minCentralityValue;
			// Equal values leave nothing to subdivide, so one solid ring is drawn at the outer
			// radius.
			if (Helper4Math.areClose(delta, 0.0)) {
				add(m_minCentralityValue, m_maxDistanceValue, bs);
				return;
			}
			
			// calculate delta' with 1<=delta'<10 and estimate the number of
			// decimals
			double step = 1;
			int decimal = 2;
			// Brings delta * step into [1, 10], counting decimals. Example: delta 0.037 gives step
			// 100, decimal 4, unit 0.5, and a tick spacing of 0.005. Delta 350 gives step 0.01,
			// decimal 0, and a spacing of 50.
			while (delta * step < 1) {
				step *= 10;
				decimal++;
			}
			while (delta * step > 10) {
				step *= 0.1;
				if (decimal > 0) {
					decimal--;
				}
			}
			// estimation of step size depends on delta' (delta' is in this case
			// 1<=delta'<10)
			double unit;
			if (delta * step < 2) {
				unit = 1 * 0.2;
			} else if (delta * step < 5) {
				unit = 1 * 0.5;
			} else {
				unit = 1;
			}
			// calculate the desired steps on the scale depending on delta
			step = unit / step;

			double val = m_minCentralityValue;
			add(Helper4Math.round(val, decimal), m_maxDistanceValue, bsDash);
			// adjust the next scale get "0" if possible
			val = 0;
			// Ticks start at the first multiple of step clear of min. Ticks within 0.1 step of
			// either end are skipped so they do not crowd the end rings.
			while (val <= m_minCentralityValue + 0.1 * step) {
				val += step;
			}
			final double range = m_maxDistanceValue - m_minDistanceValue;

			// add double scale units
			while (val < m_maxCentralityValue - 0.1 * step) {
				double rVal = Helper4Math.round(val, decimal);
				// This is the same linear map as the node radii in addRadialTerm, so a tick ring
				// passes through the nodes with that value.
				double dVal = m_minDistanceValue + range * (1 - (rVal - m_minCentralityValue) / delta);
				add(rVal, dVal, bs);
				val = rVal + step;
			}
			// add the entire scale value
			if (!Helper4Math.areClose(m_minDistanceValue, 0)) {
				add(Helper4Math.round(m_maxCentralityValue, decimal), m_minDistanceValue, bsDash);
			} else if (val <= m_maxCentralityValue) {
				// if minDistanceValue is 0 then the scale unit are rounded one
				// otherwise the value is rounded to 0.
				add(Helper4Math.round(val, decimal), m_minDistanceValue + range * (1 - (val - m_minCentralityValue) / delta), bs);
			}

		}

		private void initLists() {
			m_values = new ArrayList<>();
			m_radius = new ArrayList<>();
			m_strokes = new ArrayList<>();
		}

		private void add(double value, double distance, BasicStroke bs) {
			m_values.add(value);
			m_radius.add(distance);
			m_strokes.add(bs);
		}

		/*
		 * Draws the radial scale with value description 
		 */
		private void paint(Graphics2D g) {
			Color c;
			try {
				c = Color.decode(ConfigurationManager.getString("general.backgroundLineColor"));
			} catch (NumberFormatException enfe) {
				c = Color.decode(ConfigurationManager.getApplicationConfig().getString("gui.backgroundLineColor"));
			}
			g.setColor(c);
			String number;
			int fontHeight = g.getFontMetrics().getHeight();
			
			for(int i = 0; i < m_values.size(); i++) {
				double radius = m_radius.get(i);
				g.setStroke(m_strokes.get(i));
				g.drawOval((int) Math.round(m_center.getX() - radius),
						(int) Math.round(m_center.getY() - radius), (int) Math.round(2* radius),
						(int) Math.round(2* radius));
				number = ConfigurationManager.numberFormat.format(m_values.get(i));				
				int size = (int) g.getFontMetrics().getStringBounds(number, g).getWidth();
				// Each label is centered horizontally, one font height below its ring.
				g.drawString(number, (int) (m_center.getX() - size / 2), (int) (m_center.getY() + radius + fontHeight));							
			}			
			
		}
	}
}
