/*
 * Builds the option panel for the positional dominance transformation and passes the user's
 * choices to the algorithm. initializePanel creates the widgets, toggleOptionItemsEnabled shows or
 * enables the attribute boxes that fit each comparability choice, and setParameters reads the
 * widgets and hands their values to the algorithm through its setters. Source and target each have
 * two attribute boxes, one for any simple attribute and one for numeric attributes. setParameters
 * reads the simple box first, then the numeric one, and uses the first that reports itself active.
 */
package de.caldenia.transformation.network.positionalDominance;

import de.caldenia.attributes.Attribute;
import de.caldenia.attributes.AttributeInterface;
import de.caldenia.attributes.AttributeStructure.AttributeCategory;
import de.caldenia.base.Mediator;
import de.caldenia.base.Network;
import de.caldenia.gui.tabs.option.BooleanOptionItem;
import de.caldenia.gui.tabs.option.DropdownOptionItem;
import de.caldenia.gui.util.MemorizableEdgeAttributeComboBox;
import de.caldenia.gui.util.MemorizableNodeAttributeComboBox;
import de.caldenia.transformation.gui.tab.AbstractTransformationControl;
import de.caldenia.transformation.network.positionalDominance.AbstractPositionalDominanceAlgorithm.Comparability;
import de.caldenia.transformation.network.positionalDominance.AbstractPositionalDominanceAlgorithm.Relations;

public class DominanceControl <T extends AbstractPositionalDominanceAlgorithm> extends AbstractTransformationControl<T> {

	/**
	 * Edge attribute used as link strength; restricted to numeric attributes.
	 */
	private MemorizableEdgeAttributeComboBox weightBox;
	private DropdownOptionItem<AbstractPositionalDominanceAlgorithm.Relations> relationDropdown;
    private BooleanOptionItem comparedDyadCheck;
    private BooleanOptionItem singleLinkCheck;
	private DropdownOptionItem<AbstractPositionalDominanceAlgorithm.Comparability> senderDropdown;
	private DropdownOptionItem<AbstractPositionalDominanceAlgorithm.Comparability> receiverDropdown;
	/**
	 * The simple-category boxes go with GROUPED_BY comparability, where attribute values are
	 * compared as strings.
	 */
	private MemorizableNodeAttributeComboBox senderAllAttribute;
	private MemorizableNodeAttributeComboBox receiverAllAttribute;
	/**
	 * The numeric-category boxes go with RANKED_BY comparability, where attribute values are
	 * compared as numbers.
	 */
	private MemorizableNodeAttributeComboBox senderNumericAttribute;
	private MemorizableNodeAttributeComboBox receiverNumericAttribute;

	public DominanceControl(final String name, final Mediator mediator, final T algorithm, final boolean withGUI) {
		super(name, mediator, algorithm, withGUI);
	}
	
	@Override
	protected void setParameters(final Network value) {
		// Each selection is passed to storeValue before it is resolved into an attribute of the
		// given network with getAttribute.
		weightBox.storeValue(weightBox.getValue());
		algo.setEdgeWeight((AttributeInterface) weightBox.getValue().getAttribute(value));
		algo.setRelationConsidering(relationDropdown.getValue());
    	algo.setExcludeComparedDyad(comparedDyadCheck.getValue());
    	algo.setSingleLinkDominance(singleLinkCheck.getValue());
    	algo.setSenderComparability(senderDropdown.getValue());
    	algo.setReceiverComparability((receiverDropdown.getValue()));
		// The node attribute boxes are read only when a network is given; for null, the algorithm
		// keeps whatever sender and receiver attributes it already had.
		if (value !=null){
			// The simple box wins when both report active. When neither is active, the sender
			// attribute becomes null and the uniform flag keeps its previous value.
			if(senderAllAttribute.isActive()){
				senderAllAttribute.storeValue(senderAllAttribute.getValue());
				algo.setSenderAttribute((Attribute) senderAllAttribute.getValue().getAttribute(value));
				algo.setSenderUniform(senderAllAttribute.isValueUniform());
			} else if (senderNumericAttribute.isActive()) {
				senderNumericAttribute.storeValue(senderNumericAttribute.getValue());
				algo.setSenderAttribute((Attribute) senderNumericAttribute.getValue().getAttribute(value));
				algo.setSenderUniform(senderNumericAttribute.isValueUniform());
			} else {
				algo.setSenderAttribute(null);
			}
			// Same selection rules as for the sender, applied to the target side.
			if(receiverAllAttribute.isActive()){
				receiverAllAttribute.storeValue(receiverAllAttribute.getValue());
				algo.setReceiverAttribute((Attribute) receiverAllAttribute.getValue().getAttribute(value));
				algo.setReceiverUniform(receiverAllAttribute.isValueUniform());
			} else if (receiverNumericAttribute.isActive()) {
				receiverNumericAttribute.storeValue(receiverNumericAttribute.getValue());
				algo.setReceiverAttribute((Attribute) receiverNumericAttribute.getValue().getAttribute(value));
				algo.setReceiverUniform(receiverNumericAttribute.isValueUniform());
			} else {
				algo.setReceiverAttribute(null);
			}
		}
	}
	
