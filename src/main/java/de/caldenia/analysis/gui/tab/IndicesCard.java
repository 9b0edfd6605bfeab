/*
 * Builds the indexing dropdown of the analysis GUI as a tree of DropdownChooseCard groups. The
 * leaves are control objects, each pairing a display label, the shared Mediator and a freshly
 * constructed analysis algorithm. The constructor creates the group cards, fills them with
 * controls and attaches them to itself through addCards. The nested EdgeCentralityCard and
 * NodeCentralityCard classes fill their own entries the same way. Entries guarded by the static
 * Mediator.DEVEL_MODE flag are built and added only when it is true at construction time, so the
 * set of entries depends on that flag.
 */
package de.caldenia.analysis.gui.tab;

import de.caldenia.analysis.CatijAlgorithm;
import de.caldenia.analysis.ClusteringCoefficient;
import de.caldenia.analysis.EdgeWeightNormalizations;
import de.caldenia.analysis.NodeDistanceAlgorithm;
import de.caldenia.analysis.NodeHierarchyLevelAlgorithm;
import de.caldenia.analysis.ShortestPathsAlgorithm;
import de.caldenia.analysis.backbone.SimmelianBackboneQuadrilateral;
import de.caldenia.analysis.centrality.AdjustedRandIndex;
import de.caldenia.analysis.centrality.AlterBasedCentrality;
import de.caldenia.analysis.centrality.AuberEdgeWeight;
import de.caldenia.analysis.centrality.BetaCentrality;
import de.caldenia.analysis.centrality.BurtsConstraint;
import de.caldenia.analysis.centrality.BurtsRedundancy;
import de.caldenia.analysis.centrality.Concor;
import de.caldenia.analysis.centrality.CurrentFlowCentrality;
import de.caldenia.analysis.centrality.CurrentFlowCentrality.CurrentFlowCentralityType;
import de.caldenia.analysis.centrality.DAGLongestPath;
import de.caldenia.analysis.centrality.DegreeCentrality;
import de.caldenia.analysis.centrality.DegreeCentrality.DegreeCentralityType;
import de.caldenia.analysis.centrality.EIIndex;
import de.caldenia.analysis.centrality.EdgeBetweenness;
import de.caldenia.analysis.centrality.EdgeConnectivityPairwise;
import de.caldenia.analysis.centrality.EdgeGraphEdgeCentralityProxy;
import de.caldenia.analysis.centrality.EffectiveResistanceAlgorithm;
import de.caldenia.analysis.centrality.EigenvectorBasedCentrality;
import de.caldenia.analysis.centrality.EigenvectorBasedCentrality.EigenvectorCentralityType;
import de.caldenia.analysis.centrality.HomophilyEdges;
import de.caldenia.analysis.centrality.NodeConnectivityPairwise;
import de.caldenia.analysis.centrality.ShortestPathCentrality;
import de.caldenia.analysis.centrality.ShortestPathCentrality.ShortestPathCentralityType;
import de.caldenia.analysis.centrality.SimmelianTies;
import de.caldenia.analysis.centrality.TrophicCentrality;
import de.caldenia.analysis.connectedness.ReachabilityAlgorithm;
import de.caldenia.analysis.embeddedness.QuadrilateralEdgeEmbeddedness;
import de.caldenia.analysis.embeddedness.QubicEdgeEmbeddedness;
import de.caldenia.analysis.embeddedness.SimmelianStrength;
import de.caldenia.analysis.networkcentrality.Accumulation;
import de.caldenia.analysis.networkcentrality.BorgattiPearson;
import de.caldenia.analysis.networkcentrality.Krackhardt;
import de.caldenia.analysis.networkcentrality.ModularityIndex;
import de.caldenia.analysis.networkcentrality.NetworkIndex;
import de.caldenia.analysis.networkcentrality.ScaleScore;
import de.caldenia.analysis.networkcentrality.WeightedClusteringCoefficient;
import de.caldenia.analysis.sparsification.ThresholdingUnionMST;
import de.caldenia.base.Mediator;
import de.caldenia.gui.tabs.DropdownChooseCard;
import de.caldenia.visualization.layout.stress.sparse.ShapeSampler;

