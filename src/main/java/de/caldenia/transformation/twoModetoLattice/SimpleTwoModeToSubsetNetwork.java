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

import org.calderio.graphml.h.d;
import org.calderio.graphml.h.p;
import org.calderio.graphml.h.q;
import org.calderio.graphml.h.s;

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

	protected final HashSet<p> actorSide = new HashSet<p>();
	protected final HashSet<p> featureSide = new HashSet<p>();
	private ArrayList<GeneralPair<p, Set<p>>> newNodes;
	protected p[] oldNodes;
	protected final Set<Set<p>> oppSets = new HashSet<Set<p>>();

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
	 * side only if its m() iteration yields a node on the actor side, so every node ends up on
	 * exactly one side.
	 */
	protected void SetLeftAndRight() {
		final p[] nodes = network.getGraph2D().getNodeArray();
		int i = 1;

		for (p n : nodes) {
			if (!n.n().ok()) {
				actorSide.add(n);
			}
		}

		for (p n : nodes) {
			if (actorSide.contains(n)) {
				continue;
			}
			boolean noNeighborInActor = true;
			for (q preds = n.m(); preds.ok(); preds.next()) {
				final p cand = (p) preds.current();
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

	private Set<Set<p>> generateBase(final Set<p> actorSide) {
		final HashSet<Set<p>> generatedBase = new HashSet<Set<p>>();

		for (p node : actorSide) {
			generatedBase.add(getOppositeSet(node));
		}

		return generatedBase;
	}

	private void createSetOfBaseV2(final Set<Set<p>> setsToIntersect) {
		oppSets.addAll(setsToIntersect);

		final HashSet<p> s = new HashSet<p>();
		oppSets.add(s);
		oppSets.add(featureSide);
	}

	private void createSetOfBase(final Set<Set<p>> setsToIntersect) {
		// An empty subfamily leaves hiddenIntersection null, which becomes the empty bottom set.
		for (final Set<Set<p>> setsToIntersect2 : new PowerSet<Set<p>>(setsToIntersect)) {
			Set<p> hiddenIntersection = null;
			for (Set<p> tmp : setsToIntersect2) {
				if (hiddenIntersection != null) {
					hiddenIntersection.retainAll(tmp);
				} else {
					hiddenIntersection = new HashSet<p>();
					hiddenIntersection.addAll(tmp);
				}
			}

			if (hiddenIntersection == null) {
				hiddenIntersection = new HashSet<p>();
			}

			oppSets.add(hiddenIntersection);
		}
	}

	/**
	 * Intersects the m() iterations of all given nodes, so {x, y} and {y, z} give {y}. An empty
	 * input gives an empty set.
	 */
	protected Set<p> getOppositeSet(final Set<p> actorSide) {
		final HashSet<p> interesting = new HashSet<p>();
		final HashSet<p> uninteresting = new HashSet<p>();
		boolean firstSet = true;

		for (p actor : actorSide) {

			for (q outNeighbor = actor.m(); outNeighbor
					.ok(); outNeighbor.next()) {
				uninteresting.add(outNeighbor.node());
			}

			if (firstSet) {
				for (p n : uninteresting) {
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

	protected Set<p> getOppositeSet(final p n) {
		final HashSet<p> tempSet = new HashSet<p>();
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
		newNodes = new ArrayList<GeneralPair<p, Set<p>>>();
		for (Set<p> set : oppSets) {
			final p v = network.getGraph2D().createNode();
			final GeneralPair<p, Set<p>> neu = new GeneralPair<p, Set<p>>(
					v, set);
			newNodes.add(neu);
		}

		for (int i = 0; i < newNodes.size(); i++) {
			for (int k = i + 1; k < newNodes.size(); k++) {
				p iNode = newNodes.get(i).getFirst();
				p kNode = newNodes.get(k).getFirst();
				Set<p> iSet = newNodes.get(i).getSecond();
				Set<p> kSet = newNodes.get(k).getSecond();
				if (iSet.containsAll(kSet)) {
					final d e = network.getGraph2D()
							.createEdge(kNode, iNode);
					network.setDirected(e, true);
				} else {
					if (kSet.containsAll(iSet)) {
						final d e = network.getGraph2D().createEdge(iNode,
								kNode);
						network.setDirected(e, true);
					}
				}
			}
		}
	}

	private void cleanOldNodes() {
		for (p n : oldNodes) {
			network.getGraph2D().removeNode(n);
		}
	}

	/**
	 * Marks every node reachable from start through o(), start included. A node can be queued more
	 * than once, and the visited check on removal skips repeats.
	 */
	private s depthFirstSearch(p start) {
		s visitedNodes = network.getGraph2D().createNodeMap();
		LinkedList<p> lst = new LinkedList<p>();
		p[] nodes = network.getGraph2D().getNodeArray();

		for (p n : nodes) {
			visitedNodes.setBool(n, false);
		}

		while (true) {
			boolean isVisited = visitedNodes.getBool(start);

			if (!isVisited) {
				visitedNodes.setBool(start, true);

				q successorNodes = start.o();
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
	 * An o()-neighbour loses the edge given by c(rootNode) when its n() iteration yields a node,
	 * other than rootNode, that is marked reachable from rootNode.
	 */
	private void removeShortCuts(s visitedNodes, p rootNode) {
		q successorNodes = rootNode.o();
		while (successorNodes.ok()) {
			p node = successorNodes.node();
			boolean toDelete = false;

			q neighbors = node.n();
			while (neighbors.ok()) {
				p nbr = neighbors.node();

				if (visitedNodes.getBool(nbr)) {
					if (nbr != rootNode) {
						toDelete = true;
						break;
					}
				}

				neighbors.next();

			}

			if (toDelete) {
				final d e = node.c(rootNode);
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
		s visitedNodes = null;
		p[] nodes = network.getGraph2D().getNodeArray();

		for (p n : nodes) {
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

		for (GeneralPair<p, Set<p>> pair : newNodes) {
			final p nd = pair.getFirst();
			final String strSet1 = pair.getSecond().toString();
			String labeltext;
			// The empty set's node lists all actors and gets no members value. Other nodes list
			// the actors common to every feature in the set.
			if (pair.getSecond().isEmpty()) {
				labeltext = strSet1 + "\n" + actorSide;

			} else {
				Set<p> tmp = getOppositeSet(pair.getSecond());
				tmp.retainAll(actorSide);
				labeltext = strSet1 + "\n" + tmp.toString();
				LinkedList<String> members_list = new LinkedList<String>();
				LinkedList list = new LinkedList<p>(tmp);
				list.addAll(tmp);
				for (p m : tmp) {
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
