package de.caldenia.rSiena.gui;

import de.caldenia.base.Mediator;
import de.caldenia.gui.AbstractDialog;
import de.caldenia.gui.util.filechooser.FileChooser;
import de.caldenia.gui.util.filechooser.FileChooserFactory;
import de.caldenia.gui.util.filechooser.NewExtensionFileFilter;
import de.caldenia.rSiena.Effect;
import de.caldenia.rSiena.SienaConnector;
import de.caldenia.rSiena.grouping.GroupManager;
import de.caldenia.rSiena.modelfit.IndividualFitTask;
import de.caldenia.rSiena.modelfit.ObjectiveFunctionTask;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.Collections;
import java.util.Hashtable;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JSlider;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import org.apache.log4j.Logger;

public class SienaDialog extends AbstractDialog {
	
	@SuppressWarnings("unused")
	private final static Logger logger =
			Logger.getLogger(SienaDialog.class);

	private static final long serialVersionUID = 1L;

	private final Dimension DIALOG_SIZE = new Dimension(1000, 600);// TODO:
																	// groesse
																	// anpassen

	/*
	 * side panel contains list of available evaluation and endowment effects
	 */
	private JList<Effect> m_effectList;
	private JLabel m_effectHint;
	/*
	 * effect panel contains table for ordering effects
	 */
	private JTable m_effectTable;

	/*
	 * siena connector, set via setConnector
	 */
	private SienaConnector m_sienaCon;


	private JSlider m_n3;
	
	private JSlider m_nSub;
	

	private JCheckBox m_standartInits;

	private JCheckBox m_dyadStats;
	
	private JCheckBox m_maxlike;
	
	private static SienaDialog instance;

	private JTextField m_nameField;

	private JScrollPane m_groupingScrollPane;

	private JList m_groupList;

	private JList<String> m_groupingList;
	
	/**
	 * The constructor stores itself in instance as its last step, so the discarded new expression
	 * is enough to fill the field. A second dialog built directly with new replaces the one this
	 * method returns.
	 */
	public static SienaDialog getInstance(){
		if(instance==null)
			new SienaDialog(Mediator.getInstance());
		return instance;
	}

	public SienaDialog(Mediator mediator) {
		super("sienadialog", mediator.getWindow());
		
		initDialog();
	
		this.setSize(DIALOG_SIZE);
		
		// This is set only after initDialog has finished. A getInstance call made while the dialog
		// components are being built would see null and start another dialog.
		instance = this;
	}

	/**
	 * Sets the sienaConnector.
	 * 
	 * @param sienaCon
	 *            the sienaConnector
	 */
	public void setConnector(SienaConnector sienaCon) {
		m_sienaCon = sienaCon;
	}

	/**
	 * Creates the panel with the config options. In devel mode the options
	 * are shown in tabs.
	 * 
	 * @return {@link JPanel} the "option panel"
	 */
	private JPanel createOptionPanel() {
		JPanel optionPanel = new JPanel(new BorderLayout());

		// Only devel mode shows the extra analysis and grouping tabs. Otherwise only the
		// estimate/simulate settings are shown.
		if (Mediator.DEVEL_MODE) {
			JTabbedPane tabbedpane = new JTabbedPane();
			tabbedpane.addTab("estimate/simulate", createPanelEstimateSimulate());			
			tabbedpane.addTab("analyze effect size", createPanelEffectSize());
			tabbedpane.addTab("visualize objective function", createPanelVisualizeObjectFunction());
			tabbedpane.addTab("analyze inhomogeneity", createPanelInhomogeneity());
			tabbedpane.addTab("grouping", panelGrouping());
			tabbedpane.addTab("simple objective function", panelObjectiveFunction());
			optionPanel.add(tabbedpane, BorderLayout.CENTER);
		} else {
			JPanel buttonPanel = new JPanel();
			buttonPanel.add(createPanelEstimateSimulate());
			optionPanel.add(buttonPanel, BorderLayout.CENTER);
		}

		return optionPanel;
	}
	