/**
 * Card wrapping centrality and connectivity algorithms for the dropdown.
 */
public class IndicesCard extends DropdownChooseCard {
	/**
	 * Passed as the first constructor argument of every nested group card, whereas the top card
	 * passes "class". It is private, so the nested classes below can use it only because they are
	 * members of this class.
	 */
	private static final String LEVEL3 = "index";
	/**
	 * Display labels used as card names. Several serve two dropdowns: DEGREE, BETWEENNESS,
	 * CLOSENESS, ECCENTRICITY, STRESS, RADIALITY and the eigenvector-type labels name both a node
	 * entry and a link entry, so the same text appears in both.
	 */
	public static final String HUB = "hub";
	public static final String TROPHIC = "trophic";
	public static final String AUTHORITY = "authority";
	public static final String PAGERANK = "pagerank";
	public static final String STATUS = "status";
	public static final String EIGENVECTOR = "eigenvector";
	public static final String RADIALITY = "radiality";
	public static final String STRESS = "stress";
	public static final String ECCENTRICITY = "eccentricity";
	public static final String CURRENT_FLOW_CLOSENESS = "current flow closeness";
	public static final String CLOSENESS = "closeness";
	public static final String CURRENT_FLOW_BETWEENNESS = "current flow betweenness";
	public static final String BETWEENNESS = "betweenness";
	public static final String OUT_DEGREE = "outdegree";
	public static final String IN_DEGREE = "indegree";
	public static final String DEGREE = "degree";
	public static final String CLUSTERING_COEFFICIENT = "clustering coefficient";
	public static final String BURTS_REDUNDANCY = "Burt's redundancy";
	public static final String BURTS_EFFECTIVE_SIZE = "Burt's effective size";
	public static final String BURTS_CONSTRAINT = "Burt's constraint";
	public static final String KRACKHARDT = "Krackhardt's index";
	public static final String ACCUMULATION = "accumulation";
	public static final String HYPERGRAPH_CENTRALITY = "hypergraph centrality";
	public static final String NODE_CENTRALITY = "node centrality";
	public static final String NODE_HIERARCHY = "node hierarchy";
	public static final String NETWORK_INDICES = "network";
	public static final String EDGE_NORMALIZATIONS = "link weight normaliz.";
	public static final String EDGE_ENDNODES = "value of endnodes";
	public static final String NODE_DISTANCE = "node distance";
	public static final String NODE_DENSITY = "node density";
	public static final String EDGE_CENTRALITY = "link centrality";

