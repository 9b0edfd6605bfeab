/*
 * Builds a Swing panel for RSiena model-fit analysis and for computing network distances used in
 * layout. The constructor stores the connector and project path, then createModelfitPanel creates
 * every control; the button listeners capture the simFit name. Apply and Read Data build an
 * RSienaDataManager from the shared R connection. The shortest-path button turns the active
 * network's edges into matrices, evaluates them in R and stores the results as dyad attributes.
 * The grouping checkbox drives the NodeGroupsManager singleton and enables the Set Group button.
 */
package de.caldenia.rSiena.gui;

import com.l2fprod.common.swing.JTaskPane;
import com.l2fprod.common.swing.JTaskPaneGroup;

import de.caldenia.attributes.AttributeStructure.AttributeType;
import de.caldenia.attributes.IDAttribute;
import de.caldenia.base.Mediator;
import de.caldenia.base.Network;
import de.caldenia.rSiena.RSienaSimulator;
import de.caldenia.rSiena.SienaConnector;
import de.caldenia.rSiena.modelfit.NodeGroupsManager;
import de.caldenia.rSiena.modelfit.RSienaDataManager;
import de.caldenia.rSiena.modelfit.layout.DistancesCalculator;
import de.caldenia.rconsole.RConnectionHandler;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

import org.apache.log4j.Logger;
import org.calderio.graphml.h.Edge;
import org.rosuda.REngine.REXPMismatchException;
import org.rosuda.REngine.REngineException;
import org.rosuda.REngine.Rserve.RConnection;

/**
 * Panel with buttons for analysis of simulated networks within RSiena
 */
public class RSienaModelfitPanel extends JPanel{

	/**
	 * Receives the errors reported by the Apply and Read Data listeners, together with their stack
	 * traces.
	 */
	private static final Logger logger = Logger.getLogger(RSienaModelfitPanel.class);
	
	/**
	 * Options placed in the "Analyse Estimation Results" group; the shown code creates and lays
	 * them out but never reads their state.
	 */
	private JCheckBox getTable;
	private JCheckBox visualizeEffectContributions;
	private JCheckBox visualizeObjectiveFunction;
	private JCheckBox doGrouping;
	private JButton setGroupButton;
	private JCheckBox analyseIndividualFit;
	private JButton analyseButton;
	private JButton readDataButton;
	private JButton calculateResistancesButton;
	private JButton calculateShortestPathsButton;
	private JButton showProbNetButton;
	private JTaskPaneGroup layoutHelp;
	
	/**
	 * Copied from the connector by the first constructor and passed to every RSienaDataManager; it
	 * stays null with the no-argument constructor.
	 */
	private String m_projectPath;
	
	/**
	 * Null with the no-argument constructor. In that case simFit is also null, so Apply and Read
	 * Data, the only listeners that use this field, start disabled.
	 */
	private SienaConnector m_sienaConnector;
	
	/**
	 * Creates a new panel to analyse the goodness of fit.
	 * 
	 * @param conn
	 *            connector providing the R project path and the effects
	 * @param simFit
	 *            R object containing the simulations for a certain model
	 */
	public RSienaModelfitPanel(SienaConnector conn, String simFit) {
		super();
		m_projectPath = conn.getProjectPath();
		m_sienaConnector = conn;
		// simFit is not stored in a field; the listeners capture it as an effectively final
		// parameter.
		createModelfitPanel(simFit);
	}
	
	/**
	 * Builds the panel with no simulation object, so Apply and Read Data are disabled and the
	 * project path and connector stay unset.
	 */
	public RSienaModelfitPanel() {
		super();
		createModelfitPanel(null);
	}
	
