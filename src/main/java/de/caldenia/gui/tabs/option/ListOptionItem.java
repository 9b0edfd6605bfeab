package de.caldenia.gui.tabs.option;

import de.caldenia.collections.NetworkSet;
import de.caldenia.gui.tabs.AbstractCaldeniaOptionItem;
import de.caldenia.gui.tabs.CaldeniaOptionItem;
import de.caldenia.gui.tabs.option.xml.CollectionDeSerializer;
import de.caldenia.gui.tabs.option.xml.CaldeniaOptionItemDeSerializer;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.swing.Box;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.Scrollable;

/**
 * An arbitrary number of options in a list, each with an 'add' and 'remove' button. The option items are created by
 * {@link #createOptionItem()}.
 * 
 * @param <T>
 *            The value type of the listed option items
 */
public abstract class ListOptionItem<T> extends AbstractCaldeniaOptionItem<List<T>> {
	private static final ImageIcon PLUS_ICON = new ImageIcon(ListOptionItem.class.getResource("res/plus.png"));
	private static final ImageIcon MINUS_ICON = new ImageIcon(ListOptionItem.class.getResource("res/minus.png"));
	public final static int ITEM_SPACING_X = 2;
	private final static int ITEM_SPACING_Y = 2;

	private final static Insets MAIN_PANEL_INSETS = new Insets(ITEM_SPACING_Y, ITEM_SPACING_X, ITEM_SPACING_Y, ITEM_SPACING_X);
	private final static Insets DEFAULT_INSETS = new Insets(ITEM_SPACING_Y, 0, ITEM_SPACING_Y, ITEM_SPACING_X);

	private final JPanel panel;
	private final GridBagLayout layout;
	private final Component filler;
	private final List<Item> items = new ArrayList<Item>();
	private final GridBagConstraints gbc;
	private final JScrollPane scrollPane;
	private final JButton addFirst;
	/**
	 * Starts out as the Dimension used by TableOptionItem until setPreferredScrollableViewportSize
	 * replaces it.
	 */
	private Dimension preferredScrollableViewportSize = TableOptionItem.MINIMUM_TABLE_SIZE;
	private NetworkSet activeNetworkSet;
	private final boolean mayBeEmpty;
	private final JLabel emptyMessage;


