/*
 * Provides the card for the DyadGraph transformation. The projection mode decides which of the
 * neutral attribute and neutral value items are usable. Both mode and attribute are registered
 * with affectsOthers, and toggleOptionItemsEnabled enables or disables the dependent items to
 * match the current mode. setParameters copies the presence attribute name, style flag, attribute,
 * filter and mode into the algorithm.
 */
package de.caldenia.transformation.gui.tab;

import de.caldenia.attributes.AttributeStructure;
import de.caldenia.attributes.DyadAttribute;
import de.caldenia.base.Mediator;
import de.caldenia.base.Network;
import de.caldenia.gui.tabs.option.BooleanOptionItem;
import de.caldenia.gui.tabs.option.DropdownOptionItem;
import de.caldenia.gui.tabs.option.TextOptionItem;
import de.caldenia.gui.util.AttributeStructureComboBox;
import de.caldenia.selection.gui.AttributeFilterOptionItem;
import de.caldenia.transformation.DyadGraph;

/**
 * Card for the {@link de.caldenia.transformation.DyadGraph} algo.
 */
public class DyadGraphControl extends AbstractTransformationControl<DyadGraph> {

	private TextOptionItem attributeName;
	private BooleanOptionItem style;
	private DropdownOptionItem<DyadGraph.Mode> mode;
	private AttributeStructureComboBox<DyadAttribute> attribute;
	private AttributeFilterOptionItem<DyadAttribute> filter;

	/**
	 * Creates a DyadGraphControl.
	 */
	public DyadGraphControl(final String name, final Mediator mediator) {
		super(name, mediator, new DyadGraph(), true);
	}

	@Override
	protected void setParameters(final Network network) {
		algo.setAttributeName(attributeName.getValue());
		algo.setApplyStyle(style.getValue());
		// When no attribute is chosen, setAttribute is not called, so the algorithm keeps whatever
		// attribute it already held.
		if(attribute.getValue()!=null)
			algo.setAttribute(attribute.getValue().getAttribute(network));
		algo.setFilter(filter.getValue());
		algo.setMode(mode.getValue());
	}

	@Override
	protected void initializePanel() {

		mode = new DropdownOptionItem<DyadGraph.Mode>(DyadGraph.Mode.values());
		addOptionItem(mode, "projection");
		affectsOthers(mode);

		// The list draws on every category of dyad attribute.
		attribute = new AttributeStructureComboBox<DyadAttribute>(AttributeStructure.AttributeScope.DYAD, false, AttributeStructure.AttributeCategory.All);
		addOptionItem(attribute, "neutral attribute");
		affectsOthers(attribute);


		filter = new AttributeFilterOptionItem<DyadAttribute>(AttributeStructure.AttributeScope.DYAD);
		addOptionItem(filter, "neutral value");

		attributeName = new TextOptionItem();
		attributeName.setValue("is edge");
		addOptionItem(attributeName, "presence attribute");

		style = new BooleanOptionItem();
		style.setValue(Boolean.valueOf(true));
		addOptionItem(style, "mark existing links");

	}

	@Override
	protected void toggleOptionItemsEnabled() {
		// ALL disables both dependent items and clears the filter's attribute. IGNORE_DEFAULT
		// enables only the attribute. IGNORE_NEUTRAL enables both and gives the filter the chosen
		// attribute, so neutral values are picked from that attribute.
		switch(mode.getValue()) {
		case ALL:					 
			attribute.setEnabled(false);
			filter.setEnabled(false);
			filter.setAttribute(null);
			break;
		case IGNORE_DEFAULT:
			attribute.setEnabled(true);
			filter.setEnabled(false);
			filter.setAttribute(null);
			break;
		case IGNORE_NEUTRAL:					
			attribute.setEnabled(true);
			filter.setEnabled(true);
			filter.setAttribute(attribute.getValue());	
			break;
		}
	}
}
