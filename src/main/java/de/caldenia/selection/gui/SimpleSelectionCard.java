/*
 * Lets the user choose an attribute and then tick its values in a table; the items that hold the
 * ticked values become the new selection. Changing the attribute refills the table. Each finished
 * change to the ticked rows runs the selection at once, which is why no apply button is shown.
 */
package de.caldenia.selection.gui;

import de.caldenia.attributes.AttributeInterface;
import de.caldenia.attributes.AttributeStructure;
import de.caldenia.attributes.gui.AttributeManagerViewMode;
import de.caldenia.base.Mediator;
import de.caldenia.base.Network;
import de.caldenia.gui.tabs.ValueChangeListener;
import de.caldenia.gui.util.AttributeStructureComboBox;
import de.caldenia.selection.SimpleSelection;

public class SimpleSelectionCard<GraphItem> extends SelectionPanel<GraphItem, SimpleSelection<GraphItem>> {

	private AttributeStructureComboBox<AttributeInterface<GraphItem>> attributeBox;
	protected SimpleSelectionOptionItem<GraphItem> table;
	
	public SimpleSelectionCard(Mediator mediator, AttributeStructure.AttributeScope scope) {
		super(mediator, scope, AttributeManagerViewMode.SIMPLE_SELECTION, new SimpleSelection<GraphItem>(scope));
	}

	@Override
	protected void setParameters(Network network) {
		// Hands the algorithm the union of the items in all ticked groups before it runs.
		algo.setNewSelectedItems(table.getItems());
	}

	@Override
	protected void initializePanel() {
		attributeBox = new AttributeStructureComboBox<AttributeInterface<GraphItem>>(scope, false, AttributeStructure.AttributeCategory.All);
		addOptionItem(attributeBox, "attribute");
		affectsOthers(attributeBox);
		table  = new SimpleSelectionOptionItem<GraphItem>(scope);
		addWideOptionItem(table, "selected items");
		table.addValueChangeListener(new ValueChangeListener(){
			public void valueChanged(boolean mightBeAdjusting) {
				// Skips events fired while a selection is still being adjusted, so the card runs
				// only once the selection settles.
				if(!mightBeAdjusting){
					SimpleSelectionCard.this.doRun();
				}
			}
		});
	}
	
	@Override
	public void cleanup(Network network) {
		// Drops the items handed over in setParameters before the base cleanup runs.
		algo.setNewSelectedItems(null);
		super.cleanup(network);
	}
	
	@Override
	protected void toggleOptionItemsEnabled() {
		table.setAttribute(attributeBox.getValue());
	}
	

	@Override
	public boolean showApplyButton() {
		return false;
	}
	
	@Override
	public boolean canWorkOnCopy() {
		return false;
	}
}
