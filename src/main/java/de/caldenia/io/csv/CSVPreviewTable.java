/*
 * A Swing table that previews parsed CSV lines and can show extra header rows (TableHeader
 * instances) above the data. Whenever at least one header row is enabled, a leading label column
 * appears. The table-level overrides translate view coordinates: enabled headers fill the top rows
 * in list order, and the remaining rows and columns are shifted into the inner model. That model
 * skips the first line when the shared header flag is set. The flags and the ignored-line list
 * belong to the caller and are read live on every call. Column renames from the header popup and
 * calls to update() both notify the registered UpdateListeners.
 */
package de.caldenia.io.csv;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import javax.swing.Icon;
import javax.swing.JComboBox;
import javax.swing.JPopupMenu;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.ToolTipManager;
import javax.swing.border.MatteBorder;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;

import org.apache.commons.lang3.mutable.MutableBoolean;

public class CSVPreviewTable extends JTable {

	/**
	 * One extra row of per-column values shown above the data while enabled. The data list holds
	 * one entry per data column, with the label column excluded, and update() sizes it through
	 * setSize.
	 */
	public static abstract class TableHeader<T> {
		protected final List<T> data = new ArrayList<>();
		protected CSVPreviewTable table;
		private final T defaultValue;
		private boolean enabled;
		private final String name;

		public TableHeader(CSVPreviewTable table, String name, T defaultValue) {
			this.table = table;
			this.name = name;
			this.defaultValue = defaultValue;
			enabled = false;
		}

		public String getName() {
			return name;
		}

		public abstract TableCellRenderer getRenderer(int column);

		public abstract boolean isEditable(int column);

		public abstract TableCellEditor getEditor(int column);

		/**
		 * Any earlier values are discarded, and every slot gets the same defaultValue reference.
		 * For example, a size of 3 gives [d, d, d].
		 */
		protected void setSize(int size) {
			data.clear();
			for (int i = 0; i < size; i++) {
				data.add(defaultValue);
			}
		}

		public boolean isEnabled() {
			return enabled;
		}

		public void setEnabled(boolean b) {
			enabled = b;
		}

		public T get(int column) {
			return data.get(column);
		}

		public List<T> getList() {
			return data;
		}

		/**
		 * The column index is a data-column index, one less than the view column. The repaint
		 * makes the change visible because no model event is fired.
		 */
		public void set(int column, T o) {
			data.set(column, o);
			table.repaint();
		}
	}

	/**
	 * Shows the cell value as the only item of a combo box, and the same component is reused for
	 * every cell it renders.
	 */
	public static class ComboBoxCellRenderer extends JComboBox implements TableCellRenderer {

