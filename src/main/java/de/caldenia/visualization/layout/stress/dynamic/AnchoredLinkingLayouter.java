/*
 * Lays out all networks of a collection in one joint stress minimization, tying each node to its
 * copies in the other networks and to the reference network. Positions live in one list with a
 * slot per network and aggregation node, at network position times aggregation node count plus
 * aggregation node index, and slots of absent nodes hold P2D.UNDEFINED. doLayout builds an initial
 * layout, optionally on a temporary collection without the reference network, then restores the
 * real collection and runs linkedStressMinimization. That method fills the slots, builds a
 * StressTerm per non-reference node, minimizes with StressCore and writes slots back as centers.
 */
package de.caldenia.visualization.layout.stress.dynamic;

import de.caldenia.attributes.AttributeInterface;
import de.caldenia.base.Mediator;
import de.caldenia.base.Network;
import de.caldenia.collections.NetworkCollection;
import de.caldenia.visualization.geometry.ProcrustesCore;
import de.caldenia.visualization.geometry.ProcrustesTransformation;
import de.caldenia.visualization.layout.stress.P2D;
import de.caldenia.visualization.layout.stress.StressCore;
import de.caldenia.visualization.layout.stress.StressTerm;
import de.caldenia.visualization.layout.stress.Term;
import de.caldenia.visualization.layout.stress.TermBlock;

import java.util.ArrayList;
import java.util.HashMap;

import org.apache.log4j.Logger;
import org.calderio.graphml.P.Graph2D;
import org.calderio.graphml.h.Node;
import org.calderio.graphml.h.NodeCursor;
import org.calderio.graphml.i.Point;

/**
 * Calculates simultaneous stress minimization with an anchoring weight between
 * all time networks with one reference network, plus a linking weight between
 * different time networks
 */
public class AnchoredLinkingLayouter extends CollectionLayouter {
	private static final Logger logger = Logger
			.getLogger(AnchoredLinkingLayouter.class);

	/**
	 * Chooses how link weights fall off with the distance between two network positions; see
	 * getLinkingScale.
	 */
	private LinkingLayouter.LINKING_TYPE linkingType = LinkingLayouter.LINKING_TYPE.GAUSSIAN;

	/**
	 * Both Gaussian parameters only affect linking when linkingType is GAUSSIAN; the variance is
	 * squared in the exponent's denominator.
	 */
	private double gaussianVariance = 1.0;
	private double gaussianShift = 0.0;

	private AggregationGraphLayouter.AGG_WEIGHT_OPTION aggWeightOption = AggregationGraphLayouter.AGG_WEIGHT_OPTION.MEAN_AND_VARIANCE;
	private final AnchoringLayouter.ANCHOR_TO_OPTION anchorTo = AnchoringLayouter.ANCHOR_TO_OPTION.AGGREGATE;

	// factor between 0 and 1 for the anchoring/linking of nodes
	private double anchor_link_stability;
	private boolean doInitializationOnly = false;

	/**
	 * Index of the reference network in the real collection, or -1 while no network equals
	 * referenceNetwork; it is set before any collection swap and read after the real collection is
	 * restored, so the indices agree.
	 */
	private int m_referenceNetworkPosition = -1;
	
	private ArrayList<double[][]> weightList;

