/*
 * Improves a cyclic node order by sifting, one node at a time. Each round visits the nodes in
 * procSeq, built from the initial layout, and for each node adds up the weighted crossing change
 * of moving it past each following node in turn. The node then moves to the best place found, and
 * rounds repeat until one moves nothing. nodePositions holds each node's current index and is
 * renumbered after every move. AdjacencyTable keeps each node's layout neighbours sorted by
 * position, and IntervalWrapper unrolls cyclic positions from a chosen start. setGraph and
 * setInitalLayout may come in either order; the tables are built once both have run.
 */
package de.caldenia.visualization.mapping.radial;

import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.apache.log4j.Logger;
import org.calderio.graphml.N.Maps;
import org.calderio.graphml.h.DataMap;
import org.calderio.graphml.h.Edge;
import org.calderio.graphml.h.EdgeCursor;
import org.calderio.graphml.h.Graph;
import org.calderio.graphml.h.ListCell;
import org.calderio.graphml.h.Node;
import org.calderio.graphml.h.NodeCursor;
import org.calderio.graphml.h.NodeList;
import org.calderio.graphml.h.NodeMap;

public class CircularSiftingComplicated implements CircularSifting {

	private Graph graph;

	private NodeList layout;

	private Set<Node> nodesForLayout;

	private DataMap weight;

	private boolean improvedLastRound;

	private NodeMap nodePositions;

	private NodeList procSeq;

	private AdjacencyTable adjacencyTable;

	private int count;

	private int nodeCount;

	private IntervalWrapper intervals;

	static Logger logger = Logger.getLogger(CircularSiftingComplicated.class);

	@Override
	public void cleanUp() {
		// countCrossDiff reads weight, so setGraph must run again before the next layout.
		weight = null;
	}

	@Override
	public void setGraph(Graph originalGraph, DataMap originalEdgeWeight) {
		graph = originalGraph;
		weight = originalEdgeWeight;
		nodePositions = Maps.createIndexNodeMap(new int[graph.nodeCount()]);
		if (layout != null) {
			updateNodePositions();
			adjacencyTable = new AdjacencyTable();
		}
	}

	@Override
	public void setInitalLayout(List<Node> l) {
		setInitialLayoutInternal(new NodeList(l.iterator()));
	}

	@Override
	public void setInitalLayout(Node[] l) {
		setInitialLayoutInternal(new NodeList(l));
	}

	private void setInitialLayoutInternal(NodeList l) {
		layout = l;
		procSeq = new NodeList(l);
		nodesForLayout = new HashSet<Node>(l);
		nodeCount = l.size();
		intervals = new IntervalWrapper(nodeCount);
		// Set true so doLayout runs at least one round.
		improvedLastRound = true;
		if (nodePositions != null) {
			updateNodePositions();
			adjacencyTable = new AdjacencyTable();
		}
		count = 0;
	}

	public boolean hasBetterResult() {
		return improvedLastRound;
	}

	@Override
	public NodeList getLayout() {
		return layout;
	}

	public List<Node> getLayoutList() {
		return layout;
	}

	/**
	 * Runs rounds until a round brings no further improvement.
	 */
	@Override
	public void doLayout() {
		while (hasBetterResult()) {
			nextRound();
		}
	}

	public int getNumberOfRounds() {
		return count;
	}

	/**
	 * Returns the sum of each node's rounded best change; each is zero or negative, since minCtr
	 * starts at 0 and only falls.
	 */
	public int nextRound() {
		improvedLastRound = false;
		++count;
		int result = 0;
		for (NodeCursor op = procSeq.nodes(); op.ok(); op.next()) {
			result += nextNode(op.node());
		}
		return result;
	}

