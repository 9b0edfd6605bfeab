package de.caldenia.gui.tabs;

import de.caldenia.util.GeneralPair;
import de.caldenia.util.Lang;
import de.caldenia.util.Pair;

import java.awt.event.ActionEvent;
import java.util.LinkedList;

import javax.swing.AbstractAction;
import javax.swing.BoxLayout;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.KeyStroke;
import javax.swing.SwingConstants;

/**
 * Abstract card of the tab panel. Provides two additional features to the basic
 * JPanel design: {@link #becomesVisible()} and {@link #becomesInvisible()}.
 */
public abstract class AbstractTabCard implements Comparable<AbstractTabCard> {

	/** Depth of the card in the tab hierarchy */
	protected int level = 0;

	/** The name of this card; also serves as initial title of the card tab. */
	protected final String cardName;

	/**
	 * Change listeners. <br>
	 * No guarantees apply as to the order in which listeners are invoked.
	 */
	protected final LinkedList<TabChangeListener> tabChangeListeners;

	private JPanel panel;

	private TopLevelTabComponent tabComponent;

	public TopLevelTabComponent getTabComponent() {
		return tabComponent;
	}

	public void setTabComponent(TopLevelTabComponent component) {
		tabComponent = component;
	}

	/* These ones may help us to design a more uniform layout: */
	protected void adjustMaxColumnWidth(int[] barray) {
	}

	protected void applyMaxColumnWidth() {
	}

	/**
	 * Listeners are only kept in this list; no method shown here adds to it.
	 */
	public AbstractTabCard(String name) {
		cardName = name;
		tabChangeListeners = new LinkedList<TabChangeListener>();
	}

	public String getCardName() {
		return cardName;
	}

	/**
	 * Returns a list of the cards along this card's hierarchy path to the root.
	 * 
	 * @return the list of cards along this card's hierarchy path to the root.
	 */
	public LinkedList<Pair<AbstractTabCard, Integer>> getHelpPath() {

		// Holds only this card with its level; a deeper hierarchy path has to be built by a
		// subclass.
		LinkedList<Pair<AbstractTabCard, Integer>> path = new LinkedList<Pair<AbstractTabCard, Integer>>();
		path.add(new GeneralPair<AbstractTabCard, Integer>(this, level));
		return path;
	}

	/**
	 * Get help text for this card to be used in help.
	 * 
	 * @return help text for this card
	 */
	public String getHelpText() {
		// TODO default empty string?
		return "";
	}

	/**
	 * Get panel of this card. If panel has not been filled yet a new one will be
	 * created and filled.
	 * 
	 * @return panel for this card
	 */
	public JPanel getPanel() {
		// Built lazily and only once, so fillPanel runs at most once per card and later calls
		// return the same panel.
		if (panel == null) {
			panel = new JPanel();
			panel.setLayout(new BoxLayout(panel, BoxLayout.Y_AXIS));
			fillPanel(panel);
		}
		return panel;
	}

	/**
	 * Returns the URL for this card; empty by default.
	 */
	public String getURL() {
		// the url for this card
		return "";
	}

	/**
	 * Contract to fill a panel with the content of this card.
	 * 
	 * @param panel
	 *          the panel to be filled
	 */
	protected abstract void fillPanel(JPanel panel);

	/**
	 * The level is stored with the card in every help path entry.
	 */
	protected void setLevel(int i) {
		level = i;
	}

	/**
	 * Will be called every time the card is activated (shown in the tab card
	 * panel). Basically a callback method for derived AbstractTabComponents that
	 * need to be synchronized to deselect. Empty by default.
	 */
	public void becomesVisible() {
		// empty, to be implemented in subclasses
	}

	/**
	 * Will be called every time the card is deactivated (shown somewhere else in
	 * the tab card panel). Empty by default.
	 */
	public void becomesInvisible() {
		// empty by default, may be implemented in subclasses
	}

	/**
	 * Add a change listener to this card. This implementation does not register
	 * the listener.
	 * 
	 * @param l
	 *          the {@link TabChangeListener} to be added
	 * 
	 */
	public void addChangeListener(TabChangeListener l) {
		// never mind
	}

	/**
	 * Remove a change listener from this card. This implementation does nothing.
	 * 
	 * @param l
	 *          the {@link TabChangeListener} to be removed
	 * 
	 */
	public void removeChangeListener(TabChangeListener l) {
		// never mind
	}

	protected void removeAllChangeListeners() {
		// never mind
	}

	/**
	 * Fire change listeners. Listeners will be fired in order of addition.
	 */
	protected void fireChangeEvent() {

		for (TabChangeListener l : tabChangeListeners)
			l.onChange(this);
	}

	/**
	 * Implement any functionality of this card necessary to carry out the display
	 * in the main window.
	 */
	protected abstract void doApply();

	/**
	 * Register this card as action listener of the passed component such that
	 * {@link #doApply()} will be executed on the ENTER key stroke.
	 * 
	 * @param comp
	 *          the component to which to add the ENTER key stroke
	 */
	protected void addEnterAction(final JComponent comp) {

		// The input-map key must equal the action-map key below. The default input map only acts
		// while comp itself has focus.
		comp.getInputMap().put(KeyStroke.getKeyStroke("ENTER"),
				DEFAULT_APPLY_BUTTON_TEXT);
		comp.getActionMap().put(DEFAULT_APPLY_BUTTON_TEXT, new AbstractAction() {
			private static final long serialVersionUID = 1L;

			public void actionPerformed(ActionEvent arg0) {
				doApply();
			}
		});
	}

	protected static JLabel createLabelFromLabelID(String labelID,
			String componentName) {

		// The resource key is componentName + ".label." + labelID, so "x" and "size" look up
		// "x.label.size".
		JLabel lab = new JLabel(Lang.getString(componentName + ".label." + labelID),
				SwingConstants.LEADING);
		return lab;
	}

	/**
	 * Returns labelID up to, but not including, its i-th dot. For example, "a.b.c" with i = 2
	 * gives "a.b". i must be at least 1, because i = 0 leaves begin at -1. If the string has
	 * exactly i - 1 dots, the whole string is returned. With fewer dots, begin passes the length
	 * and substring throws.
	 */
	protected static String shortenResourceID(String labelID, int i) {

		int begin = -1;
		for (int j = 0; j < i; j++) {

			begin++;
			while (begin < labelID.length() && labelID.charAt(begin) != '.') {
				begin++;
			}
		}
		return labelID.substring(0, begin);
	}

	public static final String DEFAULT_APPLY_BUTTON_TEXT = "apply";

	/**
	 * Orders cards by name only. Cards with equal names compare as 0 even though equals still
	 * compares identity.
	 */
	public int compareTo(AbstractTabCard other) {
		return cardName.compareTo(other.cardName);
	}

	@Override
	public String toString() {
		return cardName;
	}

}
