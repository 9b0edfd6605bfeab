/*
 * Abstract property dialog that edits label properties, general realizer properties and attribute
 * values for the graph items selected in one network set, or template defaults when nothing is
 * selected. Subclasses supply the managers, realizers, labels and attributes. This class compares
 * values across all items to fill each control, marks a control unused where the items differ, and
 * writes back only the controls that are not unused. Choosing a set in the "apply to" combo
 * rebinds the per-network listeners through setNetworkSet. Selection, attribute and graph events
 * then refresh the controls, with PRE/POST counters holding refreshes back until nested changes
 * finish.
 */
package de.caldenia.gui.dialogs;

import de.caldenia.analysis.gui.tab.AbstractCollectionsComboBoxModel;
import de.caldenia.attributes.AttributeInterface;
import de.caldenia.attributes.AttributeManager;
import de.caldenia.attributes.AttributeStructure;
import de.caldenia.attributes.AttributeStructureEvent;
import de.caldenia.attributes.AttributeStructureListener;
import de.caldenia.attributes.AttributeValueEvent;
import de.caldenia.attributes.AttributeValueListener;
import de.caldenia.attributes.Helper4Attributes;
import de.caldenia.base.Network;
import de.caldenia.base.NetworkChangeEvent;
import de.caldenia.base.NetworkChangeListener;
import de.caldenia.base.NetworkSelectionEvent;
import de.caldenia.base.NetworkSelectionListener;
import de.caldenia.base.TemplateChangeEvent;
import de.caldenia.base.TemplateChangeListener;
import de.caldenia.collections.ActiveNetworkDummySet;
import de.caldenia.collections.NetworkSet;
import de.caldenia.gui.FontsHandler;
import de.caldenia.gui.window.CaldeniaWindow;
import de.caldenia.util.CompareUtils;
import de.caldenia.util.Lang;

import java.awt.Color;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;

import org.calderio.graphml.P.GraphLabel;
import org.calderio.graphml.h.GraphEvent;
import org.calderio.graphml.h.GraphListener;

/**
 * Selection lists passed between the methods hold one collection per attribute manager, in
 * managerSet order.
 */
