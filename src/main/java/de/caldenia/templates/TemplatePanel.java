/*
 * Shows a template table model as an editable Swing table, with a legend check box below it and,
 * only for the "template.edge" key, combo boxes that write direction and confirmation straight to
 * the manager. Keyboard Delete and Enter, double clicks and row drags are passed on to the model's
 * delete action, apply action and changeTemplatePosition. Clicking the legend check box shows or
 * hides the view legend for this idKey, resizes the legend panel, stores the flag in the template
 * settings and refreshes the network. setLegendPanelHeight reads the check boxes of both the edge
 * and the node panel held by the manager.
 */
package de.caldenia.templates;

import de.teltadex.algo.external.SpringUtilities;
import de.caldenia.gui.AbstractDialog;
import de.caldenia.gui.window.LegendPanel;
import de.caldenia.util.Lang;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.BorderFactory;
import javax.swing.DefaultCellEditor;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.KeyStroke;
import javax.swing.ListSelectionModel;
import javax.swing.SpringLayout;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.event.MouseInputAdapter;

public class TemplatePanel<Realizer> extends JPanel {

  private static final long serialVersionUID = 230386120804148189L;
  private static final String TEMPLATE_PANEL_TOOLTIP_DRAG = "Use Drag n Drop to change ordering";

  /**
   * Chooses the south layout, is passed to the view pane handler when legend visibility changes,
   * and gates drag tracking in mousePressed.
   */
  protected final String idKey;

  protected TemplateTableModel<Realizer> model;
  protected final TemplateManager manager;
  private JComboBox<String> dir;
  private JComboBox<String> conf;

  private final JCheckBox displayLegend;

  protected JTable table;

  protected int clickPositionY;// for tracking drag&drop

  public TemplatePanel(String idKey,
      final TemplateManager manager,
      TemplateTableModel<Realizer> model) {
    super(new BorderLayout());

    this.manager = manager;
    this.idKey = idKey;
    this.model = model;

    // Must run first: the scroll pane below wraps the table field, which is null until createTable
    // sets it.
    createTable();

    setBorder(BorderFactory.createCompoundBorder(BorderFactory.createTitledBorder("templates"),
        de.caldenia.gui.AbstractDialog.getSmallEmptyBorder()));
    this.add(new JScrollPane(table));


    // add "confirmation" panel to edge templates only


    JPanel southPanel = new JPanel(new BorderLayout());
    // One check box instance goes into whichever south layout is built below, so getDisplayLegend
    // reads the same control in both cases.
    displayLegend = new JCheckBox();
    displayLegend.setSelected(false);
    displayLegend.addActionListener(new ActionListener() {
      @Override
      public void actionPerformed(ActionEvent e) {
        displayLegendAfterClickRefresh();
      }
    });

    if (idKey.equals("template.edge")) {
      JPanel panel = createDirectionConfirmationPanel();
      southPanel.add(panel, BorderLayout.CENTER);
    } else {

      JPanel panel = new JPanel(new SpringLayout());

      panel.add(new JLabel("display legend"));
      panel.add(displayLegend);
      SpringUtilities.makeCompactGrid(panel, 1, 2, 5, 5, 5, 5);
      southPanel.add(panel, BorderLayout.CENTER);
    }


    this.add(southPanel, BorderLayout.PAGE_END);
    this.setPreferredSize(new Dimension(430, 312));
  }

  public boolean getDisplayLegend() {
    return displayLegend.isSelected();
  }

  /**
   * The view legend is switched before setLegendPanelHeight measures the legend tables, and the
   * flag is stored in the template settings before refreshNetworkWithTemplates runs.
   */
  public void displayLegendAfterClickRefresh() {
    manager.getMediator().getWindow().getViewPaneHandler()
        .setLegendVisibility(displayLegend.isSelected(), idKey);
    setLegendPanelHeight();
    model.getNetworkTemplateSettings().setDisplayLegend(displayLegend.isSelected());
    manager.refreshNetworkWithTemplates();
    repaint();
  }

