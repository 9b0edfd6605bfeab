/*
 * Merges groups of parallel edges into one representative edge under a selectable MergeMethod. The
 * method filters which edges getItems collects (the selected edges, or all edges when none are
 * selected). It also supplies the canonical source and target indices that compare uses before the
 * inherited comparison, and it decides in doMerge whether and how a list of edges is collapsed.
 * Collapsing merges attributes into the first edge, removes the others and may reset direction and
 * confirmation; setMethod must be called before use.
 */
package de.caldenia.transformation.edgeTransformation;

import de.caldenia.attributes.AttributeManager;
import de.caldenia.base.Network;
import de.caldenia.transformation.AbstractMerge;

import java.util.ArrayList;
import java.util.List;

import org.calderio.graphml.h.Edge;
import org.calderio.graphml.h.EdgeCursor;

public class EdgeMerge extends AbstractMerge<Edge> {

	private MergeMethod method;

	public abstract class MergeMethod {
		private final String name;

		protected MergeMethod(String name) {
			this.name = name;
		}

		public String toString() {
			return this.name;
		}

		protected void doMerge(List<Edge> edges) {
			doMergeEdges(edges);
		}

		protected abstract boolean filterEdge(Edge edge);

		/**
		 * The default key ignores direction: 4->2 and 2->4 both give source 2, target 4.
		 */
		protected int canonicalSourceIndex(Edge edge) {
			int s = edge.source().index();
			int t = edge.target().index();
			return s < t ? s : t;
		}

		protected int canonicalTargetIndex(Edge edge) {
			int s = edge.source().index();
			int t = edge.target().index();
			return s > t ? s : t;
		}

	}

	/**
	 * Accepts every edge and marks the merged edge undirected with confirmation value 3.
	 */
	public final MergeMethod ALL = new MergeMethod("all") {
		protected boolean filterEdge(Edge edge) {
			return true;
		}

		protected void doMerge(List<Edge> edges) {
			Edge newEdge = doMergeEdges(edges);
			network.setDirected(newEdge, false);
			network.setConfirmation(newEdge, 3);
		}

	};
	public final MergeMethod UNDIRECTED = new MergeMethod("undirected") {
		public boolean filterEdge(Edge edge) {
			if (network.isDirected(edge)) {
				return false;
			}

			if (!network.isConfirmed(edge)) {
				return false;
			}
			return true;
		}
	};

	public final MergeMethod SAME_DIRECTION = new MergeMethod("same direction") {
		public boolean filterEdge(Edge edge) {
			if (!network.isConfirmed(edge)) {
				return false;
			}

			if (!network.isDirected(edge)) {
				return false;
			}
			return true;
		}

		// Keeps the real endpoints as the key, so 2->4 and 4->2 are ordered apart.
		protected int canonicalSourceIndex(Edge edge) {
			return edge.source().index();
		}

		protected int canonicalTargetIndex(Edge edge) {
			return edge.target().index();
		}

	};

	public final MergeMethod OPPOSITE_DIRECTION = new MergeMethod("opposite direction") {
		public boolean filterEdge(Edge edge) {
			if (!network.isConfirmed(edge)) {
				return false;
			}

			if (!network.isDirected(edge)) {
				return false;
			}
			return true;
		}

		// Collapses only if the list holds both orientations: with the min/max key, 2->4 sets pos
		// because its source is the smaller index, and 4->2 sets neg. The test asks the selected
		// method, which is this one once it is set.
		protected void doMerge(List<Edge> edges) {
			boolean pos = false;
			boolean neg = false;
			for (Edge edge : edges) {
				if (edge.source().index() == method.canonicalSourceIndex(edge)) {
					pos = true;
				} else {
					neg = true;
				}
			}
			if (pos && neg) {
				Edge newEdge = doMergeEdges(edges);
				network.setDirected(newEdge, false);
			}
		}

	};

