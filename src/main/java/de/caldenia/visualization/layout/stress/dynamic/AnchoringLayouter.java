package de.caldenia.visualization.layout.stress.dynamic;

import de.caldenia.attributes.AttributeInterface;
import de.caldenia.base.Network;
import de.caldenia.visualization.geometry.ProcrustesCore;
import de.caldenia.visualization.geometry.ProcrustesTransformation;
import de.caldenia.visualization.layout.Helper4Layouts;
import de.caldenia.visualization.layout.stress.P2D;
import de.caldenia.visualization.layout.stress.StressCore;
import de.caldenia.visualization.layout.stress.StressTerm;
import de.caldenia.visualization.layout.stress.Term;
import de.caldenia.visualization.layout.stress.TermBlock;

import java.util.ArrayList;
import java.util.HashMap;

import org.apache.log4j.Logger;
import org.calderio.graphml.h.Node;
import org.calderio.graphml.h.NodeCursor;
import org.calderio.graphml.i.Point;
import org.calderio.graphml.P.Graph2D;

/**
 * Lays out each network of the collection by stress minimization. Each node gets a quality block
 * weighted 1 - stability and, where an anchor exists, an anchor block weighted stability that
 * pulls it toward its aggregate, reference or previous-network position.
 */
public class AnchoringLayouter extends CollectionLayouter {

	private static final Logger logger = Logger.getLogger(AnchoringLayouter.class);
	
	public enum ANCHOR_TO_OPTION { AGGREGATE, CONSECUTIVE, REFERENCE }
	
	private AggregationGraphLayouter.AGG_WEIGHT_OPTION aggWeightOption = AggregationGraphLayouter.AGG_WEIGHT_OPTION.MEAN_AND_VARIANCE;
	private ANCHOR_TO_OPTION anchorTo = ANCHOR_TO_OPTION.AGGREGATE; 
	
