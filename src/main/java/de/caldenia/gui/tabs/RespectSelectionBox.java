/*
 * Check box that mirrors the chosen algorithm card's selection settings. Its ticked state is reset
 * only when a different card arrives, so the user's choice survives repeated updates for the same
 * card.
 */
package de.caldenia.gui.tabs;

import de.caldenia.base.Network;
import de.caldenia.collections.NetworkSet;

import javax.swing.JCheckBox;

/**
 * The "respect selection" check box of a tab: whether the algorithm works only on the selected
 * items. It follows the card shown (enabled only if the card can respect a selection, ticked as
 * the card's default when the card changes, ticked and fixed if the card requires a selection)
 * and tells in its tool tip whether the chosen networks have a selection.
 */
public class RespectSelectionBox extends JCheckBox {

	private static final long serialVersionUID = 1L;

	public static final String TEXT = "respect selection";

	private AbstractAlgorithmCard lastCard;

	public RespectSelectionBox() {
		super(TEXT);
		setEnabled(false);
	}

	/**
	 * Follows the network set and card now chosen; both may be null (nothing to run).
	 */
	public void update(NetworkSet set, AbstractAlgorithmCard card) {
		if (card == null) {
			lastCard = null;
			setEnabled(false);
			setToolTipText(null);
			return;
		}
		// a card that requires a selection (e.g. its fixed or start nodes) always works on it
		setEnabled(card.respectSelectionEnabled() && !card.requiresSelection());
		// Cards are compared by identity. For example, a card that allows a selection, defaults to
		// false and does not require one comes in unticked but enabled. A card that requires a
		// selection comes in ticked and disabled. The card is told the new state.
		if (card != lastCard) {
			lastCard = card;
			setSelected(card.requiresSelection() || card.respectSelectionEnabled() && card.respectSelectionDefault());
			card.setRespectSelection(isSelected());
		}
		setToolTipText(hasSelection(set) ? "work only on the selected nodes and links"
				: "the chosen networks have no selection");
	}

	/**
	 * Returns true if any network of the set has a selection, and false for a null or empty set.
	 */
	private static boolean hasSelection(NetworkSet set) {
		if (set != null) {
			for (Network n : set.getNetworks()) {
				if (n.hasSelection()) {
					return true;
				}
			}
		}
		return false;
	}

}
