/*
 * Filters edges by whether the network marks them as directed. The two Directedness values are
 * offered in a dropdown, and the property source and the label "edge is" are passed to the
 * single-property equality selector base class.
 */
package de.caldenia.selection.filter.gui;

import de.caldenia.base.Network;
import de.caldenia.gui.tabs.option.DropdownOptionItem;
import de.caldenia.selection.PropertySource;
import de.caldenia.selection.gui.MultiPropertyComplexSelector;

import org.calderio.graphml.h.Edge;

/**
 * Selector that allows filtering edges by their directedness.
 */
public class EdgeDirectionSelector
		extends
		MultiPropertyComplexSelector.SinglePropertyEqualitySelector<Edge, EdgeDirectionSelector.Directedness> {

	/**
	 * The two states shown in the dropdown; toString gives the lower-case text displayed for each.
	 */
	public enum Directedness {
		DIRECTED("directed"), UNDIRECTED("undirected");

		private String n;

		private Directedness(String n) {
			this.n = n;
		}

		@Override
		public String toString() {
			return n;
		}
	}

	private static final PropertySource<Edge, EdgeDirectionSelector.Directedness> DIRECTEDNESS = new PropertySource<Edge, EdgeDirectionSelector.Directedness>(
			"directedness") {
		@Override
		public Directedness getValue(Edge id, Network net) {
			// Each edge maps to exactly one of the two values, decided by the network's isDirected
			// flag.
			return net.isDirected(id) ? Directedness.DIRECTED
					: Directedness.UNDIRECTED;
		}
	};

	/**
	 * Create new instance.
	 */
	public EdgeDirectionSelector() {
		super(new DropdownOptionItem<Directedness>(Directedness.values()), DIRECTEDNESS, "edge is");
	}
}