	@Override
	public void doLayout(double baseLength, boolean recompute) {
		//as a first step, we need to initialize the distance manager,
		//which is necessary for every method
		initializeDistanceManager();
		
		//As a next step, we compute the aggregation layout, which is necessary for
		//this algorithm in several cases.
		if(recompute ||
				anchorTo == ANCHOR_TO_OPTION.AGGREGATE ||
				initialzeBy == INITIALIZE_BY_OPTION.AGGREGATE || 
				initializeFirstBy == INITIALIZE_FIRST_BY_OPTION.AGGREGATE) {
			// The aggregation layout is needed whenever anchors or initial positions come from the
			// aggregation graph, so it is computed in those cases even without recompute.
			computeAggregationLayout(m_numberOfIterations, baseLength, recompute);
		}
		
		//prepare for the main part of this layout algorithm by retrieving
		//the aggregationg graph and the map from nodes of the original networks
		//to nodes in the aggregation graph
		HashMap nodeMap = distanceManager.getMap();
		Graph2D aggregationGraph = distanceManager.getAggregationGraph();
		
		//Now, we have everything ready for the actual algorithm.
		//For every network, we do a stress minimization layout
		//using anchoring terms to make sure the new layouts do not
		//land too far away from their anchors. The initial layout is aligned
		//according to the chosen method.
		//as long as stability for new layouts is set greater 0.0, 
		//we add the anchoring positions
		for(int i = 0; i < networkCollection.getNetworkCount(); i++) {
			Network network = networkCollection.getNetwork(i);
			Graph2D graph = network.getGraph2D();
			// This attribute's value identifies the same node across networks and keys nodeMap.
			AttributeInterface attribute = (AttributeInterface) network.getNodeAttributeManager().getAttribute(networkCollection.getAttribute());
			
			//First, we need to compute the target distances for the graph
			//and the weights for the stress weight function
			double [][] dists = new double[graph.nodeCount()][graph.nodeCount()];
			double [][] weights = new double[graph.nodeCount()][graph.nodeCount()];
			distanceManager.getAdjustedDistancesForNetwork(network, i, baseLength, dists, weights);
			
			//Now, we initialize the layout (anchoring may depend on that!)
			initializeLayout(i, baseLength);
			// Alignment must run before the layout is extracted below, so the starting positions
			// are already rotated and translated toward the anchors.
			alignInitialToReference(i);
			
			//Now, all the data for the layout is ready. 
			//Initialize the Stress Core object
			StressCore sc = new StressCore();
			
			// We need to put all stressTerms in an arrayList according to node.index(),
			// because the stress algorithm depends on correct indices
			ArrayList terms = new ArrayList(network.getGraph2D().nodeCount());
			
			// Term j belongs to the node at index j, and the list order must match the position
			// list order.
			for(int j = 0; j < graph.nodeCount(); j++) {
				terms.add(new StressTerm(j));
			}

			
			// The actual layout will depend on the anchoring. Now that we are sure
			// everything is in its original position, we extract it.
			ArrayList layout = Helper4Layouts.getP2DLayout(graph);
			// The layout list holds the n node positions at indices 0..n-1, and anchor positions
			// are appended after them.
			for (int j = 0; j < graph.nodeCount(); j++) {
				// Quality term:
				TermBlock termBlock = new TermBlock(TermBlock.BLOCK_TYPE.QUALITY,
						(1 - stability), graph.nodeCount());
				// For every other node k, add a term to the block:
				for (int k = 0; k < graph.nodeCount(); k++) {
					// attention with indices!: 
					// term k of node j should contain information about the j-k pair!
					if (j != k) {
						// k is the partner node's index in the position list, and dists[j][k] is
						// its target distance.
						Term term = new Term(k, dists[j][k], weights[j][k]);
						termBlock.addTerm(term);
					}

				}
				// Add the block to the appropriate term:
				((StressTerm) terms.get(j)).addBlock(termBlock);

				
			}
			
			//Now, add anchors according to user's needs
			if(i != 0 || anchorTo != ANCHOR_TO_OPTION.CONSECUTIVE) {
				if(stability != 0.0) {
					// This appends n more entries to layout, so node j's anchor sits at index j +
					// n.
					initializeAnchors(nodeMap, aggregationGraph, i, graph, 
							(AttributeInterface<Node>)attribute, layout);
					for (int j = 0; j < graph.nodeCount(); j++) {
						// The anchor is undefined when the node has no counterpart in the
						// reference or previous network. Such a node keeps only its quality block.
						if (layout.get(j + graph.nodeCount()) != P2D.UNDEFINED) {
							// Block for anchored points:
							// Add only one term per block
							// Calculate the weight:
							TermBlock anchorBlock = new TermBlock(TermBlock.BLOCK_TYPE.ANCHORED, stability, 1);
							double aWeight = getAnchorWeight(weights, j);
							// Target distance 0 pulls the node onto its anchor position.
							Term term = new Term(j + graph.nodeCount(), 0.0, aWeight);
							anchorBlock.addTerm(term);
							((StressTerm) terms.get(j)).addBlock(anchorBlock);
						} else {
							logger.debug("Undefined anchoring position for node "
									+ attribute.get(graph.getNodeArray()[j]));
						}
					}
				}
			}
			
			//Now, we just have the layout and the stress terms.
			sc.setPositions(layout);
			sc.setStressTerms(terms);

			//minimize stress
			sc.minimizeStress(StressCore.TERMINATION_CRITERIA.ITER_COUNT, m_numberOfIterations, true);
			
			// Now assign the new x and y values to the node:
			NodeCursor nodes = graph.nodes();
			
			
			// Only the first n positions are written back, and the appended anchor entries are
			// dropped.
			while (nodes.ok()) {
				final Node n = nodes.node();
				graph.setCenter(
						n,
						(sc.getPositions().get(n.index()))
								.convert2YPoint());
				nodes.next();
			}
			
			sc.clear();
		
			//Now that the current network is done, we can align the layouts
			//using Procrustes, if requested
			
			if(m_doProcrustesAfterLayout) doProcrustesOnCollection();
		}
	}

