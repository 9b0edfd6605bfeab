/*
 * Post-processes a stress layout by recording every node centre, running a StressMajorization pass
 * with itself as the stress caller, and then pulling nodes back toward their recorded centres by
 * the stability fraction. Most StressMajorizationCaller methods delegate to stressCaller, so
 * setConfiguration or the three-argument constructor must run before doLayout. When nodes are
 * selected, only they are blended. Selected nodes whose "m_NeW_nOdEs" flag reads false keep their
 * stress positions. When stability is positive, those nodes then get a second stress pass with
 * orthogonal constraints removed.
 */
package de.caldenia.visualization.layout.stress2;

import de.caldenia.attributes.AttributeInterface;
import de.caldenia.base.Network;
import de.caldenia.visualization.layout.stress2.interfaces.OrthogonalConstrainsCaller;
import de.caldenia.visualization.layout.stress2.interfaces.StressMajorizationCaller;
import de.caldenia.visualization.layout.stress2.manager.TermManager;
import de.caldenia.visualization.layout.stress2.terms.StressTermObject;

import java.util.ArrayList;
import java.util.List;

import org.calderio.graphml.P.Graph2D;
import org.calderio.graphml.h.Edge;
import org.calderio.graphml.h.Node;
import org.calderio.graphml.h.NodeCursor;
import org.calderio.graphml.i.Point;
import org.calderio.graphml.label.LayoutGraph;
import org.calderio.graphml.label.Layouter;

/**
 * This is a class for post-processing stress layouts. The post processing consists of globally
 * relaxing a layout again using the stress formulation. The returned result is then a convex
 * combination of the original position and the stress layouting.
 */
public final class PostMovement implements StressMajorizationCaller, Layouter {

	/**
	 * One instance is reused for every doLayout call, and its stress and orthogonal interfaces are
	 * set again at the start of each call.
	 */
	private final StressMajorization stress = new StressMajorization();

	private StressMajorizationCaller stressCaller;
	private OrthogonalConstrainsCaller orthoCaller;
	/**
	 * Blend factor: 0 keeps the stress result and 1 restores the recorded centre. Any value at or
	 * below 0, such as the -1 from removeConfiguration, skips both blending and the second pass.
	 */
	private double stability;
	private boolean preProcessing;

	public PostMovement() {
	}

	public PostMovement(StressMajorizationCaller stressCaller,
			OrthogonalConstrainsCaller orthoCaller, double stability) {
		this();
		this.stressCaller = stressCaller;
		this.orthoCaller = orthoCaller;
		this.stability = stability;
	}

	/**
	 * Sets the parameters for post processing.
	 * 
	 * @param stressCaller
	 *            A class defining the set of constraints that should be used for relaxation.
	 * @param orthoCaller
	 *            A caller that defines the orthogonal constrains.
	 * @param stability
	 *            A value in [0,1] defining the blend between the original positions and the stress
	 *            relaxed ones.
	 */
	public void setConfiguration(StressMajorizationCaller stressCaller,
			OrthogonalConstrainsCaller orthoCaller, double stability) {
		this.stressCaller = stressCaller;
		this.orthoCaller = orthoCaller;
		this.stability = stability;
	}

	public void removeConfiguration() {
		this.stressCaller = null;
		this.orthoCaller = null;
		this.stability = -1;
	}

	/*
	 * @see org.calderio.graphml.label.Layouter#canLayout(org.calderio.graphml.label.LayoutGraph)
	 */
	@Override
	public boolean canLayout(LayoutGraph layoutGraph) {
		return this.stress.canLayout(layoutGraph);
	}