	@Override
	public void doLayout(double scale, boolean createNetwork) {

		// The loop does not stop at a match, so if several networks equal the reference the last
		// one wins.
		for (int i = 0; i < networkCollection.getNetworkCount(); i++) {
			Network n = networkCollection.getNetwork(i);
			if (n.equals(referenceNetwork)) {
				m_referenceNetworkPosition = i;
			}
		}

		NetworkCollection realNetworkCollection = networkCollection;

		// Unless initialization is by reference, the distance manager and initial layout are built
		// from a temporary collection holding every network except the reference one.
		if (initialzeBy != INITIALIZE_BY_OPTION.REFERENCE) {
			// create a temporary network collection without the reference
			// network
			networkCollection = Mediator.getInstance()
					.getNetworkCollectionManager()
					.createNetworkCollection("temp");

			for (int i = 0; i < realNetworkCollection.getNetworkCount(); i++) {
				if (!(i == m_referenceNetworkPosition)) {

					// A network the temporary collection rejects is reported and left out of the
					// initial layout.
					try {
						networkCollection
								.addNetwork(realNetworkCollection.getNetwork(i));
					} catch (NetworkCollection.CollectionConditionsNotFulfilledException e) {
						e.printStackTrace();
					}

				}
			}
		}

		initializeDistanceManager();

		// Because anchorTo is final and set to AGGREGATE, this condition always holds and the
		// aggregation layout is computed on every call.
		if (createNetwork
				|| anchorTo == AnchoringLayouter.ANCHOR_TO_OPTION.AGGREGATE
				|| initialzeBy == INITIALIZE_BY_OPTION.AGGREGATE
				|| initializeFirstBy == INITIALIZE_FIRST_BY_OPTION.AGGREGATE) {
			computeAggregationLayout(m_numberOfIterations, scale, createNetwork);
		}

		// initializeLayout loops over the current collection, so with the swap the reference
		// network is not initialized here.
		initializeLayout(scale);
		doProcrustesOnCollection();
		
		// The temporary collection must be removed and the real one reinstated before
		// linkedStressMinimization, because slot positions and the anchor index are computed
		// against the real collection's order.
		if (initialzeBy != INITIALIZE_BY_OPTION.REFERENCE) {
			// recreate the distance manager, i.e. distances matrix, with the
			// initial collection and delete the temporary one
			Mediator.getInstance().getNetworkCollectionManager()
					.removeNetworkCollection(networkCollection);
			networkCollection = realNetworkCollection;
			initializeDistanceManager();
		}

		// With doInitializationOnly set, the result is just the initial, Procrustes-aligned
		// layout.
		if (!doInitializationOnly) {
			linkedStressMinimization(m_numberOfIterations, scale);

			if (m_doProcrustesAfterLayout)
				doProcrustesOnCollection();
		}
	}

	private void initializeLayout(double scale) {
		for (int i = 0; i < networkCollection.getNetworkCount(); i++) {
			initializeLayout(i, scale);
		}

	}

	@SuppressWarnings("unchecked")
	private void linkedStressMinimization(int maxIter, double scale) {
		HashMap<Object, Node> map = distanceManager.getMap();
		Graph2D aggGraph = distanceManager.getAggregationGraph();
		// Slots are reserved for every network including the reference, but only non-reference
		// nodes get a stress term, so nodeCount is the capacity of stressTerms while reference
		// slots serve as anchor targets.
		int nodeCount = 0;
		int aggNodeCount = distanceManager.getAggregationGraph().nodeCount();

		for (Network net : networkCollection.getNetworks()) {
			if (net.equals(referenceNetwork))
				continue;
			nodeCount += net.getGraph2D().nodeCount();
		}

		ArrayList<P2D> positions = initizalizePositions(map, aggNodeCount);

		ArrayList<StressTerm> stressTerms = new ArrayList<StressTerm>(nodeCount);

		buildStressTerms(scale, map, aggGraph, aggNodeCount, positions,
				stressTerms);

		StressCore stressCore = new StressCore();

		stressCore.setPositions(positions);
		stressCore.setStressTerms(stressTerms);
		// Minimization stops after maxIter iterations, and positions must be read back before the
		// clear call below.
		stressCore.minimizeStress(
				StressCore.TERMINATION_CRITERIA.ITER_COUNT, maxIter, true);

		// Write out:
		for (int networkPos = 0; networkPos < networkCollection
				.getNetworkCount(); networkPos++) {
			Network net = networkCollection.getNetwork(networkPos);
			if (net.equals(referenceNetwork))
				continue;
			Graph2D g = net.getGraph2D();
			AttributeInterface<Node> presentAttr = net
					.getNodeAttributeManager().getAttribute(
							networkCollection.getAttribute());
			NodeCursor cur = g.nodes();
			while (cur.ok()) {
				Node v = cur.node();
				// Uses the same slot formula as the term builder, so each node reads the slot its
				// own term moved; nodes of the reference network are not written.
				int aggNodeNr = map.get(presentAttr.get(v)).index();
				int pos = networkPos * aggNodeCount + aggNodeNr;
				g.setCenter(v, stressCore.getPositions().get(pos)
						.convert2YPoint());
				cur.next();
			}
		}
		stressCore.clear();
	}

