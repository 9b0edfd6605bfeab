package de.caldenia.generators.gui;

import java.awt.Component;

import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;

/**
 * Extends a default table cell renderer by a special branch for values of class
 * {@link OptionalValue}. This will render the value disabled if it is only the
 * default value and as a regular table cell if the value reflects an actual
 * value.
 */
class OptionalValueCellRenderer extends DefaultTableCellRenderer {

    private static final long serialVersionUID = 3539150472252357687L;

    @Override
    public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus,
            int row, int column) {
        if (value instanceof OptionalValue) {
            OptionalValue objValue = (OptionalValue) value;

            // A null value means the cell has no value of its own, so the default is shown in its
            // place.
            boolean defaultValueUsed = objValue.getValue() == null;

            Component result = super.getTableCellRendererComponent(table,
                    defaultValueUsed ? objValue.getDefaultValue() : objValue.getValue(), isSelected, hasFocus, row,
                    column);
            // The disabled look marks a cell that only shows the default. A cell with its own
            // value renders enabled.
            result.setEnabled(!defaultValueUsed);
            return result;
        } else {
            return super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
        }
    }

}
