/*
 * Shows one attribute per row in a JTable and picks a cell editor and renderer for each cell from
 * the column index and that row's AttributeOperation flags (create, delete, writeable, name
 * conflict). Renderers reuse a few JLabels styled once in the constructor and only reset their
 * text and enabled state on each call. Editors wrap option items and listen to them: a final value
 * change stops editing, so JTable writes the value back to the model, and is then passed on to the
 * outer option item's listeners. The value-column editor and renderer are single shared instances
 * whose attribute type is set right before they are returned, so each row's value is converted
 * with its own type.
 */
package de.caldenia.attributes.gui;

import de.caldenia.attributes.AttributeStructure;
import de.caldenia.attributes.AttributeStructure.AttributeType;
import de.caldenia.attributes.Helper4Attributes;
import de.caldenia.attributes.gui.AttributeConfigTableModel.AttributeOperation;
import de.caldenia.attributes.gui.AttributeConfigTableModel.AttributeProperty;
import de.caldenia.attributes.gui.edit.ShowAndEditEditor;
import de.caldenia.collections.NetworkSet;
import de.caldenia.gui.tabs.ValueChangeListener;
import de.caldenia.gui.tabs.CaldeniaOptionItem;
import de.caldenia.gui.tabs.option.AbstractAttributeNameOptionItem;
import de.caldenia.gui.tabs.option.BooleanOptionItem;
import de.caldenia.gui.tabs.option.DropdownOptionItem;
import de.caldenia.gui.tabs.option.TextOptionItem;
import de.caldenia.selection.gui.DisplayableAttributeValue;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.font.TextAttribute;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import javax.swing.AbstractCellEditor;
import javax.swing.Box;
import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;

final class AttributeConfigTable<Attribute extends AttributeStructure> extends JTable {

	private final AttributeStructure.AttributeScope attributeScope;
	/**
	 * Grey placeholder for cells that hold several differing values and have no pending change.
	 */
	private final JLabel multipleValues;
	private final JLabel normalLabel;
	private final JLabel strikethroughLabel;
	private final JLabel underlinedLabel;
	/**
	 * Bold red label, used to flag attribute names that conflict.
	 */
	private final JLabel boldLabel;
	private final AttributeConfigTableModel<Attribute> model;
	private final AttributeConfigOptionItem<Attribute> optionItem;

	AttributeConfigTable(AttributeConfigTableModel<Attribute> model,
			AttributeConfigOptionItem<Attribute> optionItem,
			AttributeStructure.AttributeScope attributeScope, ValueChangeListener listener) {
		super(model);
		this.VALUE_EDITOR = new ValueEditor(listener);
		this.optionItem = optionItem;

		this.model = model;
		this.attributeScope = attributeScope;

		// Rows are as tall as the type dropdown, so that editor fits in a row; TYPE_EDITOR already
		// exists here because instance field initializers run as soon as super(model) returns.
		setRowHeight(TYPE_EDITOR.editor.getComponent().getPreferredSize().height);
		multipleValues = new JLabel("(multiple values)");
		multipleValues.setForeground(Color.GRAY);

		normalLabel = new JLabel();
		// The default label font is the base that the strikethrough, underlined and bold variants
		// are derived from.
		Font font = normalLabel.getFont();

		strikethroughLabel = new JLabel();
		// deriveFont(Map) applies the text attributes in the map on top of the base font.
		Map map = new HashMap();
		map.put(TextAttribute.STRIKETHROUGH, TextAttribute.STRIKETHROUGH_ON);
		strikethroughLabel.setFont(font.deriveFont(map));

		underlinedLabel = new JLabel();
		Map map1 = new HashMap();
		map1.put(TextAttribute.UNDERLINE, TextAttribute.UNDERLINE_ON);
		underlinedLabel.setFont(font.deriveFont(map1));

		boldLabel = new JLabel();
		boldLabel.setFont(font.deriveFont(Font.BOLD));
		boldLabel.setForeground(Color.RED);
	}

