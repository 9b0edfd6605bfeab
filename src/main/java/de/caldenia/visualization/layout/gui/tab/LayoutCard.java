/*
 * Builds the two-level menu of layout choices for the layout tab. This card holds a node layout
 * dropdown, a link routing card and a label placement card. The node layout dropdown in turn holds
 * the algorithm cards plus nested treemap and centrality dropdowns. Each algorithm card gets the
 * shared mediator and, for most of them, a fresh algorithm instance. All work happens in the
 * constructor, where Mediator.DEVEL_MODE decides whether extra cards are attached, either to the
 * node layout dropdown or to this top-level card.
 */
package de.caldenia.visualization.layout.gui.tab;

import de.caldenia.base.Mediator;
import de.caldenia.external.SpectralLayouter;
import de.caldenia.gui.tabs.DropdownChooseCard;
import de.caldenia.temporary.SameNodeEdgeBundling;
import de.caldenia.visualization.layout.AsymmetricHierarchy;
import de.caldenia.visualization.layout.ClusterLayouter;
import de.caldenia.visualization.layout.MDSLayouter;
import de.caldenia.visualization.layout.OrganicEdgeRouterAlgorithm;
import de.caldenia.visualization.layout.PivotMDS;
import de.caldenia.visualization.layout.SpringEmbedderAlgorithm;
import de.caldenia.visualization.layout.VoronoiDiagramClusterBusting;
import de.caldenia.visualization.layout.WPCAMDSLayouter;
import de.caldenia.visualization.layout.backbone.BackboneLayout;
import de.caldenia.visualization.layout.backbone.BackboneLayoutBundling;
import de.caldenia.visualization.layout.backboneDevel.SimBack;
import de.caldenia.visualization.layout.backboneDevel.SimBackJaccard;
import de.caldenia.visualization.layout.edgebundling.spiral.SpiralEdgeBundling;
import de.caldenia.visualization.layout.genealogy.GenMultiStageLayouter;
import de.caldenia.visualization.layout.overlapRemoval.NodeOverlapRemovalCard;
import de.caldenia.visualization.layout.stress.NataliesMatrixLayouter;
import de.caldenia.visualization.layout.stress.TreeCutMDSLayouter;
import de.caldenia.visualization.layout.stress.sparse.recursive.RecursiveKSPCard;
import de.caldenia.visualization.layout.treemap.TMAlgorithmBinaryTree;
import de.caldenia.visualization.layout.treemap.TMAlgorithmSliceAndDice;
import de.caldenia.visualization.layout.treemap.TMAlgorithmSquarified;
import de.caldenia.visualization.layout.treemap.voronoi.VTMAlgorithm;
import de.caldenia.visualization.layout.upwardPlanarity.UpwardPlanarityCard;
import de.caldenia.visualization.mapping.gui.tab.RadialVisualizationAlgorithmCard;
import de.caldenia.visualization.mapping.gui.tab.SugiyamaAlgorithmCard;
import de.caldenia.visualization.mapping.radial.RadialVisualization;
import de.caldenia.visualization.mapping.status.sugiyama.SugiyamaVisualization;
import org.calderio.graphml.H.RandomLayouter;

/**
 * This class is the Card object for the Layout-Tab. It contains all layout
 * algorithms implemented und the category Layout. You can choose between: Node
 * Layout, Edge Routing and label placement.
 * 
 * 
 */
public final class LayoutCard extends DropdownChooseCard {
	/** The name of the LayoutCard **/
	private static final String TAB_NAME = "layout";
	/** The name of the first level layout category card **/
	private static final String FIRST_LEVEL_LAYOUT_NAME = "layout";
	/** The name of the second level layout category card **/
	private static final String SECOND_LEVEL_LAYOUT_NAME = "node layout";
	/** all layout names **/
	private static final String RADIAL_LAYOUT = "radial layout";
	/**
	 * Titles for the cards created below. RADIAL_LAYOUT and CENTRALITY_LAYOUT are read only by
	 * getCentralityLayouter, and GENEALOGY_MULTISTAGE_LAYOUT only by a devel-mode card.
	 */
	private static final String STRESS_MINIMAZATION = "stress minimization";
	private static final String CIRCULAR_LAYOUTER = "circular";
	private static final String EDGE_ROUTING = "link routing";
	private static final String CLASSICAL_MDS = "metric MDS";
	private static final String SPRING_EMBEDDER = "spring embedder";
	private static final String SPECTRAL_LAYOUTER = "spectral";
	private static final String RANDOM_LAYOUTER = "random";
	private static final String CENTRALITY_LAYOUT = "centrality layout";
	private static final String STATUS_LAYOUT = "status layout";
	private static final String LABEL_PLACEMENT = "label placement";
	private static final String GENEALOGY_MULTISTAGE_LAYOUT = "genealogy multiStageLayout";