	/*
	 * @see org.calderio.graphml.label.Layouter#doLayout(org.calderio.graphml.label.LayoutGraph)
	 */
	@Override
	public void doLayout(LayoutGraph layoutGraph) {

		// Registers this object rather than stressCaller, so the stress run uses the single term
		// from getTermList. The network, edge attribute, iteration count, edge costs, fixed axes
		// and Procrustes flag still come from stressCaller.
		this.stress.setStressInterface(this);
		this.stress.setOrthogonalInterface(this.orthoCaller);
		this.preProcessing = true;
		// Centres are captured before any layout runs, indexed in getNodeArray order, which
		// interpolate relies on.
		Point[] oldPositions = setInitialPositions(layoutGraph);

		Graph2D graph = (Graph2D) layoutGraph;
		AttributeInterface<Node> newNodesAttribute = stressCaller.getActiveNetwork()
				.getNodeAttributeManager().getAttribute("m_NeW_nOdEs");
		ArrayList<Node> newNodes = null;

		// With no selection the cursor is empty, so no list is built and interpolate falls back to
		// every node.
		NodeCursor nodes = graph.selectedNodes();
		if (nodes.size() > 0 && newNodesAttribute != null)
			newNodes = removeUnselectedNewNodes(newNodesAttribute, nodes);
		// After this filter, the list holds only nodes that are in the graph's node array.
		if (newNodes != null)
			fitNewNodesToGraph(graph, newNodes);

		this.stress.doLayout(layoutGraph);

		// Only positive stability leads to blending and to the second pass for the listed nodes.
		if (this.stability > 0.0) {
			this.preProcessing = false;
			interpolate(nodes, oldPositions, newNodes, layoutGraph);
			if (newNodes != null) {
				// The second run has no orthogonal constraints, and only the listed nodes are
				// selected.
				this.stress.removeOrthogonalInterface();
				graph.unselectNodes();
				for (Node n : newNodes)
					graph.setSelected(n, true);
				this.stress.doLayout(layoutGraph);
			}
		}
	}

	/** removes the new nodes that are not part of the graph */
	private void fitNewNodesToGraph(Graph2D layoutGraph, ArrayList<Node> newNodes) {
		// Removals are collected first and applied after the scan so newNodes is not changed while
		// it is being iterated. Each check scans the whole node array, so the cost is list size
		// times node count.
		ArrayList<Node> obsolete = new ArrayList<Node>();
		for (Node nn : newNodes) {
			boolean foundMatch = false;
			for (Node node : layoutGraph.getNodeArray())
				if (node.equals(nn))
					foundMatch = true;
			if (!foundMatch)
				obsolete.add(nn);
		}
		for (Node nn : obsolete)
			newNodes.remove(nn);
	}

	/**
	 * Filled from the last index down, so positions[i] is the centre of getNodeArray()[i].
	 */
	private Point[] setInitialPositions(LayoutGraph layoutGraph) {
		Node[] nodes = layoutGraph.getNodeArray();
		Point[] positions = new Point[nodes.length];
		for (int i = nodes.length - 1; i >= 0; i--)
			positions[i] = layoutGraph.getCenter(nodes[i]);
		return positions;
	}

	private ArrayList<Node> removeUnselectedNewNodes(AttributeInterface<Node> newNodesAttribute,
			NodeCursor nodes) {
		// Keeps each selected node whose attribute reads false. The cursor is rewound afterwards
		// so interpolate can walk the same selection again.
		ArrayList<Node> newNodes = new ArrayList<Node>();
		while (nodes.ok()) {
			if (!newNodesAttribute.getBool(nodes.node()))
				newNodes.add(nodes.node());
			nodes.next();
		}
		nodes.toFirst();
		return newNodes;
	}

	/**
	 * With a selection only the selected nodes are blended, and without one every node is. In both
	 * cases, nodes in newNodes are skipped and keep their stress positions.
	 */
	private void interpolate(NodeCursor nodes, Point[] oldPositions, ArrayList<Node> newNodes,
			LayoutGraph layoutGraph) {
		Node[] graphNodes = layoutGraph.getNodeArray();
		if (nodes.size() > 0)
			while (nodes.ok()) {
				Node node = nodes.node();
				if (newNodes == null || !newNodes.contains(node)) {
					// The index from node.index() addresses both oldPositions and graphNodes, so it
					// has to agree with the order of getNodeArray().
					int idx = node.index();
					layoutGraph.setCenter(node, postMovement(oldPositions[idx],
							layoutGraph.getCenter(graphNodes[idx])));
				}
				nodes.next();
			}
		else
			for (int i = graphNodes.length - 1; i >= 0; i--) {
				Node node = graphNodes[i];
				if (newNodes == null || !newNodes.contains(node))
					layoutGraph.setCenter(node, postMovement(oldPositions[i],
							layoutGraph.getCenter(node)));
			}
	}