  /**
   * Only sets the check box state; a programmatic setSelected fires no ActionEvent, so view,
   * settings and network are not refreshed here.
   */
  public void setLegendVisibility(boolean val) {
    displayLegend.setSelected(val);
  }

  private JPanel createDirectionConfirmationPanel() {
    JPanel panel = new JPanel(new SpringLayout());

    dir = new JComboBox<>(AbstractDialog.getDirectionTexts());
    // Index 0 stands for directed and 1 for undirected; the listener writes the same mapping back.
    dir.setSelectedIndex(manager.isDirected() ? 0 : 1);
    dir.addActionListener(new ActionListener() {
      @Override
      public void actionPerformed(ActionEvent e) {
        if (dir.getSelectedIndex() == 0) {
          manager.setDirected(true);
        } else {
          manager.setDirected(false);
        }
      }
    });

    conf = new JComboBox<>(AbstractDialog.getConfirmationTexts());
    // Confirmation levels are listed in reverse: level 3 is index 0, level 1 is index 2. The
    // listener maps index i back to 3 - i for i from 0 to 2, e.g. index 1 sets confirmation 2.
    conf.setSelectedIndex(3 - manager.getConfirmation());
    conf.addActionListener(new ActionListener() {
      @Override
      public void actionPerformed(ActionEvent e) {
        switch (conf.getSelectedIndex()) {
          case 0:
            manager.setConfirmation(3);
            break;
          case 1:
            manager.setConfirmation(2);
            break;
          case 2:
            manager.setConfirmation(1);
            break;
        }
      }
    });

    panel.add(new JLabel(Lang.getString("property.direction")));
    panel.add(dir);
    panel.add(new JLabel(Lang.getString("property.confirmation")));
    panel.add(conf);

    panel.add(new JLabel("display legend"));
    panel.add(displayLegend);

    SpringUtilities.makeCompactGrid(panel, 3, 2, 5, 5, 5, 5);
    return panel;
  }

  @SuppressWarnings("serial")
  private void createTable() {
    table = new TemplateTable<Realizer>(model);
    // The model then mirrors this table's selection into its own index and reselects the last row
    // whenever the selection becomes empty.
    model.setTable(table);

    table.getColumnModel().getColumn(0).setHeaderValue("legend");
    table.getColumnModel().getColumn(1).setHeaderValue("local");
    table.getColumnModel().getColumn(2).setHeaderValue("global");
    table.getColumnModel().getColumn(3).setHeaderValue("template");
    table.getColumnModel().getColumn(4).setHeaderValue("description");
    table.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
    // Without modifiers, Delete and Enter run the model's delete and apply actions while the table
    // has focus.
    table.getInputMap().put(KeyStroke.getKeyStroke(KeyEvent.VK_DELETE, 0), "delete");
    table.getActionMap().put("delete", model.getTemplateDeleteAction());
    table.getInputMap().put(KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0), "apply");
    table.getActionMap().put("apply", model.getTemplateApplyAction());

    // set list selection listener for the list model
    table.getSelectionModel().addListSelectionListener(new ListSelectionListener() {
      public void valueChanged(ListSelectionEvent e) {
        // Only the final event of a selection gesture is handled; the smallest selected row is
        // pushed into the model, re-read from the table, and a template change event is fired.
        if (e.getValueIsAdjusting()) {
          return;
        }
        ListSelectionModel lsm = (ListSelectionModel) e.getSource();
        if (!lsm.isSelectionEmpty()) {
          int selectedRow = lsm.getMinSelectionIndex();
          model.setSelectedIndex(selectedRow);
          model.adoptJTableSelection();
          model.fireTemplateChangeEvent();
        }
      }
    });