	/**
	 * Creates the modelfit panel for caldenia: User can choose between different methods of model-fit analysis
	 * 
	 * @param simFit R object containing the simulations for a certain model. 
	 */
    private void createModelfitPanel(String simFit) {

        // Stacks the task pane vertically, and the unbounded maximum size lets the panel stretch
        // to fill its container.
        this.setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
        this.setAlignmentX(LEFT_ALIGNMENT);
        this.setMaximumSize(new Dimension(Integer.MAX_VALUE, Integer.MAX_VALUE));
        
        getTable = new JCheckBox("Create Table");
        visualizeEffectContributions = new JCheckBox("Analyse Effect Contributions");
        visualizeObjectiveFunction = new JCheckBox("Analyse Objective Function");
        
        doGrouping = new JCheckBox("Analyse Groups");
        // The checkbox starts unselected, so the first event is a selection, which creates the
        // manager if needed. The next line calls getInstance() on it, so constructing a
        // NodeGroupsManager must register it as the instance. Deselecting relies on that instance
        // already existing.
        doGrouping.addActionListener(new ActionListener() {
        	public void actionPerformed(ActionEvent event) {
        		if(doGrouping.isSelected()) {
        			if(NodeGroupsManager.getInstance() == null) {
        				new NodeGroupsManager();
        			}
        			NodeGroupsManager.getInstance().reset();
        			setGroupButton.setEnabled(true);
        		}else {
        			NodeGroupsManager.getInstance().reset();
        			setGroupButton.setEnabled(false);
        		}
        	}
        });
        
        // Stays disabled until grouping is switched on; each click adds a group to the shared
        // manager.
        setGroupButton = new JButton("Set Group");
        setGroupButton.setEnabled(false);
        setGroupButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent event) {
				NodeGroupsManager.getInstance().addGroup();
			}
		});
        
        analyseIndividualFit = new JCheckBox("Analyse Local Fit");
        
        analyseButton = new JButton("Apply");
        if(simFit == null) {
            analyseButton.setEnabled(false);
        }
        
        // The RSienaDataManager constructor does all the work and the instance is discarded. Both
        // R exception types show the same "no data" dialog.
        analyseButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent event) {

				try{
					new RSienaDataManager(m_projectPath, RConnectionHandler.getRConnection(), m_sienaConnector.getEffectsWrapper(), simFit);
				} catch (REXPMismatchException e) {
					JOptionPane.showMessageDialog(null, "No simulated networks available.", "No data error", JOptionPane.ERROR_MESSAGE);
					logger.error("no simulated networks available: " +  e.getMessage(), e);
				}catch (REngineException e) {
					JOptionPane.showMessageDialog(null, "No simulated networks available.", "No data error", JOptionPane.ERROR_MESSAGE);
					logger.error("no simulated networks available: " +  e.getMessage(), e);
				}
				
			}
		});
        
        readDataButton = new JButton("Read Data");
        readDataButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent event) {
				try{
					// The outer catch covers failures while building the manager, and the inner
					// catch covers failures in setMDSData, so the user sees a different message
					// for each stage.
					RSienaDataManager mdsRSienaDataManager = new RSienaDataManager(m_projectPath, RConnectionHandler.getRConnection(), m_sienaConnector.getEffectsWrapper(), simFit);
					try{
						mdsRSienaDataManager.setMDSData();
					} catch (REXPMismatchException e) {
						JOptionPane.showMessageDialog(null, "problems when analyzing simulated networks.", "R Error", JOptionPane.ERROR_MESSAGE);
						logger.error("Problems while analyzing simulated networks: " +  e.getMessage(), e);
					}catch (REngineException e) {
						JOptionPane.showMessageDialog(null, "Problems while analyzing simulated networks.", "R Error", JOptionPane.ERROR_MESSAGE);
						logger.error("problems while analyzing simulated networks: " +  e.getMessage(), e);
					}
				}catch (REXPMismatchException e) {
					JOptionPane.showMessageDialog(null, "No simulated networks available.", "No data error", JOptionPane.ERROR_MESSAGE);
					logger.error("No simulated networks available: " +  e.getMessage(), e);
				}catch (REngineException e) {
					JOptionPane.showMessageDialog(null, "No simulated networks available.", "No data error", JOptionPane.ERROR_MESSAGE);
					logger.error("No simulated networks available: " +  e.getMessage(), e);
				}
			}
		});
        calculateShortestPathsButton = new JButton("calculate shortest paths");
        calculateShortestPathsButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent event) {
					// Reads whichever network the Mediator marks as active at click time, not one
					// fixed when the panel was built.
					Network activeNetwork = Mediator.getInstance().getActiveNetwork();
					
					
					int n = activeNetwork.nodeCount();
					IDAttribute id = activeNetwork.getNodeAttributeManager().getIDAttribute();
					// Java fills the array with zeros, so any dyad without an edge stays 0.0.
					double[][]net = new double[n][n];
					// Each edge sets a 1.0 at the node positions of e.source() and e.target() taken from the
					// ID attribute, so the matrix follows the attribute's order rather than graph
					// order. Parallel edges only set the same cell again.
					for (Edge e : activeNetwork.getGraph2D().getEdgeArray()){
						net[id.getPosition(e.source())][id.getPosition(e.target())]=1.0;
					}
					RConnection conn = RConnectionHandler.getRConnection();
					if (conn != null){
						// Symmetrises the directed matrix. For example, an edge from 0 to 1 only
						// gives net[0][1]=1 but snet[0][1]=snet[1][0]=1.
						double[][]snet = new double[n][n];
						for (int i=0; i<n; i++){
							for (int j=0; j<n; j++){
								if (net[i][j]==1.0){
									snet[i][j]=1.0;
									snet[j][i]=1.0;
								}
							}
						}
						// Flattens the matrix row by row, and substring(1) drops the leading
						// comma. For n=2 with that single edge, the string is "0.0,1.0,1.0,0.0",
						// and matrix(...,byrow=TRUE) rebuilds the same rows in R.
						String snetString ="";
						for(int i=0; i<n; i++){
							for(int j=0; j<n; j++){
								snetString =snetString+","+ String.valueOf(snet[i][j]);
							}
						}
						snetString = snetString.substring(1);
						
						String netString ="";
						for(int i=0; i<n; i++){
							for(int j=0; j<n; j++){
								netString =netString+","+ String.valueOf(net[i][j]);
							}
						}
						netString = netString.substring(1);
						
						//calculate sgeodesics with R:
						double[][] sgeodesics = new double [n][n];
						// These preallocated arrays are replaced by the matrices R returns when
						// the evaluation succeeds.
						double[][] geodesics = new double [n][n];
						double[][] resistances = new double [n][n];
						try {
							// The R session must provide electrograph. The symmetric run supplies
							// both geodesic and distance.mat; the directed run uses
							// ohmic.properties=FALSE and only its geodesic is read.
							conn.parseAndEval("eg1<-electrograph(matrix(c("+snetString+"),"+n+","+n+",byrow=TRUE))");
							sgeodesics = conn.parseAndEval("eg1$geodesic").asDoubleMatrix();
							resistances = conn.parseAndEval("eg1$distance.mat").asDoubleMatrix();
							
							conn.parseAndEval("eg2<-electrograph(matrix(c("+netString+"),"+n+","+n+",byrow=TRUE),ohmic.properties=FALSE)");
							geodesics = conn.parseAndEval("eg2$geodesic").asDoubleMatrix();
						} catch (REXPMismatchException e) {
							e.printStackTrace();
							return;
						} catch (REngineException e) {
							e.printStackTrace();
							return;
						}
							
						//set dyad attributes (shortest paths, sym. shortest paths, resistances, networks)
						
						activeNetwork.getDyadAttributeManager().createAttribute("shortest Paths from R", 
								AttributeType.Decimal).set(geodesics);
						// Like the first attribute, this and the remaining ones keep the
						// ID-attribute order of net, because the R matrices are rebuilt with that
						// same row order.
						activeNetwork.getDyadAttributeManager().createAttribute("symmetric shortest Paths from R", 
								AttributeType.Decimal).set(sgeodesics);
						activeNetwork.getDyadAttributeManager().createAttribute("resistances from R", 
								AttributeType.Decimal).set(resistances);
						activeNetwork.getDyadAttributeManager().createAttribute("network", 
								AttributeType.Decimal).set(net);
						activeNetwork.getDyadAttributeManager().createAttribute("symmetric network", 
								AttributeType.Decimal).set(snet);
			}
		}});
        calculateResistancesButton = new JButton("calculate mean of simulated resistances");
        calculateResistancesButton.addActionListener(new ActionListener() {
        	public void actionPerformed(ActionEvent arg0){
        		try {
					// Without an R connection the click does nothing and shows no message.
					RConnection con = RConnectionHandler.getRConnection();
					if (con == null) {
						return;
					}
					// Reads the dim attribute of the R object named after the cleaned project name
					// plus ".network". Entries 2 and 0 of that vector are passed on below.
					int[] dims = con.parseAndEval("attr(" 
									  + SienaConnector.getInstance().getCleanedProjectName()
	                				  + "." + "network" 
	                				  + ",'dim')").asIntegers();
					
					// Loads the simulations stored under simFit and hands them, with those two
					// extents, to DistancesCalculator, which computes and sets the distances.
					DistancesCalculator.calculateAndSetMDSDistances(RSienaSimulator.getSims(con, simFit), dims[2], dims[0]);
				} catch (REXPMismatchException e) {
					e.printStackTrace();
				} catch (REngineException e) {
					e.printStackTrace();
				}
        	}});
        
        GridBagConstraints c = new GridBagConstraints();
		c.fill = GridBagConstraints.BOTH;
        JTaskPane taskPane = new JTaskPane();
        
		JTaskPaneGroup analyseGroup = new JTaskPaneGroup();
    	analyseGroup.setTitle("Analyse Estimation Results");
    	analyseGroup.setExpanded(false);
    	analyseGroup.add(getTable);
        analyseGroup.add(visualizeEffectContributions);
        analyseGroup.add(visualizeObjectiveFunction);
        analyseGroup.add(analyseIndividualFit);
		
		JTaskPaneGroup groupGroup = new JTaskPaneGroup();
		groupGroup.setTitle("Grouping");
		groupGroup.setExpanded(false);
		groupGroup.add(doGrouping);
        groupGroup.add(setGroupButton);
		
		taskPane.add(analyseGroup);
		taskPane.add(groupGroup);
        
		JTaskPaneGroup layoutGroup = new JTaskPaneGroup();
		layoutGroup.setTitle("Layout");
		layoutGroup.setExpanded(true);
		
		layoutHelp = new JTaskPaneGroup();
		layoutHelp.setTitle("Layout Options");
		layoutHelp.setExpanded(true);
		
		// Read Data is usable only when a simulation object name was supplied.
		if(simFit == null) {
		    readDataButton.setEnabled(false);
		} else {
		    readDataButton.setEnabled(true);
		}
		layoutGroup.add(readDataButton);
		layoutGroup.add(calculateResistancesButton);
		layoutGroup.add(calculateShortestPathsButton);
		
		// Adding a component that is already in the container moves it to the end. The final order
		// is therefore analysis group, grouping group, Apply button, layout group.
		taskPane.add(analyseGroup);
		taskPane.add(groupGroup);
		taskPane.add(analyseButton);
		taskPane.add(layoutGroup);
		
		c.gridx = 0;
        c.gridy = 1;
        c.weighty = 1.0;
        this.add(taskPane, c);
	}
    
    
}
