package de.caldenia.selection.filter;

import de.caldenia.base.Network;
import de.caldenia.selection.ComplexSelectionFilter;

import org.calderio.graphml.P.Graph2D;
import org.calderio.graphml.h.Edge;

/**
 * class for selecting edges based on a relationship with selected nodes
 */
public abstract class EdgeIncidenceFilter extends ComplexSelectionFilter<Edge> {
	/**
	 * This label is the filter's string form. The constructor is private, so the five constants
	 * below are the only instances.
	 */
	private final String name;

	
	/**
	 * @param str
	 *            defines the relationship filter according to the provided string
	 */
	private EdgeIncidenceFilter(String str) {
		name = str;
	}

	
	/**
	 * @return a string representation of the filter
	 */
	@Override
	public String toString() {
		return name;
	}
	
	
	/**
	 * @param n the network under consideration
	 * @param g the corresponding Graph2D structure
	 * @param e the current edge
	 * @return true if the edge e matches the relationship, false otherwise 
	 */
	protected abstract boolean isIncidentToSelected(Network n, Graph2D g, Edge e);

	@Override
	public boolean accept(Edge e) {
		// Selection is read from the network's Graph2D on every call, so the result follows the
		// selection at the moment accept runs.
		return isIncidentToSelected(network, network.getGraph2D(), e);
	}
	
	/**
	 * INCIDENCE_VALUES must stay after these constants. Static fields initialise in textual order,
	 * so declaring the array earlier would fill it with nulls.
	 */
	private static final EdgeIncidenceFilter BOTH_ENDS = new EdgeIncidenceFilter("both nodes are selected") {
		@Override
		protected boolean isIncidentToSelected(Network n, Graph2D g, Edge e) {
			return g.isSelected(e.target()) && g.isSelected(e.source());
		}
	};
	private static final EdgeIncidenceFilter EITHER_END = new EdgeIncidenceFilter("either node is selected") {
		@Override
		protected boolean isIncidentToSelected(Network n, Graph2D g, Edge e) {
			return g.isSelected(e.target()) || g.isSelected(e.source());
		}
	};
	private static final EdgeIncidenceFilter SOURCE = new EdgeIncidenceFilter("source node is selected") {
		@Override
		protected boolean isIncidentToSelected(Network n, Graph2D g, Edge e) {
			// For undirected edges either end counts, so SOURCE and TARGET agree on them. Only
			// directed edges are split by whether source() or target() is selected.
			return g.isSelected(e.source()) || (!n.isDirected(e) && g.isSelected(e.target()));
		}
	};
	private static final EdgeIncidenceFilter TARGET = new EdgeIncidenceFilter("target node is selected") {
		@Override
		protected boolean isIncidentToSelected(Network n, Graph2D g, Edge e) {
			return g.isSelected(e.target()) || (!n.isDirected(e) && g.isSelected(e.source()));
		}
	};
	private static final EdgeIncidenceFilter CONFIRMED = new EdgeIncidenceFilter("confirmed node is selected") {
		@Override
		protected boolean isIncidentToSelected(Network n, Graph2D g, Edge e) {
			// Values outside 1 to 3 throw, so accept fails on such an edge instead of returning
			// false.
			switch (n.getConfirmation(e)) {
				case 1:
					return g.isSelected(e.source());
				case 2:
					return g.isSelected(e.target());
				case 3:
					return g.isSelected(e.target()) || g.isSelected(e.source());
				default:
					throw new IllegalArgumentException();
			}
		}
	};
	
	/**
	 * values for the edge relationship with selected nodes - this array can be used to display the values
	 */
	public static final EdgeIncidenceFilter[] INCIDENCE_VALUES = new EdgeIncidenceFilter[] { BOTH_ENDS, SOURCE, TARGET, EITHER_END, CONFIRMED };
}
