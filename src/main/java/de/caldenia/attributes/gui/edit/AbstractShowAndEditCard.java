/*
 * Subclasses supply the tables, and this base fixes the card's behaviour through overrides. A run
 * reports success without doing anything, any network set is accepted, and work happens on the
 * real network, never on a copy.
 */
package de.caldenia.attributes.gui.edit;

import de.caldenia.base.Mediator;
import de.caldenia.collections.NetworkSet;
import de.caldenia.gui.tabs.AbstractAlgorithmCard;

/**
 * Base of the attribute-values cards. Their tables show the values of the active network and
 * write edits straight into the attributes, so there is nothing to apply: the card has no apply
 * button and a run does nothing. The respect-selection box restricts the rows to the selected
 * items; it starts unchecked.
 */
public abstract class AbstractShowAndEditCard extends AbstractAlgorithmCard {

  public AbstractShowAndEditCard(String cardName, Mediator mediator) {
    super(cardName, mediator);
  }

  @Override
  protected boolean doRunAlgorithm() {
    return true;
  }

  @Override
  public boolean acceptNetworkSet(NetworkSet nwSet) {
    return true;
  }

  @Override
  public boolean canWorkOnCopy() {
    // Table edits go into the active network's attributes, so the card works on that network
    // itself.
    return false;
  }

  @Override
  public boolean showApplyButton() {
    return false;
  }

  @Override
  public boolean respectSelectionEnabled() {
    return true;
  }

  @Override
  public boolean respectSelectionDefault() {
    return false;
  }
}
