/*
 * Pairs an attribute combo box with the attribute filter switcher and builds an attribute
 * selection filter from the chosen attribute and matcher. A listener passes each newly chosen
 * attribute to the switcher so that it shows the matching card. Reading a filter back splits it
 * into its attribute and matcher through getFirst and getSecond.
 */
package de.caldenia.selection.gui;

import de.caldenia.attributes.AttributeInterface;
import de.caldenia.attributes.AttributeStructure.AttributeCategory;
import de.caldenia.attributes.AttributeStructure.AttributeScope;
import de.caldenia.gui.tabs.AttributeFactory;
import de.caldenia.gui.tabs.ValueChangeListener;
import de.caldenia.gui.tabs.option.CombinedOptionItem;
import de.caldenia.gui.util.AttributeStructureComboBox;
import de.caldenia.selection.AttributeComplexSelectionFilter;
import de.caldenia.selection.match.AttributeMatcherFilter;

import java.awt.Dimension;

import javax.swing.JComponent;

/**
 * An option item for selecting a {@link de.caldenia.selection.AttributeComplexSelectionFilter}.
 * 
 * @param <GraphItem>
 *            the item type
 */
public class AttributeSelectorOptionItem<GraphItem> extends CombinedOptionItem<AttributeFactory<AttributeInterface<GraphItem>>, AttributeMatcherFilter, AttributeComplexSelectionFilter<GraphItem>> {

	/**
	 * Create a new item with the specified scope.
	 * 
	 * @param scope
	 *            the scope
	 */
	public AttributeSelectorOptionItem(AttributeScope scope) {
		this(new AttributeStructureComboBox<AttributeInterface<GraphItem>>(scope, false, AttributeCategory.All),
				new AttributeFilterOptionItem<AttributeInterface<GraphItem>>(scope));
	}

	/**
	 * Create a new item from the specified arguments.
	 */
	private AttributeSelectorOptionItem(final AttributeStructureComboBox<AttributeInterface<GraphItem>> attributeBox, final AttributeFilterOptionItem<AttributeInterface<GraphItem>> filter) {
		// A separate constructor lets the same combo box and switcher instances reach both the
		// super call and the listener.
		super(attributeBox, filter);
		attributeBox.addValueChangeListener(new ValueChangeListener() {
			@Override
			public void valueChanged(boolean valid) {
				// Every change of the chosen attribute, valid or not, is handed on so that the
				// filter card follows the attribute's type.
				filter.setAttribute(attributeBox.getValue());
			}
		});
		JComponent comp = first.getComponent();
		// Fixes the preferred width to the width of a sample phrase in the component's own font,
		// while keeping its preferred height.
		int width = comp.getFontMetrics(comp.getFont()).stringWidth("make it about this long");
		int height = comp.getPreferredSize().height;
		comp.setPreferredSize(new Dimension(width, height));
	}

	@Override
	protected AttributeComplexSelectionFilter<GraphItem> createCombined(AttributeFactory<AttributeInterface<GraphItem>> first, AttributeMatcherFilter second) {
		// The filter constructor takes the matcher before the attribute, the reverse of this
		// method's parameter order.
		return new AttributeComplexSelectionFilter<GraphItem>(second, first);
	}

	@Override
	protected AttributeFactory<AttributeInterface<GraphItem>> getFirst(AttributeComplexSelectionFilter<GraphItem> value) {
		return value.getAttribute();
	}

	@Override
	protected AttributeMatcherFilter getSecond(AttributeComplexSelectionFilter<GraphItem> value) {
		return value.getFilter();
	}
}
