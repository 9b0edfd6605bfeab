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

import org.calderio.graphml.N.u;
import org.calderio.graphml.P.V;
import org.calderio.graphml.h.d;
import org.calderio.graphml.h.e;
import org.calderio.graphml.h.g;
import org.calderio.graphml.h.p;
import org.calderio.graphml.h.s;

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
	private s nodeX;

	private Set<d> innerDummyEdges;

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

		V graph = net.getGraph2D();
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
				p node = (p) i.next();
				nodeX.setInt(node, index++);
			}
		}

		u hidden = getHiddenEdges();
		List originalEdges = new LinkedList();
		// The original edges are collected while they are still hidden. unhideAll runs only after
		// the x coordinates are set.
		for (e ec = hidden.hiddenEdges(); ec.ok(); ec.next()) {
			originalEdges.add(ec.edge());
		}

		g DummyListen = getDummyMap();
		// Kanten zwischen aufeinanderfolgenden Dummy-Knoten derselben
		// Originalkante
		innerDummyEdges = new HashSet<d>();

		// zu jeder Kante in originalEdges werden die Paare der zugehoerigen
		// Dummy-Knoten aus listOfDummies in innerDummyEdges gespeichert
		for (d edge : (List<d>) originalEdges) {
			// Consecutive dummies are paired, e.g. dummies a, b, c give the edges a-b and b-c.
			List listOfDummies = (List) DummyListen.get(edge);
			// vorheriger Dummy-Knoten
			p lastDummy = null;
			// Iteration durch die Dummy-Knoten
			for (p dummy : (List<p>) listOfDummies) {
				// wenn es einen vorherigen Dummy-Knoten gibt
				if (lastDummy != null) {
					// speichere die Kante zwischen den Dummy-Knoten
					innerDummyEdges.add((d) lastDummy.c(dummy));
				}
				lastDummy = dummy;

			}
		}

		s[] nxy = new s[4];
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
		for (p v : graph.getNodeArray()) {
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
			d reverseEdge = (d) element;
			graph.reverseEdge(reverseEdge);
		}

		for (d edge : (List<d>) originalEdges) {
			List listOfDummies = (List) DummyListen.get(edge);
			// Unless reverseEdges is set, a reversed edge walks its dummies backwards, so the
			// bends follow its direction after reversing.
			if (!reverseEdges && edges.contains(edge)) {
				listOfDummies = new ReverseList<p>(listOfDummies);
			}

			ArrayList cnodeList = this.getNodeLayers();
			s cnodeLayer = this.getNodeLayer();

			for (p dummyNode : (List<p>) listOfDummies) {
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

	private s getNodePositions(MedianMode mode) {
		V graph = net.getGraph2D();
		s nodePositionMap = graph.createNodeMap();

		List nodeLayer = null;

		// UPPER_LEFT reverses the layer order, LOWER_RIGHT reverses each layer's nodes,
		// UPPER_RIGHT does both, and LOWER_LEFT keeps the original order.
		switch (mode) {
		case UPPER_LEFT:
			nodeLayer = new ReverseList<List<p>>(this.getNodeLayers());
			break;
		case LOWER_RIGHT:
			nodeLayer = new ArrayList<ReverseList<p>>();
			for (List nl : this.getNodeLayers()) {
				nodeLayer.add(new ReverseList<p>(nl));
			}
			break;
		case LOWER_LEFT:
			nodeLayer = this.getNodeLayers();
			break;
		case UPPER_RIGHT:
			nodeLayer = new ArrayList<ReverseList<p>>();
			// Schichten reverse, ihre Inhalte ebenso
			for (List nl : new ReverseList<List<p>>(this.getNodeLayers())) {
				nodeLayer.add(new ReverseList<p>(nl));
			}
			break;
		default:
			throw new IllegalArgumentException();
		}

		// Block Graph ist ein leerer Graph, in dem jeder Knoten zusammenhängende
		// Knoten des alten Graphen repräsentiert
		V blockgraph = new V();
		// Speichert für jeden Knoten den Knoten seines Blocks im Blockgraph
		s top = graph.createNodeMap();
		// Speichert, ob der Knoten bereits mit einem darunterliegenden Knoten
		// ausgerichtet wurde
		s hatEdge = graph.createNodeMap();
		// speichert die genutzten Kanten in dem Originalgraph
		Set<d> usedEdges = new HashSet<d>();
		// speichert immer den nächsten Knoten im Block
		// es wird für einen Knoten gespeichert, welcher Knoten darunter liegt
		s toBottom = graph.createNodeMap();
		// speichert für einen Knoten den darüberliegenden Knoten im Block
		s toTop = graph.createNodeMap();
		// Iteration durch alle Schichten
		// für jedes Element wird sein Block angelegt
		for (List<p> list : (List<List<p>>) nodeLayer) {

			// v joins the block of the first median neighbour that has no aligned node below it
			// yet and whose edge crosses neither a used alignment edge nor an inner dummy edge.
			// Otherwise v starts a new block.
			nodeLoop: for (p v : list) {
				for (p n : getMedian(v, mode)) {
					if (hatEdge.getBool(n) == false
							&& !intersects((d) v.c(n), usedEdges)
							&& !intersects((d) v.c(n), innerDummyEdges)) {
						// Knoten v wird mit Knotenblock von n verbunden
						top.set(v, top.get(n));
						hatEdge.setBool(n, true);
						toBottom.set(n, v);
						toTop.set(v, n);
						usedEdges.add((d) v.c(n));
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
			p lastBlock = null;
			// Neighbouring blocks in a layer get one block graph edge; containsEdge prevents
			// duplicates.
			for (Iterator i = list.iterator(); i.hasNext();) {
				p currentNode = (p) i.next();
				p currentBlock = (p) top.get(currentNode);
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
		s hatMaster = graph.createNodeMap();
		// Menge an Blöcken, die bereits in hatMaster verarbeitet wurden
		Set<p> done = new HashSet<p>();
		// Für jeden Block wird der Master bestimmt
		for (p v : graph.getNodeArray()) {
			// The block is walked down, then up; start ends as the topmost node (the master).
			// Linking end back to start closes the block into a cycle, which place_block follows
			// until it returns to v. A single-node block points to itself.
			p block = (p) top.get(v);
			// wenn der Block noch nicht verarbeitet ist
			if (!done.contains(block)) {
				done.add(block);
				// der Anfang des Blocks wird zu diesem Knoten definiert
				p start, end;
				start = end = v;
				List<p> masterList = new LinkedList<p>();
				masterList.add(v);
				// es wird im Block nach unten gegangen bis es keinen nächsten
				// Knoten mehr gibt, dabei werden die Knoten in einer Liste
				// gespeichert
				while (toBottom.get(end) != null) {
					end = (p) toBottom.get(end);
					masterList.add(end);
				}
				// es wird im Block nach oben gegangen bis es keinen nächsten
				// Knoten mehr gibt
				while (toTop.get(start) != null) {
					start = (p) toTop.get(start);
					masterList.add(start);
				}
				// der unterste Knoten verweist wieder auf den obersten
				toBottom.set(end, start);
				for (p n : masterList) {
					hatMaster.set(n, start);
				}
			}
		}
		HashMap<p, p> blockRoot = new HashMap<p, p>();
		HashMap<p, Integer> dist = new HashMap<p, Integer>();
		HashMap<p, Integer> coord = new HashMap<p, Integer>();

		// dist at MAX_VALUE means a root has no shift yet.
		for (p v : blockgraph.getNodeArray()) {
			blockRoot.put(v, v);
			dist.put(v, Integer.MAX_VALUE);
		}
		for (p v : graph.getNodeArray()) {
			blockRoot.put(v, v);
			dist.put(v, Integer.MAX_VALUE);
		}
		// Für jeden Knoten wird in der NodeMap left gespeichert, wer sein linker
		// Nachbar ist
		// falls ein Knoten keinen Nachbarn hat, wird der Knoten selbst gespeichert
		s left = graph.createNodeMap();
		// Each layer must be non-empty. Its first node is its own left neighbour.
		for (List list : (List<List>) nodeLayer) {
			left.set(list.get(0), list.get(0));
			for (int i = 0; i < list.size() - 1; i++) {
				left.set(list.get(i + 1), list.get(i));
			}
		}

		// NodeMap speichert, an welchem Index ein Knoten in seiner Schicht liegt
		s index = graph.createNodeMap();
		// dafür iterieren wir durch alle Schichten
		// für jedes Element wird sein Index gespeichert
		for (List<p> list : (List<List<p>>) nodeLayer) {
			// This index follows the traversal order, so it differs from nodeX in the reversed
			// modes.
			int i = 0;
			for (p node : list) {
				index.setInt(node, i++);
			}
		}
		// Iteration durch alle Knoten im Graph
		for (p v : graph.getNodeArray()) {
			// wenn der Knoten v der Master seines Blocks ist, wird die Methode
			// place_block mit dem Knoten aufgerufen
			if (hatMaster.get(v) != null && hatMaster.get(v).equals(v)) {
				place_block(v, hatMaster, blockRoot, dist, coord, index, left,
						toBottom);
			}
		}

		// Each node takes its master's coordinate plus its root's shift, if one was recorded.
		for (p v : graph.getNodeArray()) {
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
		p[] nodes = graph.getNodeArray();
		for (p v : nodes) {
			int pos = coord.get(v);
			if (pos > maxPos)
				maxPos = pos;
		}
		// Right-hand modes are mirrored, e.g. maxPos 6 and coord 2 give 4.
		if (mode == MedianMode.LOWER_RIGHT || mode == MedianMode.UPPER_RIGHT) {
			for (p v : graph.getNodeArray()) {
				nodePositionMap.setInt(v, maxPos - coord.get(v));
			}
		} else {
			for (p v : graph.getNodeArray()) {
				nodePositionMap.setInt(v, coord.get(v));
			}
		}
		return nodePositionMap;
	}

	/**
	 * Einordnen eines Blocks plus Subblöcke
	 */
	void place_block(p v, s blockRoot, HashMap<p, p> root,
			HashMap<p, Integer> dist, HashMap<p, Integer> coord, s index,
			s left, s bottom) {
		// wenn für den Knoten v die Position noch nicht bestimmt wurde
		if (coord.get(v) == null) {
			// The coordinate is set before recursing, so a block reached again is not placed
			// twice. blockRoot here maps a node to its master, and root holds the root of each
			// master.
			coord.put(v, 0);
			// w durchläuft den Block von v, mit dem Blockanfang startend
			p w = v;
			do {
				// falls w nicht ganz links ist
				if (index.getInt(w) > 0) {
					// neighbor ist der Master des Blocks des linken Nachbarn von w
					p neighbor = (p) blockRoot.get(left.get(w));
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
				w = (p) bottom.get(w);
			}
			while (w != null && !w.equals(v));
		}
	}

	private boolean intersects(d edge, Set<d> others) {
		s y = getNodeLayer();

		// Both edges are oriented so the source has the larger layer value.
		p source = edge.c();
		p target = edge.d();
		if (y.getInt(source) < y.getInt(target)) {
			target = edge.c();
			source = edge.d();
		}

		for (d element : others) {
			d e2 = element;
			p source2 = e2.c();
			p target2 = e2.d();
			if (y.getInt(source2) < y.getInt(target2)) {
				target2 = e2.c();
				source2 = e2.d();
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
	private p[] getMedian(p n, MedianMode mode) {
		e edges;
		switch (mode) {
		case UPPER_LEFT:
			edges = n.l();
			break;
		case UPPER_RIGHT:
			edges = n.l();
			break;
		case LOWER_LEFT:
			edges = n.k();
			break;
		case LOWER_RIGHT:
			edges = n.k();
			break;
		default:
			throw new IllegalArgumentException();
		}

		// With no neighbours the result is empty, so the node starts its own block.
		if (edges.size() == 0) {
			return new p[0];
		} else {
			p[] nodes = new p[edges.size()];
			int pos = 0;
			while (edges.ok()) {
				nodes[pos++] = edges.edge().a(n);
				edges.next();
			}

			// sort the nodes by their position within the layer
			Arrays.sort(nodes, new Comparator<p>() {
				@Override
				public int compare(p o1, p o2) {
					// The subtraction is safe because in-layer positions are small and
					// non-negative.
					return nodeX.getInt(o1) - nodeX.getInt(o2);
				}
			});

			// if the number of nodes is odd, select the middle node. Otherwise take
			// the two middle nodes.
			if (nodes.length % 2 == 1) {
				return new p[] { nodes[nodes.length / 2] };
			} else {
				p[] result = new p[] { nodes[nodes.length / 2 - 1],
						nodes[nodes.length / 2] };
				// determine the orientation
				if ((mode == MedianMode.LOWER_LEFT)
						|| (mode == MedianMode.LOWER_RIGHT)) {
					p temp = result[0];
					result[0] = result[1];
					result[1] = temp;
				}
				return result;
			}
		}
	}
}
