/*
 * Builds a cluster hierarchy on a HierarchyNetwork by repeated center sampling. initialize checks
 * the weights, sets up RecursiveKSP and works on a node-for-node copy of the network, with all
 * copied nodes as one root group. Each level splits every group of two or more nodes around k
 * centers and mirrors the groups as group nodes in the original network. It records in
 * "centerLevel" the first level at which a node became a center, then cuts edges on the copy. The
 * loop ends when no groups remain or endLevel is reached, and colorCenters then colors the
 * original nodes by that level.
 */
package de.caldenia.visualization.layout.stress.sparse.recursive;

import de.caldenia.attributes.AttributeInterface;
import de.caldenia.attributes.AttributeStructure;
import de.caldenia.base.DefaultNetwork;
import de.caldenia.base.HierarchyNetwork;
import de.caldenia.base.Mediator;
import de.caldenia.base.Network;
import de.caldenia.base.SimpleMediator;
import de.caldenia.generators.RandomGraphGenerator;

import java.awt.Color;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;
import java.util.zip.DataFormatException;

import org.apache.log4j.Logger;
import org.calderio.graphml.h.Edge;
import org.calderio.graphml.h.EdgeCursor;
import org.calderio.graphml.h.Node;
import org.calderio.graphml.h.NodeCursor;
import org.calderio.graphml.h.NodeList;
import org.calderio.graphml.label.NodeLayout;

public class HierarchyRecursiveClustering {
	private static Logger LOG = Logger.getLogger(HierarchyRecursiveClustering.class);

	private RecursiveKSP algo;

	private HierarchyNetwork network;
	private Node[] networkNodes;
	private ArrayList<Node> parents;
	private Map<Integer, Color> colorMap;
	
	private ArrayList<ArrayList<Node>> assign;

	private ArrayList<Node> centers;
	private double[][] distances;
	private final String centerAttrName = "centerLevel";
	private int level;

	/**
	 * Demo: 100 random nodes, edge weights set to the Euclidean length between endpoints, k = 2
	 * and no level limit.
	 */
	public static void main(String... args) {
		Mediator mediator = new SimpleMediator();
		RandomGraphGenerator build = new RandomGraphGenerator(100, 0.5, false);
		Network n = mediator.createNetwork();
		build.generate(n);

		AttributeInterface<Edge> weights = n
				.getEdgeAttributeManager().createAttribute("layoutWeight",
						AttributeStructure.AttributeType.Decimal);
		for (Edge edge : n.getGraph2D().getEdgeArray()) {
			NodeLayout source = n.getGraph2D().getLayout(edge.source());
			NodeLayout target = n.getGraph2D().getLayout(edge.target());
			weights.setDouble(
					edge,
					Math.sqrt(Math.pow(source.getX() - target.getX(), 2)
							+ Math.pow(source.getY() - target.getY(), 2)));
		}
		HierarchyRecursiveClustering main = new HierarchyRecursiveClustering();
		main.main(n, new RandomCenterSampler(), weights, 2, Integer.MAX_VALUE);
	}

	public void main(Network n, CenterSampler sampler,
			AttributeInterface<Edge> weights, int k, int endLevel) {
		Network workingNetwork = null;
		try {
			// Must run first, since it sets algo, assign, parents, colorMap, network and
			// networkNodes used below.
			workingNetwork = this.initialize(n, sampler, weights);
		} catch (DataFormatException e1) {
			e1.printStackTrace();
		}

		level = 0;
		AttributeInterface<Node> att = workingNetwork
				.getNodeAttributeManager().getAttribute(this.centerAttrName);
		ArrayList<ArrayList<Node>> nextAssign = new ArrayList<>();
		ArrayList<Node> nextParents = new ArrayList<>();
		workingNetwork.fireNetworkModificationPreEvent("copiedNetwork");
		try {
			while (assign.size() != 0 && level < endLevel) {
				// The blue value is 255 - (level*70) % 256, giving 255, 185, 115 and 45 for levels
				// 0 to 3, then 231 at level 4; it never drops below 0.
				colorMap.put(level, new Color(0, 0, 255 - (level * 70) % 256));
				for (int i = 0; i < assign.size(); i++) {
					// Assign all Nodes to groups
					ArrayList<Node> nodes = assign.get(i);
					// A single-node group is neither split nor carried into nextAssign, so it
					// leaves the loop; once every group is a singleton, assign becomes empty.
					if(nodes.size() == 1){
						continue;
					}
					centers = algo.calcCenters(workingNetwork, nodes, weights,
							k);
					distances = algo.getShortestPaths(workingNetwork, centers,
							weights);
					
					// Assign all groups to clusters
					ArrayList<ArrayList<Node>> assignResult = algo
							.doAssignments(nodes, centers, distances,
									nextAssign.size());


					// nextParents and nextAssign grow in step, so parents.get(g) stays the group
					// node of assign.get(g) as long as doAssignments returns one list per center.
					nextParents.addAll(buildHierarchy(workingNetwork,
							assignResult, i));
					nextAssign.addAll(assignResult);
					for (Node center : centers) {
						// The attribute starts at -1, so only the first level a node is picked
						// sticks; a center at level 0 keeps 0 if picked again later.
						if (((Integer) att.get(center)).intValue() == -1) {
							att.setInt(center, level);
						}
					}
				}
				workingNetwork = algo.cutOutEdges(workingNetwork);
				assign = nextAssign;
				nextAssign = new ArrayList<>();
				parents = nextParents;
				nextParents = new ArrayList<>();
				level++;
			}
			colorCenters(workingNetwork);
		} finally {
			workingNetwork.fireNetworkModificationPostEvent("copiedNetwork");
		}
		LOG.info("finished");
	}

