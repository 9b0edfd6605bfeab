/*
 * Assembles the tree of dropdown cards through which every transformation control is picked. The
 * top card holds a nodes card, a links card and a network card, which contain controls directly or
 * via sub-cards such as confirmation, direction, simplify, two-mode, group by and genealogy. Every
 * control receives the shared mediator and a freshly constructed algorithm instance where it takes
 * one. Entries guarded by Mediator.DEVEL_MODE are added only in that mode. The three second-level
 * cards are filled completely before being attached, and initCardHierarchy runs once, after the
 * final addCards call.
 */
package de.caldenia.transformation.gui.tab;

import de.caldenia.analysis.EuclideanNodeDistanceAlgorithm;
import de.caldenia.analysis.gui.tab.SimpleAnalysisControl;
import de.caldenia.attributes.AttributeStructure;
import de.caldenia.base.Mediator;
import de.caldenia.gui.tabs.DropdownChooseCard;
import de.caldenia.operations.gui.tab.SelectionToAttributeAlgorithm;
import de.caldenia.operations.gui.tab.SelectionToAttributeControl;
import de.caldenia.transformation.AATTransformation;
import de.caldenia.transformation.AATransformation;
import de.caldenia.transformation.ATATransformation;
import de.caldenia.transformation.AirpressureTransformation;
import de.caldenia.transformation.BackboneTransformation;
import de.caldenia.transformation.DeleteSelectedEdgesTransformation;
import de.caldenia.transformation.DeleteSelectedNodesTransformation;
import de.caldenia.transformation.EdgeEndnodesValue;
import de.caldenia.transformation.EdgeGraphTransformation;
import de.caldenia.transformation.HypergraphTransformation;
import de.caldenia.transformation.confirmation.MakeConfirmed;
import de.caldenia.transformation.confirmation.MakeUnconfirmed;
import de.caldenia.transformation.confirmation.ReverseConfirmation;
import de.caldenia.transformation.direction.MakeDirected;
import de.caldenia.transformation.direction.MakeUndirected;
import de.caldenia.transformation.direction.ReverseDirection;
import de.caldenia.transformation.edgeTransformation.EdgeMerge;
import de.caldenia.transformation.edgeTransformation.ExtractGroupingFromEdgeOrder;
import de.caldenia.transformation.edgeTransformation.SelfLoopAttributeToNodeAttribute;
import de.caldenia.transformation.edgeTransformation.Split;
import de.caldenia.transformation.edgeTransformation.TransitiveReduction;
import de.caldenia.transformation.network.BipartitePGraphToOreGraph;
import de.caldenia.transformation.network.BipartitePGraphToPGraph;
import de.caldenia.transformation.network.BipartiteToParallelCoordinates;
import de.caldenia.transformation.network.DelaunayTriangulationAlgorithm;
import de.caldenia.transformation.network.SBMGeneratorAlgorithm;
import de.caldenia.transformation.network.TreeToHierarchy;
import de.caldenia.transformation.network.positionalDominance.Dominance;
import de.caldenia.transformation.network.positionalDominance.DominanceControl;
import de.caldenia.transformation.nodeTransformation.AttributeToNode;
import de.caldenia.transformation.nodeTransformation.AttributeToNodeImage;
import de.caldenia.transformation.nodeTransformation.GroupByAttributeFlat;
import de.caldenia.transformation.nodeTransformation.GroupByAttributeHierarchical;
import de.caldenia.transformation.nodeTransformation.GroupBySelectionTransformation;
import de.caldenia.transformation.nodeTransformation.NodeMerge;
import de.caldenia.transformation.simplify.DeleteBends;
import de.caldenia.transformation.simplify.DeleteLoops;
import de.caldenia.transformation.twoModetoLattice.TwoModeToLattice;

/**
 * The group-card for all transformations. This class bundles all available
 * transformations in groups.
 *
 */
public final class TransformationCard extends DropdownChooseCard {

  /**
   * Captions for cards and controls. Several are reused under different parents: MERGE for the
   * link, network and node merges, REVERSE for both confirmation and direction, and
   * SELECTION_TO_ATTRIBUTE and DELETE_SELECTED for both links and nodes.
   */
  private static final String SELECTION_TO_ATTRIBUTE = "selection to attribute";
  private static final String DELETE_SELECTED = "delete selected";
  private static final String SELECTION = "selection";
  private static final String ATTRIBUTEFLAT = "attribute (flat)";
  private static final String ATTRIBUTEHIERARCHICAL = "attribute (hierarchical)";
  private static final String ATTRIBUTE = "attribute";
  private static final String GROUP_BY = "group by";
  private static final String CREATE_HYPERGRAPH = "create hypergraph";
  private static final String DYAD_GRAPH = "dyad graph";
  private static final String BACKBONE = "Simmelian backbone";
  private static final String BIPARTITE_P_GRAPH_TO_ORE_GRAPH = "bipartite P-graph to ore graph";
  private static final String BIPARTITE_P_GRAPH_TO_P_GRAPH = "bipartite P-graph to P-graph";
  private static final String GENEALOGY2 = "genealogy";
  private static final String NAME = "name";
  private static final String COLUMN_MODE_A_TX_A = "column mode (A^TxA)";
  private static final String ROW_MODE_AX_A_T = "row mode (AxA^T)";
  private static final String SQUARED_AX_A = "squared (AxA)";
  private static final String TWO_MODE = "two-mode";
  private static final String TYPE = "type";
  private static final String MERGE = "merge";
  private static final String SPLIT = "split";
  private static final String SIMPLIFY = "simplify";

