/*
 * A table cell editor that lets the user pick an edge line style from a combo box drawn with line
 * previews. Editing stops on any item change of the box, and an incoming LineType is turned into a
 * style and then into the box index to select.
 */
package de.caldenia.visualization.mapping.gui.tab;

import de.caldenia.external.LineCellRenderer;
import de.caldenia.gui.util.LineStroke;

import java.awt.Component;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.JComboBox;
import javax.swing.JTable;
import org.calderio.graphml.P.LineType;

public class EdgeShapeTableEditor extends PropertyTableEditor {

	public EdgeShapeTableEditor()
	{
		super();
		box = new JComboBox(LineStroke.getAvailableStyles());
		LineCellRenderer renderer = new LineCellRenderer();
		box.setRenderer(renderer);
		box.addItemListener(new ItemListener() {

			@Override
			public void itemStateChanged(ItemEvent e) {
				stopCellEditing();
				
			}
			
		});
	}
	
	@Override
	public Component getTableCellEditorComponent(JTable table,
			Object value,
			boolean isSelected,
			int row, int column) {
		LineStroke.LineStyle style = LineStroke.guessStyle((LineType) value);
		// These indexes assume getAvailableStyles lists the styles in exactly this order; any
		// other style falls back to index 0, the continuous line.
		switch (style) {
		case CONTINUOUS:
			box.setSelectedIndex(0);
			break;
		case DASHED:
			box.setSelectedIndex(1);
			break;
		case ROUND_DASHED:
			box.setSelectedIndex(2);
			break;
		case DOTTED:
			box.setSelectedIndex(3);
			break;
		case ROUND_DOTTED:
			box.setSelectedIndex(4);
			break;
		default:
			box.setSelectedIndex(0);
		}
				  
		return box;
	}   
}