	/**
	 * Index of the endpoint that sent the confirmation, taken as the target when the source is not
	 * the sender.
	 */
	private int getConfirmationSource(Edge edge) {
		if (network.isConfirmationSender(edge, edge.source())) {
			return edge.source().index();
		} else {
			return edge.target().index();
		}
	}

	private int getConfirmationTarget(Edge edge) {
		if (network.isConfirmationReceiver(edge, edge.target())) {
			return edge.target().index();
		} else {
			return edge.source().index();
		}
	}

	/**
	 * Only unconfirmed edges qualify, and the key is the sender/receiver pair, so edges confirmed
	 * from the same side sort together.
	 */
	public final MergeMethod SAME_CONFIRMATION = new MergeMethod("similar confirmed") {
		public boolean filterEdge(Edge edge) {
			if (network.isConfirmed(edge)) {
				return false;
			}
			return true;
		}

		protected int canonicalSourceIndex(Edge edge) {
			return getConfirmationSource(edge);
		}

		protected int canonicalTargetIndex(Edge edge) {
			return getConfirmationTarget(edge);
		}
	};

	public final MergeMethod OPPOSITE_CONFIRMATION = new MergeMethod("contrary confirmed") {
		public boolean filterEdge(Edge edge) {
			if (network.isConfirmed(edge)) {
				return false;
			}
			return true;
		}

		// Works like OPPOSITE_DIRECTION but tests the confirmation sender: merging needs one edge
		// sent from the lower-index endpoint and one sent from the higher.
		protected void doMerge(List<Edge> edges) {
			boolean pos = false;
			boolean neg = false;
			for (Edge edge : edges) {
				if (getConfirmationSource(edge) == method.canonicalSourceIndex(edge)) {
					pos = true;
				} else {
					neg = true;
				}
			}
			if (pos && neg) {
				Edge newEdge = doMergeEdges(edges);
				network.setDirected(newEdge, false);
				network.setConfirmation(newEdge, 3);
			}
		}

	};

	/**
	 * The first edge survives and receives the merged attributes; an empty list fails at get(0).
	 */
	private Edge doMergeEdges(List<Edge> edges) {
		Edge representative = edges.get(0);
		mergeAttributes(edges, representative);
		for (Edge edge : edges) {
			if (edge != representative) {
				network.getGraph2D().removeEdge(edge);
			}
		}
		return representative;
	}

	@Override
	protected void doMerge(List<Edge> edgeList) {
		method.doMerge(edgeList);
	}

	protected int compare(Edge edge1, Edge edge2) {
		int result = compareEdgeDirection(edge1, edge2);
		if (result != 0) {
			return result;
		}
		return super.compare(edge1, edge2);
	}

	protected ArrayList<Edge> getItems() {
		ArrayList<Edge> items = new ArrayList<Edge>();
		EdgeCursor ec = network.getGraph2D().selectedEdges();
		if (ec.size() == 0) {
			edgeCursorToList(items, network.getGraph2D().edges());
		} else {
			edgeCursorToList(items, ec);
		}

		return items;
	}

	private void edgeCursorToList(ArrayList<Edge> list, EdgeCursor ec) {
		for (; ec.ok(); ec.next()) {
			Edge edge = ec.edge();
			if (method.filterEdge(edge)) {
				list.add(edge);
			}
		}
	}

	/**
	 * Orders by canonical source, then by target; node indices are non-negative, so the
	 * differences cannot overflow.
	 */
	private int compareEdgeDirection(Edge edge1, Edge edge2) {
		int src1 = method.canonicalSourceIndex(edge1);
		int tgt1 = method.canonicalTargetIndex(edge1);
		int src2 = method.canonicalSourceIndex(edge2);
		int tgt2 = method.canonicalTargetIndex(edge2);
		if (src1 != src2) {
			return src1 - src2;
		}
		return tgt1 - tgt2;
	}

	public void setMethod(MergeMethod method) {
		this.method = method;
	}

	@Override
	protected AttributeManager<Edge> getAttributeManager(Network network) {
		return network.getEdgeAttributeManager();
	}
}
