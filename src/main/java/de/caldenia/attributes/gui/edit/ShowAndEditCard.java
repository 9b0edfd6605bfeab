package de.caldenia.attributes.gui.edit;

import de.caldenia.attributes.AttributeStructure;
import de.caldenia.attributes.gui.AttributeManagerCard;
import de.caldenia.attributes.gui.AttributeManagerViewMode;
import de.caldenia.base.Mediator;
import de.caldenia.gui.tabs.AbstractAlgorithmTask;
import de.caldenia.gui.tabs.NetworkSetAlgorithmTask;
import de.caldenia.gui.tabs.option.AttributeCheckboxControl;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;

import org.apache.log4j.Logger;

public class ShowAndEditCard<GraphItem> extends AbstractShowAndEditCard {
  private static final Logger logger = Logger.getLogger(ShowAndEditCard.class); 
	/**
	 * Scope shared by the checkbox control and the table, so both list attributes of the same
	 * kind.
	 */
	private final AttributeStructure.AttributeScope scope;
	private ShowAndEditTable<GraphItem> table;
	private AttributeCheckboxControl attributes;
	private EditModeOptionItem editing;

	public ShowAndEditCard(Mediator mediator, AttributeStructure.AttributeScope scope) {
		super(AttributeManagerCard.getCardName(scope,
				AttributeManagerViewMode.ATTRIBUTE_VALUES), mediator);
		this.scope = scope;
	}
	
	@Override
	protected void initializePanel() {
		
		attributes = new AttributeCheckboxControl(null, scope, true);
		addWideOptionItem(attributes, "attributes", false);
		// The table starts with only the "id" attribute shown.
		attributes.setValue(new HashSet<String>(Arrays.asList("id")));
		// Only the checkbox control and the edit mode are registered with affectsOthers; the table
		// only receives values.
		affectsOthers(attributes);
		table = new ShowAndEditTable<GraphItem>(scope);
		addWideOptionItem(table, "show & edit");
		editing = new EditModeOptionItem();
		addWideOptionItem(editing, "editing", false);
		affectsOthers(editing);
	}

	protected Iterable<AbstractAlgorithmTask> createTasks() {
		return Collections.singletonList((AbstractAlgorithmTask) new NetworkSetAlgorithmTask(getActiveNetworkSet(), this, mediator));
	}

	//we pass setRespectSelection() on to the table
	public void setRespectSelection(boolean respectSelection) {
		super.setRespectSelection(respectSelection);
		toggleOptionItemsEnabled();
	}
	
	protected void toggleOptionItemsEnabled() {
		// The edit flags and the selection mode go to the table before the attribute names.
		EditModeOptionItem.EditMode value = editing.getValue();
		table.setAllowEditing(value.allowEditing());
		table.setEnableSetDefaultCheckbox(value.setDefault());
		table.setRespectSelection(isRespectSelection());
		table.setAttributes(attributes.getValue());
	}
	
}
