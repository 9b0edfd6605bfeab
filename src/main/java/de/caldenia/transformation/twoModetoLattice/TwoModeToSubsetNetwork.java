package de.caldenia.transformation.twoModetoLattice;

import de.caldenia.attributes.AttributeInterface;
import de.caldenia.attributes.AttributeStructure;
import de.caldenia.transformation.TransformationAlgorithm;
import de.caldenia.visualization.layout.QuickLayouter;

import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.Map;
import java.util.Set;

import org.calderio.graphml.h.Edge;
import org.calderio.graphml.h.Node;
import org.calderio.graphml.h.NodeCursor;

/**
 * This class uses a very naive approach to create the 2-mode to subset network.
 * To get the subset network from the two-mode network we do the following:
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
 * create a directed edge between the nodes in the network associated with M and
 * N</li>
 * </ul>
 * 
 */

public class TwoModeToSubsetNetwork extends TransformationAlgorithm {

	protected final HashSet<Node> actorSide = new HashSet<Node>();
	protected final HashSet<Node> featureSide = new HashSet<Node>();
	protected Node[] oldNodes;
	private final SetNodeConnector mySetConnector = new SetNodeConnector();

	private void saveOldNodes() {
		oldNodes = network.getGraph2D().getNodeArray();
	}

	private void clearLeftAndRightSide() {
		actorSide.clear();
		featureSide.clear();
		mySetConnector.clear();
	}

	/**
	 * Nodes without a predecessor form the actor side first. Any other node becomes a feature only
	 * if its neighbors() iteration yields a node on the actor side. All other nodes become actors.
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

	/**
	 * Registers each base set as a one-set family, which caches its intersection and gives it a
	 * node.
	 */
	private void saveBase(final Set<Set<Node>> setsToIntersect) {
		for (Set<Node> set : setsToIntersect) {
			final Set<Set<Node>> tmp = new HashSet<Set<Node>>();
			tmp.add(set);
			mySetConnector.createIntersectionNode(tmp, network);
			System.out.println("setsToIntersect: " + tmp);
		}

	}

	private Set<Set<Node>> generateBase(final Set<Node> actorSide) {
		final Set<Set<Node>> generatedBase = new HashSet<Set<Node>>();

		for (Node node : actorSide) {
			generatedBase.add(getOppositeSet(node));
		}

		// the whole feature side is the top-level set
		generatedBase.add(featureSide);

		// the empty set is the bottom-level set
		generatedBase.add(new HashSet<Node>());
		
		// One-set families must be cached before edges are built, because subfamily nodes are only
		// looked up here, never created.
		saveBase(generatedBase);
		return generatedBase;
	}

	/**
	 * Intersects the neighbors() iterations of all given nodes. An empty input gives an empty set.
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

	private void cleanOldNodes() {
		for (Node n : oldNodes) {
			network.getGraph2D().removeNode(n);
		}
	}

	private void addLabels() {
		final AttributeInterface members = (AttributeInterface) network.getNodeAttributeManager()
				.createAttribute("members", AttributeStructure.AttributeType.TextList);

		AttributeInterface label = network.getNodeAttributeManager()
				.getLabelAttribute();
		if (label == null) {
			label = (AttributeInterface) network.getNodeAttributeManager().getAttribute("id");
		}

		final HashMap<Set<Node>, Node> resultOfIntersection = mySetConnector.getRepresentingNodes();

		for (Map.Entry<Set<Node>, Node> intersection_Node : resultOfIntersection
				.entrySet()) {

			final Node nd = intersection_Node.getValue();
			final String strSet1 = intersection_Node.getKey().toString();
			String labeltext;
			// The empty set's node shows all actors and gets no members value. Otherwise the
			// members are the actors common to every feature in the set.
			if (intersection_Node.getKey().isEmpty()) {
				labeltext = strSet1 + "\n" + actorSide;

			} else {
				Set<Node> tmp = getOppositeSet(intersection_Node.getKey());
				tmp.retainAll(actorSide);
				labeltext = strSet1 + "\n" + tmp.toString();
				LinkedList<String> customProp_members = new LinkedList<String>();
				LinkedList<Node> tmp2 = new LinkedList<Node>(tmp);
				tmp2.addAll(tmp);
				for (Node member : tmp) {
					customProp_members.addLast(label.getString(member, null));
				}
				members.set(nd, customProp_members);
			}
			network.getGraph2D().getRealizer(nd).setLabelText(labeltext);
		}
	}

	/**
	 * Returns null for repeated pairs and for self-loops. A self-loop arises when a subfamily,
	 * including the family itself, has the same intersection and so shares the node.
	 */
	private Edge createEdge(Node src, Node tgt) {
		if (src.equals(tgt)) {
			return null;
		}

		if (src.getEdge(tgt) != null) {
			// this edge is already existing
			return null;
		}

		final Edge e = network.getGraph2D().createEdge(src, tgt);
		network.setDirected(e, true);
		return e;
	}

	/**
	 * Links the family's intersection node to each nonempty subfamily's node, from a set to its
	 * supersets. Each subfamily must already be cached, or its node lookup returns null.
	 */
	private void createEdgesFromMembersOfSet(final Set<Set<Node>> setsToIntersect) {

		Node fromNode = mySetConnector.createIntersectionNode(setsToIntersect, network);

		Node toNode;

		for (final Set<Set<Node>> set : new PowerSet<Set<Node>>(setsToIntersect)) {
			if (set.isEmpty())
				continue;
			
			toNode = mySetConnector.getRepresentingNodeOfIntersection(set);

			createEdge(fromNode, toNode);

		}
	}

	private void createNodesAndEdgesFromBase(final Set<Set<Node>> setsToIntersect) {

		// iterates over all combinations of the base sets
		for (final Set<Set<Node>> _setsToIntersect : new PowerSet<Set<Node>>(setsToIntersect)) {
			if (_setsToIntersect.isEmpty())
				continue;
			createEdgesFromMembersOfSet(_setsToIntersect);
		}

	}

	@Override
	public void doTransformation() {
		// Old nodes are saved after classification but before any node is created, so only input
		// nodes are removed. State is cleared only after a completed run.
		network.getGraph2D().firePreEvent();
		try {
			SetLeftAndRight();
			saveOldNodes();
			this.network.getGraph2D().backupRealizers();

			createNodesAndEdgesFromBase(generateBase(actorSide));
			addLabels();

			cleanOldNodes();
			clearLeftAndRightSide();

			QuickLayouter layout = new QuickLayouter(50);
			layout.doLayout(this.network.getGraph2D());
		} finally {
			network.getGraph2D().firePostEvent();
		}
	}

}
