/*
 * Card for the Split edge transformation with three checkboxes and an integer edge attribute used
 * for multiplicity. The multiplicity checkbox affects the other items: toggleOptionItemsEnabled
 * enables the attribute combo only while it is ticked. setParameters passes the three flags and,
 * only in that case, the attribute resolved in the network.
 */
package de.caldenia.transformation.gui.tab;

import de.caldenia.attributes.AttributeInterface;
import de.caldenia.attributes.AttributeStructure;
import de.caldenia.base.Mediator;
import de.caldenia.base.Network;
import de.caldenia.gui.tabs.option.BooleanOptionItem;
import de.caldenia.gui.util.EdgeAttributeComboBox;
import de.caldenia.transformation.edgeTransformation.Split;

public class SplitControl extends AbstractTransformationControl<Split> {
	
	private static final String MULTIPLICITY_ATTRIBUTE = "multiplicity attribute";
	private static final String USE_MULTIPLICITY = "use multiplicity";
	private static final String UNCONFIRMED_TO_CONFIRMED = "unconfirmed to confirmed";
	private static final String UNDIRECTED_TO_DIRECTED = "undirected to directed";
	private BooleanOptionItem undirToDir;
	private BooleanOptionItem unconfToConf;
	private BooleanOptionItem useMult;
	private EdgeAttributeComboBox multCombo;

	public SplitControl(String xmlName, Mediator mediator,
			Split transformation) {
		// This card never asks the superclass to work on a copy.
		super(xmlName, mediator, transformation, false);
	}

	@Override
	protected void initializePanel() {
		undirToDir = new BooleanOptionItem();
		unconfToConf = new BooleanOptionItem();
		useMult = new BooleanOptionItem();
		// Only edge attributes of type Integer can be chosen for multiplicity.
		multCombo = new EdgeAttributeComboBox(false, AttributeStructure.AttributeType.Integer);
		
		addOptionItem(undirToDir, UNDIRECTED_TO_DIRECTED);
		addOptionItem(unconfToConf, UNCONFIRMED_TO_CONFIRMED);
		addOptionItem(useMult, USE_MULTIPLICITY);
		addOptionItem(multCombo, MULTIPLICITY_ATTRIBUTE);
		
		// Starts disabled; toggleOptionItemsEnabled later ties it to the checkbox.
		multCombo.setEnabled(false);
		
		affectsOthers(useMult);
	}
	
	@Override
	protected void toggleOptionItemsEnabled() {
		multCombo.setEnabled(useMult.getValue());
	}

	@Override
	protected void setParameters(Network network) {
		algo.setUndirectdToDirected(undirToDir.getValue());
		algo.setConfirmedToUnconfirmed(unconfToConf.getValue());
		algo.setMultiplicity(useMult.getValue());
		// With multiplicity off, the attribute setter is not called at all.
		if (useMult.getValue()) {
			algo.setAttr((AttributeInterface) multCombo.getValue().getAttribute(network));
		}
	}

}
