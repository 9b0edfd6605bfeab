package de.caldenia.gui.window;

import de.caldenia.base.Mediator;
import de.caldenia.templates.TemplateTable;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.event.MouseEvent;
import java.awt.event.MouseWheelEvent;
import java.awt.event.MouseWheelListener;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.DefaultCellEditor;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.RowFilter;
import javax.swing.event.MouseInputAdapter;
import javax.swing.event.RowSorterEvent;
import javax.swing.event.RowSorterListener;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableRowSorter;

import org.xnap.commons.gui.CloseableTabbedPane;
import org.calderio.graphml.P.Graph2DView;

/**
 * 
 * This class handles the creation of the template legend
 * 
 */
public class LegendPanel extends JPanel {

	private static final long serialVersionUID = -5240782749352983334L;

	CaldeniaWindow window;
	JTabbedPane component;

	JTable edgeTable;
	JTable nodeTable;
	JComponent view;

	MouseInputAdapter movePanel;
	private final int PREFERRED_WIDTH = 70;
	protected final int RESISE_TOLERANCE = 5;
	int mouseClickPointX = 0;
	int mouseClickPointY = 0;
	int rightSide;
	int downSide;

	boolean overTop;
	boolean overBottom;
	boolean overLeft;
	boolean overRight;

	public Graph2DView getView() {
		return (Graph2DView) view;
	}

	/**
	 * 
	 * This method resets the height of the template-legend to the preferred heights of the tables shown in the legend. If no table is
	 * shown, the border height is left out as well.
	 * 
	 */
	public void setLegendPanelHeight() {
		LegendPanel panel = this;
		// Top plus bottom inset, e.g. 1 + 1 = 2 for the one-pixel line border set in the
		// constructor.
		int borderHeights = (panel.getBorder().getBorderInsets(panel).top + panel.getBorder().getBorderInsets(panel).bottom);
		int size = 0;
		// if legend is shown, add table height to size
		if (Mediator.getInstance().getTemplateManager().getEdgeTemplatePanel().getDisplayLegend()) {
			size += panel.getEdgeTable().getPreferredSize().height;
		}
		// same for the node table
		if (Mediator.getInstance().getTemplateManager().getNodeTemplatePanel().getDisplayLegend()) {
			size += panel.getNodeTable().getPreferredSize().height;
		}
		// only if the size > 0, the borders are shown
		if (size == 0) {
			borderHeights = 0;
		}
		// Width is kept; e.g. tables 64 and 100 high with the border give 166.
		panel.setSize(panel.getWidth(), size + borderHeights);
	}

