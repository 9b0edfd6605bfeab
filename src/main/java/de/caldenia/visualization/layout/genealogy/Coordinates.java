package de.caldenia.visualization.layout.genealogy;

import java.util.AbstractList;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

import org.calderio.graphml.N.GraphHider;
import org.calderio.graphml.P.Graph2D;
import org.calderio.graphml.h.Edge;
import org.calderio.graphml.h.EdgeCursor;
import org.calderio.graphml.h.EdgeMap;
import org.calderio.graphml.h.Node;
import org.calderio.graphml.h.NodeMap;

/**
 * Phase des Sugiyama-Verfahrens zur horizontalen Koordinatenzuweisung.
 * Bestimmt die x-Koordinaten der Knoten und entfernt dabei die Dummy-Knoten
 * wieder
 */
public class Coordinates extends Crossings {

	private static final int DELTA = 1;

	/** Skalierungsfaktor für die x-Koordinaten */
	private static final int SCALEX = Coordinates.SCALE / (2);

	protected boolean reverseEdges;
	/** Position der Knoten innerhalb ihrer Schicht */
	private NodeMap nodeX;

	private Set<Edge> innerDummyEdges;

	/**
	 * Führt die vorherigen Phasen aus und bestimmt anschließend die
	 * Koordinaten.
	 */
	@Override
	public void mainrun() {
		super.mainrun();
		determineCoordinates();
	}

	/**
	 * Bestimmt die x-Koordinaten als Mittel der beiden mittleren Werte aus vier
	 * Ausrichtungen und ersetzt die Dummy-Knoten durch Knicke der
	 * Originalkanten.
	 */
	private void determineCoordinates() {

		Graph2D graph = net.getGraph2D();
		ArrayList nodeList = this.getNodeLayers();

		// Position jedes Knotens innerhalb seiner Schicht
		nodeX = graph.createNodeMap();
		// nodeX must be filled before any alignment runs, because intersects and getMedian compare
		// nodes by these in-layer positions.
		Iterator iterator1 = nodeList.iterator();
		while (iterator1.hasNext()) {
			List list = (List) iterator1.next();
			Iterator i = list.iterator();
			int index = 0;
			while (i.hasNext()) {
				Node node = (Node) i.next();
				nodeX.setInt(node, index++);
			}
		}

		GraphHider hidden = getHiddenEdges();
		List originalEdges = new LinkedList();
		// The original edges are collected while they are still hidden. unhideAll runs only after
		// the x coordinates are set.
		for (EdgeCursor ec = hidden.hiddenEdges(); ec.ok(); ec.next()) {
			originalEdges.add(ec.edge());
		}

		EdgeMap DummyListen = getDummyMap();
		// Kanten zwischen aufeinanderfolgenden Dummy-Knoten derselben
		// Originalkante
		innerDummyEdges = new HashSet<Edge>();

		// zu jeder Kante in originalEdges werden die Paare der zugehoerigen
		// Dummy-Knoten aus listOfDummies in innerDummyEdges gespeichert
		for (Edge edge : (List<Edge>) originalEdges) {
			// Consecutive dummies are paired, e.g. dummies a, b, c give the edges a-b and b-c.
			List listOfDummies = (List) DummyListen.get(edge);
			// vorheriger Dummy-Knoten
			Node lastDummy = null;
			// Iteration durch die Dummy-Knoten
			for (Node dummy : (List<Node>) listOfDummies) {
				// wenn es einen vorherigen Dummy-Knoten gibt
				if (lastDummy != null) {
					// speichere die Kante zwischen den Dummy-Knoten
					innerDummyEdges.add(lastDummy.getEdgeTo(dummy));
				}
				lastDummy = dummy;

			}
		}

		NodeMap[] nxy = new NodeMap[4];
		nxy[0] = getNodePositions(MedianMode.LOWER_RIGHT);
		nxy[1] = getNodePositions(MedianMode.LOWER_LEFT);
		nxy[2] = getNodePositions(MedianMode.UPPER_RIGHT);
		nxy[3] = getNodePositions(MedianMode.UPPER_LEFT);
		int[] cand = new int[4];

		/*
		 * Die Koordinaten werden der Durchschnitt der zwei mittleren Koordinaten;
		 * die Variablen speichern die Indizes der minimalen und maximalen Werte
		 */
		int min, max;
		/* Speichert die Summe der beiden mittleren Koordinaten */
		int sum;

		// Each node takes the two middle values of its four candidates, e.g. 2, 5, 3, 8 gives 5 +
		// 3 = 8 and a center x of 8 * SCALEX. Since SCALEX is SCALE / 2, this is the mean of the
		// two middle values times SCALE.
		for (Node v : graph.getNodeArray()) {
			for (int i = 0; i < 4; i++) {
				cand[i] = nxy[i].getInt(v);
			}
			// Maximum und Minimum finden
			min = 0;
			max = 0;
			for (int i = 1; i < 4; i++) {
				if (cand[i] < cand[min])
					min = i;
				if (cand[i] >= cand[max])
					max = i;
			}
			// Summe der 2 mittleren Koordinaten
			sum = 0;
			for (int i = 0; i < 4; i++) {
				if (i != min && i != max) {
					sum += cand[i];
				}
			}

			graph.getRealizer(v).setCenterX(sum * SCALEX);
		}
		// The original edges must be back in the graph before they are reversed and get bends.
		hidden.unhideAll();

		Set edges = getEdgesToReverse();
		for (Object element : edges) {
			Edge reverseEdge = (Edge) element;
			graph.reverseEdge(reverseEdge);
		}

		for (Edge edge : (List<Edge>) originalEdges) {
			List listOfDummies = (List) DummyListen.get(edge);
			// Unless reverseEdges is set, a reversed edge walks its dummies backwards, so the
			// bends follow its direction after reversing.
			if (!reverseEdges && edges.contains(edge)) {
				listOfDummies = new ReverseList<Node>(listOfDummies);
			}

			ArrayList cnodeList = this.getNodeLayers();
			NodeMap cnodeLayer = this.getNodeLayer();

			for (Node dummyNode : (List<Node>) listOfDummies) {
				double cX = graph.getCenterX(dummyNode);
				double cY = graph.getCenterY(dummyNode);
				// The bend is read from the dummy's center before the dummy is removed.
				graph.getRealizer(edge).appendBend(cX, cY);
				graph.removeNode(dummyNode);
				// The dummy is also dropped from its layer list so the layers no longer hold it.
				List layer = (List) cnodeList.get(cnodeLayer.getInt(dummyNode));
				layer.remove(dummyNode);
			}
		}
		graph.updateViews();
	}

