/*
 * Table cell renderer that hands the label of a DisplayableAttributeValue to the default renderer
 * and then sets the foreground itself: grey for default values, the table's foreground otherwise.
 */
package de.caldenia.selection.gui;

import java.awt.Color;
import java.awt.Component;

import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;

/**
 * Renders a {@link DisplayableAttributeValue} by its label; default values are shown in grey.
 * Other cell values are rendered as usual.
 */
public class DisplayableAttributeValueCellRenderer extends DefaultTableCellRenderer {

	private static final long serialVersionUID = 1L;

	private static final Color DEFAULT_VALUE_COLOR = Color.GRAY;

	@Override
	public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus,
			int row, int column) {
		Object shown = value instanceof DisplayableAttributeValue ? ((DisplayableAttributeValue) value).getLabel() : value;
		Component c = super.getTableCellRendererComponent(table, shown, isSelected, hasFocus, row, column);
		// Selected cells keep the selection colour set by the superclass; unselected cells always
		// get their colour reset, because the renderer component is reused between cells and grey
		// would otherwise carry over.
		if (!isSelected) {
			boolean isDefault = value instanceof DisplayableAttributeValue && ((DisplayableAttributeValue) value).isDefault();
			c.setForeground(isDefault ? DEFAULT_VALUE_COLOR : table.getForeground());
		}
		return c;
	}
}
