/*
 * Static helper that aligns a container's children in a SpringLayout grid. Each column gets one x
 * spring and one width spring, and each row one y spring and one height spring, all built from the
 * maxima of their cells. Columns are processed first, then rows, and finally the parent's east and
 * south edges are tied to the accumulated springs.
 */
package de.teltadex.algo.external;

import java.awt.Component;
import java.awt.Container;

import javax.swing.Spring;
import javax.swing.SpringLayout;

/**
 * Helper for SpringLayout: lays the children of a container out as a grid whose columns are as
 * wide as their widest cell and whose rows are as high as their highest cell.
 */
public final class SpringUtilities {

	private SpringUtilities() {
	}

	/**
	 * Arranges the first rows * cols children of parent (which must use a SpringLayout) in a
	 * compact grid, row by row, starting at (initialX, initialY), with xPad between columns and
	 * yPad between rows; the parent's size follows the grid.
	 */
	public static void makeCompactGrid(Container parent, int rows, int cols, int initialX, int initialY, int xPad,
			int yPad) {
		// Checked before the cast, so a container with another layout gets an
		// IllegalArgumentException with a message rather than a ClassCastException.
		if (!(parent.getLayout() instanceof SpringLayout)) {
			throw new IllegalArgumentException("makeCompactGrid needs a container with a SpringLayout");
		}
		SpringLayout layout = (SpringLayout) parent.getLayout();

		Spring x = Spring.constant(initialX);
		for (int c = 0; c < cols; c++) {
			Spring width = Spring.constant(0);
			for (int r = 0; r < rows; r++) {
				// Spring.max is evaluated when the layout runs, so the column follows later
				// changes to its cells' sizes.
				width = Spring.max(width, constraintsFor(parent, layout, r, c, cols).getWidth());
			}
			for (int r = 0; r < rows; r++) {
				SpringLayout.Constraints cons = constraintsFor(parent, layout, r, c, cols);
				cons.setX(x);
				cons.setWidth(width);
			}
			// Example: initialX 6, xPad 6, column widths 50 and 80: the columns start at 6 and 62,
			// and x ends at 148, which includes the last pad.
			x = Spring.sum(x, Spring.sum(width, Spring.constant(xPad)));
		}

		Spring y = Spring.constant(initialY);
		for (int r = 0; r < rows; r++) {
			Spring height = Spring.constant(0);
			for (int c = 0; c < cols; c++) {
				height = Spring.max(height, constraintsFor(parent, layout, r, c, cols).getHeight());
			}
			for (int c = 0; c < cols; c++) {
				SpringLayout.Constraints cons = constraintsFor(parent, layout, r, c, cols);
				cons.setY(y);
				cons.setHeight(height);
			}
			y = Spring.sum(y, Spring.sum(height, Spring.constant(yPad)));
		}

		// The parent ends after the last column and row (the trailing pads give its margin).
		SpringLayout.Constraints parentCons = layout.getConstraints(parent);
		parentCons.setConstraint(SpringLayout.SOUTH, y);
		parentCons.setConstraint(SpringLayout.EAST, x);
	}

	private static SpringLayout.Constraints constraintsFor(Container parent, SpringLayout layout, int row, int col,
			int cols) {
		// Children are taken row by row: with 3 columns, cell (1, 2) is child 5. The parent must
		// have at least rows * cols children.
		Component c = parent.getComponent(row * cols + col);
		return layout.getConstraints(c);
	}

}