	private class ReverseList<T> extends AbstractList<T> {

		private final List<T> parent;

		private ReverseList(List<T> parent) {
			super();
			this.parent = parent;
		}

		@Override
		public T get(int index) {
			// This is a read-only view: index 0 maps to the parent's last element. Changes to the
			// parent show through.
			return parent.get(parent.size() - index - 1);
		}

		@Override
		public int size() {
			return parent.size();
		}
	}

	private enum MedianMode {
		UPPER_LEFT, UPPER_RIGHT, LOWER_LEFT, LOWER_RIGHT
	}

	private NodeMap getNodePositions(MedianMode mode) {
		Graph2D graph = net.getGraph2D();
		NodeMap nodePositionMap = graph.createNodeMap();

		List nodeLayer = null;

		// UPPER_LEFT reverses the layer order, LOWER_RIGHT reverses each layer's nodes,
		// UPPER_RIGHT does both, and LOWER_LEFT keeps the original order.
		switch (mode) {
		case UPPER_LEFT:
			nodeLayer = new ReverseList<List<Node>>(this.getNodeLayers());
			break;
		case LOWER_RIGHT:
			nodeLayer = new ArrayList<ReverseList<Node>>();
			for (List nl : this.getNodeLayers()) {
				nodeLayer.add(new ReverseList<Node>(nl));
			}
			break;
		case LOWER_LEFT:
			nodeLayer = this.getNodeLayers();
			break;
		case UPPER_RIGHT:
			nodeLayer = new ArrayList<ReverseList<Node>>();
			// Schichten reverse, ihre Inhalte ebenso
			for (List nl : new ReverseList<List<Node>>(this.getNodeLayers())) {
				nodeLayer.add(new ReverseList<Node>(nl));
			}
			break;
		default:
			throw new IllegalArgumentException();
		}

		// Block Graph ist ein leerer Graph, in dem jeder Knoten zusammenhängende
		// Knoten des alten Graphen repräsentiert
		Graph2D blockgraph = new Graph2D();
		// Speichert für jeden Knoten den Knoten seines Blocks im Blockgraph
		NodeMap top = graph.createNodeMap();
		// Speichert, ob der Knoten bereits mit einem darunterliegenden Knoten
		// ausgerichtet wurde
		NodeMap hatEdge = graph.createNodeMap();
		// speichert die genutzten Kanten in dem Originalgraph
		Set<Edge> usedEdges = new HashSet<Edge>();
		// speichert immer den nächsten Knoten im Block
		// es wird für einen Knoten gespeichert, welcher Knoten darunter liegt
		NodeMap toBottom = graph.createNodeMap();
		// speichert für einen Knoten den darüberliegenden Knoten im Block
		NodeMap toTop = graph.createNodeMap();
		// Iteration durch alle Schichten
		// für jedes Element wird sein Block angelegt
		for (List<Node> list : (List<List<Node>>) nodeLayer) {

			// v joins the block of the first median neighbour that has no aligned node below it
			// yet and whose edge crosses neither a used alignment edge nor an inner dummy edge.
			// Otherwise v starts a new block.
			nodeLoop: for (Node v : list) {
				for (Node n : getMedian(v, mode)) {
					if (hatEdge.getBool(n) == false
							&& !intersects(v.getEdgeTo(n), usedEdges)
							&& !intersects(v.getEdgeTo(n), innerDummyEdges)) {
						// Knoten v wird mit Knotenblock von n verbunden
						top.set(v, top.get(n));
						hatEdge.setBool(n, true);
						toBottom.set(n, v);
						toTop.set(v, n);
						usedEdges.add(v.getEdgeTo(n));
						continue nodeLoop;
					}

				}
				// neuen Block für Element v anlegen
				top.set(v, blockgraph.createNode());
			}
		}
		// die Blöcke werden untereinander verbunden, indem sie Knoten im
		// Blockgraph
		// zugewiesen bekommen
		// Iteration durch alle Schichten
		for (List list : (List<List>) nodeLayer) {
			// speichert den vorigen Block
			Node lastBlock = null;
			// Neighbouring blocks in a layer get one block graph edge; containsEdge prevents
			// duplicates.
			for (Iterator i = list.iterator(); i.hasNext();) {
				Node currentNode = (Node) i.next();
				Node currentBlock = (Node) top.get(currentNode);
				if (lastBlock != null) {
					if (blockgraph == null) {
						System.out.println("Block Graph wird null");
					}
					if (currentBlock == null) {
						System.out.println("CurrentBlock wird null");
					}
					// Verbinde beide Blöcke, falls sie noch keine Verbindung haben
					if (!blockgraph.containsEdge(lastBlock, currentBlock)) {
						blockgraph.createEdge(lastBlock, currentBlock);
					}
				}
				lastBlock = currentBlock;
			}
		}

		// sorgt dafür, dass ein Knoten seinen BlockMaster kennt
		// der BlockMaster ist der oberste Knoten des Blocks
		NodeMap hatMaster = graph.createNodeMap();
		// Menge an Blöcken, die bereits in hatMaster verarbeitet wurden
		Set<Node> done = new HashSet<Node>();
		// Für jeden Block wird der Master bestimmt
		for (Node v : graph.getNodeArray()) {
			// The block is walked down, then up; start ends as the topmost node (the master).
			// Linking end back to start closes the block into a cycle, which place_block follows
			// until it returns to v. A single-node block points to itself.
			Node block = (Node) top.get(v);
			// wenn der Block noch nicht verarbeitet ist
			if (!done.contains(block)) {
				done.add(block);
				// der Anfang des Blocks wird zu diesem Knoten definiert
				Node start, end;
				start = end = v;
				List<Node> masterList = new LinkedList<Node>();
				masterList.add(v);
				// es wird im Block nach unten gegangen bis es keinen nächsten
				// Knoten mehr gibt, dabei werden die Knoten in einer Liste
				// gespeichert
				while (toBottom.get(end) != null) {
					end = (Node) toBottom.get(end);
					masterList.add(end);
				}
				// es wird im Block nach oben gegangen bis es keinen nächsten
				// Knoten mehr gibt
				while (toTop.get(start) != null) {
					start = (Node) toTop.get(start);
					masterList.add(start);
				}
				// der unterste Knoten verweist wieder auf den obersten
				toBottom.set(end, start);
				for (Node n : masterList) {
					hatMaster.set(n, start);
				}
			}
		}
		HashMap<Node, Node> blockRoot = new HashMap<Node, Node>();
		HashMap<Node, Integer> dist = new HashMap<Node, Integer>();
		HashMap<Node, Integer> coord = new HashMap<Node, Integer>();

		// dist at MAX_VALUE means a root has no shift yet.
		for (Node v : blockgraph.getNodeArray()) {
			blockRoot.put(v, v);
			dist.put(v, Integer.MAX_VALUE);
		}
		for (Node v : graph.getNodeArray()) {
			blockRoot.put(v, v);
			dist.put(v, Integer.MAX_VALUE);
		}
		// Für jeden Knoten wird in der NodeMap left gespeichert, wer sein linker
		// Nachbar ist
		// falls ein Knoten keinen Nachbarn hat, wird der Knoten selbst gespeichert
		NodeMap left = graph.createNodeMap();
		// Each layer must be non-empty. Its first node is its own left neighbour.
		for (List list : (List<List>) nodeLayer) {
			left.set(list.get(0), list.get(0));
			for (int i = 0; i < list.size() - 1; i++) {
				left.set(list.get(i + 1), list.get(i));
			}
		}

		// NodeMap speichert, an welchem Index ein Knoten in seiner Schicht liegt
		NodeMap index = graph.createNodeMap();
		// dafür iterieren wir durch alle Schichten
		// für jedes Element wird sein Index gespeichert
		for (List<Node> list : (List<List<Node>>) nodeLayer) {
			// This index follows the traversal order, so it differs from nodeX in the reversed
			// modes.
			int i = 0;
			for (Node node : list) {
				index.setInt(node, i++);
			}
		}
		// Iteration durch alle Knoten im Graph
		for (Node v : graph.getNodeArray()) {
			// wenn der Knoten v der Master seines Blocks ist, wird die Methode
			// place_block mit dem Knoten aufgerufen
			if (hatMaster.get(v) != null && hatMaster.get(v).equals(v)) {
				place_block(v, hatMaster, blockRoot, dist, coord, index, left,
						toBottom);
			}
		}

		// Each node takes its master's coordinate plus its root's shift, if one was recorded.
		for (Node v : graph.getNodeArray()) {
			coord.put(v, coord.get(hatMaster.get(v)));
			if (dist.get(blockRoot.get(hatMaster.get(v))) < Integer.MAX_VALUE) {
				coord
						.put(
								v,
								coord.get(v) + dist.get(blockRoot.get(hatMaster.get(v))));
			}
		}

		// MaxPos speichert die maximale Position, die für die Spiegelung der
		// rechten Ausrichtungen benötigt wird
		int maxPos = Integer.MIN_VALUE;
		Node[] nodes = graph.getNodeArray();
		for (Node v : nodes) {
			int pos = coord.get(v);
			if (pos > maxPos)
				maxPos = pos;
		}
		// Right-hand modes are mirrored, e.g. maxPos 6 and coord 2 give 4.
		if (mode == MedianMode.LOWER_RIGHT || mode == MedianMode.UPPER_RIGHT) {
			for (Node v : graph.getNodeArray()) {
				nodePositionMap.setInt(v, maxPos - coord.get(v));
			}
		} else {
			for (Node v : graph.getNodeArray()) {
				nodePositionMap.setInt(v, coord.get(v));
			}
		}
		return nodePositionMap;
	}