  private static final String DIRECTION = "direction";

  private static final String MAKE_UNCONFIRMED = "make unconfirmed";

  private static final String MAKE_CONFIRMED = "make confirmed";

  private static final String REVERSE = "reverse";

  private static final String CONFIRMATION = "confirmation";

  private static final String TASK = "task";

  private static final String NODES = "nodes";

  private static final String NETWORK = "network";

  private static final String LINKS = "links";

  private static final String OPERATION = "operation";

  private static final String TREE_TO_HIERARCHY = "tree to hierarchy";

  private static final String ATTR_TO_NODE = "attribute to node";
  
  private static final String POS_DOMINANCE = "positional dominance";
  
  private static final String COMP_GRAPH = "complement graph";

  private static final String DELAUNAY_TRIANGULATION = "Delaunay triangulation";

  private static final String STOCHASTIC_BLOCKMODEL = "SBM sampling";

  /**
   * Constructor
   * 
   * @param mediator
   */
  public TransformationCard(Mediator mediator) {
    // The top card uses the same two-string constructor as every nested DropdownChooseCard built
    // below.
    super("level", "transformation");

    // The first argument is shared by sibling cards at one depth: OPERATION for nodes, links and
    // network, and TASK for confirmation, direction and simplify. The second argument is the
    // card's own caption.
    DropdownChooseCard linkCard = new DropdownChooseCard(OPERATION, LINKS);

    DropdownChooseCard networkCard = new DropdownChooseCard(OPERATION, NETWORK);

    DropdownChooseCard nodeCard = new DropdownChooseCard(OPERATION, NODES);

    DropdownChooseCard confirmationCard = new DropdownChooseCard(TASK, CONFIRMATION);
    // Each of the three controls wraps its own new confirmation algorithm; the REVERSE caption
    // reappears in the direction card with a different algorithm.
    confirmationCard.addCards(new SimpleTransformationControl<>(REVERSE,
        mediator, new ReverseConfirmation(), false), new SimpleTransformationControl<>(
        MAKE_CONFIRMED, mediator, new MakeConfirmed(), false),
        new SimpleTransformationControl<>(MAKE_UNCONFIRMED, mediator,
            new MakeUnconfirmed(), false));

    DropdownChooseCard directionCard = new DropdownChooseCard(TASK, DIRECTION);
    directionCard.addCards(new SimpleTransformationControl<>(REVERSE,
        mediator, new ReverseDirection(), false), new SimpleTransformationControl<>(
        "make directed", mediator, new MakeDirected(), false), new SimpleTransformationControl<>(
        "make undirected", mediator, new MakeUndirected(), false));

    DropdownChooseCard simplifyCard = new DropdownChooseCard(TASK, SIMPLIFY);
    // DeleteBends is constructed with true, while DeleteLoops takes no constructor argument.
    simplifyCard.addCards(new SimpleTransformationControl<>("delete bends",
        mediator, new DeleteBends(true), false), new SimpleTransformationControl<>(
        "delete loops", mediator, new DeleteLoops(), false));

    SplitControl splitControl = new SplitControl(SPLIT, mediator, new Split());

    EdgeMergeCard edgeMergeCard = new EdgeMergeCard(MERGE, mediator, new EdgeMerge());

    SimpleTransformationControl linkGraphControl = new SimpleTransformationControl<>(
        "link graph", mediator, new EdgeGraphTransformation(), true);

    // Edge scope for the links card; the nodes card later gets a separate instance with NODE scope
    // under the same caption.
    SelectionToAttributeControl selectionToAttributeControl =
        new SelectionToAttributeControl(SELECTION_TO_ATTRIBUTE, mediator,
            new SelectionToAttributeAlgorithm(AttributeStructure.AttributeScope.EDGE));

    EdgeEndnodesControl edgeEndnodesControl = new EdgeEndnodesControl("combine node attributes", mediator, new EdgeEndnodesValue(), false);
    
    TransitiveReductionControl transitiveReductionControl = new TransitiveReductionControl("transitive reduction", mediator, new TransitiveReduction());

    SelfLoopAttributeToNodeAttributeCard loopToNodeAttributeCard = new SelfLoopAttributeToNodeAttributeCard("loop to node attribute", mediator, new SelfLoopAttributeToNodeAttribute(), true);
        
    // Adds the regular link entries in one call; the delete-selected control for links is appended
    // near the end of the constructor, before the links card is attached.
    linkCard.addCards(simplifyCard, splitControl, edgeMergeCard, directionCard, confirmationCard, selectionToAttributeControl, edgeEndnodesControl, loopToNodeAttributeCard, transitiveReductionControl);
   
    // Development-only link entry, added after the regular entries; the later DEVEL_MODE blocks
    // each gate only their own additions.
    if (Mediator.DEVEL_MODE) {
      linkCard.addCards(
          new ExtractGroupingFromEdgeOrderControl("group nodes from link order", mediator,
              new ExtractGroupingFromEdgeOrder(), true) );
    }
    
    // The link graph control is the first entry placed in the network card, ahead of the two-mode
    // sub-card and the rest.
    networkCard.addCards(linkGraphControl);

    DropdownChooseCard twoModeCard = new DropdownChooseCard(TYPE, TWO_MODE);
    // Three controls captioned by the product they name, each with its own transformation instance
    // and the same trailing true.
    twoModeCard.addCards(new SimpleTransformationControl<>(SQUARED_AX_A,
        mediator, new AATransformation(), true), new SimpleTransformationControl<>(ROW_MODE_AX_A_T,
        mediator, new AATTransformation(), true), new SimpleTransformationControl<>(
        COLUMN_MODE_A_TX_A, mediator, new ATATransformation(), true));

    // This control and the next two take only a caption and the mediator, with no algorithm
    // argument, unlike most controls here.
    DyadGraphControl dyadGraphControl = new DyadGraphControl(DYAD_GRAPH, mediator);

    // Shares the MERGE caption with the link and node merge entries but sits under the network
    // card.
    CollectionMergeControl collectionMergeControl = new CollectionMergeControl(MERGE, mediator);

    GraphComparisonControl graphComparisonControl = new GraphComparisonControl("compare", mediator);

    BackboneControl backboneControl = new BackboneControl(BACKBONE, mediator,
        new BackboneTransformation(), true);

    networkCard.addCards(twoModeCard, dyadGraphControl, collectionMergeControl, graphComparisonControl, backboneControl);

    if (Mediator.DEVEL_MODE) {
      networkCard.addCards(new SimpleAnalysisControl<EuclideanNodeDistanceAlgorithm>(
          "euclidean distance", mediator, new EuclideanNodeDistanceAlgorithm()));
    }

    if (Mediator.DEVEL_MODE) {
      // Development mode builds two separate ConnectivityClusterControl instances for the network
      // card: this one captioned "Backbone Clustering" and a later one captioned "connectivity
      // clustering".
      ConnectivityClusterControl backboneClusterControl = new ConnectivityClusterControl(
          "Backbone Clustering", mediator, true);
      networkCard.addCards(backboneClusterControl);

      AirpressureControl airpressureControl = new AirpressureControl("airpressure", mediator,
          new AirpressureTransformation(), true);
      networkCard.addCards(airpressureControl);

      ComplementGraphControl complementGraphControl = new ComplementGraphControl(
          COMP_GRAPH, mediator);
      networkCard.addCards(complementGraphControl);
    }

    if (Mediator.DEVEL_MODE) {
      // Sub-card keyed by NAME holding the two bipartite P-graph conversions, each wrapping its
      // own algorithm.
      DropdownChooseCard genealogyCard = new DropdownChooseCard(NAME, GENEALOGY2);
      genealogyCard.addCards(new SimpleTransformationControl<>(
          BIPARTITE_P_GRAPH_TO_P_GRAPH, mediator, new BipartitePGraphToPGraph(), true),
          new SimpleTransformationControl<>(
              BIPARTITE_P_GRAPH_TO_ORE_GRAPH, mediator, new BipartitePGraphToOreGraph(), true));
      networkCard.addCards(genealogyCard);
    }

    if (Mediator.DEVEL_MODE) {
      HypergraphControl hypergraphControl =
          new HypergraphControl(CREATE_HYPERGRAPH, mediator, new HypergraphTransformation());

      // Built as a raw SimpleTransformationControl without the diamond, unlike the other simple
      // controls in this constructor.
      SimpleTransformationControl twoModeToLatticeControl = new SimpleTransformationControl(
          "two mode to lattice", mediator, new TwoModeToLattice(), true);
      networkCard.addCards(hypergraphControl, twoModeToLatticeControl);
    }

    // Added in every mode, between the development-only blocks around it.
    TreeToHierarchyCard treeToHierarchyCard = new TreeToHierarchyCard(
        TREE_TO_HIERARCHY, mediator, new TreeToHierarchy(), true);
    networkCard.addCards(treeToHierarchyCard);

    if (Mediator.DEVEL_MODE) {
      ConnectivityClusterControl connectivityClusterControl = new ConnectivityClusterControl(
          "connectivity clustering", mediator, true);

      EdgeWeightToHierarchyControl edgeWeightToHierarchyControl = new EdgeWeightToHierarchyControl(
          "edge to hierarchy", mediator, true);

      networkCard.addCards(connectivityClusterControl, edgeWeightToHierarchyControl);
    }
    
    DelaunayTriangulationControl delaunayControl = new DelaunayTriangulationControl(
        DELAUNAY_TRIANGULATION, mediator, new DelaunayTriangulationAlgorithm());
    // Receives a fresh SBMGeneratorAlgorithm, which the control configures through its setters
    // before each run.
    StochasticBlockmodelControl stochasticBlockmodelControl = new StochasticBlockmodelControl(
        STOCHASTIC_BLOCKMODEL, mediator, new SBMGeneratorAlgorithm());
    
    // Both controls are added regardless of mode.
    networkCard.addCards(delaunayControl, stochasticBlockmodelControl);
    
    if (Mediator.DEVEL_MODE) {
      BipartiteToParallelCoordinatesCard bipartiteToParallelCoordinatesCard =
          new BipartiteToParallelCoordinatesCard("bipartite to parallel coord.", mediator,
              new BipartiteToParallelCoordinates(), true);
      networkCard.addCards(bipartiteToParallelCoordinatesCard);
    }

    
    // Network transformations - Node - Transformations

    NodeMergeCard nodeMergeCard = new NodeMergeCard(MERGE, mediator, new NodeMerge());
    // The nodes card starts with merge, followed by the group-by sub-card and then the
    // attribute-related controls.
    nodeCard.addCards(nodeMergeCard);

    // GROUP_BY is passed as both the level label and the caption of this sub-card.
    DropdownChooseCard groupByCard = new DropdownChooseCard(GROUP_BY, GROUP_BY);

    // This simple control and the two group-by-attribute controls below are all added to the
    // group-by sub-card, each with false as its last argument.
    SimpleTransformationControl groupBySelectionControl =
        new SimpleTransformationControl<>(SELECTION, mediator,
            new GroupBySelectionTransformation(), false);
    groupByCard.addCards(groupBySelectionControl);

    GroupByAttributeControl groupByAttributeFlatControl =
        new GroupByAttributeControl<>(ATTRIBUTEFLAT, mediator,
            new GroupByAttributeFlat(), false);
    groupByCard.addCards(groupByAttributeFlatControl);

    GroupByAttributeControl groupByAttributeHierarchicalControl =
        new GroupByAttributeControl<>(ATTRIBUTEHIERARCHICAL,
            mediator, new GroupByAttributeHierarchical(), false);
    groupByCard.addCards(groupByAttributeHierarchicalControl);

    nodeCard.addCards(groupByCard);

    // NODE-scope counterpart of the links card's selection-to-attribute control, sharing its
    // caption.
    SelectionToAttributeControl nodeSelectionToAttributeControl =
        new SelectionToAttributeControl(SELECTION_TO_ATTRIBUTE, mediator,
            new SelectionToAttributeAlgorithm(AttributeStructure.AttributeScope.NODE));

    AttributeToNodeControl attributeToNodeControl = new AttributeToNodeControl(ATTR_TO_NODE, mediator,
        new AttributeToNode());

    // Attribute-to-node comes before the node selection-to-attribute control in this call.
    nodeCard.addCards(attributeToNodeControl, nodeSelectionToAttributeControl);

    ImageNodeControl attributeToNodeImageControl =
        new ImageNodeControl<>("attribute to node image", mediator,
            new AttributeToNodeImage(), false);

    nodeCard.addCards(attributeToNodeImageControl);

    // Delete-selected entries go last into the links and nodes cards, wrapping different
    // transformations under one caption.
    linkCard.addCards(new SimpleTransformationControl<>(DELETE_SELECTED,
        mediator, new DeleteSelectedEdgesTransformation(), false));
    nodeCard.addCards(new SimpleTransformationControl<>(DELETE_SELECTED,
        mediator, new DeleteSelectedNodesTransformation(), false));

    // Positional dominance is the final network entry, added after every development-only network
    // entry.
    DominanceControl dominanceControl = new DominanceControl<>(
        POS_DOMINANCE, mediator, new Dominance(), true);

    networkCard.addCards(dominanceControl);
    
    // All three second-level cards are complete at this point and are attached to the top card in
    // nodes, links, network order.
    addCards(nodeCard, linkCard, networkCard);

    // Called once, after the last addCards, when the whole card tree has been assembled.
    initCardHierarchy();
  }
}
