package de.caldenia.experimentalTests;

import de.caldenia.analysis.backbone.AbstractSimmelianBackbone;
import de.caldenia.analysis.backbone.SimmelianBackboneQuadrilateral;
import de.caldenia.attributes.AttributeInterface;
import de.caldenia.base.Mediator;
import de.caldenia.base.Network;
import de.caldenia.util.LayoutUtils;
import de.caldenia.visualization.layout.backbone.BackboneSparsification;
import de.caldenia.visualization.mapping.EdgeZLayerVisualization;
import de.caldenia.visualization.mapping.color.EdgeColorVisualization;

import java.awt.Color;

import org.apache.log4j.Logger;
import org.calderio.graphml.N.GraphHider;
import org.calderio.graphml.P.Graph2D;
import org.calderio.graphml.h.Edge;
import org.calderio.graphml.h.EdgeCursor;
import org.calderio.graphml.label.LayoutGraph;
import org.calderio.graphml.label.Layouter;

/**
 * Tests suit for the runtime of the Backbone layout and the underlying backbone
 * and tangle calculations. 
 */
public class BackboneLayoutRuntimeTests implements Layouter {

	/**
	 * describes the various types of backbones supported:
	 * <ul> <li>Triadic Simmelian: sum of number of embedding triangles in first and
	 *          second iteration. For each node, order the edges by this number in
	 *          decreasing order. Choose the union of all top x edges. </li> <li>Quadrilateral
	 *      Simmelian: for an edge, determine the number of 4-cycles
	 *      (quadrilaterals), these graphlets not being the boundary of
	 *      multiple tetrahedrons. Use rank order as above.</li> <li>Attribute, numeric:
	 *      the input network has a weight attribute, e.g. from a similarity
	 *      calculation. Rank edges by this weight attribute, keep the top
	 *      x.</li> <li>Attribute, binary: the input network has a binary edge
	 *      indicator attribute, e.g. from a classification. Keep all edges that
	 *      have this attribute.</li></ul>
	 */
	public static enum BackboneType {
	  /**
	   * @see BackboneType
	   */
		QUADRILATERAL,
		/**
     * @see BackboneType
     */
		SIMMELIAN,
		/**
     * @see BackboneType
     */
		ATTRIBUTE_NUMERIC,
		/**
     * @see BackboneType
     */
		ATTRIBUTE_BINARY;

		/**
		 * get the description of this type
		 * 
		 * @return returns a String describing the type
		 */
		public String toString() {
			switch (this) {
			case QUADRILATERAL:
				return "quadrilateral Simmelian";
			case SIMMELIAN:
				return "triadic Simmelian";
			case ATTRIBUTE_NUMERIC:
				return "attribute (numeric)";
			case ATTRIBUTE_BINARY:
				return "attribute (binary)";
			default:
				throw new IllegalArgumentException(	"This case is not implemented yet.");
			}
		}

	}

	private static final Logger logger = Logger.getLogger(BackboneLayoutRuntimeTests.class);
	AbstractSimmelianBackbone simmelianBackbone;
	BackboneSparsification sparsifyer;
	// current parameters:
	BackboneType backboneType = BackboneType.QUADRILATERAL;
	boolean keepConnectivity = true;
	boolean removeEdges = false;
	boolean doLayout = true;
	boolean highlightBackbone;
	Color colorMin, colorMax, colorBackbone;

	/**
	 * default constructor: creates the backbone calculation and the sparsification
	 */
	public BackboneLayoutRuntimeTests() {
		// Always the quadrilateral backbone object; setBackboneType only switches its ranking
		// type.
		simmelianBackbone = new SimmelianBackboneQuadrilateral();
		sparsifyer = new BackboneSparsification();
	}

	/**
	 * Checks if the network can be laid out. Returns always <code>true</code>
	 * since the tangle layout can (in principle) always be run.
	 * 
	 * @param g the network to be laid out
	 * 
	 * @return <code>true</code> since this layouter can (theoretically) lay out every graph
	 */
	@Override
	public boolean canLayout(LayoutGraph g) {
		return true;
	}

