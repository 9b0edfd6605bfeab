package de.caldenia.transformation.twoModetoLattice;

import de.caldenia.attributes.AttributeInterface;
import de.caldenia.attributes.AttributeStructure;
import de.caldenia.transformation.TransformationAlgorithm;
import de.caldenia.util.GeneralPair;
import de.caldenia.visualization.layout.QuickLayouter;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.Set;

import org.calderio.graphml.h.Edge;
import org.calderio.graphml.h.Node;
import org.calderio.graphml.h.NodeCursor;
import org.calderio.graphml.h.NodeMap;

/**
 * This class uses a very naive approach to create the 2-mode to subset
 * network.To get the subset network from the two-mode network we do the
 * following:
 * <ul>
 * <li>find out the left and the right side of the two mode network. We say
 * nodes are on the "left" if they only connects to no other node at all or to
 * other nodes on the left side. Nodes are on the "right" if they are connected
 * from the left side (furthermore we say nodes are neutral if they are neither
 * on the left nor on the right)</li>
 * <li>generate a set of sets. For every node n on the left side we generate a
 * set containing the nodes on the reight side connected to n</li>
 * <li>create a set from the elements of this set. Every Element M of this set
 * is an intersection of sets from the set.</li>
 * <li>Create a node for every M</li>
 * <li> When there are two nodes m and n in the network and M is a subset of N
 * create a directed edge between the nodes in the network associated with M
 * and N</li>
 * </ul>
 * 
 */

@Deprecated
public class SimpleTwoModeToSubsetNetwork extends TransformationAlgorithm {

	protected final HashSet<Node> actorSide = new HashSet<Node>();
	protected final HashSet<Node> featureSide = new HashSet<Node>();
	private ArrayList<GeneralPair<Node, Set<Node>>> newNodes;
	protected Node[] oldNodes;
	protected final Set<Set<Node>> oppSets = new HashSet<Set<Node>>();

	private void saveOldNodes() {
		oldNodes = network.getGraph2D().getNodeArray();
	}

	private void clearLeftAndRightSide() {
		actorSide.clear();
		featureSide.clear();
		newNodes = null;
		oppSets.clear();
	}

	/**
	 * Nodes without a predecessor form the actor side first. Any other node joins the feature
	 * side only if its neighbors() iteration yields a node on the actor side, so every node ends up on
	 * exactly one side.
	 */
	protected void SetLeftAndRight() {
		final Node[] nodes = network.getGraph2D().getNodeArray();
		int i = 1;

		for (Node n : nodes) {
			if (!n.predecessors().ok()) {
				actorSide.add(n);
			}
		}

		for (Node n : nodes) {
			if (actorSide.contains(n)) {
				continue;
			}
			boolean noNeighborInActor = true;
			for (NodeCursor preds = n.neighbors(); preds.ok(); preds.next()) {
				final Node cand = (Node) preds.current();
				if (actorSide.contains(cand)) {
					featureSide.add(n);
					noNeighborInActor = false;
					break;
				}
			}
			if (noNeighborInActor) {
				actorSide.add(n);
			}
		}

	}

	private void generateSets() {
		createSetOfBase(generateBase(actorSide));
	}

	private Set<Set<Node>> generateBase(final Set<Node> actorSide) {
		final HashSet<Set<Node>> generatedBase = new HashSet<Set<Node>>();

		for (Node node : actorSide) {
			generatedBase.add(getOppositeSet(node));
		}

		return generatedBase;
	}

	private void createSetOfBaseV2(final Set<Set<Node>> setsToIntersect) {
		oppSets.addAll(setsToIntersect);

		final HashSet<Node> s = new HashSet<Node>();
		oppSets.add(s);
		oppSets.add(featureSide);
	}

	private void createSetOfBase(final Set<Set<Node>> setsToIntersect) {
		// An empty subfamily leaves hiddenIntersection null, which becomes the empty bottom set.
		for (final Set<Set<Node>> setsToIntersect2 : new PowerSet<Set<Node>>(setsToIntersect)) {
			Set<Node> hiddenIntersection = null;
			for (Set<Node> tmp : setsToIntersect2) {
				if (hiddenIntersection != null) {
					hiddenIntersection.retainAll(tmp);
				} else {
					hiddenIntersection = new HashSet<Node>();
					hiddenIntersection.addAll(tmp);
				}
			}

			if (hiddenIntersection == null) {
				hiddenIntersection = new HashSet<Node>();
			}

			oppSets.add(hiddenIntersection);
		}
	}

	/**
	 * Intersects the neighbors() iterations of all given nodes, so {x, y} and {y, z} give {y}. An empty
	 * input gives an empty set.
	 */
	protected Set<Node> getOppositeSet(final Set<Node> actorSide) {
		final HashSet<Node> interesting = new HashSet<Node>();
		final HashSet<Node> uninteresting = new HashSet<Node>();
		boolean firstSet = true;

		for (Node actor : actorSide) {

			for (NodeCursor outNeighbor = actor.neighbors(); outNeighbor
					.ok(); outNeighbor.next()) {
				uninteresting.add(outNeighbor.node());
			}

			if (firstSet) {
				for (Node n : uninteresting) {
					interesting.add(n);
				}
				firstSet = false;
			} else {
				interesting.retainAll(uninteresting);
			}

			uninteresting.clear();
		}

		return interesting;
	}

	protected Set<Node> getOppositeSet(final Node n) {
		final HashSet<Node> tempSet = new HashSet<Node>();
		tempSet.add(n);
		return getOppositeSet(tempSet);

	}

	private void addMaximalElement() {
		oppSets.add(featureSide);
	}