	/**
	 * Constructor. Unless it may be empty, the newly created item has one empty option item by default.
	 * 
	 * @param mayBeEmpty
	 *            if true, this option item may be empty, if false, a 'minus' button, that would empty this option item, will be disabled if there is only one option item
	 */
	protected ListOptionItem(boolean mayBeEmpty) {
		super();
		this.mayBeEmpty = mayBeEmpty;
		panel = new ScrollableJPanel();
		layout = new GridBagLayout();
		panel.setLayout(layout);
		gbc = new GridBagConstraints();
		gbc.fill = GridBagConstraints.BOTH;
		gbc.insets = DEFAULT_INSETS;
		filler = Box.createGlue();
		// The filler is added once and updateList keeps it in the row below the last item with
		// weighty 1. This keeps the rows packed at the top when the viewport is taller than the
		// list.
		panel.add(filler);
		scrollPane = new JScrollPane(panel, JScrollPane.VERTICAL_SCROLLBAR_ALWAYS, JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
		emptyMessage = new JLabel("this list is empty");
		// The empty message and the first 'add' button stay in the panel at all times; updateList
		// only toggles whether they are visible.
		panel.add(emptyMessage, gbc);

		addFirst = new JButton(PLUS_ICON);
		addFirst.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent ae) {
				// Index -1 inserts the new row at position 0, because addItem inserts after the
				// given index.
				addItem(-1);
				updateList();
				fireListenersValueChanged(false);
			}
		});
		panel.add(addFirst, gbc);
		// With mayBeEmpty false, this leaves one blank row. The false result is ignored here.
		setValue(Collections.<T> emptyList());
	}

	/**
	 * Sets the preferred size of the viewport used to display the table of this {@link ListOptionItem}.
	 */
	public void setPreferredScrollableViewportSize(Dimension preferredScrollableViewportSize) {
		this.preferredScrollableViewportSize = preferredScrollableViewportSize;
	}

	@Override
	public void setActiveNetworkSet(NetworkSet activeNetworkSet) {
		this.activeNetworkSet = activeNetworkSet;
		for (Item item : this.items) {
			item.optionItem.setActiveNetworkSet(activeNetworkSet);
		}
	}

	/**
	 * gbc is shared and mutated. Every insets, weightx and fill change is put back before the next
	 * component, so each row starts from the same defaults. Column 0 takes the spare width; the
	 * buttons in columns 1 and 2 are not stretched. When the list is empty, addFirst sits in
	 * column 2, the same column as the 'remove' buttons.
	 */
	private void updateList() {// reposition the items after an update
		if (items.isEmpty()) {
			addFirst.setVisible(true);
			emptyMessage.setVisible(true);
			gbc.gridy = 0;
			gbc.gridx = 0;
			gbc.weightx = 1;
			gbc.insets = MAIN_PANEL_INSETS;
			layout.setConstraints(emptyMessage, gbc);
			gbc.insets = DEFAULT_INSETS;
			gbc.weightx = 0;
			gbc.fill = GridBagConstraints.NONE;
			gbc.gridx += 2;
			layout.setConstraints(addFirst, gbc);
			gbc.fill = GridBagConstraints.BOTH;
		} else {
			addFirst.setVisible(false);
			emptyMessage.setVisible(false);
			for (int i = 0; i < items.size(); i++) {
				Item item = items.get(i);
				gbc.gridy = i;
				gbc.gridx = 0;
				gbc.weightx = 1;
				gbc.insets = MAIN_PANEL_INSETS;
				layout.setConstraints(item.main, gbc);
				gbc.insets = DEFAULT_INSETS;
				gbc.weightx = 0;
				gbc.fill = GridBagConstraints.NONE;
				gbc.gridx++;
				layout.setConstraints(item.plus, gbc);
				gbc.gridx++;
				layout.setConstraints(item.minus, gbc);
				gbc.fill = GridBagConstraints.BOTH;
				// The only remaining row cannot be removed unless the list may be empty.
				item.minus.setEnabled(items.size() > 1 || mayBeEmpty);
				// The button listeners read this index, so it has to be refreshed after every add
				// or remove. Otherwise a button would act on a stale position.
				item.index = i;
			}
		}
		// gridy still holds the last row used, so the filler lands one row below it. An empty list
		// puts it in row 1.
		gbc.gridy++;
		gbc.gridx = 0;

		gbc.weighty = 1;
		layout.setConstraints(filler, gbc);
		gbc.weighty = 0;
		scrollPane.revalidate();
		scrollPane.repaint();
	}

	private Item addItem(int index) {
		Item item = new Item();
		// Inserts after the given index. With 3 rows, addItem(2) appends at position 3, and
		// addItem(-1) puts the row first.
		items.add(index + 1, item);
		panel.add(item.main);
		panel.add(item.plus);
		panel.add(item.minus);
		// A new row gets the network set that is currently active, so it matches the existing
		// rows.
		item.optionItem.setActiveNetworkSet(activeNetworkSet);
		return item;
	}

	private void removeItem(int index) {
		Item item = items.remove(index);
		panel.remove(item.main);
		panel.remove(item.plus);
		panel.remove(item.minus);
		item.optionItem.removeActionListener(this.valueChangedProxy);
	}

	/**
	 * 
	 * {@link JPanel} which implements the {@link Scrollable} interface
	 */
	private class ScrollableJPanel extends JPanel implements Scrollable {
		private final int lineHeight;

		public ScrollableJPanel() {
			super();
			FontMetrics metrics = getFontMetrics(getFont());
			// One scroll step, both unit and block, is a line height plus the descent.
			lineHeight = metrics.getHeight() + metrics.getDescent();
		}

		/**
		 * See {@link Scrollable#getPreferredScrollableViewportSize()}
		 */
		public Dimension getPreferredScrollableViewportSize() {
			return preferredScrollableViewportSize;
		}

		/**
		 * Always returns the line height
		 * 
		 * @see Scrollable#getScrollableUnitIncrement(java.awt.Rectangle, int, int)
		 */
		public int getScrollableUnitIncrement(Rectangle visibleRect, int orientation, int direction) {
			return lineHeight;
		}

		/**
		 * Always returns the line height
		 * 
		 * @see Scrollable#getScrollableBlockIncrement(java.awt.Rectangle, int, int)
		 */
		public int getScrollableBlockIncrement(Rectangle visibleRect, int orientation, int direction) {
			return lineHeight;
		}

		/**
		 * Always returns true
		 * 
		 * @see Scrollable#getScrollableTracksViewportWidth()
		 */
		public boolean getScrollableTracksViewportWidth() {
			// Tracking the viewport width keeps rows as wide as the view. Not tracking the height
			// lets the vertical scrollbar scroll the rows.
			return true;
		}

		/**
		 * Always return false
		 * 
		 * @see Scrollable#getScrollableTracksViewportHeight()
		 */
		public boolean getScrollableTracksViewportHeight() {
			return false;
		}
	}

	/**
	 * Each item has a main option item and 'add' and 'remove' buttons
	 */
	private final class Item {
		private final JComponent main;
		private final JButton plus;
		private final JButton minus;
		private final CaldeniaOptionItem<T> optionItem;
		private int index;

		private Item() {
			// Each row gets its own new option item from the subclass.
			optionItem = createOptionItem();
			main = optionItem.getComponent();
			plus = new JButton(PLUS_ICON);
			minus = new JButton(MINUS_ICON);
			plus.addActionListener(new ActionListener() {

				@Override
				public void actionPerformed(ActionEvent ae) {
					// The new row goes directly below this one.
					addItem(index);
					updateList();
					fireListenersValueChanged(false);
				}
			});
			minus.addActionListener(new ActionListener() {
				@Override
				public void actionPerformed(ActionEvent ae) {
					removeItem(index);
					updateList();
					fireListenersValueChanged(false);
				}
			});
			// Value changes of a row are passed on to this item's listeners.
			optionItem.addValueChangeListener(valueChangedProxy);
		}
	}

	public JComponent getComponent() {
		return scrollPane;
	}

	/**
	 * Called to create an new instance of an option item
	 * 
	 * @return A new instance of an option item
	 */
	protected abstract CaldeniaOptionItem<T> createOptionItem();

	/**
	 * Returns the values of all the item items as a List of the option item's values
	 */
	public List<T> getValue() {
		// A new list is built on every call.
		List<T> list = new ArrayList<T>();
		for (Item item : items) {
			list.add(item.optionItem.getValue());
		}
		return list;
	}

	/**
	 * Returns whether or not all of the options have a valid value (and explicitly check the value if this parameter is true)
	 */
	public boolean hasValue(boolean explicitCheck) {
		for (Item item : items) {
			if (!item.optionItem.hasValue(explicitCheck)) {
				return false;
			}
		}
		return true;
	}

	/**
	 * Set the values of the option items by creating a new option item for each value in <code>value</code>
	 * 
	 * @return <code>true</code> if the values were applied to the option item(s), <code>false</code> otherwise
	 */
	public boolean setValue(List<T> value) {
		// All existing rows are discarded first. Values are never merged into rows that already
		// exist.
		while (!items.isEmpty()) {
			removeItem(0);
		}
		// A list that may not be empty keeps one blank row, and false reports that the given value
		// was not applied as is.
		if (value.isEmpty() && !mayBeEmpty) {
			addItem(-1);
			updateList();
			return false;
		}
		boolean success = true;
		for (T element : value) {
			// &= still applies every element after a failure. The result is false if any element
			// was rejected. items.size() - 1 appends at the end.
			success &= addItem(items.size() - 1).optionItem.setValue(element);
		}
		updateList();
		return success;
	}

	/**
	 * @see AbstractCaldeniaOptionItem#getDeSerializer()
	 */
	public CaldeniaOptionItemDeSerializer<List<T>> getDeSerializer() {
		// Uses the first row, or a newly created option item if the list has no rows.
		final CaldeniaOptionItemDeSerializer<T> elementDeSerializer = (items.isEmpty() ? createOptionItem() : items.get(0).optionItem).getDeSerializer();
		final CollectionDeSerializer.ListDeSerializer<T> deSerializer = new CollectionDeSerializer.ListDeSerializer<T>(elementDeSerializer);
		return deSerializer;
	}
}