	/**
	 * Einordnen eines Blocks plus Subblöcke
	 */
	void place_block(Node v, NodeMap blockRoot, HashMap<Node, Node> root,
			HashMap<Node, Integer> dist, HashMap<Node, Integer> coord, NodeMap index,
			NodeMap left, NodeMap bottom) {
		// wenn für den Knoten v die Position noch nicht bestimmt wurde
		if (coord.get(v) == null) {
			// The coordinate is set before recursing, so a block reached again is not placed
			// twice. blockRoot here maps a node to its master, and root holds the root of each
			// master.
			coord.put(v, 0);
			// w durchläuft den Block von v, mit dem Blockanfang startend
			Node w = v;
			do {
				// falls w nicht ganz links ist
				if (index.getInt(w) > 0) {
					// neighbor ist der Master des Blocks des linken Nachbarn von w
					Node neighbor = (Node) blockRoot.get(left.get(w));
					// The block to the left is placed first.
					place_block(neighbor, blockRoot, root, dist, coord, index, left,
							bottom);
					// wenn die root von v noch v selbst ist, wird die root von
					// neighbor übernommen
					if (root.get(v).equals(v)) {
						root.put(v, root.get(neighbor));
					}
					// falls die root, dem der Block von v zugeordnet ist, sich von
					// der
					// root, dem der Block von neighbor zugeordnet ist, unterscheidet
					if (!root.get(v).equals(root.get(neighbor))) {
						// Across different roots only the smallest gap is recorded, e.g. coord 0
						// and a neighbour at 5 give 0 - 5 - 1 = -6.
						dist
								.put(
										root.get(neighbor),
										Math
												.min(
														dist.get(root.get(neighbor)).intValue(),
														coord.get(v).intValue() -
																coord.get(neighbor).intValue() -
																1));
					}
					// ansonsten
					else {
						// Within one root, v sits at least one to the right of its neighbour, e.g.
						// neighbour 3 gives at least 4.
						coord
								.put(v, Math.max(coord.get(v).intValue(), coord
										.get(neighbor).intValue() + 1));
					}
				}
				w = (Node) bottom.get(w);
			}
			while (w != null && !w.equals(v));
		}
	}