	/**
	 * perform layout on the passed in network. there are some basic instructions:
	 * <ol>
	 * <li>perform the Simmelian backbone calculation</li>
	 * <li>perform the sparsification</li>
	 * <li>color the edges according to their weight</li>
	 * <li>give the backbone edges a <em>very particular</em> color</li>
	 * <li>possibly delete edges not belonging to the backbone. This
	 *     can optionally <em>not</em> be done.
	 * <li>layout the filtered network in z-order according to the edge
	 *     weights</li>
	 * </ol>
	 * 
	 * @param network the input simplified network
	 */
	public void doLayout(Network network) {		
		// Returns before firePreEvent so no unpaired pre event is sent.
		if (network == null) {
			return;
		}
		network.getGraph2D().firePreEvent();
		final double[] values = null;
		
	    // Start of the total timing, which covers backbone calculation and sparsification.
	    final long before = System.currentTimeMillis();
		AttributeInterface<Edge> attr1 = null;
		// 1. get edge weight attribute (calculate backbone if necessary)
		if (backboneType == BackboneType.ATTRIBUTE_NUMERIC || backboneType == BackboneType.ATTRIBUTE_BINARY) {
			attr1 = sparsifyer.getEdgeWeight();
		} else {
			simmelianBackbone.setNetwork(network);
			simmelianBackbone.doAnalysis();
			// The strength attribute is named after the sparsifier result with the suffix
			// "_strength" and is then handed to the sparsifier as its weight.
			String resultAtt = sparsifyer.getResultName() + "_strength";
			simmelianBackbone.setToAttribute(resultAtt);
			attr1 = network.getEdgeAttributeManager().getAttribute(resultAtt);
			sparsifyer.setEdgeWeight(attr1);
		}
		// 2. sparsification
		AttributeInterface<Edge> attr2 = null;
		// Binary attributes skip sparsification; the binary attribute itself marks the backbone.
		if (backboneType != BackboneType.ATTRIBUTE_BINARY) {
			sparsifyer.setNetwork(network);
			
			final long before2 = System.currentTimeMillis();
			sparsifyer.doAnalysis();
		    // Milliseconds to seconds, e.g. 2500 ms gives 2.5.
		    final double runtime2 = (System.currentTimeMillis() - before2) * 1.0 / 1000;
		    RunRuntimeUntanglingOnGraphs.WriteRuntimes("UMST", "3", runtime2);

			sparsifyer.setToAttribute(sparsifyer.getResultName());
			attr2 = network.getEdgeAttributeManager().getAttribute(sparsifyer.getResultName());
		} else {
			// no sparsification, edges come from binary attribute
			attr2 = attr1;
		}
		final double runtime = (System.currentTimeMillis() - before) * 1.0 / 1000;
	    if (Mediator.DEVEL_MODE) {
	      System.out.println("Simmelian backbone (total) time:" + runtime);
	    }
		
		final Graph2D graph = network.getGraph2D();
		// 3. actions upon edges which are not in backbone:
		// remove them from graph
		if (removeEdges) {
			// When edges are removed, no hiding is needed later, and the getBool test below is
			// only applied to edges that remain.
			for (Edge e : graph.getEdgeArray()) {
				if (!attr2.getBool(e)) {
					graph.removeEdge(e);
				}
			}
		}
		// hide them (if layout is active we don't lay them out)
		GraphHider hider = new GraphHider(graph);
		
		// Non-backbone edges are hidden only while the layout runs, so the layout is computed on
		// the backbone alone.
		if (!removeEdges && doLayout) {
			for (final Edge e1 : graph.getEdgeArray()) {
				if (!attr2.getBool(e1)) {
					hider.hide(e1);
				}
			}
		}

		// 5. perform standard layout
		if (doLayout)
		{
		  LayoutUtils.doDefaultLayout(network);
		}

		// Everything must be visible again before highlighting, which hides and colours its own
		// subset.
		hider.unhideAll();
		
		// 6. additionally highlight backbone edges (if active)
		if (highlightBackbone) {
			
			// hide backbone edges (again)
			for (final Edge e : graph.getEdgeArray()) {
				// Backbone edges are hidden so the colour interpolation reaches only non-backbone
				// edges.
				if (attr2.getBool(e)) {
					hider.hide(e);
				}
			}
			// do interpolation of edge weights over non-backbone edges
			
			if(backboneType == BackboneType.ATTRIBUTE_BINARY){
				// With a binary attribute both ends are colorMin, so all non-backbone edges get
				// one colour.
				interpolateEdgeColors(network, colorMin, colorMin, attr1);
			}else{
				interpolateEdgeColors(network, colorMin, colorMax, attr1);
			}
			
			
			// unhide all backbone edges
			hider.unhideAll();
			// color backbone edges with very distinct colors
			for (EdgeCursor ec = graph.edges(); ec.ok(); ec.next()) {
				if (attr2.getBool(ec.edge())) {
					// Runs after unhideAll so backbone edges get the distinct colour over whatever
					// interpolation set.
					graph.getRealizer(ec.edge()).setLineColor(this.colorBackbone);
				}
			}
		}

		// 7. color and z-order by the underlying scalar (sets the z-order
		// again on selected edges!)
		applyZLayerEdgeOrdering(network, attr1);

		// Applied after attr1 so the backbone ordering is the one that holds last.
		applyZLayerEdgeOrdering(network, attr2);


		// dispose all maps
		sparsifyer.disposeMaps();
		// Closes the firePreEvent at the start of this method.
		network.getGraph2D().firePostEvent();
	}

