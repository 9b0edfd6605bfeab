package de.caldenia.analysis;

import de.caldenia.base.Network;

import java.util.List;
import java.util.Stack;

import org.calderio.graphml.h.Edge;
import org.calderio.graphml.h.EdgeCursor;
import org.calderio.graphml.h.EdgeList;
import org.calderio.graphml.h.Node;
import org.calderio.graphml.h.NodeList;
import org.calderio.graphml.h.NodeMap;

/**
 * Template implementation for a depth first search algorithm on networks.
 */
public abstract class DepthFirstSearch {

	/** Traverse incoming edges only. */
	public final static int EDGES_IN = 1;
	/** Traverse outgoing edges only. */
	public final static int EDGES_OUT = 2;
	/** Traverse incoming and outgoing edges. */
	public final static int EDGES_INOUT = 3;

	/** The network to explore. */
	protected Network network;

	/**
	 * Roots are tried in list order. Every root still unvisited starts a new search tree.
	 */
	protected List<Node> startNodeList;

	/**
	 * A non-null entry marks a node as visited and holds its remaining incidences. It is created
	 * in init and disposed in cleanUp, so overrides of either must keep that pairing.
	 */
	protected NodeMap incidenceLists;
	protected Stack<Node> stack;

	/** The type of edges to fetch. */
	private final int edgeType;

	/**
	 * Creates a depth first search on certain network. Only outgoing edges are
	 * traversed.
	 * 
	 * @param network
	 *            The network to search in.
	 */
	public DepthFirstSearch(Network network) {
		// Defaults to following outgoing edges only.
		this(network, EDGES_OUT);
	}

	/**
	 * Creates a depth first search on certain network.
	 * 
	 * @param network
	 *            The network to search in.
	 * @param edgeType
	 *            The type of edges to traverse, e.g. incoming, outgoing.
	 * @see #EDGES_IN
	 * @see #EDGES_OUT
	 * @see #EDGES_INOUT
	 */
	public DepthFirstSearch(Network network, int edgeType) {
		this.network = network;
		this.edgeType = edgeType;
	}

	/**
	 * Executes the depth first search on the initialized network in predefined
	 * directions.
	 */
	public void search() {
		init();
		for (final Node n : startNodeList) {
			// Nodes already reached from an earlier root are skipped as roots.
			if (this.incidenceLists.get(n) == null) {
				this.stack.push(n);
				EdgeCursor ec = null;
				switch (edgeType) {
				case EDGES_IN:
					ec = network.inEdges(n);
					break;
				case EDGES_OUT:
					ec = network.outEdges(n);
					break;
				case EDGES_INOUT:
					ec = network.edges(n);
					break;
				default:
					break;
				}
				this.incidenceLists.set(n, new EdgeList(ec));
				onBeginSearchTree(n);
				while (!this.stack.isEmpty()) {
					Node tn = this.stack.peek();
					EdgeList iList = ((EdgeList) this.incidenceLists.get(tn));
					if (!iList.isEmpty()) {
						Edge edge = iList.popEdge();
						Node tn2 = network.opposite(edge, tn);
						if (isValidNextEdge(edge, tn, tn2)) {
							EdgeCursor ec2 = null;
							switch (edgeType) {
							case EDGES_IN:
								ec2 = network.inEdges(tn2);
								break;
							case EDGES_OUT:
								ec2 = network.outEdges(tn2);
								break;
							case EDGES_INOUT:
								ec2 = network.edges(tn2);
								break;
							default:
								break;
							}
							this.incidenceLists.set(tn2, new EdgeList(ec2));
							this.stack.push(tn2);
							onFirstVisit(tn2);
						}
					} else {
						// A node is left only after its incidence list is exhausted, so onNodeExit
						// reports nodes in post-order.
						onNodeExit(this.stack.pop());
					}
				}
				onEndSearchTree();
			}
		}
		cleanUp();
	}

	// Methods to override

	protected void init() {
		incidenceLists = network.getGraph2D().createNodeMap();
		stack = new Stack<Node>();
		startNodeList = new NodeList(network.getGraph2D().nodes());
	}

	protected void cleanUp() {
		network.getGraph2D().disposeNodeMap(incidenceLists);
	}

	/**
	 * Decides whether we really want to recurse on a certain path
	 * 
	 * @param e
	 *            The edge we try to traverse
	 * @param sourceNode
	 *            The node where we come from
	 * @param targetNode
	 *            The node we try to go to
	 * @return true if we want to traverse this path
	 */
	protected boolean isValidNextEdge(Edge e, Node sourceNode, Node targetNode) {
		// By default a step is allowed only into nodes that have no incidence list yet, that is,
		// unvisited nodes.
		return this.incidenceLists.get(targetNode) == null;
	}

	/**
	 * Overrides this routine to get notified if you start a depth first search
	 * tree.
	 * 
	 * @param n
	 *            the node where we start from
	 */
	protected void onBeginSearchTree(Node n) {
	}

	protected void onEndSearchTree() {
	}

	/**
	 * Override this routine to get notified when the algorithm hits a new node
	 * previously not visited
	 * 
	 * @param n
	 *            the new node
	 */
	protected void onFirstVisit(Node n) {
	}

	/**
	 * Override this routine to get notified about a node leave
	 * 
	 * @param n
	 *            the node we leave
	 */
	protected void onNodeExit(Node n) {
	}

}
