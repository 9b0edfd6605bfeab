/*
 * Card that shows a label and a combo box above a CardLayout panel, and displays the child card
 * picked in the box. Children are added to the card panel under their card names.
 * updateSelectionComponents refills the box from childCards with its listener detached, so a
 * refill is not handled as a user pick. Column widths are gathered across the whole card tree into
 * one two-slot array and then applied as fixed sizes, a pass started only by the top-level card.
 */
package de.caldenia.gui.tabs;

import de.caldenia.util.ComponentUtils;

import java.awt.CardLayout;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * A card that displays a drop down menu to select one of its children card.
 * The chosen child card will be displayed right below.
 */
public class DropdownChooseCard extends AbstractChooseCard {
	
	/**
	 * The selection box.
	 */
	protected JComboBox<AbstractTabCard> selectionBox;
	
	/**
	 * A listener that is notified when the selection has been changed.
	 */
	protected ActionListener selectionListener;
	
	private final JLabel label;
	
	private final CardLayout cardLayout = new CardLayout();
	
	/**
	 * This array is shared across the tree: slot 0 holds the widest label and slot 1 the widest
	 * selection box.
	 */
	int[] maxColumnWidth;

	public DropdownChooseCard(String label, String cardName) {
		super(cardName);
		cardPanel.setLayout(cardLayout);
		selectionBox = new JComboBox<AbstractTabCard>();
		this.label = new JLabel(label);
		this.label.setLabelFor(selectionBox);
		this.label.setEnabled(selectionBox.isEnabled());
		addEnterAction(selectionBox);
		
		selectionListener = new ActionListener() {
			
			public void actionPerformed(ActionEvent e) {
				selectionChanged();
			}
		};
	}
	
	@Override
	protected void showSelectedChildCard() {
		cardLayout.show(cardPanel, selectedChildCard.getCardName());
	}
	
	@Override
	protected void addChildCard(AbstractTabCard childCard) {
		cardPanel.add(childCard.getPanel(), childCard.getCardName());
	}
	
	/* (non-Javadoc)
	 * @see de.caldenia.gui.tabs.AbstractTabCard#adjustMaxColumnWidth(int[])
	 */
	@Override
	public void adjustMaxColumnWidth(int[] widths) {
		// The widths only grow. For example, labels of 80, 120 and 95 pixels leave slot 0 at 120,
		// because each card raises the slots and passes the same array to its children.
		widths[0] = Math.max(widths[0], label.getPreferredSize().width);
		widths[1] = Math.max(widths[1], selectionBox.getPreferredSize().width);
		
		for (AbstractTabCard c : childCards) {
			c.adjustMaxColumnWidth(widths);
		}
		
		// Every card keeps this same array, which applyMaxColumnWidth reads.
		this.maxColumnWidth = widths;
	}
	
	/**
	 * Determines the new selected child and sets everything up.
	 */
	protected void selectionChanged() {
		selectionChanged((AbstractTabCard)selectionBox.getSelectedItem());
	}
	
	/* (non-Javadoc)
	 * @see de.caldenia.gui.tabs.AbstractTabCard#updateSelectionComponents()
	 */
	@Override
	public void updateSelectionComponents() {
		// Detached so that removeAllItems and addItem do not trigger selectionChanged.
		selectionBox.removeActionListener(selectionListener);
		selectionBox.removeAllItems();
		for (AbstractTabCard c : childCards) {
			selectionBox.addItem(c);
		}
		if (selectedChildCard == null) {
			// With no earlier selection the first child is chosen; this needs at least one child,
			// since index 0 on an empty box throws.
			selectionBox.setSelectedIndex(0);
			selectedChildCard = selectionBox.getItemAt(0);
		} else {
			selectionBox.setSelectedItem(selectedChildCard);
		}
		selectionBox.addActionListener(selectionListener);
		// Listeners are notified even if the selection did not change.
		selectedChildCard.fireChangeEvent();
	}

	@Override
	public void initCardHierarchy() {
		// Only the root at level 0 collects and applies the widths, because both passes already
		// recurse through every descendant.
		if (level == 0) {
			maxColumnWidth = new int[] {0, 0};
			this.adjustMaxColumnWidth(maxColumnWidth);
			this.applyMaxColumnWidth();
		}
		super.initCardHierarchy();
	}
	
	@Override
	protected void applyMaxColumnWidth() {
		ComponentUtils.setFixedSize(label, maxColumnWidth[0], label.getPreferredSize().height);
		ComponentUtils.setFixedSize(selectionBox, maxColumnWidth[1], selectionBox.getPreferredSize().height);
		for (AbstractTabCard c : childCards) {
			c.applyMaxColumnWidth();
		}
	}
	
	@Override
	protected void fillPanel(JPanel panel) {
		JPanel selectionPanel = new JPanel(new GridBagLayout());

		GridBagConstraints gbc = new GridBagConstraints();
		gbc.gridx = 0;
		gbc.gridy = 0;
		gbc.fill = GridBagConstraints.HORIZONTAL;
		gbc.weighty = 0;
		gbc.weightx = 0;
		selectionPanel.add(label, gbc);

		gbc.gridx++;
		gbc.anchor = GridBagConstraints.WEST;
		gbc.weightx = 1;
		gbc.insets = new Insets(0, 10, 0, 0);
		selectionPanel.add(selectionBox, gbc);

		selectionPanel.setBorder(BorderFactory.createEmptyBorder(6,6,0,6));
		// Caps the maximum height at the minimum height so that layouts honoring maximum sizes do
		// not stretch the selection row.
		selectionPanel.setMaximumSize(new Dimension(selectionPanel.getMaximumSize().width, selectionPanel.getMinimumSize().height));
		
		panel.add(selectionPanel);

		panel.add(cardPanel);
	}
}
