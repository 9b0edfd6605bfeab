/*
 * Shows one attribute matcher card per attribute type and switches to the card whose type matches
 * the attribute currently set. Each card is registered both as a named inner item and, by its
 * type, in the types map that getInnerOptionItem consults. The outer value and the inner value are
 * the same filter object, and that filter's type serves as the criterion. Until setAttribute
 * supplies an attribute, no card is returned and no criterion can be set.
 */
package de.caldenia.selection.gui;

import de.caldenia.attributes.AttributeStructure;
import de.caldenia.attributes.AttributeStructure.AttributeScope;
import de.caldenia.attributes.AttributeStructure.AttributeType;
import de.caldenia.gui.tabs.AttributeFactory;
import de.caldenia.gui.tabs.CaldeniaOptionItem;
import de.caldenia.selection.match.AttributeMatcherFilter;
import de.caldenia.selection.match.gui.AttributeMatcherFilterCard;

import java.util.HashMap;
import java.util.Map;

import org.w3c.dom.Element;

/**
 * Represents a switching {@link AttributeMatcherFilter}.
 * 
 * @param <Attribute>
 *            the attribute type
 */
public class AttributeFilterOptionItem<Attribute extends AttributeStructure> extends SwitchingOptionItem<AttributeType, AttributeMatcherFilter, AttributeMatcherFilter> {

	/**
	 * Maps each attribute type to its card; a later card with the same type would replace the
	 * earlier entry.
	 */
	private final Map<AttributeType, CaldeniaOptionItem<? extends AttributeMatcherFilter>> types;
	private AttributeFactory<Attribute> attribute;

	/**
	 * Construct a new switching filter.
	 * 
	 * @param scope
	 *            the scope
	 */
	public AttributeFilterOptionItem(AttributeScope scope) {
		types = new HashMap<AttributeStructure.AttributeType, CaldeniaOptionItem<? extends AttributeMatcherFilter>>();
		addSelector(new AttributeMatcherFilterCard.BinaryFilterCard());
		addSelector(new AttributeMatcherFilterCard.IntegerFilterCard());
		addSelector(new AttributeMatcherFilterCard.DecimalFilterCard());
		addSelector(new AttributeMatcherFilterCard.TextFilterCard());
		addSelector(new AttributeMatcherFilterCard.IntegerListFilterCard());
		addSelector(new AttributeMatcherFilterCard.DecimalListFilterCard());
		addSelector(new AttributeMatcherFilterCard.TextListFilterCard());
	}

	/**
	 * Set the active attribute from which the selector takes its values.
	 * 
	 * @param attribute
	 *            the attribute
	 */
	public void setAttribute(AttributeFactory<Attribute> attribute) {
		this.attribute = attribute;
		// The field is assigned first so that the refresh sees the new attribute when it picks the
		// card.
		updateInnerOptionItem();
	}

	/**
	 * Add a new filter to the switching filter.
	 * 
	 * @param selector
	 *            the selector for the filter
	 */
	private void addSelector(AttributeMatcherFilterCard selector) {
		super.addInnerOptionItem(selector, selector.getName());
		types.put(selector.getType(), selector);
	}

	@Override
	protected CaldeniaOptionItem<? extends AttributeMatcherFilter> getInnerOptionItem(AttributeType attribute) {
		// Without an attribute no card is offered, even for a known type.
		if (this.attribute == null) {
			return null;
		}
		if (types.containsKey(attribute)) {
			return types.get(attribute);
		}
		return null;
	}
	
	@Override
	protected AttributeMatcherFilter createOuterValue(AttributeType criterion, AttributeMatcherFilter value) {
		return value;
	}

	@Override
	protected AttributeType getCriterion(AttributeMatcherFilter value) {
		return value.getType();
	}

	@Override
	protected AttributeMatcherFilter getInnerValue(AttributeMatcherFilter value) {
		return value;
	}

	@Override
	protected AttributeType getActiveCriterion() {
		if (attribute == null) {
			return null;
		}
		return attribute.getType();
	}

	@Override
	protected boolean setActiveCriterion(AttributeType criterion) {
		if (attribute == null) {
			return false;
		}
		// This changes nothing and only compares: the criterion counts as set only if it equals
		// the current attribute's type. For example, with a text attribute set, a decimal
		// criterion returns false.
		return attribute.getType() == criterion;
	}

	@Override
	protected void storeCriterionToXML(Element element, AttributeType criterion) {
		element.setAttribute("type", criterion.name());
	}

	@Override
	protected AttributeType loadCriterionFromXML(Element element) {
		// Reads back the enum name written by storeCriterionToXML; valueOf throws
		// IllegalArgumentException for a name that is no AttributeType constant.
		return AttributeType.valueOf(element.getAttribute("type"));
	}
}