	/**
	 * Returns new + stability*(old - new). For example, old (0,0), new (10,20) and stability 0.25
	 * give movement (-10,-20) and result (7.5,15).
	 */
	private Point postMovement(Point oldPosition, Point newPosition) {
		Point movement = new Point(oldPosition.x - newPosition.x, oldPosition.y - newPosition.y);
		return newPosition.translated(movement.x * this.stability, movement.y * this.stability);
	}

	/*
	 * @see
	 * de.caldenia.visualization.layout.stress2.interfaces.StressMajorizationCaller#getTermList()
	 */
	@Override
	public List<StressTermObject> getTermList() {
		// Always exactly one term: quality stress with localized weights and shortest-path
		// distances, with 2.0 and 0.0 passed as given.
		ArrayList<StressTermObject> list = new ArrayList<StressTermObject>(1);
		list.add(new StressTermObject(TermManager.STRESS_TYPE.QUALITY,
				TermManager.WEIGHT_TYPE.LOCALIZED, TermManager.DISTANCE_TYPE.SHORTEST_PATH, 2.0,
				0.0));
		return list;
	}

	/*
	 * @see
	 * de.caldenia.visualization.layout.stress2.interfaces.StressMajorizationCaller#getActiveNetwork ()
	 */
	@Override
	public Network getActiveNetwork() {
		// Delegates to the configured caller, and doLayout also reads the flag attribute from this
		// network.
		return this.stressCaller.getActiveNetwork();
	}

	/*
	 * @see
	 * de.caldenia.visualization.layout.stress2.interfaces.StressMajorizationCaller#getAttributeInterface
	 * ()
	 */
	@Override
	public AttributeInterface<Edge> getAttributeInterface() {
		return this.stressCaller.getAttributeInterface();
	}

	/*
	 * @see
	 * de.caldenia.visualization.layout.stress2.interfaces.StressMajorizationCaller#getMaxInterpolationValue
	 * ()
	 */
	@Override
	public double getMaxInterpolationValue() {
		// The interpolation bounds are fixed at 0, and interpolateMinMax returns false for this
		// pass.
		return 0;
	}

	/*
	 * @see
	 * de.caldenia.visualization.layout.stress2.interfaces.StressMajorizationCaller#getMinInterpolationValue
	 * ()
	 */
	@Override
	public double getMinInterpolationValue() {
		return 0;
	}

	/*
	 * @see
	 * de.caldenia.visualization.layout.stress2.interfaces.StressMajorizationCaller#getNumberOfIterations
	 * ()
	 */
	@Override
	public int getNumberOfIterations() {
		return this.stressCaller.getNumberOfIterations();
	}

	/*
	 * @see
	 * de.caldenia.visualization.layout.stress2.interfaces.StressMajorizationCaller#getUniformEdgeCosts
	 * ()
	 */
	@Override
	public double getUniformEdgeCosts() {
		return this.stressCaller.getUniformEdgeCosts();
	}

	/*
	 * @see
	 * de.caldenia.visualization.layout.stress2.interfaces.StressMajorizationCaller#hasFixedXCoords()
	 */
	@Override
	public boolean hasFixedXCoords() {
		return this.stressCaller.hasFixedXCoords();
	}

	/*
	 * @see
	 * de.caldenia.visualization.layout.stress2.interfaces.StressMajorizationCaller#hasFixedYCoords()
	 */
	@Override
	public boolean hasFixedYCoords() {
		return this.stressCaller.hasFixedYCoords();
	}

	/*
	 * @see
	 * de.caldenia.visualization.layout.stress2.interfaces.StressMajorizationCaller#interpolateMinMax
	 * ()
	 */
	@Override
	public boolean interpolateMinMax() {
		return false;
	}

	/*
	 * @see
	 * de.caldenia.visualization.layout.stress2.interfaces.StressMajorizationCaller#useProcrustes()
	 */
	@Override
	public boolean useProcrustes() {
		return this.stressCaller.useProcrustes();
	}

	/**
	 * No centrality attribute is supplied to the stress run.
	 */
	@Override
	public AttributeInterface<Node> getCentralities() {
		return null;
	}

}
