/*
 * Base for changing the selection of either the nodes or the edges of a network's graph, as chosen
 * by scope. applyToNetwork picks candidate items according to the subclass's apply mode and asks
 * the subclass which candidates to act on. It then selects or deselects items between pre and post
 * events of the graph and the selection manager, and finally updates the views.
 */
package de.caldenia.selection;

import de.caldenia.attributes.AttributeStructure;
import de.caldenia.base.Network;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.calderio.graphml.P.Graph2D;
import org.calderio.graphml.h.Edge;
import org.calderio.graphml.h.ItemCursor;
import org.calderio.graphml.h.Node;

public abstract class Selection<GraphItem> {

	public enum ApplyMode {
		REPLACE("replace"),
		ADD("add"),
		REMOVE("remove"),
		ISECT("intersect");

		private String name;

		private ApplyMode(String name) {
			this.name = name;
		}

		@Override
		public String toString() {
			return name;
		}
	};

	private final AttributeStructure.AttributeScope scope;

	public Selection(AttributeStructure.AttributeScope scope) {
		super();
		this.scope = scope;
	}

	protected abstract ApplyMode getApplyMode();

	public void applyToNetwork(Network n) {
		Graph2D g = n.getGraph2D();
		final ApplyMode applyMode = getApplyMode();
		Set<GraphItem> initialItems;
		// Candidates per mode: ADD uses the items not yet selected, REPLACE uses all items, and
		// ISECT and REMOVE use the currently selected items.
		switch (applyMode) {
			case ADD:
				initialItems = getAllItems(g);
				initialItems.removeAll(getSelectedItems(g));
				break;
			case REPLACE:
				initialItems = getAllItems(g);
				break;
			case ISECT:
			case REMOVE:
				initialItems = getSelectedItems(g);
				break;
			default:
				throw new UnsupportedOperationException();
		}

		Collection<GraphItem> newSelected = getNewSelectedItems(n, initialItems);
		// A null result means no change, so no events are fired and the views are not updated.
		if (newSelected == null) {
			return;
		}

		g.firePreEvent("selection");
		n.getSelectionManager().firePreEvent();

		try {
			switch (applyMode) {
				case ADD:
					setSelected(g, newSelected, true);
					break;
				case REPLACE:
					// REPLACE deselects the candidates that were not chosen and selects the chosen
					// ones. With items {a, b, c} and new {b}, a and c are deselected and b is
					// selected.
					initialItems.removeAll(newSelected);
					setSelected(g, initialItems, false);
					setSelected(g, newSelected, true);
					break;
				case ISECT:
					// ISECT keeps only the selected items that were chosen. With selected {a, b}
					// and new {b}, a is deselected.
					initialItems.removeAll(newSelected);
					setSelected(g, initialItems, false);
					break;
				case REMOVE:
					setSelected(g, newSelected, false);
					break;
				default:
					throw new UnsupportedOperationException();
			}
		} finally {
			// Post events fire in the reverse order of the pre events, and they fire even if a
			// selection change throws.
			n.getSelectionManager().firePostEvent();
			g.firePostEvent();
		}

		g.updateViews();
	}

	protected abstract Collection<GraphItem> getNewSelectedItems(Network n, Set<GraphItem> candidateItems);

	protected Set<GraphItem> getAllItems(Graph2D g) {
		switch (scope) {
		case EDGE:
			return toSet(g.edges());
		case NODE:
			return toSet(g.nodes());
		default:
			throw new IllegalArgumentException();
		}
	}

	protected Set<GraphItem> getSelectedItems(Graph2D g) {
		switch (scope) {
		case EDGE:
			return toSet(g.selectedEdges());
		case NODE:
			return toSet(g.selectedNodes());
		default:
			throw new IllegalArgumentException();
		}
	}

	@SuppressWarnings("unchecked")
	private List<GraphItem> toList(ItemCursor cursor) {
		List<GraphItem> list = new ArrayList<GraphItem>(cursor.size());
		while (cursor.ok()) {
			list.add((GraphItem) cursor.current());
			cursor.next();
		}
		return list;
	}

	private Set<GraphItem> toSet(ItemCursor cursor) {
		// Walks the cursor until ok() turns false and collects its items into a new set.
		Set<GraphItem> set = new HashSet<GraphItem>(cursor.size());
		while (cursor.ok()) {
			set.add((GraphItem) cursor.current());
			cursor.next();
		}
		return set;
	}

	/**
	 * The unchecked casts require GraphItem to be Edge for EDGE scope and Node for NODE scope.
	 */
	protected void setSelected(Graph2D g, Collection<GraphItem> gis, boolean sel) {
		switch (scope) {
		case EDGE:
			for (Edge edge : (Collection<Edge>) gis) {
				g.setSelected(edge, sel);
			}
			break;
		case NODE:
			for (Node node : (Collection<Node>) gis) {
				g.setSelected(node, sel);
			}
			break;
		default:
			throw new IllegalArgumentException();
		}
	}
}
