/*
 * Builds a four-tab Swing dialog that walks a user through setting up an event network on a shared
 * EventnetConfigurationManager. The tabs cover mapping input columns and the time format, picking
 * a time window and snapshot interval, defining decaying link attributes and weight functions, and
 * choosing dyad, degree and triangle statistics. Nearly every widget pushes its value into the
 * manager from its own listener as soon as it is used, so the manager, not the dialog, holds the
 * configuration. The tabs depend on the order of use: "Apply (create events)" refills the time
 * fields of tab 2, and "Apply (create event network)" on tab 3 adds a first input row to each
 * statistics panel of tab 4. The bottom buttons run the whole computation through the manager or
 * close the dialog.
 */
package de.caldenia.eventnet.gui;

import de.teltadex.algo.external.JButtonGroup;
import de.caldenia.base.Mediator;
import de.caldenia.eventnet.EventnetConfigurationManager;
import de.caldenia.eventnet.helper.Pair;
import de.caldenia.eventnet.network.EventNetwork;
import de.caldenia.eventnet.network.EventNetwork.Direction;
import de.caldenia.eventnet.transformation.statistics.DegreeStat;
import de.caldenia.eventnet.transformation.statistics.DegreeStat.Base;
import de.caldenia.eventnet.transformation.statistics.DirectRelationStat;
import de.caldenia.eventnet.transformation.statistics.TriangleStat;
import de.caldenia.gui.AbstractDialog;
import de.caldenia.gui.util.filechooser.FileChooser;
import de.caldenia.gui.util.filechooser.FileChooser.Mode;
import de.caldenia.gui.util.filechooser.FileChooser.Result;
import de.caldenia.gui.util.filechooser.FileChooserFactory;

import java.awt.BorderLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.io.File;
import java.text.NumberFormat;
import java.util.HashMap;
import java.util.Set;

import javax.swing.DefaultCellEditor;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;

import org.apache.log4j.Logger;

public class EventnetDialog extends AbstractDialog {

	/**
	 * Shared by all instances; formats counts with the default locale's digit grouping, so 1234567
	 * shows as 1,234,567 in an English locale.
	 */
	private static NumberFormat numberFormat = NumberFormat.getInstance();
	
	private static Logger      logger      = Logger.getLogger(EventnetDialog.class);
	
	private static final long  serialVersionUID = 1L;
    
	/**
	 * Set by the constructor rather than by getInstance, so every construction, including direct
	 * calls to the public constructor, replaces the shared dialog.
	 */
	private static EventnetDialog instance = null;
	
	private JPanel            eventFormatTab;
	private JPanel            eventIteratorTab;
	private JPanel            eventNetworkTab;
	private JPanel            eventnetStatisticsTab;
	
	/**
	 * Replaced by a new table on each click of "Create weight-function table".
	 */
	private JTable            weightFunctionTable;
	
	private final EventnetConfigurationManager manager;
	
	
	/**
	 * One entry per attribute row, keyed on that row's Add/Update button and holding its name and
	 * halftime fields. "Add / update all" walks these keys to reach every row.
	 */
	private final HashMap<JButton, Pair<JTextField, JTextField> > addAttributeButton2TextFields;
	/**
	 * Links each row's Remove button to the Add button of the same row, so removal can find the
	 * row's fields through the map above. Entries are only ever added, so cleared rows stay in
	 * both maps.
	 */
	private final HashMap<JButton, JButton>                       removeAttributeButton2AddButton;
	
	/**
	 * These four are fields because the "Apply (create events)" listener on tab 1 refreshes them
	 * after tab 2 has been built.
	 */
	private JLabel                            startTimeInfoLabel;
	private JLabel                            endTimeInfoLabel;
	private JTextField                        startTimeTF;
	private JTextField                        endTimeTF;
	
	/**
	 * Its listener reads and clears the output file field. Selecting it does not change the file
	 * name stored in the manager.
	 */
	private JCheckBox                         doCreateStatisticTableCB;
	
	/**
	 * Each statistics panel and its More button are kept as fields because the event network tab's
	 * Apply button adds rows to all three panels.
	 */
	private JPanel                            dyadStatisticsPanel; 
	private JButton                           moreDyadStatisticsButton;
	
	private JPanel                            degreeStatisticsPanel;
	private JButton                           moreDegreeStatisticsButton;
	
	private JPanel                            triangleStatisticsPanel;
	private JButton                           moreTriangleStatisticsButton;
	
    /**
     * Returns the singleton instance of EventnetDialog, creating it if necessary.
     * 
     * @return the singleton instance
     */
    public static EventnetDialog getInstance() {
        // The result of new is not stored here; the constructor stores itself in instance as its
        // last step.
        if (instance == null) new EventnetDialog(Mediator.getInstance(),
        		EventnetConfigurationManager.getInstance());
        return instance;
    }
	
	/**
	 * Constructor for EventnetDialog.
	 * 
	 * @param mediator a reference to caldenia's mediator
	 * @param controller a reference to caldenia's eventnet controller
	 */
	public EventnetDialog(Mediator mediator, EventnetConfigurationManager controller){
		super("eventnetdialog", mediator.getWindow());
		manager = controller;
		
		addAttributeButton2TextFields = new HashMap<JButton, Pair<JTextField, JTextField> >();
		removeAttributeButton2AddButton = new HashMap<JButton, JButton>();
		// addAttributeRow writes into both maps, so they are created before the dialog content is
		// built.
		initDialog();
		pack();
		// Assigned last, after the dialog is built and packed. The cancel button closes whatever
		// dialog this field holds when it is clicked.
		instance = this;
	}