	/**
	 * Walks from v's successor up to, but not including, its predecessor, because inserting v
	 * after its predecessor rebuilds the same cycle. Each step adds the change from moving v past
	 * one more node. Only a sum strictly below the best so far, starting from staying put at 0, is
	 * taken. Diffs +2, -3, +1 give sums 2, -1, 0, so v moves after the second visited cell.
	 */
	public int nextNode(Node v) {
		ListCell start = layout.findCell(v);
		int origPosition = nodePositions.getInt(v);
		adjacencyTable.getInfo(v).sortByPositions();
		double currentCtr = 0;
		double minCtr = 0;
		ListCell minPos = start;
		for (ListCell tst = layout.cyclicPred(start), c = layout.cyclicSucc(start); !c
				.equals(tst); c = layout.cyclicSucc(c)) {
			currentCtr += countCrossDiff(v, (Node) c.getInfo());
			if (currentCtr < minCtr) {
				minCtr = currentCtr;
				minPos = c;
			}
		}
		if (currentCtr != 0) {
			logger
					.debug("still some crossings left: "
							+ currentCtr);
		}
		if ((nodePositions.getInt(v) + 1) % nodeCount != origPosition) {
			logger.debug("not back at my start position "
					+ origPosition
					+ ": "
					+ (nodePositions.getInt(v) + 1)
					% nodeCount);
		}
		if (minPos != start) {
			layout.removeCell(start);
			layout.insertCellAfter(start, minPos);
			updateNodePositions();
			improvedLastRound = true;
		}
		return (int) Math.round(minCtr);
	}

	/**
	 * Returns the weighted crossing change from moving v1 past v2; nextNode treats negative as
	 * better. v1 briefly takes v2's position and each is hidden from the other's neighbour list.
	 * Both position-sorted neighbour lists are then merged from v2's position onward. An earlier
	 * v1 neighbour subtracts its edge weight times v2's remaining load, and an earlier v2
	 * neighbour adds v1's remaining load times its weight; ties do both. Loads start as the total
	 * weight to visible neighbours and fall as each neighbour is consumed.
	 */
	double countCrossDiff(final Node v1, final Node v2) {

		// Positions below v2's are lifted by one cycle length, so the merge compares neighbours in
		// cyclic order starting at v2.
		intervals.setMin(nodePositions.getInt(v2));

		AdjacencyInfo info1 = adjacencyTable.getInfo(v1);
		info1.setPositionTo(v2);
		AdjacencyInfo info2 = adjacencyTable.getInfo(v2);
		info2.sortByPositions();
		info2.hide(v1);
		info1.hide(v2);
		AdjacencyInfo.AdjacencyMember m1 = info1.getFirst();
		AdjacencyInfo.AdjacencyMember m2 = info2.getFirst();
		double v1Load = 0;
		double v2Load = 0;
		for (EdgeCursor ec = v1.edges(); ec.ok(); ec.next()) {
			if (info1.neighbors.contains(ec.edge().opposite(v1))) {
				v1Load += weight.getDouble(ec.edge());
			}
		}
		for (EdgeCursor ec = v2.edges(); ec.ok(); ec.next()) {
			if (info2.neighbors.contains(ec.edge().opposite(v2))) {
				v2Load += weight.getDouble(ec.edge());
			}
		}
		Object n1 = null;
		Object n2 = null;
		Edge e1 = null;
		Edge e2 = null;
		if (m1.ok() && m2.ok()) {
			Node v1n = m1.getNode();
			for (EdgeCursor ec = v1.edges(); ec.ok(); ec.next()) {
				if (ec.edge().opposite(v1).equals(v1n)) {
					e1 = ec.edge();
					break;
				}
			}
			Node v2n = m2.getNode();
			for (EdgeCursor ec = v2.edges(); ec.ok(); ec.next()) {
				if (ec.edge().opposite(v2).equals(v2n)) {
					e2 = ec.edge();
					break;
				}
			}
		}
		double currentDiff = 0;
		while (m1.ok() && m2.ok()) {
			int pos1 = intervals.map(m1.getPosition());
			int pos2 = intervals.map(m2.getPosition());
			if (pos1 < pos2) {
				currentDiff -= v2Load * weight.getDouble(e1);
				v1Load -= weight.getDouble(e1);
				m1.next();
				if (m1.ok()) {
					m1.getNode();
					e1 = m1.getEdgeCurrentMe();
				}
			} else if (pos2 < pos1) {
				currentDiff += v1Load * weight.getDouble(e2);
				v2Load -= weight.getDouble(e2);
				m2.next();
				if (m2.ok()) {
					m2.getNode();
					e2 = m2.getEdgeCurrentMe();
				}
			} else {
				currentDiff -= v2Load * weight.getDouble(e1);
				currentDiff += v1Load * weight.getDouble(e2);
				v1Load -= weight.getDouble(e1);
				m1.next();
				if (m1.ok()) {
					m1.getNode();
					e1 = m1.getEdgeCurrentMe();
				}
				v2Load -= weight.getDouble(e2);
				m2.next();
				if (m2.ok()) {
					m2.getNode();
					e2 = m2.getEdgeCurrentMe();
				}
			}
		}

		// Unhide and restore must both run, or the next hide or setPositionTo on these infos
		// throws IllegalStateException.
		info1.unhide();
		info2.unhide();
		info1.setOldPosition();

		return currentDiff;
	}