	private ArrayList<P2D> initizalizePositions(HashMap<Object, Node> map,
			int aggNodeCount) {
		// Every slot starts UNDEFINED so aggregation nodes missing from a network stay
		// recognizable; slots of present nodes then get a new P2D built from their current center.
		ArrayList<P2D> positions = new ArrayList<P2D>(
				networkCollection.getNetworkCount() * aggNodeCount);

		// initialize positions with undefined values
		for (int i = 0; i < networkCollection.getNetworkCount() * aggNodeCount; i++) {
			positions.add(P2D.UNDEFINED);
		}

		for (int networkCorrectedCounter = 0; networkCorrectedCounter < networkCollection
				.getNetworkCount(); networkCorrectedCounter++) {

			Network net = networkCollection.getNetwork(networkCorrectedCounter);
			Graph2D g = net.getGraph2D();
			@SuppressWarnings("unchecked")
			AttributeInterface<Node> presentAttr = net
					.getNodeAttributeManager().getAttribute(
							networkCollection.getAttribute());
			for (Node v : g.getNodeArray()) {
				int pos = networkCorrectedCounter * aggNodeCount
						+ map.get(presentAttr.get(v)).index();
				positions.set(pos, new P2D(g.getCenter(v)));
			}
		}
		return positions;
	}

	/**
	 * Builds one StressTerm per node of each non-reference network, combining a quality block for
	 * that network's own distances with optional link and anchor blocks. With stability s and
	 * anchor_link_stability a, the quality block weighs 1 - s, each link block (s - a*s) times the
	 * linking scale and the anchor block a*s; for s = 0.5 and a = 0.4 that gives 0.5, 0.3 times
	 * the scale, and 0.2.
	 */
	private void buildStressTerms(double scale, HashMap<Object, Node> map,
			Graph2D aggGraph, int aggNodeCount, ArrayList<P2D> positions,
			ArrayList<StressTerm> stressTerms) {
		for (int networkCorrectedCounter = 0; networkCorrectedCounter < networkCollection
				.getNetworkCount(); networkCorrectedCounter++) {
			Network network = networkCollection
					.getNetwork(networkCorrectedCounter);
			if (network.equals(referenceNetwork))
				continue;

			Graph2D g = network.getGraph2D();
			@SuppressWarnings("unchecked")
			AttributeInterface<Node> presentAttr = network
					.getNodeAttributeManager().getAttribute(
							networkCollection.getAttribute());

			// Both matrices are indexed by node index() within this network.
			double[][] distances = new double[g.nodeCount()][g.nodeCount()];
			double[][] weights = new double[g.nodeCount()][g.nodeCount()];

			// get scaled distances and weights for this network
			distanceManager.getAdjustedDistancesForNetwork(network,
					networkCorrectedCounter, scale,
					distances, weights);

			// for every node: add a block
			int aggNbrNode;
			int correctedPos;
			// Each term targets the node's slot, not its index in g, so terms of different
			// networks lie in separate slot ranges.
			for (Node networkNode : g.getNodeArray()) {
				aggNbrNode = map.get(presentAttr.get(networkNode)).index();

				correctedPos = networkCorrectedCounter * aggNodeCount
						+ aggNbrNode;
				StressTerm newTerm = new StressTerm(correctedPos);
				TermBlock qualityBlock = new TermBlock(TermBlock.BLOCK_TYPE.QUALITY,
						1.0 - stability, g.nodeCount());

				// The quality block pairs the node with every other node of the same network,
				// using that pair's target distance and weight from the matrices.
				for (Node otherNetworkNode : g.getNodeArray()) {
					if (networkNode.index() != otherNetworkNode.index()) {
						qualityBlock
								.addTerm(new Term(
										networkCorrectedCounter
												* aggNodeCount
												+ map.get(
														presentAttr
																.get(otherNetworkNode))
														.index(),
										distances[networkNode.index()][otherNetworkNode
												.index()],
										weights[networkNode.index()][otherNetworkNode
												.index()]));
					}
				}

				newTerm.addBlock(qualityBlock);

				// With stability zero only the quality block remains; with a = 1 the link loop is
				// skipped and with a = 0 the anchor block is skipped.
				if (stability != 0.0) {
					if (anchor_link_stability != 1.0) {
						// get the sum of weights to the other nodes
						double weight = getAnchorWeight(weights,
								networkNode.index());

						// go through other networks
						for (int otherNetworkCorrectCounter = 0; otherNetworkCorrectCounter < networkCollection
								.getNetworkCount(); otherNetworkCorrectCounter++) {

							// Links go only to other non-reference networks; the reference network
							// is reached through the anchor block instead.
							if (otherNetworkCorrectCounter == m_referenceNetworkPosition 
									|| networkCorrectedCounter == otherNetworkCorrectCounter)
								continue;

							// Example: with 10 aggregation nodes, aggregation node 3 linked to the
							// network at position 2 targets slot 23.
							int linkPos = otherNetworkCorrectCounter
									* aggNodeCount + aggNbrNode;

							// nodes missing in the other network have undefined positions
							if (positions.get(linkPos) != P2D.UNDEFINED) {
								// scale the linking weight by the linking type
								double simpleScale = getLinkingScale(
										networkCorrectedCounter,
										otherNetworkCorrectCounter);
								// A zero scale, as WINDOW1 gives for networks more than one
								// position apart, adds no block at all.
								if (simpleScale != 0.0) {
									TermBlock linkBlock = new TermBlock(
											TermBlock.BLOCK_TYPE.ANCHORED,
											(stability - anchor_link_stability
													* stability)
													* simpleScale,
											1);

									// Target distance zero pulls the node toward its copy in the
									// other network, weighted by the node's anchor weight.
									linkBlock
											.addTerm(new Term(linkPos, 0.0,
													weight
															));

									// add the block to the stressTerm
									newTerm.addBlock(linkBlock);
								}

							} else {
								logger.debug("Linking block: Undefined anchoring position for node "
										+ linkPos);
							}

						}

					}

					if (anchor_link_stability != 0.0) {

						// The anchor targets the same aggregation node's slot in the reference
						// network, drawing the node toward the reference node with the same
						// attribute value.
						int aggRefNode = m_referenceNetworkPosition
								* aggNodeCount + aggNbrNode;
						if (positions.get(aggRefNode) != P2D.UNDEFINED) {

							TermBlock anchorBlock = new TermBlock(
									TermBlock.BLOCK_TYPE.ANCHORED,
									anchor_link_stability * stability, 1);

							// get the sum of weights to the other nodes
							double weight = getAnchorWeight(weights,
									networkNode.index());

							anchorBlock
									.addTerm(new Term(
											aggRefNode,
											0.0,
											weight
											));

							// add the block to the stressTerm
							newTerm.addBlock(anchorBlock);

						} else {
							logger.debug("Anchor block: Undefined anchoring position in network "
									+ networkCorrectedCounter
									+ " for node "
									+ networkNode.index()
									+ "/"
									+ g.nodeCount()
									+ ";"
									+ presentAttr.get(g.getNodeArray()[networkNode
											.index()]));
						}
					}
				}

				stressTerms.add(newTerm);
			}

		}

	}

