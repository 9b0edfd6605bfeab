/*
 * Dropdown card listing modeling methods. It always contains a SienaCard, and contains a spatial
 * interaction card only when Mediator.DEVEL_MODE is set. initCardHierarchy runs after all addCards
 * calls, so the hierarchy includes every child. setSelectedNetworkCollection switches the dropdown
 * to a child card that matches the requested type.
 */
package de.caldenia.modeling.gui;

import de.caldenia.base.Mediator;
import de.caldenia.collections.NetworkSet;
import de.caldenia.gui.tabs.AbstractAlgorithmCard;
import de.caldenia.gui.tabs.AbstractTabCard;
import de.caldenia.gui.tabs.DropdownChooseCard;
import de.caldenia.modeling.spatialInteraction.SpatialInteraction;
import de.caldenia.modeling.spatialInteraction.SpatialInteractionCard;
import de.caldenia.rSiena.gui.SienaCard;

public class ModelingCard extends DropdownChooseCard {
	private static final String CARD_NAME = "modeling";

	public ModelingCard(Mediator mediator){
		super("method", CARD_NAME);
		SienaCard c = new SienaCard(mediator);
		addCards(c);
		
		if(Mediator.DEVEL_MODE){
			SpatialInteractionCard<SpatialInteraction> ssc =
				new SpatialInteractionCard<SpatialInteraction>("spatial interaction", mediator,new SpatialInteraction());
			addCards(ssc);
		}
 
		// Must follow every addCards call, so the hierarchy is built with the complete set of
		// children.
		initCardHierarchy();
	}	
	
	public void setSelectedNetworkCollection(Class<? extends AbstractAlgorithmCard> type, NetworkSet collection) {
		// isAssignableFrom(type) holds when the card's class is type or a supertype of it. If the
		// selected card already matches, nothing changes. Otherwise the first matching child that
		// is an AbstractAlgorithmCard is selected in selectionBox, and the loop stops there.
		if(!selectedChildCard.getClass().isAssignableFrom(type)) {
			for(AbstractTabCard cc : childCards) {
				if(cc.getClass().isAssignableFrom(type)) {
					if(cc instanceof AbstractAlgorithmCard) {
						selectionBox.setSelectedItem(cc);
						break;
					}
				}
			}
		}
	}
}