	/**
	 * CLUSTER_LAYOUT names a card that is built only in devel mode.
	 */
	private static final String BARYCENTER_LAYOUT = "barycenter layout";
        private static final String CLUSTER_LAYOUT = "cluster layout";

	/**
	 * Constructor for the LayoutCard.
	 * 
	 * @param m
	 *            : the mediator from the caldenia window
	 */
	public LayoutCard(Mediator m) {
		super(FIRST_LEVEL_LAYOUT_NAME, TAB_NAME);

		// Second-level dropdown that collects the node layout cards; it is itself added to this
		// card after all its standard entries.
		DropdownChooseCard nodeLayoutCard = new DropdownChooseCard(
				SECOND_LEVEL_LAYOUT_NAME, SECOND_LEVEL_LAYOUT_NAME);
		RandomCard random_layout = new RandomCard<RandomLayouter>(
				RANDOM_LAYOUTER, m, new RandomLayouter());
		
		SpectralCard spectralLayout = new SpectralCard<SpectralLayouter>(
				SPECTRAL_LAYOUTER, m, new SpectralLayouter());

		      
		BarycenterCard barycenter = new BarycenterCard(BARYCENTER_LAYOUT, m);
		
		  // The backbone, Simback and asymmetric hierarchy controls are constructed in every mode,
		  // but only backboneLayout joins the standard list; the other three are attached solely
		  // inside the first DEVEL_MODE block.
		  BackboneLayoutControl backboneLayout = new
		  BackboneLayoutControl("backbone layout", m, new BackboneLayout());
		 
		
		  SimBackControl SimBackLayout = new SimBackControl("Simback layout",
		  m, new SimBack());
		  
		  AsymmetricHierarchyControl asymhierarchy = new
		  AsymmetricHierarchyControl("Asymmetric hierarchy", m, new
		  AsymmetricHierarchy());
		  
		  
		// A second SimBackControl, reusing the control class with a SimBackJaccard instance under
		// its own title.
		SimBackControl SimBackLayout2 = new SimBackControl("backbone Jaccard",
				  m, new SimBackJaccard());
		 
		 
		// The stress majorization, label placement, sparse stress and quick layout cards receive
		// only a title and the mediator, with no algorithm instance passed in.
		StressMajorizationCard stressMinimizationLayout = new StressMajorizationCard(
				STRESS_MINIMAZATION, m);
		// Takes only the mediator, so no title is given here.
		CollectionLayoutChooseCard dynLayout = new CollectionLayoutChooseCard(m);
		MDSCard classicMDS = new MDSCard<PivotMDS>(CLASSICAL_MDS, m,
				new PivotMDS());
		SpringEmbedderCard springEmbedderLayout = new SpringEmbedderCard(
				SPRING_EMBEDDER, m, new SpringEmbedderAlgorithm());
		CircularCard circularLayout = new CircularCard(CIRCULAR_LAYOUTER, m,
				new org.calderio.graphml.p.a());
		SugiyamaAlgorithmCard status = new SugiyamaAlgorithmCard(STATUS_LAYOUT,
				m, new SugiyamaVisualization());
		NataliesLayoutCard natlayout = new NataliesLayoutCard(
				"stress minim. (dyad attr.)", m, new NataliesMatrixLayouter());
		OrganicEdgeRouteCard organiclayouter = new OrganicEdgeRouteCard(
				EDGE_ROUTING, m, new OrganicEdgeRouterAlgorithm());
		LabelPlacementCard labelplacement = new LabelPlacementCard(
				LABEL_PLACEMENT, m);
		// Third-level dropdown inside the node layout list, grouping the four treemap algorithm
		// cards; the voronoi card is added by its own call ahead of the other three.
		DropdownChooseCard treemaplayouter = new DropdownChooseCard("method",
				"treemap");

		TreeMapVisualizationAlgorithmCard tmalgorithmbinarytree = new TreeMapVisualizationAlgorithmCard<TMAlgorithmBinaryTree>(
				"binary tree", m, new TMAlgorithmBinaryTree());
		TreeMapVisualizationAlgorithmCard tmalgorithmsliceanddice = new TreeMapVisualizationAlgorithmCard<TMAlgorithmSliceAndDice>(
				"slice and dice", m, new TMAlgorithmSliceAndDice());
		TreeMapVisualizationAlgorithmCard tmalgorithmsquarified = new TreeMapVisualizationAlgorithmCard<TMAlgorithmSquarified>(
				"squarified", m, new TMAlgorithmSquarified());
		VoronoiVisualizationAlgorithmCard tmalgorithmvoronoi = new VoronoiVisualizationAlgorithmCard<VTMAlgorithm>(
				"voronoi", m, new VTMAlgorithm());

		treemaplayouter.addCards(tmalgorithmvoronoi);

		treemaplayouter.addCards(tmalgorithmbinarytree, tmalgorithmsliceanddice,
				tmalgorithmsquarified);
		// In devel mode these three are added before the standard list below, so their addCards
		// call comes first among the node layout entries.
		if (de.caldenia.base.Mediator.DEVEL_MODE) {
			 nodeLayoutCard.addCards( SimBackLayout,
			 SimBackLayout2, asymhierarchy);
		}
		NodeOverlapRemovalCard nodeOverlpaRemoval = new NodeOverlapRemovalCard(m);
		SparseStressCard sparseStressMinimazation = new SparseStressCard(
				"sparse stress minimization", m);

                QuickLayoutCard quickLayoutCard = new QuickLayoutCard("quick layout", m);

               // Standard node layout entries, present in every mode; getCentralityLayouter builds
               // its nested dropdown inline here.
               nodeLayoutCard.addCards(stressMinimizationLayout,
				sparseStressMinimazation, natlayout, nodeOverlpaRemoval,
				backboneLayout, classicMDS, getCentralityLayouter(m),
				status, dynLayout, treemaplayouter,
				springEmbedderLayout, spectralLayout, circularLayout,quickLayoutCard, random_layout, barycenter);

		// Devel-only node layout entries follow the standard ones.
		if (de.caldenia.base.Mediator.DEVEL_MODE) {
			nodeLayoutCard.addCards(new BackboneLayoutControl(
					"backbone layout bundling", m, new BackboneLayoutBundling()),
					new FancySparseStressCard("fancy sparse stress", m)
			);
		}
		// Top-level entries are node layout, link routing and label placement; the devel-mode
		// cards below are added after these.
		addCards(nodeLayoutCard, organiclayouter, labelplacement);
		if (de.caldenia.base.Mediator.DEVEL_MODE) {
			// This bundling card takes a fourth string besides the title, mediator and algorithm.
			EdgeBundlingCard bubi = new EdgeBundlingCard<SameNodeEdgeBundling>(
					"link bundling", m, new SameNodeEdgeBundling(),
					"same node edge bundling");
			addCards(bubi);
                        
			SpiralEdgeBundlingCard spiralorganiclayouter = new SpiralEdgeBundlingCard<SpiralEdgeBundling>(
					"spiral link bundling", m, new SpiralEdgeBundling());
			addCards(spiralorganiclayouter);
			// add the genealogy layouter
			GenMultiStageAlgorithmCard genmultistage = new GenMultiStageAlgorithmCard<GenMultiStageLayouter>(
					GENEALOGY_MULTISTAGE_LAYOUT, m, new GenMultiStageLayouter());
			NewMDSCard newmds = new NewMDSCard<MDSLayouter>("New MDS TEST", m,
					new MDSLayouter());
			WPCAMDSCard wpcamds = new WPCAMDSCard<WPCAMDSLayouter>("WPCAMDS", m,
					new WPCAMDSLayouter());
		    
			TreeCutMDSCard treecutmds = new TreeCutMDSCard<TreeCutMDSLayouter>("tree cut mds", m,
					new TreeCutMDSLayouter());
			LatticeLayoutCard lattice = new LatticeLayoutCard(m);
			ClusterLayoutCard clustlayout = new ClusterLayoutCard<ClusterLayouter>(CLUSTER_LAYOUT, m,  new ClusterLayouter());
			
			// Every card from this block goes into the node layout dropdown, whereas the two
			// bundling cards above went to the top level.
			nodeLayoutCard.addCards(clustlayout,genmultistage, newmds,wpcamds,lattice,new UpwardPlanarityCard("upward planarity", m),treecutmds);
		}
		if (de.caldenia.base.Mediator.DEVEL_MODE) {
			// RecursiveKSPCard is added to the top-level card, beside link routing and label
			// placement, and takes only the mediator.
			addCards(new RecursiveKSPCard(m));
		}
                if (de.caldenia.base.Mediator.DEVEL_MODE) {
               // Last devel-mode node layout entry.
               nodeLayoutCard.addCards(new VoronoiDiagramClusterBustingLayoutCard("voronoi diagram cluster busting",m, new VoronoiDiagramClusterBusting()));
            }
	}

	/**
	 * Builds a new centrality dropdown on each call, holding the radial card and the radial
	 * visualization card. The visualization card reuses CENTRALITY_LAYOUT as its title, the same
	 * string the dropdown gets for both of its constructor arguments.
	 */
	private DropdownChooseCard getCentralityLayouter(Mediator mediator) {
		DropdownChooseCard centralityLayout = 
			new DropdownChooseCard(CENTRALITY_LAYOUT, CENTRALITY_LAYOUT);
		RadialCard radialLayout = new RadialCard(RADIAL_LAYOUT, mediator);
		RadialVisualizationAlgorithmCard radialVis = 
			new RadialVisualizationAlgorithmCard<RadialVisualization>(
					CENTRALITY_LAYOUT, mediator, new RadialVisualization());
		centralityLayout.addCards(radialLayout, radialVis);
		return centralityLayout;
	}
}
