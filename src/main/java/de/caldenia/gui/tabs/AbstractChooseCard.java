package de.caldenia.gui.tabs;

import de.caldenia.util.Pair;

import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;

import javax.swing.JPanel;

/**
 * card element containing multiple option cards. provides only the container
 * for the different cards. implementing
 * classes are responsible to provide a selection mechanism, which uses
 * {@link #selectionChanged(AbstractTabCard)} to change the selected card.
 * 
 */
public abstract class AbstractChooseCard extends AbstractTabCard {

	/**
	 * Keyed by card name; adding a second card with the same name replaces the map entry, but both
	 * cards stay in childCards.
	 */
	protected final Map<String, AbstractTabCard> children = new HashMap<String, AbstractTabCard>();
	protected LinkedList<AbstractTabCard> childCards = new LinkedList<AbstractTabCard>();
	protected final JPanel cardPanel = new JPanel();
	protected AbstractTabCard selectedChildCard;

	public AbstractChooseCard(String cardName) {
		super(cardName);
	}

	public Map<String, AbstractTabCard> getChildCards() {
		return Collections.unmodifiableMap(children);
	}

	@Override
	public void becomesInvisible() {
		if (selectedChildCard != null) {
			selectedChildCard.becomesInvisible();
		}
	}

	@Override
	public void becomesVisible() {
		if (selectedChildCard != null) {
			selectedChildCard.becomesVisible();
		}
	}

	@Override
	public void setTabComponent(TopLevelTabComponent component) {
		super.setTabComponent(component);
		for (AbstractTabCard c : childCards) {
			c.setTabComponent(component);
		}
	}

	public void selectionChanged(final AbstractTabCard selectedComponent) {
		if (selectedChildCard != null && !selectedChildCard.equals(selectedComponent)) {
			selectedChildCard.removeAllChangeListeners();
			selectedChildCard.becomesInvisible();
		}
		if (selectedChildCard != null && selectedComponent.equals(selectedChildCard)) {
			return;
		} else {
			selectedChildCard = selectedComponent;
			if (selectedChildCard != null) {
				// add the add change listener for the confirm button
				for (TabChangeListener tl : tabChangeListeners) {
					selectedChildCard.addChangeListener(tl);
				}
				selectedChildCard.becomesVisible();

				showSelectedChildCard();
			}
		}
	}

	protected abstract void addChildCard(AbstractTabCard c);

	protected abstract void showSelectedChildCard();

	public abstract void updateSelectionComponents();

	public void addCards(AbstractTabCard... cards) {
		for (AbstractTabCard card : cards) {
			// cards can be shared among several superior choose cards
			card.setTabComponent(getTabComponent());
			childCards.add(card);
			children.put(card.getCardName(), card);
			addChildCard(card);
			// Children sit one level below this card; setLevel keeps this true when the card is
			// moved.
			card.setLevel(level + 1);
		}
		updateSelectionComponents();
		// Redisplays the current child, since adding cards may have rebuilt the selection
		// components.
		if (selectedChildCard != null) {
			showSelectedChildCard();
		}
	}

	/**
	 * Calling a visibility change event on the card initializes the hierarchy of linked cards, be it simple choose cards or algorithm cards.
	 */
	public void initCardHierarchy() {
		becomesVisible();
	}

	/**
	 * Also registers the listener on the selected child, so a selected child must exist.
	 */
	@Override
	public void addChangeListener(final TabChangeListener l) {
		tabChangeListeners.add(l);
		selectedChildCard.addChangeListener(l);
	}

	@Override
	public void removeChangeListener(final TabChangeListener l) {
		tabChangeListeners.remove(l);
		selectedChildCard.removeChangeListener(l);
	}

	@Override
	protected void removeAllChangeListeners() {
		tabChangeListeners.clear();
		if (selectedChildCard != null) {
			selectedChildCard.removeAllChangeListeners();
		}
	}

	/**
	 * Applying a choose card applies only the currently selected child.
	 */
	@Override
	protected void doApply() {
		if (selectedChildCard != null) {
			selectedChildCard.doApply();
		}
	}

	@Override
	protected void setLevel(int level) {
		this.level = level;
		for (AbstractTabCard c : childCards) {
			c.setLevel(level + 1);
		}
	}

	/**
	 * Returns this card's path followed by the selected child's, so the root comes first. This
	 * requires a selected child.
	 */
	@Override
	public LinkedList<Pair<AbstractTabCard, Integer>> getHelpPath() {
		// choose card: use own help path (could be choosecard, too) and add path for children
		LinkedList<Pair<AbstractTabCard, Integer>> selected = selectedChildCard.getHelpPath();
		LinkedList<Pair<AbstractTabCard, Integer>> own = super.getHelpPath();
		own.addAll(selected);
		return own;
	}

}