	private void alignInitialToReference(int networkCorrectedCounter) {

		Network net = networkCollection.getNetwork(networkCorrectedCounter);
		Graph2D g = net.getGraph2D();
		@SuppressWarnings("unchecked")
		AttributeInterface<Node> presentAttr = net
				.getNodeAttributeManager().getAttribute(
						networkCollection.getAttribute());

		HashMap<Object, Node> aggGraphMap = distanceManager
				.getMap();
		Graph2D aggGraph = distanceManager
				.getAggregationGraph();
		Node aggGraphNode;
		ProcrustesTransformation pa = new ProcrustesTransformation();
		pa.setDilationAllowed(false);
		pa.setRotationAllowed(true);

		switch (anchorTo) {
		case AGGREGATE:

			double[][] initPoints = new double[g.nodeCount()][2];
			double[][] translationPoints = new double[g.nodeCount()][2];
			for (int nodeCounter = 0; nodeCounter < g.nodeCount(); nodeCounter++) {
				aggGraphNode = aggGraphMap.get(
						presentAttr.get(g.getNodeArray()[nodeCounter]));
				Point aggGraphCenter = aggGraph.getCenter(aggGraphNode);
				Point networkCenter = g
						.getCenter(g.getNodeArray()[nodeCounter]);
				translationPoints[nodeCounter][0] = aggGraphCenter.x;
				translationPoints[nodeCounter][1] = aggGraphCenter.y;
				initPoints[nodeCounter][0] = networkCenter.x;
				initPoints[nodeCounter][1] = networkCenter.y;
			}
			ProcrustesCore pc = new ProcrustesCore(false, true);
			double procStat = pc.calcStatisticOnly(initPoints, translationPoints);
			logger.debug("Procrustes statistic: " + procStat);

			pc.applyTransformationToGraph(g);
			break;

		case REFERENCE:
			pa.runAnalysis(referenceNetwork, net, presentAttr.getName());
			break;
		case CONSECUTIVE:
			if (networkCorrectedCounter != 0)
			pa.runAnalysis(networkCollection
							.getNetwork(networkCorrectedCounter - 1), net,
					presentAttr.getName());
			break;
		default:
			break;
		}

	}