		@Override
		public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
			this.removeAllItems();
			this.addItem(value);
			return this;
		}

	}

	public interface UpdateListener {
		public void tableUpdated();
	}

	private class CSVPreviewTableModel extends AbstractTableModel {
		private final List<String[]> data;

		private static final long serialVersionUID = 1L;

		public CSVPreviewTableModel(List<String[]> previewData) {
			data = previewData;
		}

		public void update() {
			fireTableStructureChanged();
		}

		@Override
		public Class<?> getColumnClass(int columnIndex) {
			return Object.class;
		}

		/**
		 * The width is the longest row, so shorter rows leave trailing cells empty, plus one for
		 * the label column. For example, rows of length 2 and 4 with one enabled header give 5
		 * columns.
		 */
		@Override
		public int getColumnCount() {
			int columnCount = 0;
			for (String[] streams : data) {
				columnCount = Math.max(columnCount, streams.length);
			}
			return columnCount + (getVisibleHeaderRows() > 0 ? 1 : 0);
		}

		/**
		 * Column 0 becomes a blank label column while header rows are visible. When the header
		 * flag is set, names come from the first preview line. Columns beyond that line's length
		 * fall back to the AbstractTableModel default names.
		 */
		@Override
		public String getColumnName(int columnIndex) {
			if (getVisibleHeaderRows() > 0) {
				if (columnIndex == 0) {
					return " ";
				}
				columnIndex--;
			}
			if (header.booleanValue() && data.size() > 0 && data.get(0).length > columnIndex) {
				return data.get(0)[columnIndex];
			}
			return super.getColumnName(columnIndex);
		}

		/**
		 * The first line is not counted when it serves as the header, and the max keeps an empty
		 * preview at zero rows.
		 */
		@Override
		public int getRowCount() {
			return Math.max(data.size() - (header.booleanValue() ? 1 : 0), 0);
		}

		@Override
		public Object getValueAt(int rowIndex, int columnIndex) {
			if (rowIndex > data.size() - (header.booleanValue() ? 1 : 0)) {
				return null;
			}
			String[] row = data.get(rowIndex + (header.booleanValue() ? 1 : 0));
			// Ragged CSV lines shorter than the column count yield null, which renders as an empty
			// cell.
			if (columnIndex >= row.length) {
				return null;
			}
			return row[columnIndex];
		}

		@Override
		public boolean isCellEditable(int rowIndex, int columnIndex) {
			return false;
		}
	}

	/**
	 * Draws two filled polygons inside a 16 by 16 box, offset by the position passed to paintIcon.
	 */
	private static class EditIcon implements Icon {

		private final int[] xPointsRect;
		private final int[] yPointsRect;
		private final int[] xPointsTri;
		private final int[] yPointsTri;
		private final Color color;

		public EditIcon(Color color) {
			this.color = color;
			xPointsRect = new int[] { 7, 15, 11, 3 };
			yPointsRect = new int[] { 12, 4, 0, 8 };
			xPointsTri = new int[] { 0, 6, 1 };
			yPointsTri = new int[] { 15, 14, 9 };
		}

		@Override
		public void paintIcon(Component c, Graphics g, int x1, int y1) {
			// The drawing is done on a copy of the Graphics, so the color change does not leak to
			// the caller, and the copy is disposed afterwards.
			Graphics2D g2d = (Graphics2D) g.create();
			g2d.setColor(color);
			g2d.fillPolygon(addToArray(xPointsRect, x1), addToArray(yPointsRect, y1), xPointsRect.length);
			g2d.fillPolygon(addToArray(xPointsTri, x1), addToArray(yPointsTri, y1), xPointsTri.length);
			g2d.dispose();
		}

		/**
		 * Returns a new array, so the stored coordinates stay unchanged across repeated paints.
		 */
		private static int[] addToArray(int[] array, int value) {
			int[] newArray = new int[array.length];
			for (int i = 0; i < newArray.length; i++) {
				newArray[i] = array[i] + value;
			}
			return newArray;
		}

		@Override
		public int getIconWidth() {
			return 16;
		}

		@Override
		public int getIconHeight() {
			return 16;
		}
	}

	private static final long serialVersionUID = 1L;
	private static final Color COLOR_HEADER = new Color(200, 200, 200);

	public static final Color COLOR_HIGHLIGHT = new Color(230, 190, 190);
	private static final Color COLOR_IGNORE = new Color(100, 100, 100);

	private static final Color COLOR_ROW_LABEL = new Color(200, 200, 200);

	private final List<UpdateListener> listeners;
	/**
	 * Holds indexes into the preview lines, header line included. The caller shares this list, and
	 * prepareRenderer reads it on each paint.
	 */
	private final ArrayList<Integer> ignoredLineIndexes;
	private final CSVPreviewTableModel model;

	/**
	 * Shared flag for whether the first preview line holds the column names. The model and the
	 * ignored-line mapping both depend on it.
	 */
	private final MutableBoolean header;

	private final MutableBoolean rowLabels;

	private final MutableBoolean columnRenaming;

	private final List<TableHeader<?>> headers;

	/**
	 * A data-column index. Integer.MIN_VALUE stays far below any real column even after the
	 * label-column shift, so no column is highlighted.
	 */
	private int highlightedColumn;

	private final JTableHeader tableHeader;

	private final JPopupMenu headerRenamePopup;

	private final JTextField headerRenameText;

	/**
	 * The column being renamed. editColumnAt sets it, and renameColumn writes the new header value
	 * to it.
	 */
	private TableColumn column;

	/**
	 * Set by Escape so that the focus loss which follows does not commit the typed name. Reset on
	 * every focus loss.
	 */
	private boolean escapePressed = false;

	/**
	 * Stays -1 until the first edit saves the global tooltip initial delay, which is restored when
	 * the rename field loses focus.
	 */
	private int tooltipDealy = -1;

	/**
	 * The data list, the ignored indexes and the three flags are kept by reference, so later
	 * changes made by the caller take effect on the next paint or update.
	 */
	public CSVPreviewTable(List<String[]> previewData, ArrayList<Integer> ignoredLineIndexes, MutableBoolean headerEnabled, MutableBoolean rowLabelsEnabled,
			MutableBoolean columnRenamingEnabled) {
		super();
		listeners = new LinkedList<>();
		headers = new ArrayList<>();
		model = new CSVPreviewTableModel(previewData);
		this.ignoredLineIndexes = ignoredLineIndexes;
		highlightedColumn = Integer.MIN_VALUE;
		header = headerEnabled;
		rowLabels = rowLabelsEnabled;
		columnRenaming = columnRenamingEnabled;
		setModel(model);
		setSelectionForeground(Color.BLACK);

		// Set column width to header length
		TableCellRenderer headerRenderer = getTableHeader().getDefaultRenderer();
		// No headers exist yet, so there is no label column, and model columns map directly to
		// view columns.
		for (int column = 0; column < getColumnCount(); column++) {
			TableColumn tableColumn = getColumnModel().getColumn(column);
			Component comp = headerRenderer.getTableCellRendererComponent(this, getModel().getColumnName(column), false, false, 0, column);
			tableColumn.setPreferredWidth(comp.getPreferredSize().width);
		}

		// Table Header Renderer
		tableHeader = getTableHeader();

		// Column renaming
		DefaultTableCellRenderer renderer = new DefaultTableCellRenderer() {

			private final Icon editIcon = new EditIcon(Color.GRAY);

			@Override
			public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
				DefaultTableCellRenderer comp = (DefaultTableCellRenderer) super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
				// The label column never shows the edit icon. editColumnAt also refuses it.
				if ((column > 0 || !hasVisibleHeaderRows()) && columnRenamingEnabled.booleanValue()) {
					comp.setIcon(editIcon);
				} else {
					comp.setIcon(null);
				}
				return comp;
			}
		};
		tableHeader.setDefaultRenderer(renderer);
		tableHeader.setReorderingAllowed(false);
		tableHeader.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseClicked(MouseEvent e) {
				// Only a double click opens the rename popup, and only while renaming is enabled.
				if (e.getClickCount() == 2) {
					if (columnRenamingEnabled.booleanValue()) {
						editColumnAt(e.getPoint());
					}
				}
			}
		});
		headerRenameText = new JTextField();
		headerRenameText.setBorder(null);
		headerRenameText.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent e) {
				// Pressing Enter in the field commits the rename.
				renameColumn();
			}
		});
		headerRenameText.addFocusListener(new FocusListener() {

			@Override
			public void focusLost(FocusEvent arg0) {
				// Losing focus also commits the rename unless Escape was pressed. If the name is a
				// duplicate, renameColumn returns without hiding the popup.
				renameColumn();
				escapePressed = false;
				ToolTipManager.sharedInstance().setInitialDelay(tooltipDealy);
			}

			@Override
			public void focusGained(FocusEvent e) {
			}
		});
		headerRenameText.addKeyListener(new KeyListener() {

			@Override
			public void keyTyped(KeyEvent e) {
			}

			@Override
			public void keyReleased(KeyEvent e) {
			}

			@Override
			public void keyPressed(KeyEvent e) {
				if (e.getKeyCode() == KeyEvent.VK_ESCAPE) {
					escapePressed = true;
				}
				// Any key press clears a duplicate-name warning left over from the last attempt.
				headerRenameText.setToolTipText(null);
			}
		});
		headerRenamePopup = new JPopupMenu();
		// The border has no top edge, so the popup looks attached to the header cell it covers.
		headerRenamePopup.setBorder(new MatteBorder(0, 1, 1, 1, Color.DARK_GRAY));
		headerRenamePopup.add(headerRenameText);
	}

	/**
	 * The tooltip delay is set to 0 so that a duplicate-name warning appears at once. The original
	 * delay is saved only the first time.
	 */
	private void editColumnAt(Point point) {
		if (tooltipDealy == -1) {
			tooltipDealy = ToolTipManager.sharedInstance().getInitialDelay();
		}
		ToolTipManager.sharedInstance().setInitialDelay(0);

		int colIndex = tableHeader.columnAtPoint(point);
		// Rejects -1, which means a point outside every column, and also rejects the label column
		// when it is present. For example, with header rows visible, index 0 opens nothing.
		if (colIndex >= (hasVisibleHeaderRows() ? 1 : 0)) {
			column = tableHeader.getColumnModel().getColumn(colIndex);
			Rectangle rect = tableHeader.getHeaderRect(colIndex);

			headerRenameText.setText(column.getHeaderValue().toString());
			// The popup is one pixel shorter than the header cell.
			headerRenamePopup.setPreferredSize(new Dimension(rect.width, rect.height - 1));

			headerRenamePopup.show(tableHeader, rect.x, 0);
			headerRenameText.requestFocusInWindow();
			headerRenameText.selectAll();
		}
	}

	private void renameColumn() {
		if (escapePressed) {
			return;
		}

		// A name already used by any current column is refused. The popup stays open with a
		// tooltip so the user can correct the name.
		if (getColumnNames().contains(headerRenameText.getText())) {
			headerRenameText.setToolTipText("A column with this name already exists!");
			// A synthetic mouse move on the field makes the shared ToolTipManager show the warning
			// right away.
			ToolTipManager.sharedInstance().mouseMoved(new MouseEvent(headerRenameText, 0, 0, 0, 0, 0, 0, false));
			return;
		}

		// Only the view's header value changes, and the model data is left untouched. Listeners
		// are told so they can read the new names.
		column.setHeaderValue(headerRenameText.getText());
		headerRenamePopup.setVisible(false);
		tableHeader.repaint();
		for (UpdateListener listener : listeners) {
			listener.tableUpdated();
		}
	}

	/**
	 * Returns the current view header values, skipping the label column when it is shown.
	 */
	public List<String> getColumnNames() {
		List<String> names = new ArrayList<>();
		for (int i = 0; i < getColumnCount(); i++) {
			if (i != 0 || !hasVisibleHeaderRows()) {
				names.add(getColumnModel().getColumn(i).getHeaderValue().toString());
			}
		}
		return names;
	}

	@Override
	public int getRowCount() {
		// The enabled header rows come first, followed by the model's data rows.
		return getVisibleHeaderRows() + model.getRowCount();
	}

	private int getVisibleHeaderRows() {
		int count = 0;
		for (TableHeader<?> header : headers) {
			if (header.isEnabled()) {
				count++;
			}
		}
		return count;
	}

	public boolean hasVisibleHeaderRows() {
		return getVisibleHeaderRows() > 0;
	}

	@Override
	public Object getValueAt(int row, int column) {
		// offset counts the enabled headers passed so far. If no header matches, offset + 1 is the
		// number of enabled headers. For example, with two enabled headers, view row 3 maps to
		// model row 1, and the column is shifted left by one.
		int offset = -1;
		for (TableHeader<?> header : headers) {
			if (header.isEnabled() && ++offset == row) {
				if (column == 0) {
					return header.getName();
				}
				return header.get(column - 1);
			}
		}

		// The label column is blank for data rows.
		if (column == 0 && getVisibleHeaderRows() > 0) {
			return "";
		}

		return model.getValueAt(row - (offset + 1), column - (getVisibleHeaderRows() > 0 ? 1 : 0));
	}

	@Override
	public void setValueAt(Object aValue, int row, int column) {
		int offset = -1;
		for (TableHeader<?> header : headers) {
			if (header.isEnabled() && ++offset == row) {
				// The value is stored through an unchecked cast to the header's type.
				setHelper(header, column - 1, aValue);
				return;
			}
		}

		// AbstractTableModel.setValueAt does nothing, so edits on data rows are dropped.
		model.setValueAt(aValue, row - (offset + 1), column - (getVisibleHeaderRows() > 0 ? 1 : 0));
	}

	@SuppressWarnings("unchecked")
	private <T> void setHelper(TableHeader<T> header, int column, Object value) {
		// The cast is not checked at runtime here, so a value of the wrong type only fails where
		// it is later read as T.
		header.set(column, (T) value);
	}

	public void addHeader(TableHeader<?> header) {
		headers.add(header);
		// update() resizes every header list to the current column count and adjusts the row
		// heights.
		update();
	}

	/**
	 * Takes a data-column index, which prepareRenderer shifts right by one while the label column
	 * exists.
	 */
	public void setHighlightedColumn(int column) {
		highlightedColumn = column;
		this.repaint();
	}

	@Override
	public Component prepareRenderer(TableCellRenderer renderer, int row, int column) {
		// Column widths only grow, to the widest rendered cell plus 2 pixels, and are never
		// reduced.
		Component comp = super.prepareRenderer(renderer, row, column);
		TableColumn tableColumn = getColumnModel().getColumn(column);
		tableColumn.setPreferredWidth(Math.max(comp.getPreferredSize().width + 2, tableColumn.getPreferredWidth()));
		int visibleHeaderRows = getVisibleHeaderRows();
		// Background priority is label column, then highlighted column, then header rows, then
		// ignored lines, then row labels, then white.
		if (column == 0 && visibleHeaderRows > 0) {
			comp.setBackground(COLOR_ROW_LABEL);
		} else if (column == highlightedColumn + (visibleHeaderRows > 0 ? 1 : 0)) {
			comp.setBackground(COLOR_HIGHLIGHT);
		} else if (row < visibleHeaderRows) {
			comp.setBackground(COLOR_HEADER);
		} else if (ignoredLineIndexes.contains(row - visibleHeaderRows + (header.booleanValue() ? 1 : 0))) {
			comp.setBackground(COLOR_IGNORE);
		}else if (column == 0 && row >= visibleHeaderRows && rowLabels.booleanValue()) {
			comp.setBackground(COLOR_ROW_LABEL);
		} else {
			comp.setBackground(Color.WHITE);
		}
		return comp;
	}

	@Override
	public TableCellRenderer getCellRenderer(int row, int column) {
		// first colum -> row label
		if (column == 0 && getVisibleHeaderRows() > 0) {
			// The label column gets a new plain renderer, so header-specific renderers never apply
			// to it.
			return new DefaultTableCellRenderer();
		}

		int offset = -1;
		for (TableHeader<?> header : headers) {
			if (header.isEnabled() && ++offset == row) {
				return header.getRenderer(column - 1);
			}
		}
		// Data cells use the JTable default renderer looked up with the shifted column index.
		return super.getCellRenderer(row, column - (getVisibleHeaderRows() > 0 ? 1 : 0));
	}

	@Override
	public TableCellEditor getCellEditor(int row, int column) {
		// first colum -> row label
		if (column == 0 && getVisibleHeaderRows() > 0) {
			return super.getCellEditor(row, column);
		}

		int offset = -1;
		for (TableHeader<?> header : headers) {
			if (header.isEnabled() && ++offset == row) {
				// Header rows delegate editing to their TableHeader, using the data-column index.
				return header.getEditor(column - 1);
			}
		}
		return super.getCellEditor(row, column - (getVisibleHeaderRows() > 0 ? 1 : 0));
	}

	@Override
	public boolean isCellEditable(int row, int column) {
		// first colum -> row label
		if (column == 0 && getVisibleHeaderRows() > 0) {
			return false;
		}

		int offset = -1;
		for (TableHeader<?> header : headers) {
			if (header.isEnabled() && ++offset == row) {
				return header.isEditable(column - 1);
			}
		}
		// The model always returns false, so data cells are never editable.
		return model.isCellEditable(row - (offset + 1), column - (getVisibleHeaderRows() > 0 ? 1 : 0));
	}

	public void registerUpdateListener(UpdateListener listener) {
		listeners.add(listener);
	}

	/**
	 * Must be called after the data, the headers or their enabled state change. It fires a
	 * structure change first so the column count below is current, then resizes the headers,
	 * recomputes the widths, adds 5 pixels to each enabled header row and notifies listeners.
	 */
	public void update() {
		model.update();
		// and headers
		for (TableHeader<?> h : headers) {
			// Resizing resets every header value to its default, so values chosen earlier are
			// lost.
			h.setSize(getColumnCount() - (getVisibleHeaderRows() > 0 ? 1 : 0));
		}

		// Set column width to header length
		TableCellRenderer headerRenderer = getTableHeader().getDefaultRenderer();
		for (int column = 0; column < getColumnCount(); column++) {
			TableColumn tableColumn = getColumnModel().getColumn(column);
			Component comp = headerRenderer.getTableCellRendererComponent(this, getModel().getColumnName(column), false, false, 0, column);
			tableColumn.setPreferredWidth(comp.getPreferredSize().width);
		}

		int row = 0;
		for (TableHeader<?> h : headers) {
			if (h.isEnabled()) {
				setRowHeight(row, getRowHeight(row) + 5);
				row++;
			}
		}

		for (UpdateListener listener : listeners) {
			listener.tableUpdated();
		}
	}
}
