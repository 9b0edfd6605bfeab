/*
 * Builds a Swing form for a property model, with one editor per option item from the controller.
 * Each item goes either in two columns (a label, then its editor) or as one component spanning
 * both columns. Items that share a titled group are nested in a bordered sub-panel. Items under a
 * controller group become cards in a CardLayout, and the value of a controlling editor picks the
 * card shown. The constructor does the whole build: buildPanel buckets card selectors by
 * controller id, addEditors walks the items and recurses once per card, and the shared bookkeeping
 * is then cleared. Small listener classes keep labels, group titles, enable switches and cards in
 * step with editor property changes.
 */
package org.calderio.graphml.editor;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.SwingConstants;
import javax.swing.border.Border;
import javax.swing.border.TitledBorder;

import org.calderio.graphml.util.Ordering;

@SuppressWarnings("rawtypes")
class AttributeEditorPanel extends AbstractCompositeEditor {
	private JPanel panel;
	/**
	 * The model and controller are set only while the constructor builds the panel and are null
	 * afterwards.
	 */
	private PropertyModel items;
	private Controller controller;

	/** map from controller id to OptionGroupCard value */
	private final Map cardsByControllerId;

	/** Set of processed items and groups.
	 */
	private final Set addedItems;

	public AttributeEditorPanel(PropertyModel items, Controller controller) {
		super(items.size());
		this.items = items;
		this.controller = controller;
		this.addedItems = new HashSet();
		this.cardsByControllerId = new HashMap();
		panel = buildPanel();
		// From here on buildPanel, addEditors and getItems can no longer run, since each of them
		// reads these fields.
		this.items = null;
		this.controller = null;
	}

	public JComponent getComponent() {
		return panel;
	}

	private JPanel buildPanel() {
		// A non-empty String prefix scopes resource keys, e.g. prefix "node" gives "node." and
		// keys like "node.GROUP.Style"; any other value gives no prefix.
		final Object prefix = items.getProperty(PropertyModel.PREFIX_KEY);
		final String itemPrefix = (prefix instanceof String && ((String) prefix)
				.length() > 0) ? prefix + "." : "";
		final PanelLayout layout = new PanelLayout();
		final JPanel panel = new JPanel();

		panel.setBorder(BorderFactory.createEmptyBorder(6, 6, 0, 6));
		panel.setLayout(layout);

		OptionGroupCard card = null;
		// First pass: for each controller id, gathers every distinct selector that is some item's
		// controller group, so addEditors can lay out all sibling cards together when it meets the
		// first of them.
		for (int i = 0, n = items.size(); i < n; i++) {
			final OptionItem item = items.getItem(i);
			final ItemSelector sel = findControllerGroup(item);
			if (sel != null) {
				final Object key = sel.getAttribute(Controller.ATTRIBUTE_CONTROLLER_ID);
				card = (OptionGroupCard) cardsByControllerId.get(key);
				if (card == null) {
					card = new OptionGroupCard();
					cardsByControllerId.put(key, card);
				}
				card.addSelector(sel);
			}
		}

		// Second pass: places the editors, using the cards gathered above.
		addEditors(items.iterator(), itemPrefix, panel, layout);

		// The cards and the added-set only serve this build; the listeners that setPanel and
		// setEditor registered keep their own references to the panel.
		for (Iterator it = cardsByControllerId.values().iterator(); it.hasNext();)
		{
			card = (OptionGroupCard) it.next();
			card.release();
		}
		cardsByControllerId.clear();
		addedItems.clear();
		return panel;
	}