	@Override
	public TableCellEditor getCellEditor(int row, int column) {
		if (column == model.LABEL_COLUMN) {
			return BOOLEAN_EDITOR;
		} else if (column == model.NAME_COLUMN) {
			return NAME_EDITOR;
		} else if (column == model.DESCRIPTION_COLUMN) {
			return STRING_EDITOR;
		} else if (column == model.TYPE_COLUMN) {
			return TYPE_EDITOR;
		} else {
			AttributeOperation<?> attribute = model.getAttribute(row);
			if (column == model.DEFAULT_COLUMN) {
				// VALUE_EDITOR serves every row, so its type must be reset from this row on each
				// call before it is returned.
				VALUE_EDITOR.setType(attribute.type.getValue());
				return VALUE_EDITOR;
			} else if (column == model.DELETE_COLUMN) {
				// Rows being created get the inverted "create" checkbox in the delete column, and
				// existing rows get the "delete" checkbox.
				if (attribute.create) {
					return NOT_CREATE_EDITOR;
				} else {
					return DELETE_EDITOR;
				}
			} else {
				// Any column the model does not define is rejected, with the column index as the
				// message.
				throw new UnsupportedOperationException("" + column);
			}
		}
	}

	/**
	 * The order of the checks decides the style: multiple values without a change win over
	 * deleted, deleted wins over conflict, and conflict wins over change. For example, a deleted
	 * row with a conflicting name is struck through, not bold.
	 */
	public TableCellRenderer getCellRenderer(int row, int column) {
		AttributeOperation<?> attribute = model.getAttribute(row);
		if (column == model.DELETE_COLUMN) {
			// Read-only rows show empty glue in the delete column, so no checkbox is painted
			// there.
			if (!attribute.attributeWriteable) {
				return RENDER_AS_EMPTY_CELL;
			} else if (attribute.create) {
				return RENDER_AS_INVERTED_CREATE;
			} else {
				return RENDER_AS_DELETE;
			}
		} else {
			if (column == model.LABEL_COLUMN) {
				return RENDER_AS_CHECKBOX;
			}
			// Every column other than delete and label is expected to return an AttributeProperty
			// from the model.
			AttributeProperty value =
					(AttributeProperty) model.getValueAt(row, column);
			if (value.multiple && !value.isChange()) {
				return RENDER_AS_MULTIPLE_VALUES;
			}
			if (attribute.isDelete.getValue()) {
				return RENDER_AS_DELETED;
			} else if (column == model.NAME_COLUMN && model.isConflicting(
					attribute.name.getValue())) {
				return RENDER_AS_BOLD_STRING;
			} else if (column == model.DEFAULT_COLUMN) {
				RENDER_AS_VALUE.setType(attribute.type.getValue());
				return RENDER_AS_VALUE;
			} else if (value.isChange()) {
				return RENDER_AS_UNDERLINED;
			} else {
				return RENDER_AS_STRING;
			}
		}
	}

	/**
	 * Passes the network set on to the name option item that backs the name editor.
	 */
	void setActiveNetworkSet(NetworkSet activeNetworkSet) {
		NAME_EDITOR.editor.setActiveNetworkSet(activeNetworkSet);
	}

	/**
	 * Each renderer is a single instance that reconfigures and returns the same component for
	 * every cell it paints.
	 */
	private final TableCellRenderer RENDER_AS_EMPTY_CELL = new TableCellRenderer() {

		public Component getTableCellRendererComponent(JTable table, Object value,
				boolean isSelected, boolean hasFocus, int row, int column) {
			return Box.createGlue();
		}
	};

	private final TableCellRenderer RENDER_AS_MULTIPLE_VALUES = new TableCellRenderer() {

		public Component getTableCellRendererComponent(JTable table, Object value,
				boolean isSelected, boolean hasFocus, int row, int column) {
			return multipleValues;
		}
	};

	private final TableCellRenderer RENDER_AS_STRING = new TableCellRenderer() {

		public Component getTableCellRendererComponent(JTable table, Object value,
				boolean isSelected, boolean hasFocus, int row, int column) {
			return renderProperty(value, normalLabel);
		}
	};

	private final ValueRenderer RENDER_AS_VALUE = new ValueRenderer();