	private boolean intersects(Edge edge, Set<Edge> others) {
		NodeMap y = getNodeLayer();

		// Both edges are oriented so the source has the larger layer value.
		Node source = edge.source();
		Node target = edge.target();
		if (y.getInt(source) < y.getInt(target)) {
			target = edge.source();
			source = edge.target();
		}

		for (Edge element : others) {
			Edge e2 = element;
			Node source2 = e2.source();
			Node target2 = e2.target();
			if (y.getInt(source2) < y.getInt(target2)) {
				target2 = e2.source();
				source2 = e2.target();
			}
			// Only edges between the same two layers are compared. A shared source layer with a
			// different target layer throws.
			if (y.getInt(source2) == y.getInt(source)) {
				if (y.getInt(target2) == y.getInt(target)) {
					// The edges cross when their end orders swap, e.g. sources at 1 and 3 with
					// targets at 4 and 2. Shared endpoints do not count.
					if (nodeX.getInt(target2) > nodeX.getInt(target)
							&& nodeX.getInt(source2) < nodeX.getInt(source))
						return true;
					if (nodeX.getInt(target2) < nodeX.getInt(target)
							&& nodeX.getInt(source2) > nodeX.getInt(source))
						return true;
				} else {
					throw new RuntimeException("edge spans multiple layers");
				}
			}
		}
		return false;
	}

