/*
 * Rescales one size property over all items of the property's attribute scope so that their mean
 * becomes a target value, optionally multiplied by the node or link count raised to an exponent.
 * The property, network and proportionality must be set before doScale, which drops the network
 * afterwards.
 */
package de.caldenia.visualization.geometry;

import de.caldenia.attributes.AttributeValueManager;
import de.caldenia.base.Network;
import de.caldenia.gui.tabs.AttributeFactory;
import org.calderio.graphml.P.Graph2D;

public class AverageSizeAlgorithm<GraphItem> {

	public enum Proportionality {
		NONE("absolute"), NODE("proportional to number of nodes"), EDGE("proportional to number of links");

		private final String name;

		private Proportionality(String name) {
			this.name = name;
		}

		@Override
		public String toString() {
			return name;
		}

		/**
		 * NONE returns 1, so Math.pow gives a factor of 1 for any exponent.
		 */
		public int getItemCount(Graph2D graph) {
			switch (this) {
			case NONE:
				return 1;
			case NODE:
				return graph.nodeCount();
			case EDGE:
				return graph.edgeCount();
			default:
				throw new IllegalArgumentException(name());
			}
		}
	}

	private AverageSizeProperty<GraphItem> property;
	private double value;
	private Network network;
	private double exponent;
	private Proportionality proportional;


	public void setProperty(AverageSizeProperty<GraphItem> property) {
		this.property = property;
	}

	public void setValue(double value) {
		this.value = value;
	}

	public void setNetwork(Network network) {
		this.network = network;
	}

	public void setExponent(double exponent) {
		this.exponent = exponent;
	}

	public void setProportional(Proportionality proportional) {
		this.proportional = proportional;
	}

	public void doScale() {
		Graph2D graph = network.getGraph2D();
		AttributeValueManager avm = (AttributeValueManager) AttributeFactory.getAttributeManager(network,
				property.getScope());

		double currentAvg = 0.0;
		for (Object item : avm.getItemsIterator()) {
			currentAvg += property.get(graph, (GraphItem) item);
		}

		double proportionalFactor = Math.pow(proportional.getItemCount(graph), exponent);

		if (currentAvg > 0.0) {
			// currentAvg holds the sum, so this is the target over the current mean: values 10, 20
			// and 30 (sum 60), value 40 and factor 1 give 40 * 3 / 60 = 2 and a new mean of 40.
			double scaleFactor = proportionalFactor * value * avm.getItemsCount() / currentAvg;
			for (Object item : avm.getItemsIterator()) {
				property.set(graph, (GraphItem) item, property.get(graph, (GraphItem) item) * scaleFactor);
			}
			property.scale(graph, scaleFactor);
		} else {
			// A zero or negative sum, which includes having no items, sets every item to the
			// target directly; scale with 1 leaves node positions where they are.
			double value = proportionalFactor * this.value;
			for (Object item : avm.getItemsIterator()) {
				property.set(graph, (GraphItem) item, value);
			}
			property.scale(graph, 1);
		}

		// clean up
		network = null;
	}
}