	private void initializeAnchors(HashMap<Object, Node> map, Graph2D aggGraph,
			int networkCorrectedCounter, Graph2D g,
			AttributeInterface<Node> presentAttr, ArrayList<P2D> positions) {
		Network network;
		switch (anchorTo) {
		case AGGREGATE:

			for (Node networkNode : g.getNodeArray()) {

				positions.add(new P2D(aggGraph.getCenter(map.get(presentAttr
						.get(networkNode)))));
			}

			break;
		case REFERENCE:
			Node refNode;
			for (Node networkNode : g.getNodeArray()) {
				refNode = networkCollection.getNode(referenceNetwork,
						presentAttr.get(networkNode));

				if (refNode != null) {
					positions.add(new P2D(referenceNetwork.getGraph2D()
							.getCenter(refNode)));
				} else {
					logger.trace("initialize anchors: refNode==null in network "
							+ networkCorrectedCounter
							+ " for "
							+ networkNode);
					positions.add(P2D.UNDEFINED);
				}
			}

			break;
		case CONSECUTIVE:
			if (networkCorrectedCounter != 0) {
				network = networkCollection
						.getNetwork(networkCorrectedCounter - 1);

				for (Node networkNode : g.getNodeArray()) {
					Node prevNode = networkCollection.getNode(network,
							presentAttr.get(networkNode));

					if (prevNode != null) {
						positions.add(new P2D(network.getGraph2D().getCenter(
								prevNode)));

					} else
						positions.add(P2D.UNDEFINED);
				}
			} else {
				for (int j = 0; j < g.nodeCount(); j++) {
					positions.add(P2D.UNDEFINED);
				}
			}
			break;
		default:
			for (int j = 0; j < g.nodeCount(); j++) {
				positions.add(P2D.UNDEFINED);
			}
			break;
		}

	}

	private double getLinkingScale(int networkOneCorrectCount,
			int networkTwoCorrectCount) {
		// CONSTANT links every pair fully, WINDOW1 only neighboring positions, and any other case
		// falls back to 1.0.
		switch (this.linkingType) {
		case CONSTANT:
			return 1.0;
		case GAUSSIAN:
			return getGaussian(networkOneCorrectCount, networkTwoCorrectCount);
		case WINDOW1:
			int diff = Math.abs(networkOneCorrectCount - networkTwoCorrectCount);
			return diff == 1 ? 1.0 : 0.0;
		}
		return 1.0;
	}

	private double getGaussian(int networkOneCorrectCount,
			int networkTwoCorrectCount) {
		// Example: positions 2 and 4 with shift 0 and variance 1 give exp(-4/2), about 0.135; the
		// difference is second minus first, so with shift 1 the pair 2,4 gives exp(-0.5) but 4,2
		// gives exp(-4.5).
		return Math.exp(-1.0
				* (((networkTwoCorrectCount - networkOneCorrectCount - gaussianShift)
						* (networkTwoCorrectCount - networkOneCorrectCount - gaussianShift))
				/ (2.0 * gaussianVariance * gaussianVariance)));
	}

	/**
	 * @param gaussianVariance
	 *            the gaussianVariance to set
	 */
	public void setGaussianVariance(double gaussianVariance) {
		this.gaussianVariance = gaussianVariance;
	}

	/**
	 * @param gaussianShift
	 *            the gaussianShift to set
	 */
	public void setGaussianShift(double gaussianShift) {
		this.gaussianShift = gaussianShift;
	}

	/**
	 * @param linkingType
	 *            the linkingType to set
	 */
	public void setLinkingType(LinkingLayouter.LINKING_TYPE linkingType) {
		this.linkingType = linkingType;
	}

	public void setDoInitializationOnly(boolean doInitializationOnly) {
		this.doInitializationOnly = doInitializationOnly;
	}

	/**
	 * @param anchor_link_stability
	 *            the anchor_link_stability to set
	 */
	public void setAnchorLinkStability(double anchor_link_stability) {
		// Read when stress terms are built; the field defaults to zero, which leaves only linking
		// blocks besides quality.
		this.anchor_link_stability = anchor_link_stability;
	}

	/**
	 * @return the anchor_link_stability
	 */
	public double getAnchorLinkStability() {
		return anchor_link_stability;
	}

	/**
	 * @return the aggWeightOption
	 */
	public AggregationGraphLayouter.AGG_WEIGHT_OPTION getAggWeightOption() {
		return aggWeightOption;
	}

	/**
	 * @param aggWeightOption
	 *            the aggWeightOption to set
	 */
	public void setAggWeightOption(AggregationGraphLayouter.AGG_WEIGHT_OPTION aggWeightOption) {
		this.aggWeightOption = aggWeightOption;
	}

}