	/**
	 * 
	 * The basic constructor...
	 * 
	 * @param window
	 *          the caldenia window
	 * @param component
	 *          the tabbed pane holding the view
	 * @param view
	 *          the view on the network
	 */
	public LegendPanel(CaldeniaWindow window, CloseableTabbedPane component, JComponent view) {

		setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));

		this.window = window;
		this.component = component;
		this.view = view;
		movePanel = new MovePanel();

		// set appearance of the panel
		setBorder(BorderFactory.createLineBorder(Color.black, 1));
		setBackground(Color.white);
		setSize(200, 200);
		setVisible(true);
		setOpaque(true);

		// dont allow editing of cells with one click
		DefaultCellEditor editor;
		editor = new DefaultCellEditor(new JTextField());
		// Editing starts only on a double click.
		editor.setClickCountToStart(2);

		// make the two tables sortable. The edges / nodes where the check-box is disabled are deleted from the grafic-legend, by applying the
		// row filter
		// add row sorter for templates table.
		TableRowSorter sorter = new TableRowSorter(window.mediator.getTemplateManager().getEdgeTemplateTableModel());
		sorter.setSortsOnUpdates(true);

		// add nodeTemplateTable sorter
		TableRowSorter nodeSorter = new TableRowSorter(window.mediator.getTemplateManager()
				.getNodeTemplateTableModel());
		nodeSorter.setSortsOnUpdates(true);

		// One filter serves both sorters, as it reads only column 0.
		RowFilter<Object, Object> rowFilter = new RowFilter<Object, Object>() {
			@Override
			public boolean include(Entry entry) {
				// Column 0 must hold a non-null Boolean; rows whose box is unchecked are hidden
				// from the legend.
				Boolean isVisible = ((Boolean) entry.getValue(0));
				return isVisible;
			}
		};

		sorter.setRowFilter(rowFilter);
		nodeSorter.setRowFilter(rowFilter);

		// repaint the grafic-legend, if the sorting is already done
		sorter.addRowSorterListener(new RowSorterListener() {
			@Override
			public void sorterChanged(RowSorterEvent e) {

				if (e.getType() == RowSorterEvent.Type.SORTED) {
					edgeTable.repaint();
				}
			}
		});
		nodeSorter.addRowSorterListener(new RowSorterListener() {
			@Override
			public void sorterChanged(RowSorterEvent e) {
				if (e.getType() == RowSorterEvent.Type.SORTED) {
					nodeTable.repaint();
				}
			}
		});

		// add edge table
		edgeTable = new TemplateTable(window.mediator.getTemplateManager().getEdgeTemplateTableModel());
		edgeTable.setRowSelectionAllowed(false);
		edgeTable.setRowHeight(32);
		edgeTable.setShowGrid(false);
		// Off, so a model structure change does not rebuild the columns and bring back the three
		// removed below.
		edgeTable.setAutoCreateColumnsFromModel(false);
		// After three removals the model's fourth column sits at view index 0 and the fifth at
		// index 1.
		edgeTable.getColumnModel().removeColumn(edgeTable.getColumnModel().getColumn(0));
		edgeTable.getColumnModel().removeColumn(edgeTable.getColumnModel().getColumn(0));
		edgeTable.getColumnModel().removeColumn(edgeTable.getColumnModel().getColumn(0));
		edgeTable.getColumnModel().getColumn(0).setWidth(PREFERRED_WIDTH);
		edgeTable.getColumnModel().getColumn(0)
				.setCellRenderer(window.mediator.getTemplateManager().getEdgeTemplateTableModel().getTableCellRenderer(0));
		edgeTable.getColumnModel().getColumn(1).setCellEditor(editor);
		edgeTable.setRowSorter(sorter);
		edgeTable.addMouseMotionListener(movePanel);
		edgeTable.addMouseListener(movePanel);

		// add node table
		nodeTable = new TemplateTable(window.mediator.getTemplateManager().getNodeTemplateTableModel());
		nodeTable.setRowSelectionAllowed(false);
		nodeTable.setRowHeight(50);
		nodeTable.setShowGrid(false);
		nodeTable.setAutoCreateColumnsFromModel(false);
		nodeTable.getColumnModel().removeColumn(nodeTable.getColumnModel().getColumn(0));
		nodeTable.getColumnModel().removeColumn(nodeTable.getColumnModel().getColumn(0));
		nodeTable.getColumnModel().removeColumn(nodeTable.getColumnModel().getColumn(0));
		nodeTable.getColumnModel().getColumn(0).setWidth(PREFERRED_WIDTH);
		nodeTable.getColumnModel().getColumn(0)
				.setCellRenderer(window.mediator.getTemplateManager().getNodeTemplateTableModel().getTableCellRenderer(0));
		nodeTable.getColumnModel().getColumn(1).setCellEditor(editor);
		nodeTable.setRowSorter(nodeSorter);
		nodeTable.addMouseListener(movePanel);
		nodeTable.addMouseMotionListener(movePanel);

		this.addMouseListener(movePanel);
		this.addMouseMotionListener(movePanel);

		this.addMouseWheelListener(new ScaleHandler());

		this.add(edgeTable);
		this.add(nodeTable);

		// Panel and both tables start hidden; setLegendPanelHeight counts a table only while its
		// template panel displays the legend.
		this.setVisible(false);
		edgeTable.setVisible(false);
		nodeTable.setVisible(false);
	}

	/**
	 * 
	 * This class is a mouse action adapter and handles user-drags in order to move the whole legend panel within the window or to
	 * resize it.
	 * 
	 * 
	 */
	public class MovePanel extends MouseInputAdapter {

		@Override
		public void mousePressed(MouseEvent evt) {
			// Grab offset relative to the pressed component, which may be the panel or one of the
			// tables.
			mouseClickPointX = evt.getX();
			mouseClickPointY = evt.getY();
			// get the point where the legend panel has to be scaled
			rightSide = getX() + getWidth();
			downSide = getY() + getHeight();
		}

		@Override
		public void mouseDragged(MouseEvent evt) {
			// get the start positions in view-coordinate system
			final int xStart = evt.getXOnScreen() - window.getX() - window.getInsets().left
					- window.getMainPane().getLeftComponent().getWidth() - window.getMainPane().getDividerSize()
					- component.getInsets().left;
			final int yStart = evt.getYOnScreen() - window.getY() - window.getInsets().top - window.getJMenuBar().getHeight()
					- component.getUI().getTabBounds(component, 0).height - window.getToolBar().getBounds().height;
			// get the new position relative to the click point
			int xPos = xStart - mouseClickPointX;
			int yPos = yStart - mouseClickPointY;
			// get view's size of the borders.
			int yOfView = 0;
			// Space the view uses beyond its first child; kept free when clamping.
			yOfView = view.getBounds().height - view.getComponent(0).getBounds().height;
			int xOfView = 0;
			xOfView = view.getBounds().width - view.getComponent(0).getBounds().width;
			// set value even for yPos by dragging nodeTable
			if (evt.getComponent() == nodeTable) {
				// The offset on the node table is measured from its top, which sits below the edge
				// table, so the edge table height is subtracted too.
				yPos -= edgeTable.getBounds().height;
			}
			// check possible bounds
			if (xPos < 0) {
				xPos = 0;
			}
			if (xPos > component.getComponentAt(0).getBounds().width - getWidth() - xOfView) {
				xPos = component.getComponentAt(0).getBounds().width - getWidth() - xOfView;
			}
			if (yPos < 0) {
				yPos = 0;
			}
			if (yPos > component.getComponentAt(0).getBounds().height - getHeight() - yOfView) {
				yPos = component.getComponentAt(0).getBounds().height - getHeight() - yOfView;
			}

			// scale the whole panel, even nodeTable and edgeTable
			if (overRight || overLeft || overTop || overBottom) {
				// scale it to the right side
				if (overRight) {
					if (xStart <= component.getComponentAt(0).getBounds().width) {
						setBounds(getX(), getY(), xStart - getX(), getHeight());
					}
				}
				// scale it to the left side
				if (overLeft) {
					if (xStart >= 0) {
						setBounds(xStart, getY(), rightSide - xStart, getHeight());
					}
				}
				// scale it to top
				if (overTop) {
					if (yStart >= 0) {
						setBounds(getX(), yStart, getWidth(), downSide - yStart);
					}
				}
				// scale it to bottom
				if (overBottom) {
					if (yStart <= component.getComponentAt(0).getBounds().height) {
						setBounds(getX(), getY(), getWidth(), yStart - getY());
					}
				}
			} else {
				setLocation(xPos, yPos);
			}
			component.validate();
			// refresh the network with the templates
			Mediator.getInstance().getTemplateManager().refreshNetworkWithTemplates();
		}

		@Override
		public void mouseMoved(MouseEvent e) {
			// set resize-cursor at border position
			// if the cursor is near the left border
			if (e.getX() < RESISE_TOLERANCE) {
				overLeft = true;
			} else {
				overLeft = false;
			}
			// if near top, but not the node-table
			if (e.getY() < RESISE_TOLERANCE && e.getComponent() != nodeTable) {
				overTop = true;
			} else {
				overTop = false;
			}
			// if near the right
			if (getWidth() - e.getX() < RESISE_TOLERANCE) {
				overRight = true;
			} else {
				overRight = false;
			}
			// if cursor is near the bottom, but not in the other tables
			if (getHeight() - e.getY() < RESISE_TOLERANCE && e.getComponent() != edgeTable && e.getComponent() != nodeTable) {
				overBottom = true;
			} else {
				overBottom = false;
			}
			// set cursor depending on the location
			if (overTop && overLeft) {
				setCursor(new Cursor(Cursor.NW_RESIZE_CURSOR));
			} else if (overLeft && overBottom) {
				setCursor(new Cursor(Cursor.SW_RESIZE_CURSOR));
			} else if (overBottom && overRight) {
				setCursor(new Cursor(Cursor.SE_RESIZE_CURSOR));
			} else if (overRight && overTop) {
				setCursor(new Cursor(Cursor.NE_RESIZE_CURSOR));
			} else if (overTop) {
				setCursor(new Cursor(Cursor.N_RESIZE_CURSOR));
			} else if (overRight) {
				setCursor(new Cursor(Cursor.E_RESIZE_CURSOR));
			} else if (overBottom) {
				setCursor(new Cursor(Cursor.S_RESIZE_CURSOR));
			} else if (overLeft) {
				setCursor(new Cursor(Cursor.W_RESIZE_CURSOR));
			} else {
				setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
			}
		}
	}

	/**
	 * 
	 * This class handles scaling behaviour of legend with mouse wheels.
	 * 
	 * 
	 */
	public class ScaleHandler implements MouseWheelListener {

		@Override
		public void mouseWheelMoved(MouseWheelEvent e) {
			int xPos = e.getX();
			int yPos = e.getY();
			// check if it should be scaled by mouse-wheel or if the location is in the panel area
			if (e.getScrollType() == MouseWheelEvent.WHEEL_UNIT_SCROLL && getBounds().width > xPos && getBounds().height > yPos) {
				float scaleFactor = 5.0f;
				// Each notch changes width and height by 5 pixels; rotation -2 shrinks both by 10.
				scaleFactor *= e.getWheelRotation();
				setBounds(getX(), getY(), getWidth() + (int) scaleFactor, getHeight() + (int) scaleFactor);
				// check if both edge and nodeTable are shown
				if (nodeTable.getPreferredSize().height != 0 && nodeTable.isVisible()) {
					if (edgeTable.getPreferredSize().height != 0 && edgeTable.isVisible()) {
						// scale the two table's row height due to scale.
						int rowScale = ((getHeight() - edgeTable.getHeight() - nodeTable.getHeight()) / (edgeTable.getRowCount() + nodeTable
								.getRowCount())) - 1;
						nodeTable.setRowHeight(nodeTable.getRowHeight() + rowScale);
						edgeTable.setRowHeight(edgeTable.getRowHeight() + rowScale);
					} else {
						// E.g. height 300 and 5 rows give 59 pixels per row.
						if (nodeTable.getRowCount() > 0) {
							nodeTable.setRowHeight((getHeight() / nodeTable.getRowCount()) - 1);
						}
					}
				} else {
					// Also reached when the node table is hidden, whatever the state of the edge
					// table.
					if (edgeTable.getRowCount() > 0) {
						edgeTable.setRowHeight((getHeight() / edgeTable.getRowCount()) - 1);
					}
				}
				repaint();
			}
		}
	}

	/* ---------------- getter and setter ------------------- */

	public JTable getEdgeTable() {
		return edgeTable;
	}

	public JTable getNodeTable() {
		return nodeTable;
	}

	/**
	 * This method replaces the models of the two tables by an empty model, as it should be called when removing the panel.
	 * 
	 */
	public void dispose() {
		// One shared empty model, so neither table keeps the template models.
		final DefaultTableModel tableModel = new DefaultTableModel();
		nodeTable.setModel(tableModel);
		edgeTable.setModel(tableModel);

	}
}
