/*
 * Wraps a dropdown of three parallel-edge filter values in a one-row panel that reads "parallel
 * links of ... are selected". Value, validity, persistence and network-set calls are all forwarded
 * to the inner dropdown. The panel itself adds only layout and labels.
 */
package de.caldenia.selection.filter.gui;

import de.caldenia.collections.NetworkSet;
import de.caldenia.gui.tabs.AbstractCaldeniaOptionItem;
import de.caldenia.gui.tabs.option.DropdownOptionItem;
import de.caldenia.gui.tabs.option.xml.CaldeniaOptionItemDeSerializer;
import de.caldenia.selection.filter.EdgeParallelFilter;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.Box;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;

public class EdgeParallelSelector extends AbstractCaldeniaOptionItem<EdgeParallelFilter> {

	private static final int ITEM_SPACING = 2;

	/**
	 * The three choices are the filter's own constants, listed as undirected, same, opposite; the
	 * dropdown's value is the selected filter itself.
	 */
	private final DropdownOptionItem<EdgeParallelFilter> direction = new DropdownOptionItem<EdgeParallelFilter>(new EdgeParallelFilter[] {
			EdgeParallelFilter.UNDIRECTED, EdgeParallelFilter.SAME, EdgeParallelFilter.OPPOSITE });

	private final JPanel panel = new JPanel(new GridBagLayout());

	public EdgeParallelSelector() {
		final GridBagConstraints gc = new GridBagConstraints();
		// Padding is applied only on the left of each item.
		gc.insets = new Insets(0, ITEM_SPACING, 0, 0);
		gc.fill = GridBagConstraints.BOTH;
		gc.gridy = 0;
		panel.add(new JLabel("parallel links of"), gc);
		panel.add(direction.getComponent(), gc);
		panel.add(new JLabel("are selected"), gc);
		// The trailing glue is the only component with horizontal weight, so it absorbs extra
		// width and keeps the labels and dropdown at the left.
		gc.weightx = 1;
		panel.add(Box.createGlue(), gc);
	}

	@Override
	public JComponent getComponent() {
		return panel;
	}

	@Override
	public EdgeParallelFilter getValue() {
		return direction.getValue();
	}

	@Override
	public boolean hasValue(boolean showOptionPane) {
		return direction.hasValue(showOptionPane);
	}

	@Override
	public boolean setValue(EdgeParallelFilter v) {
		// Returns true regardless of what the dropdown's own setValue reports.
		direction.setValue(v);
		return true;
	}

	@Override
	public CaldeniaOptionItemDeSerializer<EdgeParallelFilter> getDeSerializer() {
		return direction.getDeSerializer();
	}

	@Override
	public void setActiveNetworkSet(NetworkSet set) {
		direction.setActiveNetworkSet(set);
	}

}