	AdjacencyTable getAdjacencyTable() {
		return adjacencyTable;
	}

	NodeMap getNodePositions() {
		return nodePositions;
	}

	int getNodePosition(Node v) {
		return nodePositions.getInt(v);
	}

	/**
	 * Renumbers every node from the list head, so each move costs a full pass.
	 */
	private void updateNodePositions() {
		int pos = 0;
		for (NodeCursor cn = layout.nodes(); cn.ok(); cn.next(), ++pos) {
			nodePositions.setInt(cn.node(), pos);
		}
	}

	class AdjacencyTable {
		private final NodeMap table;

		public AdjacencyTable() {
			table = Maps.createIndexNodeMap(new Object[graph.nodeCount()]);
			for (NodeCursor cn = layout.nodes(); cn.ok(); cn.next()) {
				Node v = cn.node();
				table.set(v, new AdjacencyInfo(v));
			}
		}

		AdjacencyInfo getInfo(Node v) {
			return (AdjacencyInfo) table.get(v);
		}
	}

	/**
	 * Neighbour list of one node, limited to nodes in the current layout, with the node itself
	 * inserted as an anchor. Once the list is sorted by position, iterating from just after the
	 * anchor yields neighbours in cyclic order from the node's own position; size subtracts the
	 * anchor.
	 */
	class AdjacencyInfo {

		class AdjacencyMember {
			private int index;

			private ListCell current;

			private final ListCell start;

			/**
			 * Starts on the anchor and steps once to the first neighbour; index is reset because
			 * next incremented it. With no neighbours the step wraps back to the anchor, so ok is
			 * false at once.
			 */
			protected AdjacencyMember() {
				start = myCell;
				current = start;
				next();
				index = 0;
			}

			public int getIndex() {
				return index;
			}

			public int getPosition() {
				return nodePositions.getInt(getNode());
			}

			public Node getNode() {
				return (Node) current.getInfo();
			}

			public boolean ok() {
				return current != null;
			}

			public void next() {
				if (current == null) {
					return;
				}
				// Wraps from the list end to the front and stops, by setting current to null, on
				// returning to the anchor.
				current = current.succ() == null ? neighbors.firstCell()
						: current.succ();
				++index;
				if (current.equals(start)) {
					current = null;
				}
			}

			public NodeList getSuccNodes() {
				if (current == null) {
					return null;
				}
				NodeList result = new NodeList();
				result.add(current.getInfo());
				for (ListCell tmp = current; true;) {
					tmp = tmp.succ() == null ? neighbors.firstCell() : tmp
							.succ();
					if (tmp.equals(start)) {
						break;
					}
					result.add(tmp.getInfo());
				}
				return result;
			}