	@Override
	protected void initializePanel() {

		addHeading("domination:");
		weightBox = new MemorizableEdgeAttributeComboBox(true, AttributeCategory.Number);
		addOptionItem(weightBox, "link strength");

		// Only outgoing and incoming relations are offered as direction choices.
		relationDropdown = new DropdownOptionItem<Relations>(new Relations[]{Relations.OUT_RELATIONS, Relations.IN_RELATIONS});
		addOptionItem(relationDropdown, "direction");

		// Both dyad options start unchecked, so a fresh panel uses neither exclusion nor
		// single-link dominance.
		comparedDyadCheck = new BooleanOptionItem();
		comparedDyadCheck.setValue(false);
		addOptionItem(comparedDyadCheck,"exclude compared dyad");

		singleLinkCheck = new BooleanOptionItem();
		singleLinkCheck.setValue(false);
		addOptionItem(singleLinkCheck,"single-link dominance");


		addHeading("comparability:");
		// Source comparability starts at GROUPED_BY. This matches the visible simple-attribute box
		// and the hidden numeric box set up just below.
		senderDropdown = new DropdownOptionItem<Comparability>(new Comparability[]{Comparability.UNIQUE, Comparability.GROUPED_BY, Comparability.RANKED_BY});
		senderDropdown.setValue(Comparability.GROUPED_BY);
		affectsOthers(senderDropdown);
		addOptionItem(senderDropdown, "source");

        senderAllAttribute = new MemorizableNodeAttributeComboBox(true,AttributeCategory.Simple);
        addOptionItem(senderAllAttribute, "attribute");

		senderNumericAttribute = new MemorizableNodeAttributeComboBox(true, AttributeCategory.Number);
		addOptionItem(senderNumericAttribute,"attribute");
		// Hidden at first because the default GROUPED_BY uses the simple box.
		senderNumericAttribute.setVisible(false);

		// Target comparability has the same three choices and the same GROUPED_BY default as the
		// source.
		receiverDropdown = new DropdownOptionItem<Comparability>(new Comparability[]{Comparability.UNIQUE, Comparability.GROUPED_BY, Comparability.RANKED_BY});
		receiverDropdown.setValue(Comparability.GROUPED_BY);
		affectsOthers(receiverDropdown);
		addOptionItem(receiverDropdown, "target");

		receiverAllAttribute = new MemorizableNodeAttributeComboBox(true, AttributeCategory.Simple);
		addOptionItem(receiverAllAttribute, "attribute");

        receiverNumericAttribute = new MemorizableNodeAttributeComboBox(true, AttributeCategory.Number);
		addOptionItem(receiverNumericAttribute,"attribute");
		receiverNumericAttribute.setVisible(false);

	}

	@Override
	protected void toggleOptionItemsEnabled() {
		// For UNIQUE, both target boxes are disabled but their visibility is left alone, so
		// whichever box was showing stays visible. RANKED_BY shows only the numeric box;
		// GROUPED_BY shows only the simple box.
		if (receiverDropdown.getValue() == Comparability.UNIQUE) {
			receiverAllAttribute.setEnabled(false);
			receiverNumericAttribute.setEnabled(false);
		} else if (receiverDropdown.getValue() == Comparability.RANKED_BY) {
			receiverAllAttribute.setVisible(false);
			receiverAllAttribute.setEnabled(false);
			receiverNumericAttribute.setVisible(true);
            receiverNumericAttribute.setEnabled(true);
        } else {
            receiverAllAttribute.setVisible(true);
			receiverAllAttribute.setEnabled(true);
			receiverNumericAttribute.setVisible(false);
            receiverNumericAttribute.setEnabled(false);
        }
		// Same visibility and enabling rules as for the target, applied to the source boxes.
		if (senderDropdown.getValue() == Comparability.UNIQUE) {
			senderAllAttribute.setEnabled(false);
			senderNumericAttribute.setEnabled(false);
        } else if (senderDropdown.getValue() == Comparability.RANKED_BY) {
            senderAllAttribute.setVisible(false);
			senderAllAttribute.setEnabled(false);
			senderNumericAttribute.setVisible(true);
            senderNumericAttribute.setEnabled(true);
        } else {
            senderAllAttribute.setVisible(true);
            senderAllAttribute.setEnabled(true);
            senderNumericAttribute.setVisible(false);
            senderNumericAttribute.setEnabled(false);
        }
	}

	@Override
	public String getURL() {
		// Only a page name is returned, not a complete address.
		return "Positional_Dominance";
	}

	@Override
	public String getHelpText() {
		return "Positional Dominance";
	}
}