	/**
	 * Implementation of abstract method "createDialogComponent" in class AbstractDialog. 
	 * The tabs of the dialog are created here. 
	 * 
	 * @see de.caldenia.gui.AbstractDialog#createDialogComponent()
	 * @return a panel containing the tabbed pane
	 */
	@Override
	protected JComponent createDialogComponent() {
		JPanel panel = new JPanel(new BorderLayout());
        JTabbedPane tabs = new JTabbedPane();
        // Tabs are built in their numbered order. Listeners in earlier tabs use fields set by
        // later ones, such as the time fields and the statistics panels with their More buttons.
        // This works because those listeners run only on clicks, after all four tabs exist.
        try{
        	createEventFormatTab(tabs);
        	createEventIteratorTab(tabs);
        	createEventNetworkTab(tabs);
        	createEventnetStatisticsTab(tabs);
        }catch(Exception e){
        	logger.error("creation of EventnetDialog failed");
        	logger.debug("", e);
        }
        panel.add(tabs, BorderLayout.CENTER);
        return panel;
	}
	
	/**
	 * A panel to choose and define the statistics computed during the event dynamics.
	 * 
	 * @param tabs the tabbed pane the statistics tab is added to
	 */
	private void createEventnetStatisticsTab(JTabbedPane tabs){
		this.eventnetStatisticsTab = new JPanel(new BorderLayout());
		
		// The grid fills row by row: the checkbox and a blank cell go on top, and the file name
		// field and Browse go below.
		JPanel statisticTableOutfilePane = new JPanel(new GridLayout(2, 2));
		final JTextField statTableOutfileNameTF = new JTextField();
		JButton outfileBrowseButton = new JButton("Browse...");
		outfileBrowseButton.addActionListener(new ActionListener(){
            public void actionPerformed(ActionEvent e) {
            	// The chooser opens in the directory of the previously stored output file, or with
            	// the factory's default when none is stored.
            	String fileNameBefore = null;
            	if(EventnetDialog.this.manager.getStatisticTableOutfileName() != null){
            		File file      = new File(EventnetDialog.this.manager.getStatisticTableOutfileName());
            		fileNameBefore = file.getParent();
            	}
            	FileChooser chooser = FileChooserFactory.getChooser(Mode.SAVE, fileNameBefore);
                chooser.setDialogTitle("Select file to save eventnet statistic table");
                if (chooser.showDialog(EventnetDialog.this) == Result.APPROVE) {
                    String newFileName = chooser.getSelectedFile().getAbsolutePath();
                    // The check ignores case, so "stats" becomes "stats.csv" while "out.CSV" is
                    // kept as it is.
                    if(!newFileName.toLowerCase().endsWith(".csv")) newFileName += ".csv";
                    EventnetDialog.this.manager.setStatisticTableOutfileName(newFileName);
                    statTableOutfileNameTF.setText(newFileName);
                    validate();
                }
            }
        });
		// Fires when Enter is pressed in the field. A typed name is stored exactly as entered; the
		// .csv suffix is added only by Browse.
		statTableOutfileNameTF.addActionListener(new ActionListener(){
            public void actionPerformed(ActionEvent newFileName) {
            	EventnetDialog.this.manager.setStatisticTableOutfileName(statTableOutfileNameTF.getText());
            }
        });
		this.doCreateStatisticTableCB = new JCheckBox("create statistics table; save in file: ");
		// Selecting turns table creation on and shows the stored file name if the manager has one.
		// Deselecting turns it off and blanks only the text field.
		doCreateStatisticTableCB.addItemListener(new ItemListener(){
			public void itemStateChanged(ItemEvent ie){
				if(ie.getStateChange() == ItemEvent.SELECTED){
					EventnetDialog.this.manager.setDoCreateStatisticTable(true);
					String fileName = EventnetDialog.this.manager.getStatisticTableOutfileName();
					if(fileName != null){
						statTableOutfileNameTF.setText(fileName);
						validate();
					}
				}
				if(ie.getStateChange() == ItemEvent.DESELECTED){
					EventnetDialog.this.manager.setDoCreateStatisticTable(false);
					statTableOutfileNameTF.setText("");
					validate();
				}
			}
		});
		statisticTableOutfilePane.add(doCreateStatisticTableCB);
		statisticTableOutfilePane.add(new JLabel());
		statisticTableOutfilePane.add(statTableOutfileNameTF);
		statisticTableOutfilePane.add(outfileBrowseButton);
		this.eventnetStatisticsTab.add(statisticTableOutfilePane, BorderLayout.PAGE_START);
		
		JPanel statisticSelectionPanel = new JPanel(new BorderLayout());
		JPanel degreeTriangleStatisticPanel = new JPanel(new BorderLayout());
		
		statisticSelectionPanel.add(createDyadStatisticSelectionPanel(), BorderLayout.PAGE_START);
		statisticSelectionPanel.add(degreeTriangleStatisticPanel, BorderLayout.PAGE_END);
		degreeTriangleStatisticPanel.add(createDegreeStatisticSelectionPanel(), BorderLayout.PAGE_START);
		degreeTriangleStatisticPanel.add(createTriangleStatisticSelectionPanel(), BorderLayout.PAGE_END);

		this.eventnetStatisticsTab.add(statisticSelectionPanel, BorderLayout.CENTER);
		
		tabs.addTab("(4) Eventnet statistics", null, new JScrollPane(this.eventnetStatisticsTab), "specify statistics");
	}
	private JPanel createTriangleStatisticSelectionPanel(){
		// Zero rows with seven columns lets the grid grow one row per seven components. The seven
		// header labels fill row one, and the More button sits alone at the start of row two.
		triangleStatisticsPanel = new JPanel(new GridLayout(0, 7, 5, 5));
		triangleStatisticsPanel.add(new JLabel("TRIANGLE stat_name"));
		triangleStatisticsPanel.add(new JLabel("attr_name (src)"));
		triangleStatisticsPanel.add(new JLabel("dir (src)"));
		triangleStatisticsPanel.add(new JLabel("attr_name (trg)"));
		triangleStatisticsPanel.add(new JLabel("dir (trg)"));
		triangleStatisticsPanel.add(new JLabel(""));
		triangleStatisticsPanel.add(new JLabel(""));
		moreTriangleStatisticsButton = new JButton("More triangle stats");
		// Each click adds one more input row; rows are never taken off the panel.
		moreTriangleStatisticsButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				addTriangleStatisticRow(
						triangleStatisticsPanel,
						moreTriangleStatisticsButton);
			}
		});
		triangleStatisticsPanel.add(moreTriangleStatisticsButton);
		return triangleStatisticsPanel;
	}
	private void addTriangleStatisticRow(JPanel triangleStatisticsPanel, JButton moreTriangleStatisticsButton){
		// The More button is removed and re-added after the seven new cells, so it stays the last
		// component and each new row lines up under the headers.
		triangleStatisticsPanel.remove(moreTriangleStatisticsButton);
		final JTextField statNameTF      = new JTextField();
		// Attribute choices are read from the manager once, when the row is made. Attributes added
		// afterwards do not appear in rows that already exist.
		final JComboBox  attr1NameCB     = new JComboBox(manager.getAttributeNames());
		final JComboBox  direction1CB    = new JComboBox(EventNetwork.DIRECTION_IDS);
		final JComboBox  attr2NameCB     = new JComboBox(manager.getAttributeNames());
		final JComboBox  direction2CB    = new JComboBox(EventNetwork.DIRECTION_IDS);
		final JButton    addTriangleStatButton  = new JButton("Add / update");
		final JButton    removeTriangleStatButton  = new JButton("Remove");
		addTriangleStatButton.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent e){
				String statName = statNameTF.getText();
				
				String attr1Name = (String) attr1NameCB.getSelectedItem();
				// Each direction starts as SYM and changes only when the selection equals a known
				// id. An unmatched or null selection therefore yields SYM.
				Direction direction1 = Direction.SYM;
				String directionID1 = (String) direction1CB.getSelectedItem();
				if(EventNetwork.DIRECTION_ID_OUT.equals(directionID1)) direction1 = Direction.OUT;
				if(EventNetwork.DIRECTION_ID_IN.equals(directionID1))  direction1 = Direction.IN;
				if(EventNetwork.DIRECTION_ID_SYM.equals(directionID1)) direction1 = Direction.SYM;
				
				String attr2Name = (String) attr2NameCB.getSelectedItem();
				Direction direction2 = Direction.SYM;
				String directionID2 = (String) direction2CB.getSelectedItem();
				if(EventNetwork.DIRECTION_ID_OUT.equals(directionID2)) direction2 = Direction.OUT;
				if(EventNetwork.DIRECTION_ID_IN.equals(directionID2))  direction2 = Direction.IN;
				if(EventNetwork.DIRECTION_ID_SYM.equals(directionID2)) direction2 = Direction.SYM;
				
				// The text typed into the row serves both as the key passed to the manager and as
				// the statistic's own name. An empty name is passed on unchanged.
				manager.addStatistic(statName, new TriangleStat(direction1, attr1Name, direction2, attr2Name, statName));
				// Locking the name after adding makes later Add / update and Remove clicks on this
				// row use the same key.
				statNameTF.setEditable(false);
				
			}
		});
		removeTriangleStatButton.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent e){
				// Removal goes by the name currently in the field. The row's widgets stay on the
				// panel, and unlocking the name lets the row define a new statistic.
				String statName = statNameTF.getText();
				manager.removeStatistic(statName);
				statNameTF.setText("");
				statNameTF.setEditable(true);
			}
		});
		triangleStatisticsPanel.add(statNameTF);
		triangleStatisticsPanel.add(attr1NameCB);
		triangleStatisticsPanel.add(direction1CB);
		triangleStatisticsPanel.add(attr2NameCB);
		triangleStatisticsPanel.add(direction2CB);
		triangleStatisticsPanel.add(addTriangleStatButton);
		triangleStatisticsPanel.add(removeTriangleStatButton);
		triangleStatisticsPanel.add(moreTriangleStatisticsButton);
		this.validate();
		// pack resizes the window so the new row fits.
		this.pack();
	}
	private JPanel createDegreeStatisticSelectionPanel(){
		// Same growth scheme as the triangle panel, with six columns: six header labels, then the
		// More button alone on the next row.
		degreeStatisticsPanel = new JPanel(new GridLayout(0, 6, 5, 5));
		degreeStatisticsPanel.add(new JLabel("DEGREE statistic / name"));
		degreeStatisticsPanel.add(new JLabel("attribute name"));
		degreeStatisticsPanel.add(new JLabel("edge direction"));
		degreeStatisticsPanel.add(new JLabel("base node"));
		degreeStatisticsPanel.add(new JLabel(""));
		degreeStatisticsPanel.add(new JLabel(""));
		moreDegreeStatisticsButton = new JButton("More degree statistics");
		moreDegreeStatisticsButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				addDegreeStatisticRow(
						degreeStatisticsPanel,
						moreDegreeStatisticsButton);
			}
		});
		degreeStatisticsPanel.add(moreDegreeStatisticsButton);
		return degreeStatisticsPanel;
	}
	private void addDegreeStatisticRow(JPanel degreeStatisticsPanel, JButton moreDegreeStatisticsButton){
		// The More button is taken off and appended again after the six new cells, keeping the
		// rows aligned under the headers.
		degreeStatisticsPanel.remove(moreDegreeStatisticsButton);
		final JTextField statNameTF      = new JTextField();
		final JComboBox  attrNameCB      = new JComboBox(manager.getAttributeNames());
		final JComboBox  directionCB     = new JComboBox(EventNetwork.DIRECTION_IDS);
		final JComboBox  baseCB          = new JComboBox(DegreeStat.BASE_IDS);
		final JButton    addDegreeStatButton  = new JButton("Add / update");
		final JButton    removeDegreeStatButton  = new JButton("Remove");
		addDegreeStatButton.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent e){
				String statName = statNameTF.getText();
				String attrName = (String) attrNameCB.getSelectedItem();
				Direction direction = Direction.SYM;
				String directionID = (String) directionCB.getSelectedItem();
				if(EventNetwork.DIRECTION_ID_OUT.equals(directionID)) direction = Direction.OUT;
				if(EventNetwork.DIRECTION_ID_IN.equals(directionID))  direction = Direction.IN;
				if(EventNetwork.DIRECTION_ID_SYM.equals(directionID)) direction = Direction.SYM;
				// Base starts as SRC, and only the target id switches it to TAR. Direction follows
				// the same default-to-SYM rule as the triangle rows.
				Base base = Base.SRC;
				String baseID = (String) baseCB.getSelectedItem();
				if(DegreeStat.BASE_ID_TARGET.equals(baseID)) base = Base.TAR;
				if(DegreeStat.BASE_ID_SOURCE.equals(baseID)) base = Base.SRC;
				// As in the other statistics rows, the row's name is both the manager key and the
				// statistic's name, and the name field is then locked.
				manager.addStatistic(statName, new DegreeStat(attrName, direction, base, statName));	
				statNameTF.setEditable(false);
			}
		});
		removeDegreeStatButton.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent e){
				String statName = statNameTF.getText();
				manager.removeStatistic(statName);
				statNameTF.setText("");
				statNameTF.setEditable(true);
			}
		});
		degreeStatisticsPanel.add(statNameTF);
		degreeStatisticsPanel.add(attrNameCB);
		degreeStatisticsPanel.add(directionCB);
		degreeStatisticsPanel.add(baseCB);
		degreeStatisticsPanel.add(addDegreeStatButton);
		degreeStatisticsPanel.add(removeDegreeStatButton);
		degreeStatisticsPanel.add(moreDegreeStatisticsButton);
		this.validate();
		this.pack();
	}
	private JPanel createDyadStatisticSelectionPanel(){
		// Five columns: the five header cells fill row one, then the More button opens the next
		// row.
		dyadStatisticsPanel = new JPanel(new GridLayout(0, 5, 5, 5));
		dyadStatisticsPanel.add(new JLabel("DYAD statistic / name"));
		dyadStatisticsPanel.add(new JLabel("attribute name"));
		dyadStatisticsPanel.add(new JLabel("edge direction"));
		dyadStatisticsPanel.add(new JLabel(""));
		dyadStatisticsPanel.add(new JLabel(""));
		moreDyadStatisticsButton = new JButton("More dyad statistics");
		moreDyadStatisticsButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				addDyadStatisticRow(
						dyadStatisticsPanel,
						moreDyadStatisticsButton);
			}
		});
		dyadStatisticsPanel.add(moreDyadStatisticsButton);
		return dyadStatisticsPanel;
	}
	private void addDyadStatisticRow(JPanel dyadStatisticsPanel, JButton moreDyadStatisticsButton){
		// The More button is moved to the end so each new five-cell row lines up under the
		// headers.
		dyadStatisticsPanel.remove(moreDyadStatisticsButton);
		final JTextField statNameTF      = new JTextField();
		final JComboBox  attrNameCB      = new JComboBox(manager.getAttributeNames());
		final JComboBox  directionCB     = new JComboBox(EventNetwork.DIRECTION_IDS);
		final JButton    addDyadStatButton  = new JButton("Add / update");
		final JButton    removeDyadStatButton  = new JButton("Remove");
		addDyadStatButton.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent e){
				String statName = statNameTF.getText();
				String attrName = (String) attrNameCB.getSelectedItem();
				// An unmatched or null direction selection leaves the default SYM.
				Direction direction = Direction.SYM;
				String directionID = (String) directionCB.getSelectedItem();
				if(EventNetwork.DIRECTION_ID_OUT.equals(directionID)) direction = Direction.OUT;
				if(EventNetwork.DIRECTION_ID_IN.equals(directionID))  direction = Direction.IN;
				if(EventNetwork.DIRECTION_ID_SYM.equals(directionID)) direction = Direction.SYM;
				manager.addStatistic(statName, new DirectRelationStat(attrName, direction, statName));	
				statNameTF.setEditable(false);
			}
		});
		removeDyadStatButton.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent e){
				String statName = statNameTF.getText();
				manager.removeStatistic(statName);
				statNameTF.setText("");
				statNameTF.setEditable(true);
			}
		});
		dyadStatisticsPanel.add(statNameTF);
		dyadStatisticsPanel.add(attrNameCB);
		dyadStatisticsPanel.add(directionCB);
		dyadStatisticsPanel.add(addDyadStatButton);
		dyadStatisticsPanel.add(removeDyadStatButton);
		dyadStatisticsPanel.add(moreDyadStatisticsButton);
		this.validate();
		this.pack();
	}
	
	
	private void createEventIteratorTab(JTabbedPane tabs){
		this.eventIteratorTab = new JPanel(new BorderLayout());
		// The 4x3 grid holds a header row, a start row, an end row, and then the Apply button with
		// its two result labels.
		JPanel panel            = new JPanel(new GridLayout(4, 3, 5, 5));
		panel.add(new JLabel("")); 
		panel.add(new JLabel("interval borders (time units)"));
		panel.add(new JLabel("first/last event time"));
		panel.add(new JLabel("start time: ")); 
		this.startTimeInfoLabel = new JLabel(this.manager.getStartTimeInfo());
		this.startTimeTF        = new JTextField();
		// Pre-filled with the manager's proposed start. Creating events on tab 1 overwrites this
		// field with a fresh proposal.
		this.startTimeTF.setText(new Long(this.manager.getStartTimeProposal()).toString());
		this.startTimeTF.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent e){
				// Runs on Enter. If the text is not a whole number, Long.parseLong throws
				// NumberFormatException before the manager is changed, and the info label keeps
				// its old text.
				manager.setStartTime(Long.parseLong(startTimeTF.getText()));
				startTimeInfoLabel.setText(manager.getStartTimeInfo());
				EventnetDialog.this.validate();
			}
		});
		panel.add(this.startTimeTF);
		panel.add(this.startTimeInfoLabel);
		panel.add(new JLabel("end time: "));
		this.endTimeInfoLabel   = new JLabel(this.manager.getEndTimeInfo());
		this.endTimeTF          = new JTextField();
		this.endTimeTF.setText(new Long(this.manager.getEndTimeProposal()).toString());
		this.endTimeTF.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent e){
				manager.setEndTime(Long.parseLong(endTimeTF.getText()));
				endTimeInfoLabel.setText(manager.getEndTimeInfo());
				EventnetDialog.this.validate();
			}
		});
		panel.add(this.endTimeTF);
		panel.add(this.endTimeInfoLabel);
		final JLabel numEvents   = new JLabel();
		final JLabel numTimeSpan = new JLabel();
		final JButton applyIteratorButton = new JButton("Apply / get info: ");
		applyIteratorButton.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent e){
				// Pushes both borders before asking for counts, so the counts match the window
				// typed in the two fields. If only the end text fails to parse, the new start is
				// already stored and the labels are not refreshed.
				manager.setStartTime(Long.parseLong(startTimeTF.getText()));
				startTimeInfoLabel.setText(manager.getStartTimeInfo());
				manager.setEndTime(Long.parseLong(endTimeTF.getText()));
				endTimeInfoLabel.setText(manager.getEndTimeInfo());
				numEvents.setText("#events: " + numberFormat.format(manager.getNumberOfEventsWithinStartEndTime()));
				numTimeSpan.setText("#time units: " + numberFormat.format(manager.getTimeSpanWithinStartEndTime()));
				EventnetDialog.this.validate();
			}
		});
		panel.add(applyIteratorButton);
		panel.add(numEvents);
		panel.add(numTimeSpan);
		this.eventIteratorTab.add(panel, BorderLayout.PAGE_START);
		
		JPanel snapshotPanel = new JPanel(new GridLayout(3, 3, 5, 5));
		snapshotPanel.add(new JLabel("Define interval between snapshots:"));
		snapshotPanel.add(new JLabel(""));
		snapshotPanel.add(new JLabel(""));
		snapshotPanel.add(new JLabel("create snapshots after every "));
		// Starts empty, so clicking Apply before typing a number makes Integer.parseInt fail on
		// the empty text.
		final JTextField snapshotIntervalTF = new JTextField();
		snapshotPanel.add(snapshotIntervalTF);
		snapshotPanel.add(new JLabel(" time unit(s)"));
		final JLabel numSnapshots = new JLabel();
		JButton applySnapshotButton = new JButton("Apply / get info: ");
		applySnapshotButton.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent e){
				manager.setSnapshotInterval(Integer.parseInt(snapshotIntervalTF.getText()));
				// The snapshot count comes from the manager after the new interval is stored.
				numSnapshots.setText("#snapshots: " + manager.getNumberOfSnapshots());
				EventnetDialog.this.validate();
			}
		});
		snapshotPanel.add(applySnapshotButton);
		snapshotPanel.add(numSnapshots);
		snapshotPanel.add(new JLabel(""));
		this.eventIteratorTab.add(snapshotPanel, BorderLayout.PAGE_END);
		
		tabs.addTab("(2) Event iterator", null, new JScrollPane(this.eventIteratorTab), "specify event iterator");
	}
	

	private void createEventNetworkTab(JTabbedPane tabs){
		this.eventNetworkTab = new JPanel(new BorderLayout(5, 5));
		// Starts with two rows and four columns. Because the row count is fixed, GridLayout
		// derives the columns as ceil(components / rows). addAttributeRow keeps the components at
		// 4 x rows - 1: 7 with 2 rows, then 11 with 3 rows, then 15 with 4. That keeps the column
		// count at 4.
		JPanel attributePanel = new JPanel(new GridLayout(2, 4, 5, 5));
		attributePanel.add(new JLabel("link attributes: "));
		attributePanel.add(new JLabel("halftimes (<=0 for no decay): "));
		attributePanel.add(new JLabel(""));
		attributePanel.add(new JLabel(""));
		final JButton updateAttributesButton = new JButton("Add / update all");
		updateAttributesButton.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent e){
				// Visits every row ever added, in HashMap order rather than screen order. A
				// failure in one row is logged, and the loop goes on with the next row.
				Set<JButton> buttonSet = addAttributeButton2TextFields.keySet();
				for(JButton button : buttonSet){
					try{
						Pair<JTextField, JTextField> pair = addAttributeButton2TextFields.get(button);
						String attributeName = pair.firstValue.getText();
						// The name is locked before the halftime is parsed. A row whose halftime
						// text fails to parse is therefore locked even though nothing was added.
						pair.firstValue.setEditable(false);
						double halftime = Double.parseDouble(pair.secondValue.getText());
						EventnetDialog.this.manager.addLinkAttribute(attributeName, halftime);
						logger.info("added link attribute \"" + attributeName + "\" with halftime: " + halftime);
					}catch(Exception ex){
						logger.error("could not add attribute: ", ex);
					}
				}
			}
		});
		final JPanel weightFunctionPanel = new JPanel(new BorderLayout(5, 5));
		JButton weightFunctionTableButton = new JButton("Create weight-function table");
		weightFunctionTableButton.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent e){  
				// Each click discards the previous table and builds a new one from the manager's
				// current attribute and event type names.
				weightFunctionPanel.removeAll();
				EventnetWeightFunctionTableModel wfTableModel = 
					new EventnetWeightFunctionTableModel(manager.getAttributeNames(), manager.getEventTypeNames());
				weightFunctionTable = new JTable(wfTableModel);
				String[] functionIDs = manager.getWeightFunctionIdentifiers();
				// Every column from 1 on gets a combo box editor offering the manager's weight
				// function ids; column 0 keeps the default editor.
				for(int col = 1; col < wfTableModel.getColumnCount(); col++)
				    weightFunctionTable.getColumnModel().getColumn(col).setCellEditor(
				    		new DefaultCellEditor(new JComboBox(functionIDs)));				
				// Each cell edit is forwarded at once, so the manager stays in step with the table
				// without a separate apply step.
				weightFunctionTable.getModel().addTableModelListener(
						new TableModelListener(){
							public void tableChanged(TableModelEvent e) {
							    // Only the first row the event reports is used. The edited cell's
							    // column name, row name and chosen id are passed to the manager.
							    int row = e.getFirstRow();
							    int column = e.getColumn();
							    EventnetWeightFunctionTableModel model =(EventnetWeightFunctionTableModel) e.getSource();
							    String columnName = model.getColumnName(column);
							    String rowName    = model.getRowName(row);
							    String functionID = (String) model.getValueAt(row, column);
							    manager.setWeightFunction(columnName, rowName, functionID);
							}
						}
				);
				// The header is added by hand because a JTable shows its header on its own only
				// inside a scroll pane.
				weightFunctionPanel.add(weightFunctionTable.getTableHeader(), BorderLayout.PAGE_START);
				weightFunctionPanel.add(weightFunctionTable, BorderLayout.CENTER );				
				EventnetDialog.this.validate();
			}
		});
		final JButton moreAttributesButton = new JButton("more attributes...");
		moreAttributesButton.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent e){
				// The three trailing buttons are passed along so the new row can be inserted in
				// front of them.
				addAttributeRow(attributePanel, moreAttributesButton, updateAttributesButton, weightFunctionTableButton);
			}
		});
		attributePanel.add(moreAttributesButton);
		attributePanel.add(updateAttributesButton);
		attributePanel.add(weightFunctionTableButton);
		// Two empty attribute rows are present from the start.
		addAttributeRow(attributePanel, moreAttributesButton, updateAttributesButton, weightFunctionTableButton);
		addAttributeRow(attributePanel, moreAttributesButton, updateAttributesButton, weightFunctionTableButton);
		this.eventNetworkTab.add(attributePanel, BorderLayout.PAGE_START);
		this.eventNetworkTab.add(weightFunctionPanel, BorderLayout.CENTER);
		JPanel applyEventNetworkPanel   = new JPanel(new BorderLayout(5, 5));
		JButton createEventNetworkButton = new JButton("Apply (create event network)");
		createEventNetworkButton.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent e){
				// Creates the network and then adds one input row to each statistics panel. Each
				// further click adds another row to every panel.
				manager.createEmptyEventNetwork();
				// add one row of stat panel:
				addDyadStatisticRow(dyadStatisticsPanel, moreDyadStatisticsButton);
				addDegreeStatisticRow(degreeStatisticsPanel, moreDegreeStatisticsButton);
				addTriangleStatisticRow(triangleStatisticsPanel, moreTriangleStatisticsButton);
			}
		});
		applyEventNetworkPanel.add(createEventNetworkButton, BorderLayout.WEST);
		this.eventNetworkTab.add(applyEventNetworkPanel, BorderLayout.PAGE_END);
		
		tabs.addTab("(3) Event network", null, new JScrollPane(this.eventNetworkTab), "specify event network");
	}
	private void addAttributeRow(
			JPanel attributePanel,
			JButton moreAttributesButton,
			JButton updateAttributesButton, 
			JButton weightFunctionTableButton){
		// The three trailing buttons are removed here and re-added after the four new cells, so
		// they always form the last row.
		attributePanel.remove(moreAttributesButton);
		attributePanel.remove(updateAttributesButton);
		attributePanel.remove(weightFunctionTableButton);
		GridLayout layout = (GridLayout) attributePanel.getLayout();
		// Growing the fixed row count by one keeps the column count at four; see the grid note in
		// createEventNetworkTab.
		layout.setRows(layout.getRows() + 1);
		final JTextField attributeNameTF = new JTextField();
		final JTextField halftimeTF      = new JTextField();
		// A new row starts with halftime 0.0, which the header label describes as no decay (<=0).
		halftimeTF.setText("0.0");
		final JButton    addAttributeButton  = new JButton("Add/Update");
		final JButton    removeAttributeButton = new JButton("Remove");
		// Both maps key on the button objects themselves, so each listener finds its own row's
		// fields.
		addAttributeButton2TextFields.put(addAttributeButton, new Pair<JTextField, JTextField>(attributeNameTF, halftimeTF));
		removeAttributeButton2AddButton.put(removeAttributeButton, addAttributeButton);
		addAttributeButton.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent e){
				// Same steps as one iteration of "Add / update all", limited to this row. The name
				// is locked before the halftime is parsed.
				try{
					Pair<JTextField, JTextField> pair = 
						addAttributeButton2TextFields.get(addAttributeButton);
					String attributeName = pair.firstValue.getText();
					pair.firstValue.setEditable(false);
					double halftime = Double.parseDouble(pair.secondValue.getText());
					EventnetDialog.this.manager.addLinkAttribute(attributeName, halftime);
					logger.info("added link attribute \"" + attributeName + "\" with halftime: " + halftime);
				}catch(Exception ex){
					logger.error("could not add attribute: ", ex);
				}
			}
		});
		removeAttributeButton.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent e){
				try{
					// Two lookups: from the Remove button to its Add button, then from that button
					// to the row's text fields.
					Pair<JTextField, JTextField> pair = 
						addAttributeButton2TextFields.get(
								removeAttributeButton2AddButton.get(removeAttributeButton));
					String attributeName = pair.firstValue.getText();
					pair.firstValue.setEditable(true);
					EventnetDialog.this.manager.removeLinkAttribute(attributeName);
					pair.firstValue.setText("");
					// The freed row gets an empty, editable name and a halftime of 1.0.
					pair.secondValue.setText("1.0");
					EventnetDialog.this.validate();
					logger.info("removed attribute \"" + attributeName + "\"");
				}catch(Exception ex){
					logger.error("could not remove attribute: ", ex);
				}
			}
		});
		attributePanel.add(attributeNameTF);
		attributePanel.add(halftimeTF);
		attributePanel.add(addAttributeButton);
		attributePanel.add(removeAttributeButton);
		attributePanel.add(moreAttributesButton);
		attributePanel.add(updateAttributesButton);
		attributePanel.add(weightFunctionTableButton);
		this.validate();
		this.pack();
	}
	private void createEventFormatTab(JTabbedPane tabs){
		this.eventFormatTab = new JPanel(new BorderLayout(5, 5));
		// Ten rows: header, source, target, time, type, weight, the two time-format radio buttons,
		// the date pattern, its preview, and the time unit.
		JPanel formatPanel = new JPanel(new GridLayout(10, 2, 5, 5));
		formatPanel.add(new JLabel("event component:"));
		formatPanel.add(new JLabel("column header:"));
		// Source and target offer only the file's column labels. Time, type and weight use the
		// list that also contains implied choices.
		JComboBox sourceCB = new JComboBox(this.manager.getColumnLabels());
		sourceCB.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent e){
				String sourceColumnHeader = (String) sourceCB.getSelectedItem();
				EventnetDialog.this.manager.setColumnIndex(
						EventnetConfigurationManager.EVENT_COMPONENT_NAME_SOURCE, 
						sourceColumnHeader);
			}
		});
		// Set after the listener is registered. JComboBox fires an action event from
		// setSelectedItem even when the selection is unchanged, so this call pushes the first
		// column into the manager at start-up.
		sourceCB.setSelectedIndex(0);
		formatPanel.add(new JLabel(EventnetConfigurationManager.EVENT_COMPONENT_NAME_SOURCE));
		formatPanel.add(sourceCB);
		JComboBox targetCB = new JComboBox(this.manager.getColumnLabels());
		targetCB.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent e){
				String sourceColumnHeader = (String) targetCB.getSelectedItem();
				EventnetDialog.this.manager.setColumnIndex(
						EventnetConfigurationManager.EVENT_COMPONENT_NAME_TARGET, 
						sourceColumnHeader);
			}
		});
		targetCB.setSelectedIndex(0);
		formatPanel.add(new JLabel(EventnetConfigurationManager.EVENT_COMPONENT_NAME_TARGET));
		formatPanel.add(targetCB);
		final JTextArea timePreviewArea = new JTextArea();
		timePreviewArea.setEditable(false);
		JComboBox timeCB = new JComboBox(this.manager.getColumnLabelsWithImplied());
		timeCB.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent e){
				String sourceColumnHeader = (String) timeCB.getSelectedItem();
				EventnetDialog.this.manager.setColumnIndex(
						EventnetConfigurationManager.EVENT_COMPONENT_NAME_TIME, 
						sourceColumnHeader);
				// Changing the time column refreshes the raw time preview and repacks the window
				// to fit the new text.
				timePreviewArea.setText(EventnetDialog.this.manager.getTimePreview());
				EventnetDialog.this.validate();
				EventnetDialog.this.pack();
			}
		});
		// Fires the listener above, so the time preview is filled when the tab is built.
		timeCB.setSelectedIndex(0);
		formatPanel.add(new JLabel(EventnetConfigurationManager.EVENT_COMPONENT_NAME_TIME));
		formatPanel.add(timeCB);
		JComboBox typeCB = new JComboBox(this.manager.getColumnLabelsWithImplied());
		typeCB.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent e){
				String sourceColumnHeader = (String) typeCB.getSelectedItem();
				EventnetDialog.this.manager.setColumnIndex(
						EventnetConfigurationManager.EVENT_COMPONENT_NAME_TYPE, 
						sourceColumnHeader);
			}
		});
		typeCB.setSelectedIndex(0);
		formatPanel.add(new JLabel(EventnetConfigurationManager.EVENT_COMPONENT_NAME_TYPE));
		formatPanel.add(typeCB);
		JComboBox weightCB = new JComboBox(this.manager.getColumnLabelsWithImplied());
		weightCB.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent e){
				String sourceColumnHeader = (String) weightCB.getSelectedItem();
				EventnetDialog.this.manager.setColumnIndex(
						EventnetConfigurationManager.EVENT_COMPONENT_NAME_WEIGHT, 
						sourceColumnHeader);
			}
		});
		weightCB.setSelectedIndex(0);
		formatPanel.add(new JLabel(EventnetConfigurationManager.EVENT_COMPONENT_NAME_WEIGHT));
		formatPanel.add(weightCB);
		JRadioButton numericTimeRB  = new JRadioButton("numeric time");
		// Numeric time is marked on screen without calling the manager. The manager hears about
		// the time format only when a radio button is clicked.
		numericTimeRB.setSelected(true);
		JRadioButton calendarTimeRB = new JRadioButton("calendar time");
		JButtonGroup timeFormatBG   = new JButtonGroup();
		timeFormatBG.add(numericTimeRB);
		timeFormatBG.add(calendarTimeRB);
		numericTimeRB.addActionListener(
				new ActionListener(){
					public void actionPerformed(ActionEvent e){
						EventnetDialog.this.manager.setTimeGivenByCalendar(false);
					}
				}
		);
		calendarTimeRB.addActionListener(
				new ActionListener(){
					public void actionPerformed(ActionEvent e){
						EventnetDialog.this.manager.setTimeGivenByCalendar(true);
					}
				}
		);
		formatPanel.add(numericTimeRB);
		formatPanel.add(calendarTimeRB);
		final JLabel datePatternPreviewLabel = new JLabel("<no date pattern specified>");
		final JComboBox datePatternCB = new JComboBox(EventnetConfigurationManager.TIME_FORMAT_PROPOSALS);
		// Editable, so a pattern typed into the box is also applied when Enter is pressed. The
		// preview below shows the current time in that pattern.
		datePatternCB.setEditable(true);
		datePatternCB.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent e){
				EventnetDialog.this.manager.setDateFormat((String)datePatternCB.getSelectedItem());
				datePatternPreviewLabel.setText(EventnetDialog.this.manager.getDateFormatPreview());
				EventnetDialog.this.validate();
			}
		});
		// Fires the listener, so the first proposed pattern is stored and previewed at start-up.
		datePatternCB.setSelectedIndex(0);
		formatPanel.add(new JLabel("specify date/time pattern (when using calendar time):"));
		formatPanel.add(datePatternCB);
		formatPanel.add(new JLabel("with given pattern, current time looks like:  "));
		formatPanel.add(datePatternPreviewLabel);
		formatPanel.add(new JLabel("specify time unit:  "));
		final JComboBox timeUnitCB = new JComboBox(
				this.manager.getTimeUnitProposals());
		// Editable like the pattern box: a typed unit name reaches the manager when Enter is
		// pressed.
		timeUnitCB.setEditable(true);
		timeUnitCB.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent e){
				EventnetDialog.this.manager.setTimeUnit(
						(String)timeUnitCB.getSelectedItem());
			}
		});
		// Fires the listener, so the first proposed time unit is stored at start-up.
		timeUnitCB.setSelectedIndex(0);
		formatPanel.add(timeUnitCB);
		this.eventFormatTab.add(formatPanel, BorderLayout.PAGE_START);
		JPanel previewPanel = new JPanel(new GridLayout(1, 2));
		previewPanel.add(new JLabel("time preview (as in file):  "));
		previewPanel.add(timePreviewArea);
		this.eventFormatTab.add(previewPanel, BorderLayout.CENTER);
		JPanel applyEventsPanel = new JPanel(new BorderLayout());
		final JLabel eventNrInfo = new JLabel();
		applyEventsPanel.add(eventNrInfo, BorderLayout.EAST);
		JButton createEventsButton = new JButton("Apply (create events)");
		createEventsButton.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent e){
				// Creating events refreshes the counts on this tab. It also overwrites tab 2's
				// start and end fields with new proposals, replacing anything typed there.
				manager.createEdgeEvents();
				eventNrInfo.setText("#events: " + numberFormat.format(manager.getNumberOfEvents()) + 
						          " | #time units: " + numberFormat.format(manager.getTotalTimeSpan()) + "  ");
				startTimeInfoLabel.setText(manager.getStartTimeInfo());
				endTimeInfoLabel.setText(manager.getEndTimeInfo());
				startTimeTF.setText(new Long(manager.getStartTimeProposal()).toString());
				endTimeTF.setText(new Long(manager.getEndTimeProposal()).toString());
				EventnetDialog.this.validate();
			}
		});
		applyEventsPanel.add(createEventsButton, BorderLayout.WEST);
		this.eventFormatTab.add(applyEventsPanel, BorderLayout.PAGE_END);
		tabs.addTab("(1) Event format", null, new JScrollPane(this.eventFormatTab), "specify event format");
	}
	
	@Override
	protected JComponent createButtonComponent() {
        JPanel panel = new JPanel();
        JButton cancelButton = new JButton("Cancel / close");
        cancelButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// Closes the dialog held in the static field, which is the most recently
				// constructed one.
				EventnetDialog.instance.doClose();
			}
		});
        JButton processButton = new JButton("Process event network!");
        final JLabel infoLabel = new JLabel();
        processButton.addActionListener(new ActionListener(){
        	public void actionPerformed(ActionEvent e){
        		// The label reports only the boolean result; any detail about a failure is left to
        		// the manager's own output.
        		if (manager.processEventNetwork()){
        			infoLabel.setText("processing successfull");
        			EventnetDialog.this.validate();
        		}else{
        			infoLabel.setText("something failed (look in caldenia console for more info)");
        			EventnetDialog.this.validate();
        		}
        	}
        });
        panel.add(processButton);
        panel.add(cancelButton);
        panel.add(infoLabel);
        return panel;
	}

	/**
	 * Both hooks are empty; each widget's listener already pushes its setting to the manager as it
	 * is used.
	 */
	@Override
	protected void doApply() {
	}

	@Override
	protected void doReset() {
	}

}