	/**
	 * oppSets drops duplicates by content, so each distinct set gets one node and no two nodes
	 * carry equal sets. Every comparable pair gets an edge from the subset's node to the
	 * superset's node, so shortcut edges remain until transform2Lattice.
	 */
	private void createSubsetNetwork() {
		addMaximalElement();
		newNodes = new ArrayList<GeneralPair<Node, Set<Node>>>();
		for (Set<Node> set : oppSets) {
			final Node v = network.getGraph2D().createNode();
			final GeneralPair<Node, Set<Node>> neu = new GeneralPair<Node, Set<Node>>(
					v, set);
			newNodes.add(neu);
		}

		for (int i = 0; i < newNodes.size(); i++) {
			for (int k = i + 1; k < newNodes.size(); k++) {
				Node iNode = newNodes.get(i).getFirst();
				Node kNode = newNodes.get(k).getFirst();
				Set<Node> iSet = newNodes.get(i).getSecond();
				Set<Node> kSet = newNodes.get(k).getSecond();
				if (iSet.containsAll(kSet)) {
					final Edge e = network.getGraph2D()
							.createEdge(kNode, iNode);
					network.setDirected(e, true);
				} else {
					if (kSet.containsAll(iSet)) {
						final Edge e = network.getGraph2D().createEdge(iNode,
								kNode);
						network.setDirected(e, true);
					}
				}
			}
		}
	}

	private void cleanOldNodes() {
		for (Node n : oldNodes) {
			network.getGraph2D().removeNode(n);
		}
	}

	/**
	 * Marks every node reachable from start through successors(), start included. A node can be queued more
	 * than once, and the visited check on removal skips repeats.
	 */
	private NodeMap depthFirstSearch(Node start) {
		NodeMap visitedNodes = network.getGraph2D().createNodeMap();
		LinkedList<Node> lst = new LinkedList<Node>();
		Node[] nodes = network.getGraph2D().getNodeArray();

		for (Node n : nodes) {
			visitedNodes.setBool(n, false);
		}

		while (true) {
			boolean isVisited = visitedNodes.getBool(start);

			if (!isVisited) {
				visitedNodes.setBool(start, true);

				NodeCursor successorNodes = start.successors();
				while (successorNodes.ok()) {

					if (!visitedNodes.getBool(successorNodes.node())) {
						lst.add(successorNodes.node());
					}

					successorNodes.next();
				}
			}

			if (lst.size() != 0) {
				start = lst.removeLast();
			} else {
				return visitedNodes;
			}
		}
	}

	/**
	 * A successors()-neighbour loses the edge given by getEdgeTo(rootNode) when its predecessors() iteration yields a node,
	 * other than rootNode, that is marked reachable from rootNode.
	 */
	private void removeShortCuts(NodeMap visitedNodes, Node rootNode) {
		NodeCursor successorNodes = rootNode.successors();
		while (successorNodes.ok()) {
			Node node = successorNodes.node();
			boolean toDelete = false;

			NodeCursor neighbors = node.predecessors();
			while (neighbors.ok()) {
				Node nbr = neighbors.node();

				if (visitedNodes.getBool(nbr)) {
					if (nbr != rootNode) {
						toDelete = true;
						break;
					}
				}

				neighbors.next();

			}

			if (toDelete) {
				final Edge e = node.getEdgeTo(rootNode);
				network.getGraph2D().removeEdge(e);
			}

			successorNodes.next();
		}

	}

	/**
	 * Reachability is recomputed for each node, so it reflects edges already removed for earlier
	 * nodes.
	 */
	private void transform2Lattice() {
		NodeMap visitedNodes = null;
		Node[] nodes = network.getGraph2D().getNodeArray();

		for (Node n : nodes) {
			visitedNodes = depthFirstSearch(n);
			removeShortCuts(visitedNodes, n);
		}
	}

	private void addLabels() {
		final AttributeInterface members = (AttributeInterface) network.getNodeAttributeManager()
				.createAttribute("members", AttributeStructure.AttributeType.TextList);

		AttributeInterface label = network.getNodeAttributeManager()
				.getLabelAttribute();
		// Falls back to the id attribute when no label attribute is set.
		if (label == null) {
			label = (AttributeInterface) network.getNodeAttributeManager().getAttribute("id");
		}

		for (GeneralPair<Node, Set<Node>> pair : newNodes) {
			final Node nd = pair.getFirst();
			final String strSet1 = pair.getSecond().toString();
			String labeltext;
			// The empty set's node lists all actors and gets no members value. Other nodes list
			// the actors common to every feature in the set.
			if (pair.getSecond().isEmpty()) {
				labeltext = strSet1 + "\n" + actorSide;

			} else {
				Set<Node> tmp = getOppositeSet(pair.getSecond());
				tmp.retainAll(actorSide);
				labeltext = strSet1 + "\n" + tmp.toString();
				LinkedList<String> members_list = new LinkedList<String>();
				LinkedList list = new LinkedList<Node>(tmp);
				list.addAll(tmp);
				for (Node m : tmp) {
					members_list.addLast(label.getString(m, null));
				}
				members.set(nd, members_list);
			}
			network.getGraph2D().getRealizer(nd).setLabelText(labeltext);

		}
	}

	@Override
	protected void doTransformation() {
		// Old nodes are recorded before new ones exist, so cleanOldNodes removes only the input.
		// Labels are built before that removal because they read the input's edges and attributes.
		network.getGraph2D().firePreEvent();
		saveOldNodes();
		clearLeftAndRightSide();
		SetLeftAndRight();
		generateSets();
		createSubsetNetwork();
		addLabels();
		cleanOldNodes();
		QuickLayouter layout = new QuickLayouter(50);
		layout.doLayout(network.getGraph2D());
		network.getGraph2D().firePostEvent();
	}

}
