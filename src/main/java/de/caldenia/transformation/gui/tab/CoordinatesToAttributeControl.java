/*
 * Provides the card that configures CoordinatesToAttribute with two node attribute names and a
 * long/lat conversion flag. The name fields default to "x" and "y", are linked to each other and
 * are registered with affectsOthers. toggleOptionItemsEnabled then runs checkValue on both, so
 * each field's check is repeated whenever the card refreshes. Both selection hooks return false.
 */
package de.caldenia.transformation.gui.tab;

import de.caldenia.attributes.AttributeStructure;
import de.caldenia.base.Mediator;
import de.caldenia.base.Network;
import de.caldenia.gui.tabs.option.AttributeNameOptionItem;
import de.caldenia.gui.tabs.option.BooleanOptionItem;
import de.caldenia.transformation.nodeTransformation.CoordinatesToAttribute;

/**
 * The Card which creates the Option Panel and starts the {@link de.caldenia.transformation.nodeTransformation.CoordinatesToAttribute}
 * 
 */
public class CoordinatesToAttributeControl
		extends AbstractTransformationControl<CoordinatesToAttribute> {

	private AttributeNameOptionItem m_yAttribute;
	private AttributeNameOptionItem m_xAttribute;
	private BooleanOptionItem m_convertToLongLat;

	/**
	 * Creates a CoordinatesToAttributeControl
	 */
	public CoordinatesToAttributeControl(final String name, final Mediator mediator, final CoordinatesToAttribute algo, final boolean workOnCopy) {
		// The algorithm instance and the work-on-copy flag come from the caller rather than being
		// created here.
		super(name, mediator, algo, workOnCopy);
	}

	@Override
	protected void setParameters(final Network network) {
		this.algo.setxAttribute(this.m_xAttribute.getValue());
		this.algo.setyAttribute(this.m_yAttribute.getValue());
		this.algo.setConvertToLangLat(this.m_convertToLongLat.getValue());

	}

	@Override
	protected void initializePanel() {
		this.m_xAttribute = new AttributeNameOptionItem(
				AttributeStructure.AttributeScope.NODE);
		this.m_xAttribute.setValue("x");
		addOptionItem(this.m_xAttribute, "x attribute");

		this.m_yAttribute = new AttributeNameOptionItem(
				AttributeStructure.AttributeScope.NODE);
		this.m_yAttribute.setValue("y");
		addOptionItem(this.m_yAttribute, "y attribute");

		// No value is set, so the checkbox starts at BooleanOptionItem's own default.
		this.m_convertToLongLat = new BooleanOptionItem();
		addOptionItem(this.m_convertToLongLat, "convert to long and lat");
		
		this.m_xAttribute.addRelatedItem(m_yAttribute);
		this.m_yAttribute.addRelatedItem(m_xAttribute);
		
		this.affectsOthers(m_xAttribute);
		this.affectsOthers(m_yAttribute);
	}
	
	@Override
	protected void toggleOptionItemsEnabled(){
		// Both fields are checked on every refresh, because a change to one name can affect the
		// check on the other.
		this.m_xAttribute.checkValue();
		this.m_yAttribute.checkValue();
	}

	@Override
	public boolean respectSelectionLegacy() {
		return false;
	}

	@Override
	public boolean respectSelectionEnabled() {
		return false;
	}

}
