/*
 * Adds a type-selection header to the CSV preview table, guesses each column's attribute type from
 * the preview data, and lets the user choose which network attribute and which file column link
 * file rows to graph items. setAttributeManager fills the network-attribute combo and records
 * joinAttrName. Each preview update calls tableUpdated, which refills the file-column combo from
 * the column headers and preselects the column named like joinAttrName. The public getters read
 * the type header, the column headers and the combo selections. createActionlisteners dereferences
 * combos and the checkbox that initGUI creates, so initGUI must run first.
 */
package de.caldenia.io.csv;

import de.caldenia.attributes.AttributeInterface;
import de.caldenia.attributes.AttributeManager;
import de.caldenia.attributes.AttributeStructure.AttributeType;
import de.caldenia.io.AttributeIOHandler;
import de.caldenia.io.csv.CSVPreviewTable.TableHeader;
import de.caldenia.io.csv.CSVPreviewTable.UpdateListener;
import de.caldenia.util.GridBagBuilder;

import java.awt.Graphics;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import javax.swing.DefaultCellEditor;
import javax.swing.DefaultListCellRenderer;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.ListCellRenderer;
import javax.swing.border.TitledBorder;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;

import org.apache.commons.lang3.StringUtils;

/**
 * manages bindings of the options that are specific to the csvAttributeHandler
 * 
 * @param <GraphItem>
 */
