/*
 * Builds a one-row panel of three check boxes (both nodes, sender only, receiver only) that maps
 * to and from an EdgeConfirmationFilter. getValue reads the three boxes into a new filter, and
 * setValue copies a filter's three flags back into them. The deserializer writes and reads the
 * same three flags as booleans under fixed keys, so the panel, the filter and the stored XML all
 * carry the same flags. No network data is needed.
 */
package de.caldenia.selection.filter.gui;

import de.caldenia.collections.NetworkSet;
import de.caldenia.gui.tabs.AbstractCaldeniaOptionItem;
import de.caldenia.gui.tabs.option.xml.CaldeniaOptionItemDeSerializer;
import de.caldenia.selection.filter.EdgeConfirmationFilter;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;

import org.w3c.dom.Element;

public class EdgeConfirmationSelector extends AbstractCaldeniaOptionItem<EdgeConfirmationFilter> {

	/**
	 * XML keys for the three flags; the receiver and sender flags are stored under "target" and
	 * "source", which differ from the check box labels.
	 */
	private static final String BOTH = "both";
	private static final String RECEIVER_ONLY = "target";
	private static final String SENDER_ONLY = "source";

	private static final int ITEM_SPACING = 2;

	private final JCheckBox sender = new JCheckBox("sender only");
	private final JCheckBox receiver = new JCheckBox("receiver only");
	private final JCheckBox both = new JCheckBox("both nodes");
	
	private final JPanel panel = new JPanel(new GridBagLayout());

	public EdgeConfirmationSelector() {
		GridBagConstraints gc = new GridBagConstraints();
		gc.insets = new Insets(0,ITEM_SPACING,0,ITEM_SPACING);
		gc.fill = GridBagConstraints.BOTH;
		gc.gridy = 0;
		
		// Only the both-nodes box starts checked, so a fresh selector yields a filter with just
		// the both flag set.
		both.setSelected(true);
		
		panel.add(new JLabel("confirmed by"), gc);
		panel.add(both, gc);
		panel.add(sender, gc);
		panel.add(receiver, gc);
		
		// The trailing empty label is the only component with horizontal weight, so it absorbs
		// spare width and the check boxes stay packed at the left.
		gc.weightx = 1;
		panel.add(new JLabel(), gc);
	}

	@Override
	public JComponent getComponent() {
		return panel;
	}

	@Override
	public EdgeConfirmationFilter getValue() {
		boolean sender = this.sender.isSelected();
		boolean receiver = this.receiver.isSelected();
		boolean both = this.both.isSelected();
		// The filter constructor takes sender, both, receiver in that order, which is not the
		// order of the boxes on screen.
		return new EdgeConfirmationFilter(sender, both, receiver);
	}

	@Override
	public boolean setValue(EdgeConfirmationFilter value) {
		sender.setSelected(value.isMatchSender());
		receiver.setSelected(value.isMatchReceiver());
		both.setSelected(value.isMatchBoth());
		return true;
	}
	
	@Override
	public CaldeniaOptionItemDeSerializer<EdgeConfirmationFilter> getDeSerializer() {
		return new CaldeniaOptionItemDeSerializer<EdgeConfirmationFilter>() {

			@Override
			public void storeToXML(Element e, EdgeConfirmationFilter value) {
				storeBool(e, BOTH, value.isMatchBoth());
				storeBool(e, SENDER_ONLY, value.isMatchSender());
				storeBool(e, RECEIVER_ONLY, value.isMatchReceiver());
			}

			@Override
			public EdgeConfirmationFilter loadFromXML(Element e) {
				boolean sender = loadBool(e, SENDER_ONLY);
				boolean receiver = loadBool(e, RECEIVER_ONLY);
				boolean both = loadBool(e, BOTH);
				// Uses the same argument order as getValue, so a stored filter loads back with
				// each flag in its place.
				return new EdgeConfirmationFilter(sender, both, receiver);
			}
			
		};
	}
	
	@Override
	public void setActiveNetworkSet(NetworkSet set) {
		//this filter does not need to know what networks are present
	}

}