	/**
	 * Lays out the iterator's items into the given panel and calls itself for each card's items.
	 * groupC.gridy counts rows of the given panel. labelC, fieldC and fullC count rows of
	 * whichever panel receives editors at the moment, either this panel or the current titled
	 * group panel.
	 */
	@SuppressWarnings("unchecked")
	private void addEditors(Iterator i, String itemPrefix, JPanel panel,
			PanelLayout layout) {
		JPanel tPanel = null; // current group panel

		// The titled-group insets apply inside a bordered group panel, the others directly in the
		// given panel; they are swapped in as the loop enters or leaves a group.
		final Insets titledGroupLabelInsets = new Insets(3, 3, 4, 4);
		final Insets labelInsets = new Insets(3, 7, 4, 4);
		final Insets titledGroupFieldInsets = new Insets(1, 3, 4, 3);
		final Insets fieldInsets = new Insets(1, 3, 4, 7);
		final Insets titledGroupFullInsets = new Insets(1, 3, 4, 3);
		final Insets fullInsets = new Insets(1, 7, 4, 7);

		boolean filledVertical = false;

		// constraints for current panel
		final LayoutConstraints labelC = new LayoutConstraints();
		// Labels take column 0 at their natural size.
		labelC.gridy = 0;
		labelC.anchor = GridBagConstraints.NORTHWEST;
		labelC.fill = GridBagConstraints.NONE;
		labelC.gridwidth = 1;
		labelC.gridheight = 1;
		labelC.weightx = 0;
		labelC.weighty = 0;
		labelC.gridx = 0;
		labelC.insets = labelInsets;

		// An editor beside a label takes column 1 and all spare width.
		final LayoutConstraints fieldC = new LayoutConstraints();
		fieldC.gridy = 0;
		fieldC.anchor = GridBagConstraints.NORTHWEST;
		fieldC.fill = GridBagConstraints.HORIZONTAL;
		fieldC.gridwidth = 1;
		fieldC.gridheight = 1;
		fieldC.weightx = 1;
		fieldC.weighty = 0;
		fieldC.gridx = 1;
		fieldC.insets = fieldInsets;

		// Items without a visible name span both columns.
		final LayoutConstraints fullC = new LayoutConstraints();
		fullC.anchor = GridBagConstraints.NORTHWEST;
		fullC.fill = GridBagConstraints.BOTH;
		fullC.gridwidth = 2;
		fullC.gridheight = 1;
		fullC.weightx = 1;
		fullC.weighty = 0;
		fullC.gridx = 0;
		fullC.gridy = 0;
		fullC.insets = fullInsets;

		// constraints for the titled group panels
		final LayoutConstraints groupC = new LayoutConstraints();
		// Places each titled group panel in the given panel; its gridy is the next free row there.
		groupC.anchor = GridBagConstraints.NORTHWEST;
		groupC.fill = GridBagConstraints.BOTH;
		groupC.insets.top = 4;
		groupC.insets.bottom = 8;
		groupC.gridwidth = 2;
		groupC.gridheight = 1;
		groupC.weightx = 1;
		groupC.weighty = 0;
		groupC.gridx = 0;
		groupC.gridy = 0;

		// constraints for the card panel of a controller group
		final LayoutConstraints cardC = new LayoutConstraints();
		// Places a card wrapper; its row is set just before each use.
		cardC.anchor = GridBagConstraints.NORTHWEST;
		cardC.fill = GridBagConstraints.BOTH;
		cardC.insets.top = 4;
		cardC.insets.bottom = 8;
		cardC.gridwidth = 2;
		cardC.gridheight = 1;
		cardC.weightx = 1;
		cardC.weighty = 0;
		cardC.gridx = 0;
		cardC.gridy = 0;

		final LayoutConstraints panelC = new LayoutConstraints();

		// May be null; then titles and names are shown unlocalized and no tooltips or help actions
		// are looked up.
		final ResourceFactory rFactory = controller.getGuiFactory();
		// Orders a card's items by their index in the model, e.g. items at indices 5 and 2 come
		// out 2 then 5, whatever order the selector yields; it reads the items field, so it only
		// works during construction.
		final Comparator itemComparator = new Comparator() {
			public int compare(Object o1, Object o2) {
				return Ordering.compare(
						getItems(AttributeEditorPanel.this).indexOf(o1),
						getItems(AttributeEditorPanel.this).indexOf(o2));
			}
		};

		List items;
		Iterator j;

		Editor tEd;
		JComponent tC;
		String prefKey;
		Object option;
		String tooltip;
		String prefixKey;
		Action helpAction;
		OptionItem item;

		// reference to current group
		ItemSelector titledGroup = null;
		GroupEnabledListener groupEnabledListener = null;

		item_loop: while (i.hasNext()) {
			item = (OptionItem) i.next();

			// Skips anything already placed, including items a recursive call put into a card.
			if (addedItems.contains(item)) {
				continue;
			}

			ItemSelector checkGroup = findTitledGroup(item);

			// A titled group that is marked as added while its cards are built counts as no group,
			// so the recursion puts card items directly into the card panel.
			if (checkGroup != null && !addedItems.contains(checkGroup)) {

				// A new group panel opens only when the group differs from the last one opened;
				// consecutive items of that group then share it.
				if (checkGroup != titledGroup) {
					// a new titled group item starts
					titledGroup = checkGroup;

					String groupName = (String) titledGroup
							.getAttribute("OptionGroup.title");
					String visibleName;
					if (rFactory != null) {
						// we want i18n title for the panel
						prefixKey = itemPrefix + "GROUP." + groupName;
						// E.g. prefix "node." and group "Style" look up "node.GROUP.Style".
						visibleName = rFactory.getString(prefixKey);
					} else {
						visibleName = groupName;
					}

					// create group panel the subsequent items will be added to.
					tPanel = new JPanel(layout.newLayout());
					tPanel.setBorder(BorderFactory.createTitledBorder(visibleName));
					// tracks the enabled state of the group's editors
					groupEnabledListener = new GroupEnabledListener(tPanel);
					panel.add(tPanel, groupC);

					// set new gridY value for this group
					groupC.gridy += 1;

					// Inside the group, rows restart at 0 and the tighter insets apply;
					// groupC.gridy has already moved past the group panel.
					labelC.insets = titledGroupLabelInsets;
					fieldC.insets = titledGroupFieldInsets;
					fullC.insets = titledGroupFullInsets;

					labelC.gridy = 0;
					fieldC.gridy = 0;
					fullC.gridy = 0;
				}
			}
			else {
				// Outside a titled group, rows continue from the given panel's row counter.
				tPanel = null;
				groupEnabledListener = null;

				labelC.insets = labelInsets;
				fieldC.insets = fieldInsets;
				fullC.insets = fullInsets;

				labelC.gridy = groupC.gridy;
				fieldC.gridy = groupC.gridy;
				fullC.gridy = groupC.gridy;
			}

			// controller group of this item
			ItemSelector checkControllerGroup = findControllerGroup(item);
			// The first item met from a controller group triggers layout of every card that shares
			// its controller id; the other items of those cards are then skipped as already added.
			if (checkControllerGroup != null && !addedItems.contains(checkControllerGroup)) {

				// keep the titled group from being opened again while the cards are built
				boolean groupMarked = false;
				// Marks the enclosing titled group so the recursive calls below don't open it
				// again inside each card; the mark is undone afterwards.
				if (checkGroup != null && !addedItems.contains(checkGroup)) {
					addedItems.add(checkGroup);
					groupMarked = true;
				}

				// layout the card groups
				JPanel wrapperPanel = new JPanel(new CardLayout());
				OptionGroupCard cardGroup = (OptionGroupCard) cardsByControllerId.get(
						checkControllerGroup.getAttribute(Controller.ATTRIBUTE_CONTROLLER_ID));
				for (Iterator cardGroupIterator = cardGroup.iterator(); cardGroupIterator.hasNext();) {
					ItemSelector cardItemSelector = (ItemSelector) cardGroupIterator.next();
					final Object cardTitle;
					JPanel cardPanel;

					// Marked before recursing so nested calls don't lay out this card a second
					// time.
					addedItems.add(cardItemSelector);

					cardPanel = new JPanel(layout.newLayout());
					layout.addLayoutComponent(cardPanel, panelC);

					items = new ArrayList();
					for (j = cardItemSelector.iterator(); j.hasNext();) {
						items.add(j.next());
					}
					Ordering.sort(items, itemComparator);
					addEditors(items.iterator(), itemPrefix, cardPanel, layout);

					cardTitle = cardItemSelector.getAttribute("OptionGroup.title");

					if (cardTitle instanceof String) {
						cardPanel.setBorder(BorderFactory.createTitledBorder((String) (rFactory == null ?
								cardTitle :
								rFactory.getString(itemPrefix + "GROUP." + cardTitle))));
					}
					// CardLayout needs the card id to be a String; the controlling editor's value
					// string must equal it for that card to be shown.
					wrapperPanel.add(cardPanel, cardItemSelector.getAttribute(
							Controller.ATTRIBUTE_CARD_ID));
				}

				// Whichever of setPanel and setEditor runs second starts syncing the visible card.
				cardGroup.setPanel(wrapperPanel);
				// At top level the wrapper takes the given panel's row; inside a titled group it
				// takes the group's current row.
				cardC.gridy = (tPanel == null) ? groupC.gridy : labelC.gridy;
				(tPanel == null ? panel : tPanel).add(wrapperPanel, cardC);

				// advance to the next row
				labelC.gridy += 1;
				fieldC.gridy += 1;
				fullC.gridy += 1;

				if (tPanel == null) {
					// added outside of a titled group
					groupC.gridy += 1;
				}

				// Unmarking lets later items of the same titled group still be placed in it.
				if (groupMarked) {
					addedItems.remove(checkGroup);
				}

				// The recursive call already placed the triggering item inside a card.
				continue item_loop;
			}

			prefKey = ItemKeys.keyOf(item);

			tEd = controller.createEditor(item);
			addedItems.add(item);
			addEditor(tEd);
			// An item that itself carries a controller id is the controlling editor, and its value
			// picks the visible card; the id must match a card gathered in buildPanel.
			option = item.getAttribute(Controller.ATTRIBUTE_CONTROLLER_ID);
			if (option != null) {
				((OptionGroupCard) cardsByControllerId.get(option)).setEditor(tEd);
			}
			// register group enable listener
			if (groupEnabledListener != null) {
				// Lets the titled group panel track whether any of its editors is enabled.
				groupEnabledListener.register(tEd);
			}
			// get weighty
			Object fillWeightObj = item.getAttribute(Controller.FILL_SPACE_WEIGHT);
			double weight = 0d;
			if (item instanceof CommentOptionItem ||
					(fillWeightObj instanceof Number &&
					((Number) fillWeightObj).doubleValue() > 0d)) {
				weight = 10d;
				if (fillWeightObj instanceof Number &&
						((Number) fillWeightObj).doubleValue() > 0d) {
					weight = ((Number) fillWeightObj).doubleValue();
				}
				fullC.weighty = weight;
				fieldC.weighty = weight;
				fullC.fill = GridBagConstraints.BOTH;
				fieldC.fill = GridBagConstraints.BOTH;
				// Once a row stretches, the trailing filler below is no longer needed.
				filledVertical = filledVertical || (weight > 0);
			}

			tooltip = item.getTipText();
			if (tooltip == null && rFactory != null) {
				tooltip = rFactory.getString(prefKey + ".TOOLTIP");
				// A resource result ending in "TOOLTIP" is treated as no tooltip.
				if (tooltip != null && tooltip.endsWith("TOOLTIP")) {
					tooltip = null;
				}
			}

			HelpPopupListener l = new HelpPopupListener();

			if (item.wantsVisibleName()) {
				String visibleName = item.getName();

				helpAction = null;
				// With a resource factory, the localized string replaces the item's raw name.
				if (rFactory != null) {
					// localized name of the item
					visibleName = rFactory.getString(prefKey);
					// help action for the item
					helpAction = rFactory.getAction(prefKey + ".ONLINE_HELP.URL");
				}
				JComponent lC = new JLabel(visibleName, SwingConstants.LEFT);
				((JLabel) lC).setVerticalAlignment(SwingConstants.TOP);
				((JLabel) lC).setText(visibleName);
				// Keeps the label's enabled state in step with the editor's after setup.
				bindLabelEnabled((JLabel) lC, tEd);
				lC.setEnabled(tEd.isEnabled());

				// A Boolean here adds a checkbox before the label that enables or disables the
				// editor; its value is the starting state and overrides the editor's current one.
				Object switchEnableObject = item.getAttribute(
						"DefaultEditorFactory.inlineEnabledEditorState");
				if (switchEnableObject instanceof Boolean) {
					//show the switch for enabling the parameter!
					final JLabel fLC = (JLabel) lC;
					final Editor fEd = tEd;
					final JCheckBox cBox = new JCheckBox();
					cBox.setMargin(new Insets(0, 0, 0, 0));
					cBox.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 3));
					// Clearing active around the update makes the switch listener ignore any
					// action the programmatic selection could fire, so the editor isn't set again
					// from its own change.
					final SwitchListener listener = new SwitchListener(fLC, cBox, tEd);
					if (tEd instanceof PropertyChangeSource) {
						((PropertyChangeSource) tEd).addPropertyChangeListener(
								"enabled",
								new PropertyChangeListener() {
									public void propertyChange(PropertyChangeEvent evt) {
										listener.active = false;
										cBox.setSelected(fEd.isEnabled());
										listener.active = true;
									}
								});
					}
					cBox.addActionListener(listener);
					boolean selected = ((Boolean) switchEnableObject).booleanValue();
					cBox.setSelected(selected);

					fLC.setEnabled(selected);
					tEd.setEnabled(selected);
					JPanel enablePanel = new JPanel(new BorderLayout());
					enablePanel.add(cBox, BorderLayout.WEST);
					enablePanel.add(lC, BorderLayout.CENTER);
					(tPanel == null ? panel : tPanel).add(enablePanel, labelC);
				} else {
					(tPanel == null ? panel : tPanel).add(lC, labelC);
				}
				// A popup-trigger click on the label offers the help action, which is stored as a
				// client property for the popup listener to read.
				if (helpAction != null) {
					lC.addMouseListener(l);
					lC.putClientProperty("HELP_ACTION_KEY", helpAction);
				}

				tC = tEd.getComponent();
				(tPanel == null ? panel : tPanel).add(tC, fieldC);
				((JLabel) lC).setLabelFor(tC);

				if (tooltip != null && tooltip.trim().length() > 0) {
					((JLabel) lC).setToolTipText(tooltip);
				}
			} else {
				tC = tEd.getComponent();
				(tPanel == null ? panel : tPanel).add(tC, fullC);
			}
			// The editor gets the tooltip too unless it already has its own.
			if (tooltip != null && tooltip.trim().length() > 0 &&
					tC.getToolTipText() == null) {
				tC.setToolTipText(tooltip);
			}