	private final TableCellRenderer RENDER_AS_BOLD_STRING = new TableCellRenderer() {

		public Component getTableCellRendererComponent(JTable table, Object value,
				boolean isSelected, boolean hasFocus, int row, int column) {
			return renderProperty(value, boldLabel);
		}
	};

	private final TableCellRenderer RENDER_AS_DELETED = new TableCellRenderer() {

		public Component getTableCellRendererComponent(JTable table, Object value,
				boolean isSelected, boolean hasFocus, int row, int column) {
			return renderProperty(value, strikethroughLabel);
		}
	};

	private final TableCellRenderer RENDER_AS_UNDERLINED = new TableCellRenderer() {

		public Component getTableCellRendererComponent(JTable table, Object value,
				boolean isSelected, boolean hasFocus, int row, int column) {
			return renderProperty(value, underlinedLabel);
		}
	};
	/**
	 * These renderers use their own option items, separate from the editors' items, so painting
	 * other cells never changes the value of an open editor.
	 */
	private final Renderer<Boolean> RENDER_AS_CHECKBOX = new Renderer<Boolean>(new BooleanOptionItem());
	private final Renderer<Boolean> RENDER_AS_DELETE = new Renderer<Boolean>(new BooleanOptionItem("delete"));
	private final Renderer<Boolean> RENDER_AS_INVERTED_CREATE = new Renderer<Boolean>(new NotCreateOptionItem());

	private JLabel renderProperty(Object value, JLabel labelToRenderTo) {
		AttributeProperty<?> property = (AttributeProperty<?>) value;
		return renderLabel(labelToRenderTo, property.getValue());
	}


	/**
	 * The label is shared across cells, so text and enabled state are set on every call: null
	 * becomes a disabled "(no value)", and any other value shows its toString() text.
	 */
	private JLabel renderLabel(JLabel label, Object value) {
		if (value == null) {
			label.setText("(no value)");
			label.setEnabled(false);
		} else {
			label.setText(value.toString());
			label.setEnabled(true);
		}
		return label;
	}

	/**
	 * After the stored name is loaded, the option item's check runs again on it.
	 */
	private final Editor<String> NAME_EDITOR = new Editor<String>(new NameOptionItem()) {
		@Override
		protected void configureEditor(AttributeProperty<String> property) {
			((NameOptionItem) editor).checkValue();
		}
	};

	/**
	 * The dropdown offers seven attribute types in the order listed.
	 */
	private final Editor<AttributeType> TYPE_EDITOR = new Editor<AttributeType>(
			new DropdownOptionItem<AttributeType>(AttributeType.Text,
					AttributeType.Binary, AttributeType.Decimal, AttributeType.Integer,
					AttributeType.TextList, AttributeType.IntegerList,
					AttributeType.DecimalList));
	private final Editor<String> STRING_EDITOR = new Editor<String>(new TextOptionItem());
	private final Editor<Boolean> BOOLEAN_EDITOR =
			new Editor<Boolean>(new BooleanOptionItem());
	private final Editor<Boolean> DELETE_EDITOR =
			new Editor<Boolean>(new BooleanOptionItem("delete"));
	private final Editor<Boolean> NOT_CREATE_EDITOR =
			new Editor<Boolean>(new NotCreateOptionItem());

	private final ValueEditor VALUE_EDITOR;

	/**
	 * Converts the stored value to the current type with Helper4Attributes.convertTo and shows it
	 * through DisplayableAttributeValue's label, underlined when the property has a pending
	 * change.
	 */
	public class ValueRenderer implements TableCellRenderer {

		private AttributeType type;

		public Component getTableCellRendererComponent(JTable table, Object value,
				boolean isSelected, boolean hasFocus, int row, int column) {
			AttributeProperty property = (AttributeProperty) value;
			Object converted = Helper4Attributes.convertTo(type, property.getValue());
			String label = new DisplayableAttributeValue(type, converted).getLabel();
			if (property.isChange()) {
				return renderLabel(underlinedLabel, label);
			} else {
				return renderLabel(normalLabel, label);
			}
		}

		public void setType(AttributeType type) {
			this.type = type;
		}
	}

	/**
	 * Hands ShowAndEditEditor a DisplayableAttributeValue built from the value converted to the
	 * row's type, instead of the raw property.
	 */
	private class ValueEditor extends ShowAndEditEditor {

