/*
 * Selects graph items by whether an attribute holds its default value or an individually set one.
 * The attribute is fetched from the factory for the network in prepare, used by accept, and
 * dropped in cleanup, so accept works only between those calls.
 */
package de.caldenia.selection.match;

import de.caldenia.attributes.AttributeInterface;
import de.caldenia.base.Network;
import de.caldenia.gui.tabs.AttributeFactory;
import de.caldenia.selection.ComplexSelectionFilter;

public class IsDefaultFilter<GraphItem> extends
		ComplexSelectionFilter<GraphItem> {

	public static enum IsDefault {
		IS_DEFAULT("has default value", true), IS_NOT_DEFAULT(
				"has individual value", false);
		private final String label;
		private final boolean isDefault;

		private IsDefault(String label, boolean isDefault) {
			this.label = label;
			this.isDefault = isDefault;
		}

		@Override
		public String toString() {
			return label;
		}
	}

	private final AttributeFactory<AttributeInterface<GraphItem>> factory;
	private final IsDefault hasValue;
	// used only between prepare and cleanup
	private AttributeInterface<GraphItem> attribute;

	public IsDefaultFilter(
			AttributeFactory<AttributeInterface<GraphItem>> factory,
			IsDefault hasValue) {
		this.factory = factory;
		this.hasValue = hasValue;
	}

	public AttributeFactory<AttributeInterface<GraphItem>> getAttribute() {
		return factory;
	}

	public IsDefault isDefault() {
		return hasValue;
	}

	@Override
	public void prepare(Network net) {
		super.prepare(net);
		attribute = factory.getAttribute(net);

	}

	@Override
	public boolean accept(GraphItem graphItem) {
		// The item's default state must equal the chosen constant's flag, so IS_NOT_DEFAULT
		// (false) accepts only items with an individual value.
		return (attribute.isDefault(graphItem) == hasValue.isDefault);
	}

	@Override
	public void cleanup(Network net) {
		// Cleared before delegating, so no network's attribute stays referenced after filtering
		// ends.
		attribute = null;
		super.cleanup(net);
	}
}