    JCheckBox dummy = new JCheckBox();
    dummy.addChangeListener(new ChangeListener() {

      @Override
      public void stateChanged(ChangeEvent arg0) {
        manager.refreshNetworkWithTemplates();
        manager.getMediator().getWindow().getViewPaneHandler()
            .setLegendVisibility(false, idKey);
        displayLegendAfterClickRefresh();
      }
    });

    // Column 3 holds the template object itself and uses the model's renderer; column 4
    // descriptions are edited as plain text.
    table.getColumnModel().getColumn(3).setCellRenderer(model.getTableCellRenderer(3));
    DefaultCellEditor ce2 = new DefaultCellEditor(new JTextField());
    table.getColumnModel().getColumn(4).setCellEditor(ce2);

    table.setToolTipText(TEMPLATE_PANEL_TOOLTIP_DRAG);
    table.addMouseListener(new MouseAdapter() {

      @Override
      public void mouseClicked(MouseEvent e) {
        if (e.getClickCount() == 2) {
          // A double click applies the selected template, passing a null event.
          model.getTemplateApplyAction().actionPerformed(null);
        }
      }
    });

    TemplateOrderChangeListener listener = new TemplateOrderChangeListener();
    table.addMouseMotionListener(listener);
    table.addMouseListener(listener);
    // Edge template rows are 32 pixels high and node template rows 50; other models keep the
    // JTable default.
    if (model instanceof EdgeTemplateTableModel)
      table.setRowHeight(32);
    if (model instanceof NodeTemplateTableModel)
      table.setRowHeight(50);
    table.repaint();
  }

  public JTable getTable() {
    return table;
  }

  /**
   * Moves templates within the table by dragging rows.
   */
  class TemplateOrderChangeListener extends MouseInputAdapter {

    int changeThisPosition;

    @Override
    public void mouseMoved(MouseEvent e) {}

    @Override
    public void mousePressed(MouseEvent e) {
      // Row under the press is y divided by the uniform row height, e.g. y 120 at height 50 gives
      // row 2. Only edge and node panels update the start row.
      clickPositionY = e.getY();
      if (idKey.equals("template.edge") || idKey.equals("template.node")) {
        changeThisPosition = clickPositionY / table.getRowHeight();
      }
    }

    @Override
    public void mouseDragged(MouseEvent e) {
      // The template jumps straight to the row under the pointer and the start row follows it, so
      // later drag events continue from the new position.
      int goingToPosition = e.getY() / table.getRowHeight();
      // Clamped to the row count; a target not below the size is skipped, so dragging past the
      // last row moves nothing.
      if (goingToPosition > model.getRowCount()) {
        goingToPosition = model.getRowCount();
      }
      if (changeThisPosition != goingToPosition && goingToPosition < model.getRowCount()) {
        model.changeTemplatePosition(changeThisPosition, goingToPosition);
        changeThisPosition = goingToPosition;
      }
    }
  }

  /**
   * Sizes the current legend to its top and bottom border insets plus the preferred heights of the
   * edge and node legend tables whose panel check box is selected; with neither selected it
   * collapses to height 0. E.g. insets 5 and 5 with only edges checked and an edge table of height
   * 64 give 74. Returns early when there is no legend.
   */
  public void setLegendPanelHeight() {
    LegendPanel legend =
        manager.getMediator().getWindow().getViewPaneHandler().getCurrentLegend();
    if (legend == null) {
      return;
    }

    int heightTotal =
        legend.getBorder().getBorderInsets(legend).top
            + legend.getBorder().getBorderInsets(legend).bottom;

    int ownHeight = 0;
    if (manager.getEdgeTemplatePanel().displayLegend.isSelected()) {
      ownHeight += legend.getEdgeTable().getPreferredSize().height;
    }
    if (manager.getNodeTemplatePanel().displayLegend.isSelected()) {
      ownHeight += legend.getNodeTable().getPreferredSize().height;
    }

    heightTotal += ownHeight;

    if (ownHeight == 0) {
      heightTotal = 0;
    }
    legend.setSize(legend.getWidth(), heightTotal);

  }


}