public abstract class AbstractPropertyDialog<GraphItem, Realizer>
		extends ExtendedAbstractDialog implements AttributeStructureListener,
		AttributeValueListener, NetworkChangeListener,
		NetworkSelectionListener, TemplateChangeListener, GraphListener {

	private static final long serialVersionUID = -6740642979640516704L;

	private final FontsHandler fontHandler;
	/**
	 * True when no managers are bound or no item is selected; the controls then show template
	 * values and the apply button is disabled.
	 */
	protected boolean inTemplateMode;
	// keys of the items in the attributes tab
	private final LinkedList<String> attribute;
	/**
	 * Network set the dialog currently edits; it is replaced only through setNetworkSet.
	 */
	protected NetworkSet m_networkSet;
	/**
	 * Filled by the subclass in setManagerSet with managers for the bound set; null until a set is
	 * first bound.
	 */
	protected List<AttributeManager<GraphItem>> managerSet;
	// counters for automatic updates
	private int attrValueEvents;
	/**
	 * Number of GraphEvent PRE events not yet matched by a POST; the view refreshes when it
	 * returns to zero.
	 */
	private int graphEventPreCount;
	/**
	 * When false, the attributes tab and all attribute and graph listeners are skipped.
	 */
	protected boolean m_inDialogMode;

	/**
	 * m_inDialogMode and the font handler are set first, as createDialogComponent and
	 * createDefaultLabelTab read them; after the dialog is shown, initListener performs the first
	 * refresh and subscribes to network changes.
	 */
	public AbstractPropertyDialog(String title, String iconPath,
			CaldeniaWindow owner) {
		super(title, iconPath, owner);
		m_inDialogMode = true;
		graphEventPreCount = 0;
		fontHandler = FontsHandler.getFontHandler();
		// initialization
		inTemplateMode = true;
		attribute = new LinkedList<String>();

		initDialog();
		initListener();
		centerToMainWindow(false);
		setVisible(true);
	}

	/**
	 * Create the default tabs in the dialog: general tab, label tab and
	 * attributes tab.
	 */
	@Override
	protected JComponent createDialogComponent() {
		// One GridBagConstraints is reused for every tab, so gridy is reset to 0 before each tab
		// to start its rows at the top.
		JPanel dialogPane = new JPanel(new GridBagLayout());
		GridBagConstraints gbc = new GridBagConstraints();

		addTab("general");
		addTab("label");
		if (m_inDialogMode)
			addTab("attributes");

		// add content to tabs

		// tab 1
		gbc.anchor = GridBagConstraints.WEST;
		gbc.ipadx = 0;
		gbc.gridx = 0;
		gbc.gridy = 0;
		gbc.weightx = 0;
		setPanelLayout(getTab("general"), gbc);
		createGeneralTab();
		addEndTab();

		// tab 2
		gbc.gridy = 0;
		setPanelLayout(getTab("label"), gbc);
		createDefaultLabelTab();
		addEndTab();

		// tab 3
		if (m_inDialogMode) {
			gbc.gridy = 0;
			setPanelLayout(getTab("attributes"), gbc);
			// The attributes tab starts empty; createAttributeSection fills it once a network set
			// is bound.
			addEndTab();
		}

		// The tab panel fills the dialog pane in both directions.
		gbc.gridx = 0;
		gbc.gridy = 0;
		gbc.weighty = 1;
		gbc.insets = new Insets(0, 5, 0, 5);
		gbc.fill = GridBagConstraints.BOTH;
		gbc.weightx = 5;
		dialogPane.add(getTabPanel(), gbc);

		dialogPane.revalidate();

		return dialogPane;
	}

	/**
	 * Hook for the subclass to add its own items at the end of the label tab.
	 */
	protected abstract void addChildSpecificComment();

	protected abstract void createGeneralTab();
	/**
	 * Names of the attributes to show for the given set; each one is resolved with getAttribute.
	 */
	protected abstract Set<String> getCommonAttributes(NetworkSet networkSet);
	protected abstract void removeListener();
	/**
	 * Must fill managerSet for the given set; setNetworkSet calls it between removing and
	 * re-adding listeners.
	 */
	protected abstract void setManagerSet(NetworkSet set);
	protected abstract void createLabelPositionItems();
	/**
	 * Called with null in template mode; otherwise it receives one collection per manager.
	 */
	protected abstract ArrayList<ArrayList<Realizer>> getRealizers(
			ArrayList<Collection<GraphItem>> selectedItemsSet);
	protected abstract void applyGeneralValues(
			ArrayList<ArrayList<Realizer>> realizers);
	protected abstract AttributeInterface<GraphItem> getAttribute(
			NetworkSet networkSet, String name);

	/**
	 * The label controls are keyed by their property.* names, which updateLabelItems and
	 * applyLabelValues use to read and write them; the font size slider spans 8 to 60 and starts
	 * at 12.
	 */
	private void createDefaultLabelTab() {
		addCheckbox("visible:", false, "property.visible");
		addColorchooser("font color:", Color.black, "property.fontColor");
		addCombobox("font type:", fontHandler.getFontNames(),
				"property.fontType");
		addSlider("font size:", 8, 60, 12, "property.fontSize");

		addColorchooser("background color:", Color.gray, "property.backgroundColor");
		addColorchooser("labelborder color:", Color.gray, "property.lborderColor");

		addText("rotation angle:", "0.0", "property.rotation");

		createLabelPositionItems(); // position

		addChildSpecificComment();
	}


	@Override
	public void onTemplateChangeEvent(TemplateChangeEvent<?> event) {
		// Template changes matter only while nothing is selected, because only then do the
		// controls show template values.
		if (isInTemplateMode()) {
			onNetworkSelectionEvent(null);
		}
	}

	/**
	 * Update method for new selections. This update is an interface method.
	 * 
	 */
	@Override
	public void onNetworkSelectionEvent(NetworkSelectionEvent event) {

		// The mode is recomputed first so both branches below see the current selection count; a
		// null event is a forced refresh, and non-POST events are ignored.
		checkInTemplateMode();

		if (event != null
				&& event.getType() != NetworkSelectionEvent.SelectionEventType.POST)
			return;

		if (isInTemplateMode()) {
			applyButton.setEnabled(false);
			// The attribute controls receive an empty selection here, which disables them and
			// marks them unused.
			ArrayList<ArrayList<Realizer>> realizers = getRealizers(null);
			updateGeneralItems(realizers);
			updateLabelItems(getLabelsForRealizer(realizers));
			if (m_inDialogMode)
				// create empty attribute items
				updateAttributeItems(new ArrayList<Collection<GraphItem>>());
		} else {
			applyButton.setEnabled(true);
			// One collection per manager, in managerSet order, the same shape getSelectedItemsSet
			// builds.
			ArrayList<Collection<GraphItem>> selectedItems = new ArrayList<Collection<GraphItem>>();
			for (AttributeManager<GraphItem> mng : managerSet) {
				selectedItems.add(mng.getSelectedItems());
			}
			updateGeneralItems(getRealizers(selectedItems));
			updateLabelItems(getLabels(selectedItems));
			if (m_inDialogMode)
				updateAttributeItems(selectedItems);
		}
		validate();
	}

	protected boolean isInTemplateMode() {
		return inTemplateMode;
	}

	protected void checkInTemplateMode() {
		// Template mode holds when no managers are bound or the selections add up to zero; two
		// managers with 0 and 3 selected items give 3, so the dialog edits the selection.
		inTemplateMode = false;
		if (managerSet == null) {
			inTemplateMode = true;
		} else {
			int selectedItems = 0;
			for (AttributeManager<GraphItem> mng : managerSet) {
				selectedItems += mng.getNumberOfSelectedItems();
			}
			if (selectedItems == 0) {
			inTemplateMode = true;
			}
		}
	}


	protected abstract void updateGeneralItems(
			ArrayList<ArrayList<Realizer>> realizers);

	/**
	 * Returns the labels of the realizers of the given items.
	 */
	protected ArrayList<ArrayList<GraphLabel>> getLabels(
			ArrayList<Collection<GraphItem>> selectedItemsSet) {
		return getLabelsForRealizer(getRealizers(selectedItemsSet));
	}

	protected abstract ArrayList<ArrayList<GraphLabel>> getLabelsForRealizer(
			ArrayList<ArrayList<Realizer>> realizers);

	/**
	 * @return the index of the first non-empty list; one of the lists must hold an element
	 */
	protected static int firstNonEmpty(List<? extends List<?>> lists) {
		// Scans from index 0, so [[], [], [x]] gives 2; if every list is empty, get runs past the
		// end and throws IndexOutOfBoundsException.
		int ref = 0;
		while (lists.get(ref).isEmpty()) {
			ref++;
		}
		return ref;
	}

	/**
	 * The last label of the first non-empty set is the reference. Any property that differs from
	 * it is shown as unused.
	 */
	protected void updateLabelItems(ArrayList<ArrayList<GraphLabel>> labels) {
		// Example: for [[], [A, B]] the reference is B in list 1; if A has font size 12 and B has
		// 14, sameFSize turns false and the font size control is marked unused.
		int ref = firstNonEmpty(labels);
		GraphLabel lastLabel = labels.get(ref).get(labels.get(ref).size() - 1);

		boolean sameVisible, sameBColor, sameFColor, sameRotationAngle, sameBorderColor, sameFType, sameFSize;

		boolean visible = lastLabel.isVisible();
		Color backgroundColor = lastLabel.getBackgroundColor();
		Color borderColor = lastLabel.getLineColor();
		Color fontColor = lastLabel.getTextColor();
		Double rotationAngle = lastLabel.getRotationAngle();
		String fontType = lastLabel.getFont().getFontName();
		int fontSize = lastLabel.getFontSize();

		// Each flag starts true and can only turn false; once false, that property is no longer
		// compared.
		sameVisible = sameBColor = sameBorderColor = sameFColor = sameRotationAngle = sameFType = sameFSize = true;

		outerloop: for (ArrayList<GraphLabel> labelSet : labels) {
			if (labelSet.isEmpty()) {
				continue;
			}
			for (GraphLabel lab : labelSet) {
				if (sameVisible
						&& !CompareUtils.equalsOrBothNull(visible, lab.isVisible())) {
					sameVisible = false;
				}
				if (sameBColor
						&& !CompareUtils.equalsOrBothNull(backgroundColor,
								lab.getBackgroundColor())) {
					sameBColor = false;
				}
				if (sameBorderColor
						&& !CompareUtils.equalsOrBothNull(borderColor,
								lab.getLineColor())) {
					sameBorderColor = false;
				}
				if (sameFColor
						&& !CompareUtils
								.equalsOrBothNull(fontColor, lab.getTextColor())) {
					sameFColor = false;
				}
				if (sameRotationAngle
						&& !CompareUtils.equalsOrBothNull(rotationAngle,
								lab.getRotationAngle())) {
					sameRotationAngle = false;
				}

				if (sameFType
						&& !CompareUtils.equalsOrBothNull(fontType, lab.getFont()
								.getFontName())) {
					sameFType = false;
				}

				if (sameFSize
						&& !CompareUtils.equalsOrBothNull(fontSize,
								lab.getFontSize())) {
					sameFSize = false;
				}

				// Once every flag is false, nothing more can change, so the scan stops early.
				if (!(sameVisible | sameBColor | sameBorderColor | sameFColor | sameRotationAngle | sameFType | sameFSize)) {
					break outerloop;
				}
			}
		}

		if (sameVisible) {
			setValueDef("property.visible", visible);
		}
		setUnused("property.visible", !sameVisible);

		if (sameBColor) {
			setValueDef("property.backgroundColor", backgroundColor);
		}
		setUnused("property.backgroundColor", !sameBColor);

		if (sameBorderColor) {
			setValueDef("property.lborderColor", borderColor);
		}
		setUnused("property.lborderColor", !sameBorderColor);

		if (sameFColor) {
			setValueDef("property.fontColor", fontColor);
		}
		setUnused("property.fontColor", !sameFColor);

		if (sameRotationAngle) {
			setValueDef("property.rotation", rotationAngle.toString());
		}
		setUnused("property.rotation", !sameRotationAngle);

		// The font type combo always moves to the reference font's index, looked up after dots
		// become spaces; only its unused flag depends on sameFType.
		setValuePosDef("property.fontType", fontHandler.getFontIndex(fontType
				.replace('.', ' ')));
		setUnused("property.fontType", !sameFType);

		if (sameFSize) {
			setValueDef("property.fontSize", fontSize);
		}
		setUnused("property.fontSize", !sameFSize);
	}

	/**
	 * The combo lists every network set, since acceptNetworkSet accepts all; choosing one rebinds
	 * the dialog through notifyApplyOnSelection.
	 */
	@Override
	protected JComponent createButtonComponent() {
		// panel with the buttons OK, cancel, reset and apply
		AbstractCollectionsComboBoxModel sources = new AbstractCollectionsComboBoxModel(m_mediator) {

			@Override
			protected boolean acceptNetworkSet(NetworkSet set) {
				return true;
			}
		};
		sources.update(null);

		JPanel buttonPanel = new JPanel();
		JLabel sourceComboLabel = new JLabel("apply to:");
		JComboBox sourceCombo = new JComboBox(sources);
		sourceCombo.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent arg0) {
				notifyApplyOnSelection(sources.getSelectedItem(), false);
			}
		});
		// A set that is already bound is preselected in the combo.
		if (m_networkSet != null)
			sources.setSelectedItem(m_networkSet);
		sources.becomesVisible();

		buttonPanel.add(sourceComboLabel);
		buttonPanel.add(sourceCombo);

		createButtonPane(15, buttonPanel);

		// With no set bound yet, the combo's initial selection is bound at once so the dialog has
		// managers to work on.
		if (m_networkSet == null) {
			notifyApplyOnSelection(sources.getSelectedItem(), false);
		}

		return buttonPanel;
	}

	@Override
	protected void doApply() {
		// Template mode writes to the realizers from getRealizers(null) and fires no graph events;
		// otherwise all changes sit inside a properties-change PRE/POST pair, with an
		// attribute-change pair nested inside it.
		if (isInTemplateMode()) {
			ArrayList<ArrayList<Realizer>> realizers = getRealizers(null);
			applyGeneralValues(realizers);
			applyLabelValues(getLabelsForRealizer(realizers));
		} else {
			ArrayList<Collection<GraphItem>> selectedItemsSet = getSelectedItemsSet();

			// fire events
			for (AttributeManager<GraphItem> mng : managerSet) {
				// PRE events go out before any change; the POST events are fired in the finally
				// blocks, so they are sent even if applying throws.
				mng.getNetwork().getGraph2D().firePreEvent(Lang.getString("command.propertiesChange"));
			}
			try {

				// change the realizer of the selected nodes
				applyLabelValues(getLabels(selectedItemsSet));
				applyGeneralValues(getRealizers(selectedItemsSet));

				// fire other events
				for (Network network : m_networkSet.getNetworks()) {
					network.getGraph2D().firePreEvent(Lang.getString("command.attributeChange"));
				}
				try {
					// change the attributes of the selected graph items
					if (m_inDialogMode) {
						applyAttributeValues(selectedItemsSet);
					}
				} finally {
					// fire events
					for (Network network : m_networkSet.getNetworks()) {
						network.getGraph2D().firePostEvent(Lang.getString("command.attributeChange"));
					}
				}
				m_mediator.updateViews();


			m_mediator.setStatus(Lang.getString("status.propertiesChange")); 
			} finally {
				for (Network network : m_networkSet.getNetworks()) {
					network.getGraph2D().firePostEvent(Lang.getString("command.propertiesChange"));
				}
			}
		}
	}

	/**
	 * Returns one collection of selected items per manager, or null when no managers are bound.
	 */
	private ArrayList<Collection<GraphItem>> getSelectedItemsSet() {
		if (managerSet != null) {
			ArrayList<Collection<GraphItem>> sets = new ArrayList<Collection<GraphItem>>();
			for (AttributeManager<GraphItem> mng : managerSet) {
				sets.add(mng.getSelectedItems());
			}
			return sets;
		}
		return null;
	}

	/**
	 * Set all chosen attributes to the chosen GraphItem
	 */
	private void applyAttributeValues(
			ArrayList<Collection<GraphItem>> selectedItemsSet) {
		// Managers with an empty selection, or with no used attribute control, are skipped, so
		// they fire no value events.
		for (AttributeManager<GraphItem> mng : managerSet) {
			Collection<GraphItem> selectedItems = mng.getSelectedItems();
			if (selectedItems.isEmpty())
				continue;

			LinkedList<String> tmpAttr = new LinkedList<String>();
			for (String name : attribute) {
				if (!isUnused(name)) {
					tmpAttr.add(name);
				}
			}

			if (tmpAttr.isEmpty())
				continue;

			mng.fireAttributeValuePreEvent();

			try {

				for (String name : tmpAttr) {
					// The prefix is stripped to get the name the manager knows the attribute by.
					AttributeInterface<GraphItem> ai = mng.getAttribute(name.replaceAll(
									"\\A" + HTML_PREFIX, ""));
					for (GraphItem gi : selectedItems) {
						Object newValue = getValue(name);
						// A value is written only to writable attributes and only when it differs,
						// so unchanged items get no set call.
						if (ai.isWriteable()
								&& !CompareUtils.equalsOrBothNull(ai.get(gi), newValue)
								&& !isUnused(name))
							ai.set(gi, newValue);
					}
				}

			} finally {
				mng.fireAttributeValuePostEvent();
			}

		}

	}

	/**
	 * A background or border color equal to this grey is not written to labels.
	 */
	private final Color colorUnused = new Color(192, 192, 192);

	/**
	 * Applies all used label values to the given labels and makes them the
	 * new defaults.
	 */
	protected void applyLabelValues(ArrayList<ArrayList<GraphLabel>> labels) {
		// Each used control is written to every label and then marked used, since after applying,
		// all the labels share that value.
		for (ArrayList<GraphLabel> labelSet : labels) {
			for (GraphLabel label : labelSet) {
				if (!isUnused("property.visible")) {
					setDefault("property.visible");
					label.setVisible((Boolean) getValue("property.visible"));
					setUnused("property.visible", false);
				}

				if (!isUnused("property.backgroundColor")) {
					setDefault("property.backgroundColor");
					Color b = (Color) getValue("property.backgroundColor");
					if (!b.equals(colorUnused)) {
						label.setBackgroundColor(b);
					}
					setUnused("property.backgroundColor", false);
				}

				if (!isUnused("property.lborderColor")) {
					setDefault("property.lborderColor");
					Color b = (Color) getValue("property.lborderColor");
					if (!b.equals(colorUnused)) {
						label.setLineColor(b);
					}
					setUnused("property.lborderColor", false);
				}

				if (!isUnused("property.rotation")) {
					setDefault("property.rotation");
					// The rotation text is parsed here, so text that is not a number makes
					// parseDouble throw NumberFormatException.
					label.setRotationAngle(Double.parseDouble((String) getValue("property.rotation")));
					setUnused("property.rotation", false);
				}

				if (!isUnused("property.fontColor")) {
					setDefault("property.fontColor");
					label.setTextColor((Color) getValue("property.fontColor"));
					setUnused("property.fontColor", false);
				}

				if (!isUnused("property.fontType")) {
					setDefault("property.fontType");
					label.setFontName((String) getValue("property.fontType"));
					setUnused("property.fontType", false);
				}

				if (!isUnused("property.fontSize")) {
					setDefault("property.fontSize");
					label.setFontSize((Integer) getValue("property.fontSize"));
					setUnused("property.fontSize", false);
				}
			}
		}
	}

	@Override
	protected void doReset() {
		resetComponents();
	}

	/**
	 * Put in front of every attribute key; removing it with a \A-anchored regex gives back the
	 * attribute name.
	 */
	private static final String HTML_PREFIX = "\u200F";

	/**
	 * This method is called by the Manager. It resets the dialog, when there are
	 * any changes in the attributes of the nodes or edges.
	 * 
	 */
	@Override
	public void onAttributeStructureEvent(
			AttributeStructureEvent<? extends AttributeStructure> event) {

		AttributeStructureEvent.Type type = event.getType();

		// Only creation, type change and pending removal rebuild the attributes tab; the null
		// value event then refills it if no value change is open.
		if (type == AttributeStructureEvent.Type.POST_CREATION
				|| type == AttributeStructureEvent.Type.POST_TYPE_CHANGE
				|| type == AttributeStructureEvent.Type.PRE_REMOVAL) {
			createAttributeSection();
			onAttributeValueEvent(null);
		}
	}

	/**
	 * Creates an item for every common attribute, according to its type, and
	 * marks all of them as unused.
	 */
	private void createAttributeSection() {
		// add all attributes
		List<AttributeInterface> attributes = new ArrayList<AttributeInterface>();
		// Sorting with the type comparator orders the controls by attribute type.
		Set<String> commonAttributes = getCommonAttributes(m_networkSet);
		for (String attrName : commonAttributes) {
			attributes.add(getAttribute(m_networkSet, attrName));
		}
		Collections.sort(attributes, Helper4Attributes.getTypeComparator());

		GridBagConstraints gbc = new GridBagConstraints();
		gbc.anchor = GridBagConstraints.WEST;
		gbc.gridx = 0;
		gbc.gridy = 0;
		gbc.weightx = 0;
		// The tab is emptied and the key list cleared, so keys of removed attributes are dropped.
		getTab("attributes").removeAll();
		getTab("attributes").validate();
		attribute.clear();
		this.repaint();
		setPanelLayout(getTab("attributes"), gbc);

		// create load of text fields with multiple instances
		for (AttributeInterface ai : attributes) {
			// Types without a case reach continue, so they get no control and no key.
			switch (ai.getType()) {
			case Binary:
				addCheckbox(HTML_PREFIX + ai.getName(), false, HTML_PREFIX
						+ ai.getName());
				break;
			case Decimal:
				addDouble(HTML_PREFIX + ai.getName());
				break;
			case Integer:
				addInt(0, HTML_PREFIX + ai.getName(), null);
				break;
			case DecimalList:
				addList(HTML_PREFIX + ai.getName(), ListType.DECIMAL);
				break;
			case IntegerList:
				addList(HTML_PREFIX + ai.getName(), ListType.INTEGER);
				break;
			case TextList:
				addList(HTML_PREFIX + ai.getName(), ListType.STRING);
				break;
			case Text:
				addText(HTML_PREFIX + ai.getName(), "", HTML_PREFIX
						+ ai.getName());
				break;
			default:
				continue;
			}
			// New controls start unused, so nothing is applied until updateAttributeItems or the
			// user sets them.
			setUnused(HTML_PREFIX + ai.getName(), true);
			attribute.add(HTML_PREFIX + ai.getName());
		}

		addEndTab();
	}

	/**
	 * Updates the attribute items once no attribute value change is pending.
	 */
	@Override
	public void onAttributeValueEvent(AttributeValueEvent event) {
		// PRE increments the counter and POST decrements it; the refresh runs only at zero, so a
		// batch of changes refreshes once at its last POST, and a null event refreshes without
		// touching the count.
		if (event != null) {
			if (event.getType() == AttributeValueEvent.AttributeValueEventType.PRE) {
				attrValueEvents++;
			} else if (event.getType() == AttributeValueEvent.AttributeValueEventType.POST) {
				attrValueEvents--;
			}
		}
		if (attrValueEvents == 0) {
			ArrayList<Collection<GraphItem>> selectedItemsSet = getSelectedItemsSet();
			if (m_inDialogMode) {
				updateAttributeItems(selectedItemsSet);
			}
		}
	}

	private void updateAttributeItems(
			ArrayList<Collection<GraphItem>> selectedItemsSet) {
		for (String attr : attribute) {
			// check whether the selection is empty
			int totalNumber = 0;
			for (Collection<GraphItem> set : selectedItemsSet) {
				totalNumber += set.size();
			}

			// An empty total selection disables the control and marks it unused.
			if (totalNumber == 0) {
				enableItem(attr, false);
				setUnused(attr, true);
				continue;
			}
			
			// The attribute is looked up in the first manager only; a key it does not know leaves
			// its control as it is.
			AttributeInterface<GraphItem> ai = managerSet.get(0).getAttribute(
					(attr).replaceAll("\\A" + HTML_PREFIX, ""));
			if (null == ai) {
				continue;
			}
			enableItem(attr, ai.isWriteable());

			// get first entry from active table
			GraphItem current = null;
			// The first non-null item across all collections supplies the reference value.
			outerloop: for (Collection<GraphItem> set : selectedItemsSet) {
				if (set == null) {
					continue;
				}
				for (GraphItem gi : set) {
					if (gi != null) {
						current = gi;
						break outerloop;
					}
				}
			}
			Object attrVal = ai.get(current);

			// check for common value
			boolean succ = true;
			// Example: values 5, 5 and 7 give succ false, so the control is cleared and marked
			// unused; 5, 5 and 5 set it to 5, and it is marked unused only if the attribute is not
			// writable.
			for (Collection<GraphItem> set : selectedItemsSet) {
				for (GraphItem gi : set) {
					Object v = ai.get(gi);
					if (!CompareUtils.equalsOrBothNull(attrVal, v)) {
						succ = false;
						break;
					}
				}
			}
			setUnused(attr, succ == false || !ai.isWriteable());

			if (succ) {
				setValueDef(attr, attrVal);
			} else {
				setValueDef(attr, null);
				enableItem(attr, ai.isWriteable());
			}
		}

	}