	private Component panelObjectiveFunction() {
		JPanel panel = new JPanel(new BorderLayout());
		final String tooltip = "Retrieves statistics from R and calculates objective function for each network (except first)."
				+ "\nA red node color indicates a function value smaller the median, green a larger one.";
		final JCheckBox showObjButton = new  JCheckBox("show objective function in network copies");
		showObjButton.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent arg0) {
				try {
					m_mediator.getTaskManager().addTask(new ObjectiveFunctionTask(m_mediator, m_sienaCon, ((EffectTableModel) m_effectTable.getModel()).getAllEffects()));
				} catch(IllegalArgumentException e) {
					// The task constructor can reject the current effects with
					// IllegalArgumentException. Unchecking the box keeps it from showing a view
					// that was never started.
					showObjButton.setSelected(false);
				}
			}
		});
		panel.setBorder(BorderFactory.createTitledBorder("Visualize a simpler Objective Function"));
		showObjButton.setToolTipText(tooltip);
		panel.add(showObjButton);
		return panel;
		
	}

	/**
	 * Panel getting inputs like n2 and n3 and forwarding these to R when
	 * clicking the "Estimate" button.
	 * 
	 * @return the estimate/simulate panel
	 */
	private JPanel createPanelEstimateSimulate() {
		JPanel panel = new JPanel();
		panel.setLayout(new GridBagLayout());

		// show options for initial number of simulation, subphases and
		// variation

		// slider for n2: number of subphases in the second part of the method of
		// moments
		m_nSub = new JSlider(JSlider.HORIZONTAL, 3, 5,
				4);
		m_nSub.setMajorTickSpacing(1);
		m_nSub.setSnapToTicks(true);
		m_nSub.setPaintLabels(true);
		m_nSub.setPaintTicks(true);
		
		// slider for n3: number of proposals in stochastic approximation algorithm
		m_n3 = new JSlider(JSlider.HORIZONTAL, 0, 3,
				1);

		// set labels for slider, mapped to values in getN3()
		Hashtable<Integer, JLabel> labels = new Hashtable<Integer, JLabel>();

		labels.put(0, new JLabel("100"));
		labels.put(1, new JLabel("500"));
		labels.put(2, new JLabel("1000"));
		labels.put(3, new JLabel("4000"));
		m_n3.setLabelTable(labels);

		m_n3.setMajorTickSpacing(1);
		m_n3.setSnapToTicks(true);
		m_n3.setPaintLabels(true);
		m_n3.setPaintTicks(true);

		// create checkboxes for further options
		m_standartInits = new JCheckBox();
		m_standartInits.setSelected(false);
		m_standartInits.setText("use standard initial values");
		
		m_maxlike = new JCheckBox();
		m_maxlike.setSelected(false);
		m_maxlike.setText("use maximum likelihood");

		m_dyadStats = new JCheckBox();
		m_dyadStats.setSelected(false);
		m_dyadStats.setText("get dyad statistics of simulated networks");

		// add components to dialog
		GridBagConstraints constraints = new GridBagConstraints();

		// label for nSub
		constraints.ipadx = 60;
		constraints.fill = GridBagConstraints.HORIZONTAL;
		constraints.gridx = 0;
		constraints.gridy = 1;
		panel.add(new JLabel("subphases in phase 2"), constraints);

		// slider nSub
		constraints.gridx = 1;
		constraints.gridy = 1;
		panel.add(m_nSub, constraints);

		// label for n3
		constraints.gridx = 0;
		constraints.gridy = 2;
		constraints.ipady = 40;
		panel.add(new JLabel("iterations in phase 3"), constraints);

		// slider n3
		constraints.gridx = 1;
		constraints.gridy = 2;
		panel.add(m_n3, constraints);

		//add standard initial values checkbox
		constraints.gridx = 0;
		constraints.gridy = 3;
		constraints.ipady = 40;
		panel.add(m_standartInits, constraints);
		
		//add dyad stat checkbox
		constraints.gridx = 1;
		constraints.gridy = 3;
		panel.add(m_dyadStats, constraints);

		if (Mediator.DEVEL_MODE) {
			// button for estimate,
			JButton estimate = new JButton("estimate");
			estimate.addActionListener(new ActionListener() {

				@Override
				public void actionPerformed(ActionEvent e) {
					doApply();
				}
			});

			// button for simulate
			JButton simulate = new JButton("simulate");
			simulate.addActionListener(new ActionListener() {

				@Override
				public void actionPerformed(ActionEvent e) {

					if (m_effectTable.getModel().getRowCount() > 0
							&& m_sienaCon != null) {
						// Simulation takes only the n3 count and the two flags. The subphase
						// slider and the standard-initial-values box have no effect here.
						m_sienaCon.simulate(m_mediator,
								((EffectTableModel) m_effectTable.getModel())
										.getAllEffects(),
								getN3(), m_maxlike.isSelected(), m_dyadStats.isSelected());
					}

				}

			});
			
			// Button Panel
			JPanel buttonPanel = new JPanel(new GridBagLayout());
			GridBagConstraints buttonConstraints = new GridBagConstraints();
			buttonConstraints.gridx = 1;
			buttonConstraints.gridy = 1;
			buttonConstraints.weightx = 1;
			buttonConstraints.weighty = 1;
			buttonPanel.add(Box.createGlue(), buttonConstraints);
			buttonConstraints.weightx = 0;
			buttonConstraints.gridx++;
			buttonPanel.add(simulate, buttonConstraints);
			buttonConstraints.gridx++;
			buttonPanel.add(estimate, buttonConstraints);
			
			// Position Button Panel
			constraints.gridx = 1;
			constraints.gridy = 4;
			panel.add(buttonPanel, constraints);
			
		}

		return panel;
	}
	
	private JPanel createPanelEffectSize() {
		JPanel panel = new JPanel();
		panel.setLayout(new GridBagLayout());

		// apply button, not added to the panel
		final JButton apply = new JButton("apply");
		apply.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent arg0) {

			}

		});

		// create scrollframe with possible groups to select
		JPanel scrollpanel = new JPanel(new BorderLayout());
		m_groupList = new JList();
		scrollpanel.add(m_groupList);
		m_groupList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		panel.add(m_groupList);

		// create criteria for grouping
		JRadioButton byNodeSelected = new JRadioButton();
		byNodeSelected.setSelected(true);
		byNodeSelected.setText("by node selected");

		JRadioButton byAttribute = new JRadioButton();
		byAttribute.setSelected(false);
		byAttribute.setText("by node attribute (in first observation)");

		return panel;
	}
	
	private JPanel createPanelVisualizeObjectFunction(){
		JPanel panel = new ObjectiveFunctionPanel();

		return panel;
	}

	/**
	 * creates the right panel containing all the methods for inhomogeneity
	 * detection/indication panel.
	 * 
	 * @return the inhomogeneity panel
	 */
	private JPanel createPanelInhomogeneity() {
		JPanel panel = new JPanel();
		JButton apply = new JButton("apply");
		apply.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent arg0) {
				// IndividualFitTask receives the n3 count but not the subphase value.
				if (m_effectTable.getModel().getRowCount() > 0) {
					m_mediator.getTaskManager().addTask(
							new IndividualFitTask(m_mediator, m_sienaCon,
									((EffectTableModel) m_effectTable.getModel())
											.getAllEffects(), getN3()));
				}
			}
		});

		panel.add(apply);
		return panel;
	}
	/**
	 * Panel for user defined groupings
	 * 
	 * @return the grouping panel
	 */
	private JPanel panelGrouping() {
		JPanel panel = new JPanel(new GridBagLayout());

		panel.setBorder(BorderFactory
				.createTitledBorder("Create grouping attribute with selected nodes"));

		panel.setBorder(BorderFactory.createEmptyBorder(10, 5, 10, 5));
		
		// Set Constraints constraints
		GridBagConstraints constraints = new GridBagConstraints();
		constraints.insets = new Insets(5, 5, 5, 5);
		constraints.anchor = GridBagConstraints.CENTER;
		constraints.fill = GridBagConstraints.BOTH;
		constraints.gridx = 0;
		constraints.gridy = 0;
		constraints.gridwidth = 4;
		constraints.gridheight = 6;
		constraints.weightx = 2;
		constraints.weighty = 2;
		
		// create scrollframe with possible groups to select
		GroupManager groupManager = SienaConnector.getInstance()
				.getActiveNetworkCollection().getGroupManager();
		// The list shows the group manager's own model, so groups created or deleted through it
		// appear without refreshing the list.
		m_groupingList = new JList<String>(groupManager.getListModel());
		m_groupingList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		m_groupingList.setLayoutOrientation(JList.VERTICAL);
		m_groupingScrollPane = new JScrollPane(m_groupingList);
		panel.add(m_groupingScrollPane, constraints);
		m_groupingList.addListSelectionListener(new ListSelectionListener() {
			@Override
			public void valueChanged(ListSelectionEvent lse) {
				// The null check covers the event fired when the selection is cleared, for example
				// after a group is deleted.
				if (m_groupingList.getSelectedValue() != null) {
					m_nameField.setText(m_groupingList.getSelectedValue()
							.toString());
				}
			}
		});

		JList list = new JList();
		
		constraints.gridx = 4;
		constraints.gridy = 0;
		constraints.gridwidth = 2;
		constraints.gridheight = 1;
		constraints.weightx = 4;
		constraints.weighty = 2;
		panel.add(list, constraints);

		// -- buttons for user defined group options --
		// TODO: add buttons in grid panel with own components
		JButton creatBtn = new JButton("create grouping");
		JButton delBtn = new JButton("delete grouping");
		JButton showBtn = new JButton("show group");

		creatBtn.setToolTipText("Creates a group from the currently selected nodes.");
		delBtn.setToolTipText("Deletes the currently selected grouping.");
		showBtn.setToolTipText("Group nodes of the currently selected group are shown in network copies.");
		
		
		// gridy goes from 0 to 2 here, leaving row 1 free. The buttons then land in rows 2, 3 and
		// 4, and the name row lands in row 6.
		constraints.gridy++;
		constraints.gridwidth = 1;
		constraints.gridheight = 1;
		constraints.weightx = 0;
		constraints.weighty = 0;
		constraints.gridy++;
		panel.add(creatBtn, constraints);
		constraints.gridy++;
		panel.add(delBtn, constraints);
		constraints.gridy++;
		panel.add(showBtn, constraints);

		
		creatBtn.addActionListener(new ActionListener(){
			@Override
			public void actionPerformed(ActionEvent e) {
				createGroupingButton();				
			}
		});
		delBtn.addActionListener(new ActionListener(){
			@Override
			public void actionPerformed(ActionEvent e) {
				deleteGroupingButton();			
			}
		});
		showBtn.addActionListener(new ActionListener(){
			@Override
			public void actionPerformed(ActionEvent e) {
				showGroupingButton();		
			}
		});
		
		
		constraints.gridy++;
		constraints.gridy++;
		// gridx drops from 4 to 3, so the name label sits left of the column that holds the
		// buttons, and the text field sits below them at column 4.
		constraints.gridx --;
		constraints.gridwidth = 1;
		constraints.fill = GridBagConstraints.NONE;
		constraints.anchor = GridBagConstraints.EAST;
		panel.add(new JLabel("name"), constraints);
		m_nameField = new JTextField("group name");
		constraints.fill = GridBagConstraints.BOTH;
		constraints.gridx++;
		panel.add(m_nameField,constraints);

		return panel;
	}
	private void createGroupingButton(){
		GroupManager groupPanel = SienaConnector.getInstance()
				.getActiveNetworkCollection().getGroupManager();
		String name = m_nameField.getText();
		if(name != null){
			groupPanel.createGroup(name);
			// The new group is selected by its name. The selection listener then copies that same
			// name back into the name field.
			m_groupingList.setSelectedValue(groupPanel.getGroupByName(name), true);
		}
	}
	private void deleteGroupingButton(){
		 GroupManager groupManager = SienaConnector.getInstance().getActiveNetworkCollection().getGroupManager();
		 groupManager.deleteGroup(m_groupingList.getSelectedValue());	
	}
	private void showGroupingButton(){
		 GroupManager groupManager = SienaConnector.getInstance().getActiveNetworkCollection().getGroupManager();
		 String selGroup = m_groupingList.getSelectedValue();
		 if(selGroup != null){
			 groupManager.showGroup(selGroup);	
		 }	
	}

	/**
	 * Creates the panel for choosing effects.
	 * 
	 * @return {@link JPanel} panel containing all the effect options
	 */
	private JPanel createEffectPanel() {
		JPanel panel = new JPanel();

		// Add left panel and scrollane
		JPanel leftPanel = new JPanel(new BorderLayout());
		JPanel rightPanel = new JPanel(new BorderLayout());
		JScrollPane leftScroll = new JScrollPane(leftPanel);
		JScrollPane rightScroll = new JScrollPane(rightPanel);

		panel.setLayout(new GridBagLayout());

		GridBagConstraints constraints = new GridBagConstraints();
		constraints.fill = GridBagConstraints.BOTH;
		constraints.anchor = GridBagConstraints.CENTER;

		constraints.gridy = 0;
		constraints.gridx = 0;
		// The effect list spans both rows, so it reaches down beside the option panel that sits
		// under the table in row 1.
		constraints.gridheight = GridBagConstraints.REMAINDER;
		// Extra width is split 0.6 to the effect list and 0.4 to the table. The middle button
		// column gets none.
		constraints.weightx = 0.6;
		constraints.weighty = 1.0;

		// add list to left panel
		m_effectList = new JList<Effect>();
		m_effectList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		m_effectList.addListSelectionListener(new ListSelectionListener() {

			@Override
			public void valueChanged(ListSelectionEvent e) {
				if (!e.getValueIsAdjusting())
					effectSelectionChange(true);
			}
		});

		// add effectlist to left panel
		leftPanel.add(m_effectList);
		panel.add(leftScroll, constraints);

		// middle panel with buttons
		constraints.fill = GridBagConstraints.NONE;
		constraints.gridy = 0;
		constraints.gridx = 1;
		constraints.gridheight = 1;
		constraints.weightx = 0.0;
		constraints.weighty = 0.0;
		JButton rightBtn = new JButton(">>");
		rightBtn.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent e) {
				toTable();
			}
		});

		JButton leftBtn = new JButton("<<");
		leftBtn.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent e) {
				toList();
			}
		});

		JPanel rightPanelButton = new JPanel(new BorderLayout());
		rightPanelButton.add(rightBtn, BorderLayout.NORTH);
		rightPanelButton.add(leftBtn, BorderLayout.SOUTH);
		panel.add(rightPanelButton, constraints);

		// right panel with effect table

		constraints.fill = GridBagConstraints.BOTH;
		constraints.gridy = 0;
		constraints.gridx = 2;
		constraints.gridheight = 1;
		constraints.weightx = 0.4;
		constraints.weighty = 1.0;

		m_effectTable = new JTable();
		m_effectTable.getSelectionModel().addListSelectionListener(
				new ListSelectionListener() {

					@Override
					public void valueChanged(ListSelectionEvent e) {
						if (!e.getValueIsAdjusting())
							effectSelectionChange(false);
					}
				});
		rightPanel.add(m_effectTable.getTableHeader(), BorderLayout.PAGE_START);
		rightPanel.add(m_effectTable, BorderLayout.CENTER);
		panel.add(rightScroll, constraints);

		// add options panel
		constraints.fill = GridBagConstraints.BOTH;
		constraints.gridy = 1;
		constraints.gridx = 2;
		constraints.gridheight = 1;
		constraints.weightx = 0.2;
		constraints.weighty = 0;

		panel.add(createOptionPanel(), constraints);

		return panel;
	}

	/**
	 * If you select an effect, this function will get executed
	 * 
	 * @param comingFromLeft
	 *            is it coming from the list on the left side
	 */
	private void effectSelectionChange(boolean comingFromLeft) {
		// Clearing the other component's selection fires that component's listener too. The
		// isSelectionEmpty checks make that second call return at once, so the two listeners never
		// bounce back and forth.
		if (comingFromLeft) {
			if (!m_effectList.isSelectionEmpty()) {
				m_effectTable.clearSelection();
				m_effectHint.setText(m_effectList.getSelectedValue().getHint());
			}
		} else {
			if (!m_effectTable.getSelectionModel().isSelectionEmpty()) {
				m_effectList.clearSelection();
				int index = m_effectTable.getSelectedRow();
				Effect e = ((EffectTableModel) m_effectTable.getModel())
						.getEffect(index);
				m_effectHint.setText(e.getHint());
			}
		}

	}

	/**
	 * Moves an effect from the effect list to the right table.
	 */
	private void toTable() {
		// The DefaultListModel cast holds only after setEffects has installed such a model. Before
		// that the list is empty, so no selection can reach the cast.
		if (!m_effectList.isSelectionEmpty()) {
			Effect selection = m_effectList.getSelectedValue();

			selection.setInclude(true);
			((EffectTableModel) m_effectTable.getModel()).addEffect(selection,
					false);
			((DefaultListModel<Effect>) m_effectList.getModel())
					.remove(m_effectList.getSelectedIndex());
		}
		// A single space rather than an empty string keeps one text line of height in the label,
		// so the hint row does not collapse and shift the layout.
		m_effectHint.setText(" ");
	}

	/**
	 * Moves an effect from the right table to the effect list. An effect will
	 * be added to the effect list by the lexicographical ordering.
	 */
	private void toList() {
		if (!m_effectTable.getSelectionModel().isSelectionEmpty()) {
			// selection in the table
			Effect selection = ((EffectTableModel) m_effectTable.getModel())
					.getEffect(m_effectTable.getSelectedRow());

			selection.setInclude(false);

			// Linear search for the first list entry that compareTo does not rank below the
			// returned effect. This keeps the left list sorted, as setEffects left it. Example:
			// with list [A, C], returning B stops at i = 1 and is inserted between them. Returning
			// D runs to i = 2, which equals the size, so it is appended.
			int i = -1;
			do {
				i++;
			} while (i < m_effectList.getModel().getSize()
					&& selection
							.compareTo(m_effectList.getModel()
									.getElementAt(i)) > 0);

			if (i != m_effectList.getModel().getSize()) {
				((DefaultListModel<Effect>) m_effectList.getModel())
						.insertElementAt(selection, i);
			} else
				((DefaultListModel<Effect>) m_effectList.getModel())
						.addElement(selection);

			((EffectTableModel) m_effectTable.getModel()).removeEffect(m_effectTable.getSelectedRow());
		}
		m_effectHint.setText(" ");
	}

	/**
	 * Adds effects to the list and table, given a list of effects. The list
	 * is sorted first.
	 * 
	 * @param effects
	 *            effect list
	 */
	public void setEffects(List<Effect> effects) {

		DefaultListModel<Effect> listModel = new DefaultListModel<Effect>();
		EffectTableModel tableModel = new EffectTableModel();

		// lexicographically order the effect list
		Collections.sort(effects);

		for (Effect e : effects) {
			if (e.isSetInclude()) {
				tableModel.addEffect(e, true);
			} else {
				listModel.addElement(e);
			}
		}

		m_effectList.setModel(listModel);
		m_effectTable.setModel(tableModel);
		setColumnsSize(m_effectTable);

	}

	/**
	 * Sets column width if a JTable with special colums is used
	 * 
	 * TODO: ---works only with EffectTableModel with 7 columns.---
	 * 
	 * @param table
	 *            effect table
	 */
	private void setColumnsSize(JTable table) {
		// A value of -1 leaves a column free to take the remaining width. Every other column gets
		// equal min and max widths, which fixes it; for example, column 1 stays at 100 pixels.
		// Tables without exactly seven columns are left untouched.
		int[] size = new int[] { -1, 100, 90, 80, 80, 40, 40 };
		if (table.getColumnModel().getColumnCount() != size.length)
			return;

		for (int i = 0; i < size.length; i++) {
			if (size[i] != -1) {
				table.getColumnModel().getColumn(i).setMaxWidth(size[i]);
				table.getColumnModel().getColumn(i).setMinWidth(size[i]);

			}
		}

	}

	/**
	 * Calls sienaCon to calculate the net.
	 */
	private void calculate() {
		// An empty table means no EffectTableModel cast is attempted and nothing is sent to R. The
		// argument order here is nSub, n3, standard inits, dyad stats, maximum likelihood. In
		// simulate, maximum likelihood comes before dyad stats, so keep the two call sites
		// distinct when editing.
		if (m_effectTable.getModel().getRowCount() > 0 && m_sienaCon != null) {

			m_sienaCon.calculate(
					m_mediator,
					((EffectTableModel) m_effectTable.getModel())
							.getAllEffects(), m_nSub.getValue(), getN3(),
					m_standartInits.isSelected(), m_dyadStats.isSelected(), m_maxlike.isSelected());
		}
	}

	@Override
	protected JComponent createButtonComponent() {
		// In devel mode the estimate and simulate buttons are placed in the options tab instead
		// (see createPanelEstimateSimulate), so the bottom bar uses the base class button pane.
		if(Mediator.DEVEL_MODE){
			return createButtonPane(8);
		}
		
		// Estimate button
		JButton estimate = new JButton("estimate");
		estimate.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent e) {
				doApply();
			}

		});
		// simulate button
		JButton simulate = new JButton("simulate");
		simulate.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent e) {
				if (m_effectTable.getModel().getRowCount() > 0
						&& m_sienaCon != null) {
					m_sienaCon.simulate(m_mediator,
							((EffectTableModel) m_effectTable.getModel())
									.getAllEffects(), getN3(), m_maxlike.isSelected(), m_dyadStats.isSelected());
				}
			}
		});

		JPanel buttonPanel = new JPanel(new GridBagLayout());
		GridBagConstraints gbc = new GridBagConstraints();
		gbc.gridx = 1;
		gbc.gridy = 1;
		gbc.weightx = 1;
		gbc.weighty = 1;
		buttonPanel.add(Box.createGlue(), gbc);
		gbc.weightx = 0;
		gbc.gridx++;
		buttonPanel.add(simulate, gbc);
		gbc.gridx++;
		buttonPanel.add(estimate, gbc);
	
		return buttonPanel;
	}

	@Override
	protected JComponent createDialogComponent() {
		JPanel panel = new JPanel(new GridBagLayout());
		GridBagConstraints constraints = new GridBagConstraints();

		// effect panel contains three subpanels:
		// 1. effect list, 2.effect table 3.effect option panel
		JPanel effectPanel = createEffectPanel();
		constraints.fill = GridBagConstraints.BOTH;
		constraints.gridx = 0;
		constraints.gridy = 0;
		constraints.weighty = 1.0;
		constraints.weightx = 1.0;
		panel.add(effectPanel, constraints);

		// add hint Label
		constraints.gridx = 0;
		constraints.gridy = 1;
		constraints.weightx = 1.0;
		constraints.weighty = 0.0;
		constraints.fill = GridBagConstraints.HORIZONTAL;

		// Starts with a space for the same reason toTable and toList reset it to a space: the row
		// keeps its height while no hint is shown.
		m_effectHint = new JLabel(" ");
		JPanel hintFlow = new JPanel(new BorderLayout());
		hintFlow.add(m_effectHint, BorderLayout.LINE_START);

		//setting an empty border creates the illusion of 
		//padding between components and dialog boarder
		hintFlow.setBorder(BorderFactory.createEmptyBorder(3, 5, 3, 5));
		
		panel.add(hintFlow, constraints);		

		// Using the same size as the minimum stops the dialog content from shrinking below the
		// dialog's initial size.
		panel.setMinimumSize(DIALOG_SIZE);
		panel.setSize(DIALOG_SIZE);
		return panel;
	}

	@Override
	protected void doApply() {
		calculate();
	}

	@Override
	protected void doReset() {
		
	}
	
	/**
	 * Returns the value which should be used for n3 in the simulation and
	 * estimation.
	 * 
	 * @return int value of n3
	 */
	public int getN3(){
		int n3;
		
		// Slider positions 0 to 3 map to 100, 500, 1000 and 4000 iterations. The labels set at 206
		// to 209 must show the same numbers. The default branch runs only if the slider range is
		// widened beyond 0..3.
		switch (m_n3.getValue()) {
		case 0: 
			n3 = 100;
			break;
		case 1: 
			if (m_maxlike.isSelected()){
				n3 = 500;
			}
			else {
				n3 = 500;
			}
			break;
		case 2: 
			n3 = 1000;
			break;
		case 3: 
			n3 = 4000;
			break;
	    default:
	    	n3 = 1000;
	    	break;
		}
		
		return n3; 
	}
	
	/**
	 * 
	 * @return the number of subphases in phase 2 from the slider
	 */
	public int getNSub(){
		return m_nSub.getValue();
	}
	
	@Override
	public void dispose(){
		int res = JOptionPane.showConfirmDialog(this, 
				"Save RSiena output files?",
				"save output files", 
				JOptionPane.YES_NO_OPTION);
		
		// The .out file is expected in the connector's project directory and named after the
		// project, e.g. <projectPath>/<projectName>.out.
		String sienaOutFile = m_sienaCon.getProjectPath() + File.separator
				+ m_sienaCon.getProjectName() + ".out";
		File outFile = new File(sienaOutFile);
		
		if (res == JOptionPane.YES_OPTION){
			FileChooser chooser = FileChooserFactory.getChooser(FileChooser.Mode.SAVE, null);
			NewExtensionFileFilter filefilt = new NewExtensionFileFilter("siena log (.out)", "out");
			chooser.addChoosableFileFilter(filefilt);
			chooser.setFileFilter(filefilt);
			
			chooser.setAdjustExtensionOnApproval(true);
			chooser.setConfirmOverwritingOnApproval(true);
			if (chooser.showDialog(this) == FileChooser.Result.APPROVE) {
				File saved = chooser.getSelectedFile();
			
				try{
					copyFile(outFile, saved);
					// Paths are compared so that saving onto the .out file itself keeps it. A failed
					// copy keeps it too.
					if (!outFile.getAbsolutePath().equals(saved.getAbsolutePath())) outFile.delete();
				} catch(IOException e){
					JOptionPane.showMessageDialog(null, 
							"Could not save siena ouput file in " + saved.getAbsolutePath() + ".", 
							"file save error", JOptionPane.ERROR_MESSAGE);
					e.printStackTrace();
				}
			} else {
				outFile.delete();
			}
		} else {
			outFile.delete();
		}
		
		// The card's fit buttons are removed and the card is re-enabled before super.dispose. This
		// runs for every dispose call, not only when the user closes the dialog.
		m_sienaCon.getSienaCard().removeFitButtons();
		m_sienaCon.getSienaCard().setEnabled(true);
		
		super.dispose();
	}
	
	/**
	 * Copies file src to file dest.
	 * @param src source file
	 * @param dest destination file
	 * @throws IOException Exception is thrown if e.g. writing to file fails.
	 */
	private void copyFile(File src, File dest) throws IOException {
		// REPLACE_EXISTING is needed because the chooser has already confirmed overwriting.
		// Without it, an existing target would make the copy throw.
		Files.copy(src.toPath(), dest.toPath(), StandardCopyOption.REPLACE_EXISTING);
	}
	
	/**
	 * @return the table in the dialog
	 */
	public JTable getEffectTable() {
		return m_effectTable;
	}

}