public class CSVAttributeEditor<GraphItem> extends CSVAbstractEditor implements
		UpdateListener {
	/**
	 * Maps each AttributeType's toString label back to the enum value; getAttributeTypes uses it
	 * to turn the header's combo strings into types, and a label missing from it yields null.
	 */
	private static final Map<String, AttributeType> labelToAttrType = new HashMap<String, AttributeType>();
	static {
		for (AttributeType type : AttributeType.values()) {
			labelToAttrType.put(type.toString(), type);
		}
	}

	// table headers
	private final ModifiedAttributeTypeTableHeader attrTypeHeader = new ModifiedAttributeTypeTableHeader(
			this.previewTable, AttributeType.Text.toString());

	// comboBoxes
	private JComboBox netJoin;
	private JComboBox fileJoin;

	// checkBoxes
	private JCheckBox checkBoxHeader;

	// variables
	private String joinAttrName;

	/**
	 * creates an editor for csv attributes.
	 * 
	 * @param forInput
	 * @param handler
	 */
	protected CSVAttributeEditor(boolean forInput,
			AttributeIOHandler<GraphItem> handler) {
		super(forInput);
		// The type header is added and enabled at construction. Registering as update listener
		// makes the preview table call tableUpdated whenever it changes.
		this.previewTable.addHeader(this.attrTypeHeader);
		this.attrTypeHeader.setEnabled(true);
		this.headerEnabled.setValue(true);
		this.previewTable.registerUpdateListener(this);
	}

	/**
	 * setup GUI elements
	 */
	@Override
	protected void initGUI() {
		super.initGUI();

		// create the joining attributes panel
		JPanel joinAttributesPanel = new JPanel(new GridBagLayout());
		joinAttributesPanel.setBorder(new TitledBorder("joining attributes"));

		// Every list cell of the join combos is painted in the preview table's highlight colour,
		// so both combos visually match the highlighted join column.
		ListCellRenderer highlightRenderer = new DefaultListCellRenderer() {
			@Override
			public void paint(Graphics g) {
				setBackground(CSVPreviewTable.COLOR_HIGHLIGHT);
				super.paint(g);
			}
		};

		// edits for joining attributes.
		this.columnRenamingEnabled.setValue(true);

		this.netJoin = new JComboBox();
		this.netJoin.setRenderer(highlightRenderer);
		this.fileJoin = new JComboBox();
		this.fileJoin.setRenderer(highlightRenderer);

		this.checkBoxHeader = new JCheckBox("header");
		this.checkBoxHeader.setSelected(true);
		// row 0
		GridBagBuilder
				.get(new JLabel(this.isForInput ? "network attribute:"
						: "sort by:")).x(0).y(0).anchor(GridBagConstraints.LINE_START)
				.fill(GridBagConstraints.HORIZONTAL).insets(DEFAULT_INSETS)
				.add(joinAttributesPanel);
		// For input, weight 0 leaves the spare width to the file-attribute combo (weight 1). For
		// output, only this combo is in the row, so it takes the spare width.
		GridBagBuilder.get(this.netJoin).x(1).y(0)
				.anchor(GridBagConstraints.LINE_START).insets(DEFAULT_INSETS)
				.weightX(this.isForInput ? 0 : 1).add(joinAttributesPanel);
		// Only input has a file-side join column and a header toggle; output shows just the
		// network attribute, labelled as the sort key.
		if (this.isForInput) {
			GridBagBuilder.get(new JLabel("file attribute:")).x(2).y(0)
					.anchor(GridBagConstraints.LINE_START)
					.fill(GridBagConstraints.HORIZONTAL).insets(DEFAULT_INSETS)
					.add(joinAttributesPanel);
			GridBagBuilder.get(this.fileJoin).x(3).y(0)
					.anchor(GridBagConstraints.LINE_START).insets(DEFAULT_INSETS)
					.weightX(1).add(joinAttributesPanel);
			GridBagBuilder.get(this.checkBoxHeader).x(0).y(1)
					.anchor(GridBagConstraints.LINE_START).insets(SLIM_INSETS)
					.add(joinAttributesPanel);
		}

		// add all created elements to the main panel
		GridBagBuilder.get(joinAttributesPanel).x(0).y(0)
				.fill(GridBagConstraints.BOTH).anchor(GridBagConstraints.LINE_START)
				.insets(DEFAULT_INSETS).weightX(0.5).add(this.mainPanel);
	}

	/**
	 * create listeners for GUI-elements
	 */
	@Override
	protected void createActionlisteners() {
		super.createActionlisteners();

		this.checkBoxHeader.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent arg0) {
				boolean isSelected = CSVAttributeEditor.this.checkBoxHeader
						.isSelected();
				// The checkbox state is mirrored into headerEnabled before the preview refresh is
				// requested, so the refresh sees the new value.
				CSVAttributeEditor.this.headerEnabled.setValue(isSelected);
				CSVAttributeEditor.this.updatePreviewTable();
			}
		});

		this.fileJoin.addItemListener(new ItemListener() {
			public void itemStateChanged(ItemEvent e) {
				// A combo fires DESELECTED for the old item as well as SELECTED for the new one;
				// only the new selection moves the highlight. Combo index i equals preview column
				// i.
				if (e.getStateChange() == ItemEvent.SELECTED) {
					CSVAttributeEditor.this.previewTable
							.setHighlightedColumn(CSVAttributeEditor.this.fileJoin
									.getSelectedIndex());
				}

			}
		});

		this.netJoin.addItemListener(new ItemListener() {

			public void itemStateChanged(ItemEvent e) {
				if (e.getStateChange() == ItemEvent.SELECTED) {
					// tableUpdated matches this name against the file's column headers, so
					// changing it affects which file column is preselected on the next table
					// update.
					CSVAttributeEditor.this.joinAttrName = e.getItem()
							.toString();
				}
			}
		});
	}

	/**
	 * @return the types of the attributes; ignored columns are null.
	 */
	public AttributeType[] getAttributeTypes() {
		// The header holds one string per column: either a type label or IGNORE_VALUE.
		// IGNORE_VALUE becomes null explicitly, and an unknown label becomes null through the map
		// lookup.
		String[] typeStrings = this.attrTypeHeader.getList().toArray(
				new String[] {});
		AttributeType[] types = new AttributeType[typeStrings.length];
		for (int i = 0; i < typeStrings.length; i++) {
			if (typeStrings[i].equals(ModifiedAttributeTypeTableHeader.IGNORE_VALUE)) {
				types[i] = null;
			} else {
				types[i] = labelToAttrType.get(typeStrings[i]);
			}
		}
		return types;
	}

	/**
	 * @return the names of the columns as they are in the csv.
	 */
	public String[] getColumnNames() {
		int columnCount = this.previewTable.getColumnModel().getColumnCount();
		// Model column 0 is skipped, so result index i is model column i + 1. For example, 4 model
		// columns give 3 names, and name 0 is the header of model column 1.
		String[] names = new String[columnCount - 1];
		for (int i = 0; i < names.length; i++) {
			names[i] = this.previewTable.getColumnModel().getColumn(i + 1)
					.getHeaderValue().toString();
		}
		return names;
	}

	/**
	 * @return the name of the attribute that is used as join attribute on
	 *         caldenia side.
	 */
	public String getJoinAttrName() {
		return this.joinAttrName;
	}

	/**
	 * @return the column index of the file attribute containing the names of
	 *         nodes/links.
	 */
	public int getJoinColumnIndex() {
		// JComboBox returns -1 when nothing is selected, for example before tableUpdated has
		// filled the combo.
		return this.fileJoin.getSelectedIndex();
	}

	/**
	 * @return true if the header is enabled.
	 */
	public boolean isHeaderEnabled() {
		return this.headerEnabled.booleanValue();
	}

	/**
	 * @param am
	 *            the attributemanager that will be used for loading or saving
	 */
	public void setAttributeManager(AttributeManager<GraphItem> am) {
		// A null manager leaves the combo and joinAttrName unchanged.
		if (am == null) {
			return;
		}
		Iterator it = am.getAttributes().iterator();
		this.netJoin.removeAllItems();
		while (it.hasNext()) {
			AttributeInterface a = (AttributeInterface) it.next();
			String name = a.getName();
			this.netJoin.addItem(name);
			// An attribute named "id" is preselected. Otherwise the combo keeps the first added
			// item, which JComboBox selects automatically when an empty combo gets its first item.
			if (name.equals("id")) {
				this.netJoin.setSelectedItem(name);
			}
		}
		// joinAttrName is set directly instead of relying on item events. It is null when the
		// manager has no attributes.
		this.joinAttrName = (String) this.netJoin.getSelectedItem();
	}

	/**
	 * will be called when the preview table is changed.
	 */
	@Override
	public void tableUpdated() {
		// The old index is read first because removeAllItems clears the selection.
		int idx = this.fileJoin.getSelectedIndex();
		boolean selected = false;
		this.fileJoin.removeAllItems();
		for (String s : this.getColumnNames()) {
			this.fileJoin.addItem(s);
			// If several columns share the join name, each match overrides the last, so the last
			// matching column stays selected.
			if (s.equals(this.joinAttrName)) {
				selected = true;
				this.fileJoin.setSelectedItem(s);
			}
		}

		// if it couldn't be determined from the header, take the index
		if (!selected) {
			// Fallback to the previous index. If nothing was selected (-1), the first column is
			// used. If the old index is beyond the new column count (e.g. 3 with only 2 columns),
			// no index is set here and the combo keeps the selection the refill left.
			if (idx < 0) {
				idx = 0;
			}
			if (idx < this.fileJoin.getItemCount()) {
				this.fileJoin.setSelectedIndex(idx);
				this.previewTable.setHighlightedColumn(idx);
			}
		}
	}

	/**
	 * Header with comboboxes for editing the attribute types.
	 */
	public static class ModifiedAttributeTypeTableHeader extends
			TableHeader<String> {

		/**
		 * Sentinel entry offered first in every type combo; getAttributeTypes maps it to null.
		 */
		public static final String IGNORE_VALUE = "[ignore]";

		public ModifiedAttributeTypeTableHeader(CSVPreviewTable previewTable,
				String defaultValue) {
			super(previewTable, "type", defaultValue);
		}

		@Override
		protected void setSize(int newSize) {
			// The parent resize runs first, then a type is guessed per column from rows 1 onward;
			// row 0 is not scanned. When the table has visible header rows, data column col is
			// read from table column col + 1.
			super.setSize(newSize);

			// guess types
			for (int col = 0; col < newSize; col++) {
				AttributeType type = null;
				// Each non-empty cell refines the type. "true"/"false" give Binary; digit-only
				// strings give Integer; other strings that Double parses give Decimal; anything
				// else gives Text. Mixing types merges them, and Text never changes back.
				// Examples: "1","2.5" → Decimal; "true","1" → Text. "-5" fails isNumeric but
				// parses as a double, so it gives Decimal.
				for (int row = 1; row < this.table.getRowCount(); row++) {
					// guess value
					Object value = this.table
							.getValueAt(
									row,
									col
											+ (this.table
													.hasVisibleHeaderRows() ? 1
													: 0));
					if (value != null) {
						String string = value.toString();
						if (!string.isEmpty()) {
							if (string.equals("true") || string.equals("false")) {
								if (type == null
										|| type == AttributeType.Binary) {
									type = AttributeType.Binary;
								} else {
									type = AttributeType.Text;
								}
							} else if (StringUtils.isNumeric(string)) {
								if (type == null
										|| type == AttributeType.Integer) {
									type = AttributeType.Integer;
								} else if (type == AttributeType.Decimal) {
									// stays a decimal
								} else {
									type = AttributeType.Text;
								}
							} else {
								try {
									Double.parseDouble(string);
									if (type == null
											|| type == AttributeType.Integer
											|| type == AttributeType.Decimal) {
										type = AttributeType.Decimal;
									} else {
										type = AttributeType.Text;
									}
								} catch (NumberFormatException e) {
									// if its none of these, it must be a string
									type = AttributeType.Text;
								}
							}
							if (type == null) {
								type = AttributeType.Text;
							}
						}
					}
				}
				// A column whose scanned cells are all null or empty keeps its existing value,
				// which starts as the default passed to the constructor.
				if (type != null) {
					set(col, type.toString());
				}
			}
		}

		@Override
		public TableCellRenderer getRenderer(int col) {
			return new CSVPreviewTable.ComboBoxCellRenderer();
		}

		@Override
		public TableCellEditor getEditor(int col) {
			// Builds a new combo for each call: IGNORE_VALUE first, then every AttributeType label
			// in enum declaration order. These are the only strings getAttributeTypes expects.
			String[] values = new String[AttributeType.values().length + 1];
			values[0] = IGNORE_VALUE;

			for (int i = 0; i < AttributeType.values().length; i++) {
				values[i + 1] = AttributeType.values()[i].toString();
			}
			JComboBox combo = new JComboBox(values);

			return new DefaultCellEditor(combo);
		}

		@Override
		public boolean isEditable(int col) {
			// Every column's type can be changed by the user, including columns whose type was
			// guessed.
			return true;
		}

	}

}