			public Edge getEdgeCurrentMe() {
				for (EdgeCursor ec = me.edges(); ec.ok(); ec.next()) {
					if (ec.edge().opposite(me).equals(current.getInfo())) {
						return ec.edge();
					}
				}
				return null;
			}
		};

		private final NodeList neighbors = new NodeList();

		private ListCell hiddenCell;

		private ListCell hiddenCellPred;

		private int oldPos;

		private ListCell myCell;

		private final Node me;

		public AdjacencyInfo(Node v) {
			for (NodeCursor cn = v.neighbors(); cn.ok(); cn.next()) {
				if (nodesForLayout.contains(cn.node())) {
					neighbors.add(cn.node());
				}
			}
			me = v;
			myCell = neighbors.addFirst(v);
			hiddenCell = null;
			hiddenCellPred = null;
			oldPos = -1;
		}

		/**
		 * Only one cell may be hidden at a time; its predecessor is kept so unhide restores it in
		 * place, and a node that is not a neighbour leaves nothing to restore.
		 */
		public void hide(Node v) {
			if (hiddenCell != null) {
				throw new IllegalStateException(
						"Can not hide more than one cell.");
			}
			hiddenCell = neighbors.findCell(v);
			if (hiddenCell != null) {
				hiddenCellPred = hiddenCell.prev();
				neighbors.removeCell(hiddenCell);
			}
		}

		public void unhide() {
			if (hiddenCell == null) {
				return;
			}
			if (hiddenCellPred == null) {
				neighbors.addFirstCell(hiddenCell);
			} else {
				neighbors.insertCellAfter(hiddenCell, hiddenCellPred);
			}
			hiddenCell = null;
			hiddenCellPred = null;
		}

		/**
		 * oldPos of -1 means no saved position; re-sorts only when the new position puts the
		 * anchor out of order with its immediate neighbours.
		 */
		public void setPositionTo(Node v) {
			if (oldPos >= 0) {
				throw new IllegalStateException("First reset position to old one.");
			}
			oldPos = nodePositions.getInt(me);
			int targetPos = nodePositions.getInt(v);
			nodePositions.setInt(me, targetPos);
			if ((myCell.prev() != null)
					&& (nodePositions
							.getInt(myCell.prev().getInfo()) > targetPos)
					|| (myCell.succ() != null)
					&& (nodePositions
							.getInt(myCell.succ().getInfo()) < targetPos)) {
				sortByPositions();
			}
		}

		public void setOldPosition() {
			if (oldPos >= 0) {
				nodePositions.setInt(me, oldPos);
			}
			oldPos = -1;
		}

		public void sortByPositions() {
			Comparator<Object> tmp = new Comparator<Object>() {
				@Override
				public int compare(Object arg0, Object arg1) {
					// Positions lie between 0 and the layout size minus one, so the subtraction
					// cannot overflow.
					return nodePositions.getInt(arg0)
							- nodePositions.getInt(arg1);
				}
			};
			neighbors.sort(tmp);
			// Re-locates the anchor cell after sorting so later AdjacencyMember iteration starts
			// from it.
			findMe();
		}

		public AdjacencyMember getFirst() {
			return new AdjacencyMember();
		}

		public int size() {
			return neighbors.size() - 1;
		}

		private void findMe() {
			for (ListCell cn = neighbors.firstCell(); cn != null; cn = cn.succ()) {
				if (cn.getInfo().equals(me)) {
					myCell = cn;
					break;
				}
			}
		}
	};

	static class IntervalWrapper {
		private final int cycleLength;

		private int min;

		public IntervalWrapper(int cycleLength) {
			this.cycleLength = cycleLength;
		}

		public void setMin(int min) {
			this.min = min;
		}

		/**
		 * Adds whole cycles until pos reaches min: with cycle 5 and min 3, position 1 maps to 6
		 * and position 4 stays 4.
		 */
		public int map(int pos) {
			while (pos < min) {
				pos += cycleLength;
			}
			return pos;
		}

		public int unmap(int pos) {
			return pos % cycleLength;
		}
	}

}
