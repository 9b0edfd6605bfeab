/*
 * Supplies the option card for the complement-graph transformation. initializePanel builds two
 * checkboxes, both unchecked by default, and a dropdown over every AttributeValue constant.
 * setParameters copies their values into the ComplementGraph held by the superclass, and getURL
 * returns the fixed string "Complement_Graph".
 */
package de.caldenia.transformation.gui.tab;

import de.caldenia.base.Mediator;
import de.caldenia.base.Network;
import de.caldenia.gui.tabs.option.BooleanOptionItem;
import de.caldenia.gui.tabs.option.DropdownOptionItem;
import de.caldenia.transformation.ComplementGraph;
import de.caldenia.transformation.ComplementGraph.AttributeValue;

/**
 * allows user to determine options for {@link de.caldenia.transformation.ComplementGraph}
 * @see de.caldenia.transformation.ComplementGraph
 */
public class ComplementGraphControl extends AbstractTransformationControl<ComplementGraph> {

	/** option label **/
	private static final String DIRECT = "new links directed";
	/** option label **/
	private static final String LOOPS = "consider loops";
	/** option label **/
	private static final String EDGEATTRIBUTES = "link attribute values";

	private BooleanOptionItem isDirect;
	private BooleanOptionItem considerLoops;
	private DropdownOptionItem<AttributeValue> edgeAttributes;
	
	/**
	 * initializes the tab-card with a {@link de.caldenia.transformation.ComplementGraph}-algo
	 * @param name name of the card
	 */
	public ComplementGraphControl(String name, Mediator mediator) {
		super(name, mediator, new ComplementGraph(), true);
	}

	@Override
	protected void setParameters(Network n) {
		this.algo.setNewDirected(this.isDirect.getValue());
		this.algo.setConsiderLoops(this.considerLoops.getValue());
		this.algo.setEdgeAttributes(this.edgeAttributes.getValue());
	}

	@Override
	protected void initializePanel() {
		this.isDirect = new BooleanOptionItem();
		this.isDirect.setValue(Boolean.valueOf(false));
		addOptionItem(isDirect, DIRECT);

		this.considerLoops = new BooleanOptionItem();
		this.considerLoops.setValue(Boolean.valueOf(false));
		addOptionItem(considerLoops, LOOPS);

		// Entries appear in the declaration order of the AttributeValue constants, as returned by
		// values().
		this.edgeAttributes = new DropdownOptionItem<AttributeValue>(AttributeValue.values());
		addOptionItem(edgeAttributes, EDGEATTRIBUTES);
	}

	@Override
	public String getURL() {
		return "Complement_Graph";
	}

}