		private AttributeType type;

		public ValueEditor(ValueChangeListener listener) {
			super(listener);
		}

		@Override
		public Component getTableCellEditorComponent(JTable table, Object value,
				boolean isSelected, int row, int column) {
			AttributeProperty property = (AttributeProperty) value;
			Object converted = Helper4Attributes.convertTo(type, property.getValue());
			return super.getTableCellEditorComponent(table, new DisplayableAttributeValue(type,
					converted), isSelected, row, column);
		}

		@Override
		public boolean stopCellEditing() {
			boolean stopped = super.stopCellEditing();
			// Listeners are told of a final change after the stop call, whether or not stopping
			// succeeded.
			optionItem.fireListenersValueChanged(false);
			return stopped;
		}

		public void setType(AttributeType type) {
			this.type = type;
		}
	}

	/**
	 * Name editor that reports a conflict whenever the table model already knows the typed name.
	 */
	private final class NameOptionItem extends AbstractAttributeNameOptionItem {

		private NameOptionItem() {
			super(attributeScope);
			// init() runs only after the super constructor has received the scope.
			init();
		}

		@Override
		protected boolean isConflicting(String name) {
			return model.isConflicting(name);
		}

		@Override
		protected void getAttributeNames(NetworkSet networkSet, Set<String> names) {
		}

		@Override
		protected String getWarningText() {
			return "cannot use this name. an attribute with this name already exists";
		}
	}

	/**
	 * Labelled "create", but the value it exchanges is inverted: setValue(true) stores false in
	 * the checkbox, and getValue() then returns true again.
	 */
	public static class NotCreateOptionItem extends BooleanOptionItem {

		public NotCreateOptionItem() {
			super("create");
		}

		@Override
		public Boolean getValue() {
			return !super.getValue();
		}

		@Override
		public boolean setValue(Boolean value) {
			return super.setValue(!value);
		}
	}
	
	/**
	 * Adapts an option item to a TableCellEditor and registers itself as that item's listener, so
	 * edits in the item drive the editing lifecycle.
	 */
	private class Editor<T> extends AbstractCellEditor implements ValueChangeListener,
			TableCellEditor {

		protected final CaldeniaOptionItem<T> editor;

		private Editor(CaldeniaOptionItem<T> editor) {
			this.editor = editor;
			editor.addValueChangeListener(this);
		}

		public Object getCellEditorValue() {
			// JTable reads this after editing stops and writes it into the model through
			// setValueAt.
			return editor.getValue();
		}

		public Component getTableCellEditorComponent(JTable table, Object value,
				boolean isSelected, int row, int column) {
			// The option item is first loaded with the cell's value and then adjusted by the hook,
			// so overrides see the loaded value.
			AttributeProperty<T> property = (AttributeProperty<T>) value;
			editor.setValue(property.getValue());
			configureEditor(property);
			return editor.getComponent();
		}

		/**
		 * Hook with an empty default; NAME_EDITOR overrides it.
		 */
		protected void configureEditor(AttributeProperty<T> property) {
		}

		/**
		 * A final change stops editing first, so the model already holds the new value when the
		 * outer listeners are notified; while the value is still adjusting, the cell stays in edit
		 * mode.
		 */
		public void valueChanged(boolean isAdjusting) {
			if (!isAdjusting) {
				stopCellEditing();
			}
			optionItem.fireListenersValueChanged(isAdjusting);
		}
	}
	
	/**
	 * Paints a cell with an option item's component after loading the cell's value into it,
	 * without registering any listener.
	 */
	private class Renderer<T> implements TableCellRenderer {

		protected final CaldeniaOptionItem<T> editor;

		private Renderer(CaldeniaOptionItem<T> editor) {
			this.editor = editor;
		}

		public Component getTableCellRendererComponent(JTable table, Object value, 
				boolean isSelected, boolean hasFocus, int row, int column) {
			AttributeProperty<T> property = (AttributeProperty<T>) value;
			editor.setValue(property.getValue());
			configureEditor(property);
			return editor.getComponent();
		}

		protected void configureEditor(AttributeProperty<T> property) {
		}
	}

}