	//this method sets the initial layout to a reference based on the selected reference type
	private void alignInitialToReference(int currentNetwork) {
		// Moves the initial layout of one network toward the chosen anchor source, so the anchor
		// terms start near their targets.
		Network network = networkCollection.getNetwork(currentNetwork);
		Graph2D graph = network.getGraph2D();
		
		AttributeInterface attribute = (AttributeInterface) network.getNodeAttributeManager().getAttribute(networkCollection.getAttribute());
		
		HashMap nodeMap = distanceManager.getMap();
		Graph2D aggregationGraph = distanceManager.getAggregationGraph();
		
		ProcrustesTransformation procrustes = new ProcrustesTransformation();
		// With dilation off, the transformation only rotates and translates, so distances inside
		// the layout are kept.
		procrustes.setDilationAllowed(false);
		procrustes.setRotationAllowed(true);

		switch(anchorTo) {
		case AGGREGATE:
			//Applying Procrustes to all nodes
			double [][] refPoints = new double[graph.nodeCount()][2];
			double [][] points = new double[graph.nodeCount()][2];
			for(int i = 0; i < graph.nodeCount(); i++) {
				Node gNode = graph.getNodeArray()[i];
				// Every node's attribute value is expected to have an entry in nodeMap.
				Node aNode = (Node) nodeMap.get(attribute.get(gNode));
				Point pA = aggregationGraph.getCenter(aNode);
				Point pG = graph.getCenter(gNode);
				refPoints[i][0] = pA.x;
				refPoints[i][1] = pA.y;
				points[i][0] = pG.x;
				points[i][1] = pG.y;
			}
			ProcrustesCore procrustesCore = new ProcrustesCore(false, true);
			double value = procrustesCore.calcStatisticOnly(points, refPoints);
			logger.debug("Procrustes statistic: " + value);
			procrustesCore.applyTransformationToGraph(graph);
			break;
		case REFERENCE:
			procrustes.runAnalysis(referenceNetwork, network, attribute.getName());
			break;
		case CONSECUTIVE:
			// Network 0 has no predecessor and is left as initialized.
			if(currentNetwork != 0) {
				procrustes.runAnalysis(networkCollection.getNetwork(currentNetwork - 1), network, attribute.getName());
			}
			break;
		}
	}
	
	//Helper method that initializes anchor for nodes according to the user settings
	//no return value since the layout array is changed
	private void initializeAnchors(HashMap nodeMap, Graph2D aggregationGraph,
			int currentNetwork, Graph2D graph, AttributeInterface<Node> attribute,
			ArrayList<P2D> layout) {

		// Exactly one entry is appended per node in getNodeArray order, which keeps the anchor
		// index at node index + n.
		switch (anchorTo) {
		case AGGREGATE:
			for (Node node : graph.getNodeArray()) {
				Point p = aggregationGraph.getCenter((Node) nodeMap.get(attribute
						.get(node)));
				layout.add(new P2D(p));
			}
			break;
		case REFERENCE:
			for (Node node : graph.getNodeArray()) {
				Object key = attribute.get(node);
				Node refNode = networkCollection.getNode(referenceNetwork, key);
				if (refNode != null) {
					layout.add(new P2D(referenceNetwork.getGraph2D()
							.getCenter(refNode)));
				} else {
					// UNDEFINED keeps the list aligned with the node order when the reference has
					// no matching node.
					layout.add(P2D.UNDEFINED);
				}
			}
			break;
		case CONSECUTIVE:
			if (currentNetwork != 0) {
				Network previousNetwork = networkCollection
						.getNetwork(currentNetwork - 1);
				for (Node node : graph.getNodeArray()) {
					Object key = attribute.get(node);
					Node prevNode = networkCollection.getNode(previousNetwork,
							key);
					if (prevNode != null) {
						layout.add(new P2D(previousNetwork.getGraph2D()
								.getCenter(prevNode)));
					} else {
						layout.add(P2D.UNDEFINED);
					}
				}
				// This break sits inside the if, so network 0 under CONSECUTIVE falls through to
				// default and gets n undefined anchors.
				break;
			} 
		default:
			for (int i = 0; i < graph.nodeCount(); i++) {
				layout.add(P2D.UNDEFINED);
			}
			break;
		}

	}

	/**
	 * aggWeightOption <- aggWeightOption
	 * 
	 * @return aggWeightOption
	 */
	public AggregationGraphLayouter.AGG_WEIGHT_OPTION getAggWeightOption() {
		return aggWeightOption;
	}

	/**
	 * aggWeightOption -> aggWeightOption
	 * 
	 * @param aggWeightOption
	 */
	public void setAggWeightOption(AggregationGraphLayouter.AGG_WEIGHT_OPTION aggWeightOption) {
		this.aggWeightOption = aggWeightOption;
	}

	/**
	 * anchorTo <- anchorTo
	 * 
	 * @return anchorTo
	 */
	public ANCHOR_TO_OPTION getAnchorTo() {
		return anchorTo;
	}

	/**
	 * anchorTo -> anchorTo
	 * 
	 * @param anchorTo
	 */
	public void setAnchorTo(ANCHOR_TO_OPTION anchorTo) {
		this.anchorTo = anchorTo;
	}

}