			// increase gridy
			labelC.gridy += 1;
			// E.g. an item on row 3 at top level leaves the next item on row 4, and groupC.gridy
			// moves to 4 as well.
			fieldC.gridy += 1;
			fullC.gridy += 1;

			if (tPanel == null) {
				// added outside of a titled group
				groupC.gridy += 1;
			}

			// Resets the shared constraints so the next row does not inherit the stretch.
			if (weight > 0) {
				fullC.weighty = 0;
				fieldC.weighty = 0;
				fullC.fill = GridBagConstraints.HORIZONTAL;
				fieldC.fill = GridBagConstraints.HORIZONTAL;
			}
		}

		// If no row stretches, an empty panel with weighty 1 takes the spare height; each
		// recursive call decides this for its own panel.
		if (!filledVertical) {
			final LayoutConstraints filler = new LayoutConstraints();
			filler.weightx = 1;
			filler.weighty = 1;
			filler.gridwidth = 2;
			filler.gridheight = 1;
			filler.gridx = 0;
			filler.gridy = -1;
			filler.fill = GridBagConstraints.BOTH;
			JPanel tempP = new JPanel();
			tempP.setMinimumSize(new Dimension(0, 0));
			panel.add(tempP, filler);
		}
	}

	/**
	 * Returns an ItemSelector which was marked to be the 'titled group'. The 'titled
	 * group' for an OptionItem is the first ItemSelector which has the attribute
	 * "OptionGroup.title" defined and no controller id.
	 *
	 *
	 * @param item OptionItem to find the <code>ItemSelector</code> for.
	 * @return the 'titled group' <code>ItemSelector</code>
	 */
	private ItemSelector findTitledGroup(OptionItem item) {
		// Yields null when the groups attribute is absent or not a Collection.
		final Object obj = item.getAttribute(OptionItem.ATTRIBUTE_GROUPS);
		if (obj instanceof Collection) {
			ItemSelector itemSel;
			for (Iterator it = ((Collection) obj).iterator(); it.hasNext();) {
				itemSel = (ItemSelector) it.next();
				if (itemSel.getAttribute("OptionGroup.title") instanceof String &&
						itemSel.getAttribute(Controller.ATTRIBUTE_CONTROLLER_ID) == null)
				{
					return itemSel;
				}
			}
		}
		return null;
	}

	/**
	 * Returns an ItemSelector which was marked to be the 'controller group'.
	 *
	 *
	 * @param item OptionItem to find the <code>ItemSelector</code> for.
	 * @return the 'controller group' <code>ItemSelector</code>
	 */
	private ItemSelector findControllerGroup(OptionItem item) {
		// Takes the first group, in the collection's iteration order, that has any controller id;
		// an item with no Collection of groups has none.
		final Object obj = item.getAttribute(OptionItem.ATTRIBUTE_GROUPS);
		if (obj instanceof Collection) {
			ItemSelector itemSel;
			for (Iterator it = ((Collection) obj).iterator(); it.hasNext();) {
				itemSel = (ItemSelector) it.next();
				if (itemSel.getAttribute(Controller.ATTRIBUTE_CONTROLLER_ID) != null) {
					return itemSel;
				}
			}
		}
		return null;
	}

	/**
	 * Editors that don't publish property changes leave the label fixed at the state set during
	 * layout.
	 */
	private void bindLabelEnabled(JLabel label, BaseEditor tEd) {
		if (tEd instanceof PropertyChangeSource) {
			((PropertyChangeSource) tEd).addPropertyChangeListener(
					AutoCommitEditor.PROPERTY_ENABLED,
					new LabelEnableListener(label));
		}
	}

	/**
	 * Gives the anonymous comparator access to the model; returns null once construction has
	 * finished.
	 */
	static PropertyModel getItems(AttributeEditorPanel editorPanel) {
		return editorPanel.items;
	}

	/**
	 * Build-time record for one controller id: its card selectors in first-seen order without
	 * duplicates, the CardLayout wrapper, and the controlling editor.
	 */
	private static final class OptionGroupCard {
		Collection members;
		JPanel panel;
		BaseEditor editor;

		OptionGroupCard() {
			members = new ArrayList();
		}

		public ItemSelector addSelector(ItemSelector o) {
			if (!members.contains(o)) {
				members.add(o);
			}
			return o;
		}

		public Iterator iterator() {
			return members.iterator();
		}

		/**
		 * After this the card cannot be used again; iterator and addSelector would fail on the
		 * null list.
		 */
		public void release() {
			this.editor = null;
			this.members.clear();
			this.members = null;
			this.panel = null;
		}

		public void setEditor(BaseEditor editor) {
			this.editor = editor;
			if (panel != null && this.editor instanceof PropertyChangeSource) {
				showCurrentValue();
			}
		}

		public void setPanel(JPanel panel) {
			this.panel = panel;
			if (this.editor != null && this.editor instanceof PropertyChangeSource) {
				showCurrentValue();
			}
		}

		/**
		 * Subscribes the wrapper to value changes and at once shows the card for the current
		 * value; a null value leaves CardLayout's first-added card showing.
		 */
		private void showCurrentValue() {
			((PropertyChangeSource) editor).addPropertyChangeListener(AutoCommitEditor.PROPERTY_VALUE,
					new CardSwitchListener(this.panel));
			if (editor instanceof Editor) {
				Object value = ((Editor) editor).getValue();
				if (value != null) {
					((CardLayout) panel.getLayout()).show(panel, value.toString());
				}
			}
		}
	}

	/**
	 * Shows the card whose name equals the new value's string; null values are ignored, and
	 * CardLayout does nothing for a name without a card.
	 */
	private static final class CardSwitchListener implements PropertyChangeListener {
		private CardLayout layout;
		private JPanel panel;

		public CardSwitchListener(JPanel panel) {
			this((CardLayout) panel.getLayout(), panel);
		}

		public CardSwitchListener(CardLayout cardLayout, JPanel parentPanel) {
			this.layout = cardLayout;
			this.panel = parentPanel;
		}

		public void propertyChange(PropertyChangeEvent evt) {
			final Object val = evt.getNewValue();
			if (val != null) {
				layout.show(panel, val.toString());
			}
		}
	}

	/**
	 * Enables the titled group panel when at least one registered editor is enabled and greys its
	 * title otherwise.
	 */
	private static final class GroupEnabledListener implements PropertyChangeListener {
		private final Collection editors;
		private final JComponent component;

		public GroupEnabledListener(JComponent component) {
			this.editors = new ArrayList();
			this.component = component;
		}

		public void register(Editor editor) {
			editors.add(editor);
			if (editor instanceof PropertyChangeSource) {
				((PropertyChangeSource) editor).addPropertyChangeListener("enabled", this);
			}
		}

		public void propertyChange(PropertyChangeEvent evt) {
			updateEnabled();
		}

		/**
		 * E.g. editors with enabled false and true give true; no editors gives false. It runs only
		 * on an editor's "enabled" change, not at registration.
		 */
		private void updateEnabled() {
			boolean enabled = false;
			for (Iterator it = editors.iterator(); it.hasNext();) {
				enabled |= ((Editor) it.next()).isEnabled();
			}
			component.setEnabled(enabled);

			Border border = component.getBorder();
			if (border instanceof TitledBorder) {
				final Color titleColor =
						enabled ? Colors.get("Label.foreground") :
						Colors.get("Label.disabledForeground");
				((TitledBorder) border).setTitleColor(titleColor);
			}
		}
	}

	/**
	 * Expects the "enabled" change to carry a Boolean new value.
	 */
	private static final class LabelEnableListener implements PropertyChangeListener {
		private final JComponent label;

		public LabelEnableListener(JComponent label) {
			this.label = label;
		}

		public void propertyChange(PropertyChangeEvent evt) {
			label.setEnabled((Boolean) evt.getNewValue());
		}
	}

	/**
	 * Applies the checkbox state to the label and the editor on user actions while active is true.
	 */
	final class SwitchListener implements ActionListener {
		final JLabel label;
		final JCheckBox checkBox;
		final Editor editor;
		boolean active = true;

		SwitchListener(JLabel label, JCheckBox checkBox, Editor editor) {
			this.label = label;
			this.checkBox = checkBox;
			this.editor = editor;
		}

		public void actionPerformed(ActionEvent e) {
			if (this.active) {
				this.label.setEnabled(this.checkBox.isSelected());
				this.editor.setEnabled(this.checkBox.isSelected());
			}
		}
	}

	/**
	 * One instance per label: shows a one-entry popup named after the label's help action and runs
	 * that action when the entry is chosen.
	 */
	private static final class HelpPopupListener implements ActionListener, MouseListener {
		private JPopupMenu popup;
		private Action helpAction;
		private Object source;
		private JMenuItem menuItem;

		public HelpPopupListener() {
			this.menuItem = new JMenuItem();
			this.menuItem.addActionListener(this);

			this.popup = new JPopupMenu();
			this.popup.add(menuItem);
		}

		/**
		 * Every mouse callback checks the trigger because platforms raise the popup trigger on
		 * different events, such as press or release.
		 */
		public void mouseClicked(MouseEvent e) {
			if (e.isPopupTrigger()) {
				showPopup(e);
			}
		}

		public void mouseEntered(MouseEvent e) {
			if (e.isPopupTrigger()) {
				showPopup(e);
			}
		}

		public void mouseExited(MouseEvent e) {
			if (e.isPopupTrigger()) {
				showPopup(e);
			}
		}

		public void mousePressed(MouseEvent e) {
			if (e.isPopupTrigger()) {
				showPopup(e);
			}
		}

		public void mouseReleased(MouseEvent e) {
			if (e.isPopupTrigger()) {
				showPopup(e);
			}
		}

		/**
		 * Reads the help action that addEditors stored on the clicked component.
		 */
		public void showPopup(MouseEvent e) {
			this.source = e.getSource();
			this.helpAction = (Action) ((JComponent) e.getComponent()).getClientProperty("HELP_ACTION_KEY");
			this.menuItem.setText((String) helpAction.getValue(Action.NAME));
			this.popup.show(e.getComponent(), e.getX(), e.getY());
		}

		/**
		 * Forwards to the help action with the clicked label as the source and the action's own
		 * command key.
		 */
		public void actionPerformed(ActionEvent e) {
			helpAction.actionPerformed(new ActionEvent(this.source, ActionEvent.ACTION_FIRST,
					(String) helpAction.getValue(Action.ACTION_COMMAND_KEY)));
		}
	}
}
