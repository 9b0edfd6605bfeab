/*
 * Draws a NodeRealizer in a table cell as the icon of a single reused JLabel. Each call sets
 * colors from the table's selection state and installs a new icon sized from the current row
 * height and from the width of the column fixed at construction. The icon paints the realizer
 * itself after shrinking it to fit, then restores the realizer's original width and height.
 */
package de.caldenia.templates;

import java.awt.Component;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;

import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.table.TableCellRenderer;
import org.calderio.graphml.P.NodeRealizer;

/**
 * {@link NodeRealizerCellRenderer} is a helper class the renders
 * {@link NodeRealizer} in table cells.
 * 
 */
public class NodeRealizerCellRenderer extends JLabel implements
		TableCellRenderer {

	private static final long serialVersionUID = 517231563247480126L;

	public static final int MAX_HEIGHT = 50;

	public static final int HEIGHT_MARGIN = 2;

	public static final int WIDTH_MARGIN = 30;

	/**
	 * The column where the nodes are rendered
	 */
	private final int nodeInColumn;

	public NodeRealizerCellRenderer(final int n) {
		super();
		setOpaque(true);
		// Insets are 5 pixels at the top, bottom and right, and 15 on the left.
		setBorder(BorderFactory.createEmptyBorder(5, 15, 5, 5));
		nodeInColumn = n;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see javax.swing.table.TableCellRenderer#getTableCellRendererComponent(javax.swing.JTable,
	 *      java.lang.Object, boolean, boolean, int, int)
	 */
	@Override
	public Component getTableCellRendererComponent(final JTable table,
			final Object value, final boolean isSelected,
			final boolean hasFocus, final int row, final int column) {
		if (isSelected) {
			setBackground(table.getSelectionBackground());
			setForeground(table.getSelectionForeground());
		} else {
			setBackground(table.getBackground());
			setForeground(table.getForeground());
		}

		if (value instanceof NodeRealizer) {
			final NodeRealizer layout = (NodeRealizer) value;
			final int rowHeight = table.getRowHeight();
			// Width comes from the column given to the constructor, not from the column argument.
			final int MAX_WIDTH = table.getColumnModel()
					.getColumn(nodeInColumn).getWidth();
			setIcon(new Icon() {

				@Override
				public void paintIcon(final Component c, final Graphics g,
						final int x, final int y) {
					double width = layout.getWidth();
					double height = layout.getHeight();
					// For example, a 100-pixel column and a 120-wide node paint at 70 wide, and a
					// 20-pixel row caps the height at 16.
					layout.setWidth(Math.min(MAX_WIDTH - NodeRealizerCellRenderer.WIDTH_MARGIN,
							layout.getWidth()));
					layout.setHeight(Math.min(rowHeight - 2 * NodeRealizerCellRenderer.HEIGHT_MARGIN,
							layout.getHeight()));
					layout.setLocation(x, y + 2);
					Graphics2D g2 = (Graphics2D) g;
					g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING,
							RenderingHints.VALUE_ANTIALIAS_ON);
					layout.paint(g2);
					// The realizer is the cell value itself, so its size is restored after
					// painting.
					layout.setWidth(width);
					layout.setHeight(height);
				}

				@Override
				public int getIconWidth() {
					// Reports up to the full column width, while painting uses that width less the
					// margin.
					return (int) Math.min(MAX_WIDTH, layout.getWidth());
				}

				@Override
				public int getIconHeight() {
					return (int) Math.min(rowHeight, layout.getHeight());
				}

			});
		} else {
			setText("");
		}

		return this;
	}
}
