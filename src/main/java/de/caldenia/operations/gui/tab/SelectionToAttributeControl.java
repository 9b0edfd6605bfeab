package de.caldenia.operations.gui.tab;

import de.caldenia.base.Mediator;
import de.caldenia.base.Network;
import de.caldenia.gui.tabs.option.TextOptionItem;
import de.caldenia.transformation.gui.tab.AbstractTransformationControl;

/**
 * GUI component to set an attribute name.
 */
public class SelectionToAttributeControl extends
		AbstractTransformationControl<SelectionToAttributeAlgorithm> {

	private TextOptionItem attributeName;

	/**
	 * Constructs a new object for the given algorithm and network mediator.
	 * 
	 * @param name
	 *            the name like used in the gui
	 * @param m
	 *            the mediator registry
	 * @param s
	 *            the algorithm
	 */
	public SelectionToAttributeControl(String name, Mediator m,
			SelectionToAttributeAlgorithm s) {
		super(name, m, s, false);
	}

	/**
	 * Adds the option item for the name of the resulting attribute.
	 */
	@Override
	protected void initializePanel() {
		attributeName = new TextOptionItem();
		// Initial name offered for the new attribute; the user can edit it.
		attributeName.setValue("selection attribute");
		addOptionItem(attributeName, "to attribute");
	}

	/**
	 * Implements abstract method specified in {@link AbstractTransformationControl}.
	 */
	@Override
	protected void setParameters(Network r) {
		// The text is read at each run, so the name in effect is whatever the field holds at that
		// moment.
		algo.setAttributeName(attributeName.getValue());
	}

	/**
	 * The algorithm marks only selected items, so running it needs a selection.
	 */
	@Override
	public boolean requiresSelection() {
		return true;
	}
}