	/**
	 * Constructs the indexing card with all its level three cards.
	 * 
	 * @param mediator The common mediator giving access to everything
	 */
	public IndicesCard(final Mediator mediator) {
		// Registers this card under the "class" key with the label "indexing". Every group built
		// below is attached to it through the two addCards calls.
		super("class", "indexing");

		// Built by the nested class below, but attached only in the first addCards batch further
		// down.
		NodeCentralityCard nodeCentralityCard = new NodeCentralityCard(mediator);

		DropdownChooseCard nodeDensityCard = new DropdownChooseCard(LEVEL3, NODE_DENSITY);
		// Weighted clustering is added only when DEVEL_MODE is true, and then before the plain
		// clustering coefficient. Otherwise the density group holds the single clustering
		// coefficient entry.
		if (Mediator.DEVEL_MODE)
			nodeDensityCard.addCards(new WeightedClusteringCoefficientControl("weighted clustering coefficient",
					mediator, new WeightedClusteringCoefficient()));
		nodeDensityCard.addCards(new SimpleAnalysisControl<ClusteringCoefficient>("clustering coefficient", mediator,
				new ClusteringCoefficient()));
		// Eight path and connectivity entries, each pairing its own control class with its
		// matching algorithm. Only the first uses the generic NodeDistanceControl.
		DropdownChooseCard nodeDistanceCard = new DropdownChooseCard(LEVEL3, NODE_DISTANCE);
		nodeDistanceCard.addCards(new NodeDistanceControl<NodeDistanceAlgorithm>("distances from selected", mediator,
				new NodeDistanceAlgorithm()));
		nodeDistanceCard.addCards(new ShortestPathsCard("shortest paths", mediator, new ShortestPathsAlgorithm()));
		nodeDistanceCard.addCards(new CatijCard("CATij", mediator, new CatijAlgorithm()));
		nodeDistanceCard.addCards(new ReachabilityCard("reachability", mediator, new ReachabilityAlgorithm()));
		nodeDistanceCard.addCards(new EffectiveResistanceCard("effective resistance", mediator,
				new EffectiveResistanceAlgorithm()));
		nodeDistanceCard.addCards(new EdgeConnectivityPairwiseCard("link connectivity", mediator,
				new EdgeConnectivityPairwise()));
		nodeDistanceCard.addCards(new NodeConnectivityPairwiseCard("node connectivity", mediator,
				new NodeConnectivityPairwise()));
		nodeDistanceCard.addCards(new DAGLongestPathCard("DAG longest path", mediator, new DAGLongestPath()));
		DropdownChooseCard nodeHierarchyCard = new DropdownChooseCard(LEVEL3, NODE_HIERARCHY);
		nodeHierarchyCard.addCards(new SimpleAnalysisControl<NodeHierarchyLevelAlgorithm>("hierarchy level", mediator,
				new NodeHierarchyLevelAlgorithm()));
		// Without DEVEL_MODE the hierarchy group holds only the hierarchy level entry.
		if (Mediator.DEVEL_MODE)
			nodeHierarchyCard.addCards(new ScaleScoreControl("scale score", mediator, new ScaleScore()));

		DropdownChooseCard embeddednessCard = new DropdownChooseCard(LEVEL3, "link embeddedness");

		// Constructed before the developer block but added only at the later addCards call. In
		// DEVEL_MODE the resulting order is adjusted rand, intra-cluster, Simmelian backbone,
		// quadrilateral, AuberEdgeWeight, C5; otherwise it is just Simmelian backbone then
		// quadrilateral.
		CentralityControl quadrilateralEmbeddedness = new CentralityControl<QuadrilateralEdgeEmbeddedness>(
				"quadrilateral", mediator, new QuadrilateralEdgeEmbeddedness());
		if (Mediator.DEVEL_MODE) {
			embeddednessCard.addCards(new CentralityControl<AdjustedRandIndex>("adjusted rand", mediator,
					new AdjustedRandIndex()));
			embeddednessCard.addCards(new HomophilyEdgesCard("intra-cluster", mediator, new HomophilyEdges()));

		}
		SimmelianBackboneControl backboneQuadrilateral = new SimmelianBackboneControl("Simmelian backbone", mediator,
				new SimmelianBackboneQuadrilateral());

		embeddednessCard.addCards(backboneQuadrilateral, quadrilateralEmbeddedness);
		if (Mediator.DEVEL_MODE) {
			// adding experimental algos

			CentralityControl auber = new CentralityControl<AuberEdgeWeight>("AuberEdgeWeight", mediator,
					new AuberEdgeWeight());
			embeddednessCard.addCards(auber);

			CentralityControl c5 = new CentralityControl<QubicEdgeEmbeddedness>("C5", mediator,
					new QubicEdgeEmbeddedness());
			embeddednessCard.addCards(c5);

		}

		// Link sparsification group with a single thresholding entry backed by
		// ThresholdingUnionMST.
		DropdownChooseCard lonelyCard = new DropdownChooseCard(LEVEL3, "link sparsification");
		lonelyCard.addCards(new ThresholdingUnionMSTCard("thresholding", mediator, new ThresholdingUnionMST()));

		EdgeCentralityCard edgeCentralityCard = new EdgeCentralityCard(mediator);
		// First batch attaches the seven node and link groups in this sequence. The network group
		// and the normalization control are attached by a second call at the end of the
		// constructor.
		addCards(nodeCentralityCard, nodeDensityCard, nodeDistanceCard, nodeHierarchyCard, edgeCentralityCard,
				embeddednessCard, lonelyCard);

		// Network-level indices. The Krackhardt entry uses the generic EmptyControl, while the
		// others have dedicated control classes.
		DropdownChooseCard networkCentralityCard = new DropdownChooseCard(LEVEL3, NETWORK_INDICES);
		networkCentralityCard.addCards(new NetworkIndexControl("network statistics", mediator, new NetworkIndex()));
		networkCentralityCard.addCards(new EmptyControl<Krackhardt>(KRACKHARDT, mediator, new Krackhardt()));
		networkCentralityCard.addCards(new AccumulationControl(ACCUMULATION, mediator, new Accumulation()));
		// Both cluster-quality entries share ClusterQualityControl and differ in the boolean
		// argument: false here for Borgatti's η, true for modularity.
		networkCentralityCard.addCards(new ClusterQualityControl(
						"Borgatti's η", mediator, false, new BorgattiPearson()));
		networkCentralityCard.addCards(new ClusterQualityControl("modularity", mediator, true, new ModularityIndex()));
		if (Mediator.DEVEL_MODE) {
			// Fully qualified because the ClusteringCoefficient imported at the top is the
			// node-level class from de.caldenia.analysis, a different type with the same simple
			// name.
			networkCentralityCard.addCards(new ClusteringCoefficientControl(CLUSTERING_COEFFICIENT, mediator,
					new de.caldenia.analysis.networkcentrality.ClusteringCoefficient()));
		}

		// The normalization control goes straight onto this card as a leaf rather than inside a
		// group dropdown, and it is attached last together with the network group.
		EdgeWeightNormalizationsControl edgeNormController = new EdgeWeightNormalizationsControl(EDGE_NORMALIZATIONS,
				mediator, new EdgeWeightNormalizations());

		// add the level three cards to the dropdown.
		addCards(networkCentralityCard, edgeNormController);

	}