/**
	 * Helps the view to realize that a selection has changed and the apply
	 * button has to be set.
	 * 
	 */
	public void onSelectedItemsChange() {
		// Uses the mode from the last checkInTemplateMode call to enable apply only when items are
		// selected.
		if (isInTemplateMode()) {
			applyButton.setEnabled(false);
		} else {
			applyButton.setEnabled(true);
		}
	}

	@Override
	public void onNetworkChangeEvent(NetworkChangeEvent event) {
		// Only focus changes matter: a dialog bound to the active-network set rebinds to it, so
		// its managers follow the newly focused network.
		if (!event.getType().equals(NetworkChangeEvent.EventType.FOCUS)) {
			return;
		}

		if (m_networkSet == ActiveNetworkDummySet.getInstance(m_mediator)) {
			setNetworkSet(ActiveNetworkDummySet.getInstance(m_mediator));
		}
	}

	private void setNetworkSet(NetworkSet set) {
		// Listeners are removed from the old managers before setManagerSet replaces them and added
		// to the new ones afterwards; in the other order the old networks would keep notifying
		// this dialog.
		m_networkSet = set;
		removeAsEventHandler();
		setManagerSet(set);
		checkInTemplateMode();
		addAsEventHandler();
		if (m_inDialogMode)
			createAttributeSection();
		onNetworkSelectionEvent(null);
	}


	/**
	 * Removes this dialog as listener from the networks of all managers.
	 * 
	 */
	private void removeAsEventHandler() {
		if (managerSet == null)
			return;
		for (AttributeManager<GraphItem> mng : managerSet) {
			mng.getNetwork().getSelectionManager().removeNetworkSelectionListener(this);
			if (m_inDialogMode) {
				mng.removeAttributeStructureListener(this, null);
				mng.removeAttributeValueListener(this);
				mng.getNetwork().getGraph2D().removeGraphListener(this);
			}
		}
	}

	/**
	 * Registers for selection events on each manager's network and, in dialog mode, for attribute
	 * structure, attribute value and graph events; with no managers nothing is registered.
	 */
	protected void addAsEventHandler() {
		if (managerSet == null)
			return;
		for (AttributeManager<GraphItem> mng : managerSet) {
			mng.getNetwork().getSelectionManager().addNetworkSelectionListener(this);
			if (m_inDialogMode) {
				mng.addAttributeStructureListener(this, null);
				mng.addAttributeValueListener(this);
				mng.getNetwork().getGraph2D().addGraphListener(this);
			}
		}
	}

	@Override
	protected void doClose() {
		// Unregisters from the mediator and from every manager, then lets the subclass remove its
		// own listeners.
		super.doClose();
		m_mediator.removeNetworkChangeListener(this);
		removeAsEventHandler();
		removeListener();
	}

	/**
	 * do an update when the structure changes
	 */
	@Override
	public void onGraphEvent(GraphEvent gevent) {
		// Graph events are counted like attribute value events, and the refresh runs at the POST
		// that brings the count back to zero.
		switch (gevent.getType()) {
		case GraphEvent.PRE_EVENT:
			graphEventPreCount++;
			break;
		case GraphEvent.POST_EVENT:
			graphEventPreCount--;
			if (graphEventPreCount == 0) {
				onNetworkSelectionEvent(null);
				break;
			}
		}
	}

	public void addApplayOnListener() {
		// Forces a rebind to the current set, which re-registers listeners and rebuilds the
		// attributes tab.
		notifyApplyOnSelection(m_networkSet, true);
	}

	protected void notifyApplyOnSelection(NetworkSet selection, boolean forceUpdate) {
		// Rebinds when the set differs from the bound one, is null, or forceUpdate is set.
		if (selection != m_networkSet || selection == null || forceUpdate) {
			setNetworkSet(selection);
		}
	}

	private void initListener() {
		// update the area to right content
		onNetworkSelectionEvent(null);

		m_mediator.addNetworkChangeListener(this);
	}

	/**
	 * Maps directed to 0 and undirected to 1.
	 */
	protected static int directedToInt(boolean isDirected) {
		if (isDirected)
			return 0;
		return 1;
	}
}
