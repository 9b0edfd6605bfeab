/*
 * Paints a grid of colour swatches and maps pixel positions back to cells for tool tips and
 * selection. The constructor calls initValues and then initColors, which subclasses override to
 * set the swatch size and contents. Both run before any subclass field initializer. The selection
 * is a row and a column that starts at the top-left cell.
 */
package de.caldenia.gui.tabs;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;

import javax.swing.JPanel;
import javax.swing.UIManager;

import org.jcolorbrewer.ColorBrewer;

/**
 * A grid of colour swatches: one row per ColorBrewer qualitative palette. The colour under the
 * mouse or the selected cell can be asked for; the selected cell is outlined while the panel has
 * the focus.
 */
class SwatchPanelQualitative extends JPanel {

	private static final long serialVersionUID = 1L;

	/** colours of the grid, row by row; null cells stay empty. */
	protected Color[][] colors;
	protected Dimension swatchSize;
	protected final Dimension gap = new Dimension(1, 1);

	private int selRow;
	private int selCol;

	public SwatchPanelQualitative() {
		initValues();
		initColors();
		// A non-empty-able tip text registers the panel with the tool tip manager, so
		// getToolTipText(MouseEvent) is asked at each mouse position.
		setToolTipText("");
		setOpaque(true);
		setBackground(Color.white);
		setFocusable(true);
		setInheritsPopupMenu(true);
		// The selection outline depends on focus, so the panel repaints whenever focus comes or
		// goes.
		addFocusListener(new FocusAdapter() {
			@Override
			public void focusGained(FocusEvent e) {
				repaint();
			}

			@Override
			public void focusLost(FocusEvent e) {
				repaint();
			}
		});
	}

	protected void initValues() {
		swatchSize = UIManager.getDimension("ColorChooser.swatchesSwatchSize", getLocale());
		if (swatchSize == null) {
			swatchSize = new Dimension(10, 10);
		}
	}

	protected void initColors() {
		colors = paletteRows(ColorBrewer.getQualitativeColorPalettes(false));
	}

	/**
	 * One row per palette with its largest number of colours.
	 */
	protected static Color[][] paletteRows(ColorBrewer[] palettes) {
		// Each row takes its palette's own length, so rows may differ; getColumnCount uses the
		// longest.
		Color[][] rows = new Color[palettes.length][];
		for (int i = 0; i < palettes.length; i++) {
			rows[i] = palettes[i].getColorPalette(palettes[i].getMaximumColorCount());
		}
		return rows;
	}

	protected int getColumnCount() {
		int columns = 0;
		for (Color[] row : colors) {
			columns = Math.max(columns, row.length);
		}
		return columns;
	}

	@Override
	public Dimension getPreferredSize() {
		int columns = getColumnCount();
		int rows = colors.length;
		// Each cell plus its gap is 11 pixels with the defaults, and the trailing gap is left out.
		// For example, 12 columns give 12 * 11 - 1 = 131 pixels.
		return new Dimension(columns * (swatchSize.width + gap.width) - 1,
				rows * (swatchSize.height + gap.height) - 1);
	}

	@Override
	protected void paintComponent(Graphics g) {
		g.setColor(getBackground());
		g.fillRect(0, 0, getWidth(), getHeight());
		for (int row = 0; row < colors.length; row++) {
			for (int column = 0; column < colors[row].length; column++) {
				Color c = colors[row][column];
				if (c == null) {
					continue;
				}
				int x = column * (swatchSize.width + gap.width);
				int y = row * (swatchSize.height + gap.height);
				g.setColor(c);
				g.fillRect(x, y, swatchSize.width, swatchSize.height);
				g.setColor(Color.black);
				g.drawLine(x + swatchSize.width - 1, y, x + swatchSize.width - 1, y + swatchSize.height - 1);
				g.drawLine(x, y + swatchSize.height - 1, x + swatchSize.width - 1, y + swatchSize.height - 1);
				// The selected cell gets a white inner outline only while the panel owns the
				// focus.
				if (row == selRow && column == selCol && isFocusOwner()) {
					g.setColor(Color.white);
					g.drawRect(x, y, swatchSize.width - 1, swatchSize.height - 1);
				}
			}
		}
	}

	@Override
	public String getToolTipText(java.awt.event.MouseEvent e) {
		Color color = getColorForLocation(e.getX(), e.getY());
		// Shows red, green and blue, for example "255, 0, 0"; null hides the tip.
		return color == null ? null : color.getRed() + ", " + color.getGreen() + ", " + color.getBlue();
	}

	private int rowAt(int y) {
		// Uses integer division. With size 10 and gap 1, y from 11 to 21 is row 1, so the gap
		// pixel belongs to the cell before it.
		return y / (swatchSize.height + gap.height);
	}

	private int columnAt(int x) {
		return x / (swatchSize.width + gap.width);
	}

	private Color getColorForCell(int row, int column) {
		// Rows and columns out of range, including cells past the end of a shorter row, give null.
		if (row < 0 || row >= colors.length || column < 0 || column >= colors[row].length) {
			return null;
		}
		return colors[row][column];
	}

	/**
	 * The colour under the point, or null between or outside the swatches.
	 */
	public Color getColorForLocation(int x, int y) {
		return getColorForCell(rowAt(y), columnAt(x));
	}

	public void setSelectedColorFromLocation(int x, int y) {
		// The selection moves only onto a cell that holds a colour; clicks elsewhere keep it.
		if (getColorForCell(rowAt(y), columnAt(x)) != null) {
			selRow = rowAt(y);
			selCol = columnAt(x);
			repaint();
		}
	}

	public Color getSelectedColor() {
		return getColorForCell(selRow, selCol);
	}

}