	/**
	 * Link centrality dropdown. Most entries wrap a node-level algorithm in
	 * EdgeGraphEdgeCentralityProxy, using the same type constants the node card uses; only
	 * betweenness has a dedicated link algorithm, EdgeBetweenness. Unlike the node card it offers
	 * no in-degree, out-degree, current-flow or trophic entries.
	 */
	public static class EdgeCentralityCard extends DropdownChooseCard {

		public EdgeCentralityCard(Mediator mediator) {
			super(LEVEL3, EDGE_CENTRALITY);

			CentralityControl betweenessController = new CentralityControl<EdgeBetweenness>(BETWEENNESS, mediator,
					new EdgeBetweenness());
			// Each proxy receives its own new algorithm instance, so no algorithm object is shared
			// between entries or with the node card.
			CentralityControl degreeController = new CentralityControl<EdgeGraphEdgeCentralityProxy>(DEGREE,
					mediator, new EdgeGraphEdgeCentralityProxy(new DegreeCentrality(DegreeCentralityType.DEGREE)));

			CentralityControl closenessController = new CentralityControl<EdgeGraphEdgeCentralityProxy>(CLOSENESS,
					mediator, new EdgeGraphEdgeCentralityProxy(new ShortestPathCentrality(
							ShortestPathCentralityType.CLOSENESS)));
			CentralityControl eccentricityController = new CentralityControl<EdgeGraphEdgeCentralityProxy>(
					ECCENTRICITY, mediator, new EdgeGraphEdgeCentralityProxy(new ShortestPathCentrality(
							ShortestPathCentralityType.ECCENTRICITY)));
			CentralityControl stressController = new CentralityControl<EdgeGraphEdgeCentralityProxy>(STRESS, mediator,
					new EdgeGraphEdgeCentralityProxy(
							new ShortestPathCentrality(ShortestPathCentralityType.STRESS)));
			CentralityControl radialityController = new CentralityControl<EdgeGraphEdgeCentralityProxy>(RADIALITY,
					mediator, new EdgeGraphEdgeCentralityProxy(new ShortestPathCentrality(
							ShortestPathCentralityType.RADIALITY)));

			CentralityControl eigenvectorController = new CentralityControl<EdgeGraphEdgeCentralityProxy>(
					EIGENVECTOR, mediator, new EdgeGraphEdgeCentralityProxy(new EigenvectorBasedCentrality(
							EigenvectorCentralityType.EIGENVECTOR)));
			CentralityControl statusController = new CentralityControl<EdgeGraphEdgeCentralityProxy>(STATUS,
					mediator, new EdgeGraphEdgeCentralityProxy(new EigenvectorBasedCentrality(
							EigenvectorCentralityType.STATUS)));
			CentralityControl pageRankController = new CentralityControl<EdgeGraphEdgeCentralityProxy>(PAGERANK,
					mediator, new EdgeGraphEdgeCentralityProxy(new EigenvectorBasedCentrality(
							EigenvectorCentralityType.PAGERANK)));
			CentralityControl authorityController = new CentralityControl<EdgeGraphEdgeCentralityProxy>(AUTHORITY,
					mediator, new EdgeGraphEdgeCentralityProxy(new EigenvectorBasedCentrality(
							EigenvectorCentralityType.AUTHORITY)));
			CentralityControl hubController = new CentralityControl<EdgeGraphEdgeCentralityProxy>(HUB, mediator,
					new EdgeGraphEdgeCentralityProxy(new EigenvectorBasedCentrality(
							EigenvectorCentralityType.HUB)));

			// Eleven entries are added in one call: betweenness, degree, closeness, eccentricity,
			// stress and radiality, then the five eigenvector-based types.
			this.addCards(betweenessController, degreeController, closenessController, eccentricityController,
					stressController, radialityController, eigenvectorController, statusController,
					pageRankController, authorityController, hubController);

			// Developer-only link entries. SimmelianTies also appears in the node card's developer
			// block, with a separate instance there.
			if (Mediator.DEVEL_MODE) {
				CentralityControl simmelianController = new CentralityControl<SimmelianTies>("Simmelian ties",
						mediator, new SimmelianTies());
				CentralityControl simmelianStrength = new CentralityControl<SimmelianStrength>("Simmelian strength",
						mediator, new SimmelianStrength());
				CentralityControl thumbnailController = new CentralityControl<ShapeSampler>("Shape Sampler",
						mediator, new ShapeSampler());

				this.addCards(simmelianController, simmelianStrength, thumbnailController);
			}
		}

	}

