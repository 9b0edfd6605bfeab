/*
 * Renders list and table cells as a horizontal line drawn with a stroke taken from the cell value,
 * with the text cleared. Each getter lets a Swing default renderer set up the label, then
 * configureRenderer stores the stroke in one field shared by both delegates, whose paintComponent
 * overrides draw it through paintLine. The stroke drawn is therefore the one set by the most
 * recent getter call.
 */
package de.caldenia.external;

import de.caldenia.gui.util.LineStroke;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Insets;
import java.awt.Stroke;

import javax.swing.DefaultListCellRenderer;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JTable;
import javax.swing.ListCellRenderer;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableCellRenderer;

@SuppressWarnings({"rawtypes", "unchecked"})
public class LineCellRenderer implements ListCellRenderer, TableCellRenderer  {
	
	private final DefaultListCellRenderer listCellRenderer;
	private final DefaultTableCellRenderer tableCellRenderer;
	private Stroke lineStroke;
	
	@SuppressWarnings("serial")
	public LineCellRenderer() {
		listCellRenderer = new DefaultListCellRenderer() {

			@Override
			public void paintComponent(Graphics g) {
				super.paintComponent(g);
				paintLine(this, g);
			}
		};
		tableCellRenderer = new DefaultTableCellRenderer() {

			@Override
			public void paintComponent(Graphics g) {
				super.paintComponent(g);
				paintLine(this, g);
			}
		};
	}

	private void paintLine(JComponent component, Graphics g) {
		if (lineStroke != null) {
			Graphics2D g2D = (Graphics2D) g;
			Color oldC = g2D.getColor();
			Stroke oldS = g2D.getStroke();
			Insets in = component.getInsets();
			Dimension size = component.getSize();
			g2D.setColor(component.getForeground());
			g2D.setStroke(lineStroke);
			// Vertical middle of the area inside the insets; a 20-pixel-high cell with no insets
			// gives y = 10.
			int y = in.top + (int) ((size.getHeight() - (in.top + in.bottom))
					/ 2d);
			// Leaves a 5-pixel gap at each end: a 30-pixel-wide cell without insets gets a line
			// from x 5 to 25.
			g2D.drawLine(in.left + 5, y, (int) size.getWidth() - 5
					- in.right, y);
			// Restores the colour and stroke so later painting on the same Graphics is unaffected.
			g2D.setColor(oldC);
			g2D.setStroke(oldS);
		}
	}

	/**
	 * {@inheritDoc}
	 */
	public Component getListCellRendererComponent(JList list, Object value,
			int index, boolean isSelected, boolean cellHasFocus) {
		return configureRenderer(value,
				(JLabel) listCellRenderer.getListCellRendererComponent(list,
						value, index, isSelected, cellHasFocus));
	}

	/**
	 * {@inheritDoc}
	 */
	public Component getTableCellRendererComponent(JTable table, Object value,
			boolean isSelected, boolean hasFocus, int row, int column) {
		return configureRenderer(value,
				(JLabel) tableCellRenderer.getTableCellRendererComponent(table,
						value, isSelected, hasFocus, row, column));
	}

	private Component configureRenderer(Object value, JLabel label) {
		label.setPreferredSize(new Dimension(30, 20));
		label.setText("");
		if (value instanceof Stroke) {
			lineStroke = (Stroke) value;
		} else if (value instanceof LineStroke.LineStyle) {
			// A LineStyle becomes a stroke of width 5.
			lineStroke = LineStroke.getLineType(5f, (LineStroke.LineStyle) value);
		} else {
			// Any other value, null included, clears the stroke so only the empty label is
			// painted.
			lineStroke = null;
		}
		return label;
	}
}