	/**
	 * trigger the interpolation of the specified weight over a set of color-coded edges
	 * described by the two end-points <code>min</code> and <code>max</code>.
	 * @param network the network for which the color should be set
	 * @param min the color the edge with weight 0 should obtain
	 * @param max the color the edge with strongest weight should obtain
	 * @param attr the attribute holding the edge weight
	 */
	private void interpolateEdgeColors(Network network, Color min, Color max, AttributeInterface<Edge> attr) {
		if (attr == null) {
			return;
		}
		final EdgeColorVisualization interpolator = new EdgeColorVisualization();
		interpolator.setNetwork(network);
		interpolator.setRespectSelection(false);
		interpolator.setWeight(attr);
		interpolator.setBicolor(min, max);
		interpolator.doLayout();
	}

	/**
	 * apply edge z-ordering to the graph, ordered by the given edge weight.
	 * @param network the network to which we apply the edge ordering
	 * @param attr the attribute holding the edge weight
	 */
	private static void applyZLayerEdgeOrdering(Network network, AttributeInterface<Edge> attr) {
		
		if (attr == null) {
			return;
		}
		final EdgeZLayerVisualization zLayer = new EdgeZLayerVisualization();
		zLayer.setNetwork(network);
		zLayer.setWeight(attr);
		zLayer.doLayout();
	}

	/**
	 * get the sparsification
	 * @return the sparsifier
	 */
	public BackboneSparsification getSparsifyer() {
		return sparsifyer;
	}

	/**
	 * set the way in which the backbone should be calculated
	 * @param dimension the type of the backbone
	 */
	public void setBackboneType(BackboneType dimension) {
		this.backboneType = dimension;
		// Attribute types leave the ranking type as it was; they do not use the Simmelian
		// calculation.
		switch (this.backboneType) {
		case QUADRILATERAL:
			simmelianBackbone.setRankingType(AbstractSimmelianBackbone.RankingType.QUADRILATERAL);
			break;
		case SIMMELIAN:
			simmelianBackbone.setRankingType(AbstractSimmelianBackbone.RankingType.SIMMELIAN);
			break;
		}
	}

	@Override
    public void doLayout(LayoutGraph arg0) {
		// Only the Network overload does the work; this entry point always throws.
		throw new IllegalArgumentException("please call method with network argument.");
	}

	/**
	 * Set the weight of the edges.
	 * depending on the backbone type used, this might have
	 * two different true weights.
	 * 
	 * @param edgeWeight an attribute storing the edge weight
	 */
	public void setEdgeWeight(AttributeInterface<Edge> edgeWeight) {
		// Which object receives the weight depends on the current type, so setBackboneType must be
		// called before this.
		if (backboneType == BackboneType.ATTRIBUTE_NUMERIC || backboneType == BackboneType.ATTRIBUTE_BINARY) {
			sparsifyer.setEdgeWeight(edgeWeight);
		} else {
			simmelianBackbone.setEdgeWeight(edgeWeight);
		}
	}
		

	/**
	 * @param deleteEdges should we delete the non-backbone-edges
	 */
  public void setDeleteWeakEdges(final boolean deleteEdges) {
    this.removeEdges = deleteEdges;
  }

  
  /**
   * @param doLayout should we make a layout
   */
  public void setDoLayout(final boolean doLayout) {
    this.doLayout = doLayout;
  }

  /**
   * High-light the backbone. this is done by a particular backbone color
   * @param highlightStrongEdges should we highlight the backbone edges
   */
	public void setHighlightStrongEdges(boolean highlightStrongEdges) {
		this.highlightBackbone = highlightStrongEdges;
	}
	
	/**
	 * all color settings for this layouter
	 * @param colorMin the color of the weakest edge
	 * @param colorMax the color of the strongest edge
	 * @param colorBackbone a particular color different from any other edge color
	 */
	public void setHighlightColors(Color colorMin, Color colorMax, Color colorBackbone){
		this.colorMin = colorMin;
		this.colorMax = colorMax;
		this.colorBackbone = colorBackbone;
	}

}