	/**
	 * Node centrality dropdown with sixteen standard entries. They come from four algorithm
	 * classes whose type constants pick the variant (degree, shortest-path, current-flow and
	 * eigenvector-based), plus trophic. Further controls are added only in DEVEL_MODE.
	 */
	public static class NodeCentralityCard extends DropdownChooseCard {

		public NodeCentralityCard(Mediator mediator) {
			super(LEVEL3, NODE_CENTRALITY);
			// The same DegreeCentrality class is built three times, and the type constant chooses
			// degree, in-degree or out-degree.
			CentralityControl degreeController = new CentralityControl<DegreeCentrality>(DEGREE, mediator,
					new DegreeCentrality(DegreeCentrality.DegreeCentralityType.DEGREE));
			CentralityControl indegreeController = new CentralityControl<DegreeCentrality>(IN_DEGREE, mediator,
					new DegreeCentrality(DegreeCentrality.DegreeCentralityType.IN_DEGREE));
			CentralityControl outdegreeController = new CentralityControl<DegreeCentrality>(OUT_DEGREE, mediator,
					new DegreeCentrality(DegreeCentrality.DegreeCentralityType.OUT_DEGREE));
			CentralityControl betweenessController = new CentralityControl<ShortestPathCentrality>(BETWEENNESS,
					mediator, new ShortestPathCentrality(ShortestPathCentralityType.BETWEENNESS));
			CentralityControl closenessController = new CentralityControl<ShortestPathCentrality>(CLOSENESS,
					mediator, new ShortestPathCentrality(ShortestPathCentralityType.CLOSENESS));
			CentralityControl eccentricityController = new CentralityControl<ShortestPathCentrality>(
					ECCENTRICITY, mediator, new ShortestPathCentrality(
							ShortestPathCentralityType.ECCENTRICITY));
			CentralityControl stressController = new CentralityControl<ShortestPathCentrality>(STRESS, mediator,
					new ShortestPathCentrality(ShortestPathCentralityType.STRESS));
			CentralityControl radialityController = new CentralityControl<ShortestPathCentrality>(RADIALITY,
					mediator, new ShortestPathCentrality(ShortestPathCentralityType.RADIALITY));

			// The current-flow variants are built here, but in the addCards call each one follows
			// its shortest-path counterpart: betweenness then current flow betweenness, and
			// closeness then current flow closeness.
			CentralityControl currentflowBetweennessController = new CentralityControl<CurrentFlowCentrality>(
					CURRENT_FLOW_BETWEENNESS, mediator, new CurrentFlowCentrality(
							CurrentFlowCentralityType.CURRENT_FLOW_BETWEENNESS));
			CentralityControl currentflowClosenessController = new CentralityControl<CurrentFlowCentrality>(
					CURRENT_FLOW_CLOSENESS, mediator, new CurrentFlowCentrality(
							CurrentFlowCentralityType.CURRENT_FLOW_CLOSENESS));

			CentralityControl eigenvectorController = new CentralityControl<EigenvectorBasedCentrality>(
					EIGENVECTOR, mediator, new EigenvectorBasedCentrality(
							EigenvectorCentralityType.EIGENVECTOR));
			CentralityControl statusController = new CentralityControl<EigenvectorBasedCentrality>(STATUS, mediator,
					new EigenvectorBasedCentrality(EigenvectorCentralityType.STATUS));
			CentralityControl pageRankController = new CentralityControl<EigenvectorBasedCentrality>(PAGERANK,
					mediator, new EigenvectorBasedCentrality(EigenvectorCentralityType.PAGERANK));
			CentralityControl authorityController = new CentralityControl<EigenvectorBasedCentrality>(AUTHORITY,
					mediator, new EigenvectorBasedCentrality(EigenvectorCentralityType.AUTHORITY));
			CentralityControl hubController = new CentralityControl<EigenvectorBasedCentrality>(HUB, mediator,
					new EigenvectorBasedCentrality(EigenvectorCentralityType.HUB));
			// Trophic is the only standard entry with its own control class instead of
			// CentralityControl.
			TrophicCentralityControl trophicController = new TrophicCentralityControl(TROPHIC, mediator,
					new TrophicCentrality());

			// add the level three cards to the dropdown.
			addCards(degreeController, indegreeController, outdegreeController,
					betweenessController, currentflowBetweennessController, closenessController,
					currentflowClosenessController, eccentricityController, stressController,
					radialityController, eigenvectorController, statusController, pageRankController,
					authorityController, hubController, trophicController);
			if (Mediator.DEVEL_MODE) {

				// BurtsRedundancy is built twice: true for the redundancy entry in a
				// CentralityControl, false for the effective size entry in a
				// SimpleAnalysisControl. Effective size is added first.
				CentralityControl burtsRedundancyController = new CentralityControl<BurtsRedundancy>(BURTS_REDUNDANCY,
						mediator, new BurtsRedundancy(true));
				SimpleAnalysisControl<BurtsRedundancy> burtsEffectiveSizeController = new SimpleAnalysisControl<BurtsRedundancy>(
						BURTS_EFFECTIVE_SIZE, mediator, new BurtsRedundancy(false));
				addCards(burtsEffectiveSizeController, burtsRedundancyController);

				SimpleAnalysisControl<BurtsConstraint> burtsConstraintController = new SimpleAnalysisControl<BurtsConstraint>(
						BURTS_CONSTRAINT, mediator, new BurtsConstraint());

				AlterBasedCentralityControl alterBasedCentralityControl = new AlterBasedCentralityControl(
						"alter-based centrality", mediator, new AlterBasedCentrality());

				// Labelled in lower case, unlike the link card's "Simmelian ties", so the two
				// entries have different display text.
				CentralityControl ties = new CentralityControl<SimmelianTies>("simmelian ties", mediator,
						new SimmelianTies());
				BetaCentralityControl beta = new BetaCentralityControl("beta centrality", mediator,
						new BetaCentrality());
				ConcorControl concorControl = new ConcorControl("concor", mediator, new Concor());
				EIIndexControl eiIndexController = new EIIndexControl("E-I index", mediator,
						new EIIndex());
				this.addCards(burtsConstraintController, alterBasedCentralityControl, ties, beta,
						concorControl, eiIndexController);

			}

		}
	}

}