	private void colorCenters(Network n) {
		AttributeInterface<Node> att = n
				.getNodeAttributeManager().getAttribute(this.centerAttrName);
		NodeCursor it = n.getGraph2D().nodes();
		while (it.ok()) {
			// networkNodes maps a copied node's index to the original node, which is where the
			// fill color is set.
			network
					.getGraph2D()
					.getRealizer(networkNodes[it.node().index()])
					.setFillColor(colorMap.get(att.getInt(it.node())));
			it.next();
		}
	}

	/**
	 * Creates one group node per center under the current group's parent and moves the original
	 * counterparts of that center's members into it.
	 */
	private ArrayList<Node> buildHierarchy(Network n,
			ArrayList<ArrayList<Node>> groups, int groupID) {
		ArrayList<Node> result = new ArrayList<>();
		for (int i = 0; i < centers.size(); i++) {
			result.add(i, network.createGroupNode(parents.get(groupID)));
			ArrayList<Node> elements = groups.get(i);
			NodeList elementsGroup = new NodeList();
			for (Node element : elements) {
				elementsGroup.add(networkNodes[element.index()]);
			}
			network.groupSubgraph(elementsGroup, result.get(i));
		}
		return result;
	}

	private Network initialize(Network n, CenterSampler sampler,
			AttributeInterface<Edge> weights) throws DataFormatException {
		Objects.requireNonNull(weights);
		if (!weights.getType().equals(AttributeStructure.AttributeType.Decimal)) {
			throw new DataFormatException("AttributeInterface is not of type decimal.");
		}

		colorMap = new HashMap<Integer, Color>();
		parents = new ArrayList<>();
		this.assign = new ArrayList<>();
		this.algo = new RecursiveKSP();
		this.algo.initialize(n, sampler, weights);

		// Clustering edits only the copy; the original is cast to HierarchyNetwork to receive
		// group nodes.
		Network workingNetwork = copyNetwork(n);
		this.network = (HierarchyNetwork) n;
		networkNodes = network.getGraph2D().getNodeArray();
		workingNetwork.getNodeAttributeManager().createAttribute(
				this.centerAttrName, AttributeStructure.AttributeType.Integer, -1);

		// The root group has a null parent.
		parents.add(null);
		ArrayList<Node> rootAssign = new ArrayList<>();
		NodeCursor nodeIt = workingNetwork.getGraph2D().nodes();
		while (nodeIt.ok()) {
			rootAssign.add(nodeIt.node());
			nodeIt.next();
		}
		assign.add(rootAssign);

		return workingNetwork;
	}

	private Network copyNetwork(Network n) {
		Network result = new DefaultNetwork();
		copyNodes(n, result);
		copyEdges(n, result);
		return result;
	}

	// adds nodes
	private void copyNodes(Network n, Network res) {
		res.fireNetworkModificationPreEvent("copy");
		try {
			NodeCursor nodeIt = n.getGraph2D().nodes();
			while (nodeIt.ok()) {
				// Copies are created in cursor order, which copyEdges and networkNodes rely on to
				// match nodes by index().
				res.getGraph2D().createNode(
						n.getGraph2D().getRealizer(nodeIt.node())
								.createCopy());
				nodeIt.next();
			}
		} finally {
			res.fireNetworkModificationPostEvent("copy");
		}
	}

	// adds edges
	private void copyEdges(Network n, Network res) {
		res.fireNetworkModificationPreEvent("copy");
		try {
			EdgeCursor edgeIt = n.getGraph2D().edges();
			Node[] nodes = res.getGraph2D().getNodeArray();
			while (edgeIt.ok()) {
				res.getGraph2D()
						.createEdge(nodes[edgeIt.edge().source().index()],
								nodes[(edgeIt.edge()).target().index()],
								n.getGraph2D().getRealizer(edgeIt.edge()).createCopy());
				edgeIt.next();
			}
		} finally {
			res.fireNetworkModificationPostEvent("copy");
		}
	}
}
