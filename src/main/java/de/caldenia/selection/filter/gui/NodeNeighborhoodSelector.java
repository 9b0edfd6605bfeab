/*
 * Combines two dropdowns, one for a direction and one for a confirmation value, into one node
 * neighbourhood filter. The confirmation choices are always every Confirmation constant. A filter
 * is read back into the two dropdowns through getFirst and getSecond. The nested adjacency and
 * incidence subclasses only supply their direction constants and build the matching filter in
 * createCombined.
 */
package de.caldenia.selection.filter.gui;

import de.caldenia.gui.tabs.option.CombinedOptionItem;
import de.caldenia.gui.tabs.option.DropdownOptionItem;
import de.caldenia.selection.filter.NodeAdjacencyFilter;
import de.caldenia.selection.filter.NodeIncidenceFilter;
import de.caldenia.selection.filter.NodeNeighborhoodFilter;

/**
 * A selector for adjacency and incidence selections of nodes.
 * 
 * @param <Direction>
 *            the direction type
 * @param <Filter>
 *            the filter type
 */
public abstract class NodeNeighborhoodSelector<Direction, Filter extends NodeNeighborhoodFilter<Direction>> extends
		CombinedOptionItem<Direction, NodeNeighborhoodFilter.Confirmation, Filter> {

	public NodeNeighborhoodSelector(Direction[] directions) {
		// The direction dropdown comes first and the confirmation dropdown second, the same order
		// in which getFirst and getSecond split a filter.
		super(new DropdownOptionItem<Direction>(directions), new DropdownOptionItem<NodeNeighborhoodFilter.Confirmation>(NodeNeighborhoodFilter.Confirmation.values()));
	}

	@Override
	protected Direction getFirst(Filter value) {
		return value.getDirection();
	}

	@Override
	protected NodeNeighborhoodFilter.Confirmation getSecond(Filter value) {
		return value.getConfirmation();
	}

	/**
	 * A selector for adjacent nodes.
	 */
	public static class NodeAdjacencySelector extends NodeNeighborhoodSelector<NodeAdjacencyFilter.Direction, NodeNeighborhoodFilter<NodeAdjacencyFilter.Direction>> {

		/**
		 * Construct a new selector.
		 */
		public NodeAdjacencySelector() {
			// Offers every adjacency direction constant, in declaration order.
			super(NodeAdjacencyFilter.Direction.values());
		}

		@Override
		protected NodeNeighborhoodFilter<NodeAdjacencyFilter.Direction> createCombined(NodeAdjacencyFilter.Direction first, NodeNeighborhoodFilter.Confirmation second) {
			return new NodeAdjacencyFilter(first, second);
		}
	}

	/**
	 * A selector for incident nodes.
	 */
	public static class NodeIncidenceSelector extends NodeNeighborhoodSelector<NodeIncidenceFilter.Direction, NodeNeighborhoodFilter<NodeIncidenceFilter.Direction>> {

		/**
		 * Construct a new selector.
		 */
		public NodeIncidenceSelector() {
			// Offers every incidence direction constant, in declaration order.
			super(NodeIncidenceFilter.Direction.values());
		}

		@Override
		protected NodeNeighborhoodFilter<NodeIncidenceFilter.Direction> createCombined(NodeIncidenceFilter.Direction first, NodeNeighborhoodFilter.Confirmation second) {
			return new NodeIncidenceFilter(first, second);
		}
	}
}