	/**
	 * Berechnet die Knoten, die als Median zu nutzen sind.
	 */
	private Node[] getMedian(Node n, MedianMode mode) {
		EdgeCursor edges;
		switch (mode) {
		case UPPER_LEFT:
			edges = n.outEdges();
			break;
		case UPPER_RIGHT:
			edges = n.outEdges();
			break;
		case LOWER_LEFT:
			edges = n.inEdges();
			break;
		case LOWER_RIGHT:
			edges = n.inEdges();
			break;
		default:
			throw new IllegalArgumentException();
		}

		// With no neighbours the result is empty, so the node starts its own block.
		if (edges.size() == 0) {
			return new Node[0];
		} else {
			Node[] nodes = new Node[edges.size()];
			int pos = 0;
			while (edges.ok()) {
				nodes[pos++] = edges.edge().opposite(n);
				edges.next();
			}

			// sort the nodes by their position within the layer
			Arrays.sort(nodes, new Comparator<Node>() {
				@Override
				public int compare(Node o1, Node o2) {
					// The subtraction is safe because in-layer positions are small and
					// non-negative.
					return nodeX.getInt(o1) - nodeX.getInt(o2);
				}
			});

			// if the number of nodes is odd, select the middle node. Otherwise take
			// the two middle nodes.
			if (nodes.length % 2 == 1) {
				return new Node[] { nodes[nodes.length / 2] };
			} else {
				Node[] result = new Node[] { nodes[nodes.length / 2 - 1],
						nodes[nodes.length / 2] };
				// determine the orientation
				if ((mode == MedianMode.LOWER_LEFT)
						|| (mode == MedianMode.LOWER_RIGHT)) {
					Node temp = result[0];
					result[0] = result[1];
					result[1] = temp;
				}
				return result;
			}
		}
	}
}
