/*
 * Builds and runs the application's main frame: a toolbar, a split pane with an overview and
 * parameter tabs on the left and network view tabs on the right, a status bar, and a menu bar
 * wired to actions from the application context's action map. The frame listens for network change
 * events from the mediator. Creation events add a view tab and disposal events remove it. Focus
 * events move the status-bar listeners, the view mode, the zoomer, the overview and the title over
 * to the newly active bundle. Most actions work on the active bundle or the mediator's active
 * network and wrap graph edits in pre and post events. Saving, exporting and closing are queued as
 * tasks whose surrounding blocks ask the user first, and a clipboard of copied nodes, edges and
 * attribute definitions supports copy and paste.
 */
package de.caldenia.gui.window;

import com.opencsv.CSVWriterBuilder;
import com.opencsv.ICSVWriter;

import de.caldenia.analysis.gui.tab.AnalysisCard;
import de.caldenia.attributes.AttributeInterface;
import de.caldenia.attributes.AttributeManager;
import de.caldenia.attributes.AttributeStructure;
import de.caldenia.attributes.gui.AttributeManagerTab;
import de.caldenia.base.HierarchyNetwork;
import de.caldenia.base.Mediator;
import de.caldenia.base.Network;
import de.caldenia.base.NetworkBundle;
import de.caldenia.base.NetworkChangeEvent;
import de.caldenia.base.NetworkChangeListener;
import de.caldenia.collections.NetworkCollection;
import de.caldenia.collections.gui.NetworkCollectionDialogs;
import de.caldenia.ext.Extension;
import de.caldenia.generators.gui.GenerateDialog;
import de.caldenia.gui.AboutDialog;
import de.caldenia.gui.AbstractDialog;
import de.caldenia.gui.IOManager;
import de.caldenia.gui.animation.AnimationHandler;
import de.caldenia.gui.search.SearchField;
import de.caldenia.gui.tabs.AbstractTabCard;
import de.caldenia.gui.tabs.HelpDialog;
import de.caldenia.gui.tabs.TopLevelTab;
import de.caldenia.gui.view.EngageableGraph2DRenderer;
import de.caldenia.gui.view.ParallelEdgeDrawer;
import de.caldenia.gui.view.Zoomer;
import de.caldenia.io.Helper4IO;
import de.caldenia.io.csv.CSVCommonParameters;
import de.caldenia.io.csv.format.CSVAdjacencyList;
import de.caldenia.modeling.gui.ModelingCard;
import de.caldenia.operations.algorithms.AnalysisAlgorithmControl;
import de.caldenia.tasks.Task;
import de.caldenia.tasks.TaskBlock;
import de.caldenia.templates.TemplateBackgroundDrawable;
import de.caldenia.transformation.confirmation.MakeConfirmed;
import de.caldenia.transformation.confirmation.MakeUnconfirmed;
import de.caldenia.transformation.confirmation.ReverseConfirmation;
import de.caldenia.transformation.direction.MakeDirected;
import de.caldenia.transformation.direction.MakeUndirected;
import de.caldenia.transformation.direction.ReverseDirection;
import de.caldenia.transformation.gui.tab.TransformationCard;
import de.caldenia.transformation.simplify.DeleteBends;
import de.caldenia.transformation.simplify.DeleteLoops;
import de.caldenia.util.AttributeStruct;
import de.caldenia.util.ConfigurationManager;
import de.caldenia.util.Lang;
import de.caldenia.util.NodeNumbering;
import de.caldenia.caldenia;
import de.caldenia.visualization.VisualizationCard;
import de.caldenia.visualization.layout.tasks.QuickLayoutTask;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.KeyEventDispatcher;
import java.awt.KeyboardFocusManager;
import java.awt.Rectangle;
import java.awt.SecondaryLoop;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.event.KeyEvent;
import java.awt.geom.Rectangle2D;
import java.awt.print.PrinterException;
import java.awt.print.PrinterJob;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.File;
import java.io.FileOutputStream;
import java.io.Writer;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.EventObject;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Scanner;
import java.util.function.Consumer;
import java.util.stream.Collectors;

import javax.swing.Action;
import javax.swing.ActionMap;
import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JSplitPane;
import javax.swing.JTabbedPane;
import javax.swing.KeyStroke;
import javax.swing.UIManager;

import org.apache.commons.configuration2.Configuration;
import org.apache.log4j.Logger;
import org.calderio.graphml.Q.HierarchyManager;
import org.calderio.graphml.h.Edge;
import org.calderio.graphml.h.EdgeCursor;
import org.calderio.graphml.h.Node;
import org.calderio.graphml.h.NodeCursor;
import org.calderio.graphml.h.NodeList;
import org.jdesktop.application.Application;
import org.jdesktop.application.ApplicationContext;
import org.calderio.graphml.P.Bend;
import org.calderio.graphml.P.Graph2D;
import org.calderio.graphml.P.Graph2DPrinter;
import org.calderio.graphml.P.Graph2DView;
import org.calderio.graphml.P.GraphLabel;
import org.calderio.graphml.P.NodeRealizer;
import org.calderio.graphml.P.Overview;
import org.calderio.graphml.Q.GroupNodeRealizer;

/**
 * Main window of the caldenia Application. This holds all the different views and
 * the status bars.
 */
public class CaldeniaWindow extends JFrame implements NetworkChangeListener, Application.ExitListener {

	/**
	 * Width in pixels applied to both the main and the tools split-pane dividers.
	 */
	private static final int DIVIDER_WIDTH = 6;
	/**
	 * Configuration keys for the overview size. They are read at startup and written on exit; the
	 * height also sets the tools divider position.
	 */
	private static final String GUI_OVERVIEW_WIDTH = "gui.overview.Width";
	private static final String GUI_OVERVIEW_HEIGHT = "gui.overview.Height";
	private static final long serialVersionUID = 8524955561526825990L;

	private static final Logger logger = Logger.getLogger(CaldeniaWindow.class);
	/**
	 * Index of the file menu in the menu bar, used by updateFileMenu to rebuild it in place.
	 * createMenuBar adds the file menu first, so this must stay 0.
	 */
	private static final int FILE_MENU_INDEX = 0;
	/**
	 * Keys for the left column size. The stored width is also used as the main split divider
	 * location at startup.
	 */
	private static final String CONTROLPANEL_WIDTH = "gui.controlpanelWidth";
	private static final String CONTROLPANEL_HEIGHT = "gui.controlpanelHeight";

	/**
	 * Hub through which the window reaches networks, bundles, tasks, I/O and extensions; it is set
	 * once in the constructor.
	 */
	protected Mediator mediator;

	/**
	 * is the factory for input-blocks
	 */
	private final InputBlockingManager inputBlockingFactory;

	/**
	 * handler for MRU-files
	 */
	private MRUFilesHandler mruFilesHandler;
	/**
	 * handels view modes
	 */
	private final ViewModeHandler viewModeHandler;
	/**
	 * handles zooming in and out
	 */
	private final Zoomer zoomer;
	/**
	 * deletes loops within the current selection
	 */
	private final DeleteLoops loops;

	/**
	 * Menus and other components that are switched on and off together with viewDependentActions
	 * by setViewDependentActionsEnabled.
	 */
	private final List<JComponent> viewDependantComponents;
	/**
	 * Actions that need an open network; this list is filled once by initViewDependantActionsList.
	 */
	private final List<Action> viewDependentActions;
	/**
	 * Last applied enabled state, so setViewDependentActionsEnabled can skip repeats.
	 * createMenuBar forces it to true before the first disable.
	 */
	private boolean viewDependantEnabled;

	/**
	 * the network bundle containing the current network.
	 */
	private NetworkBundle activeBundle;
	/**
	 * displays the overview of the network
	 */
	private JComponent overview;

	/**
	 * status bar
	 */
	private final CaldeniaStatusBar statusBar;

	/**
	 * splits the tool column (left) and the network views (right)
	 */
	private final JSplitPane mainPane;
	/**
	 * the toolbar
	 */
	private final StandardToolBar toolBar;

	/**
	 * splits overview panel (top) and control pane (bottom)
	 */
	private final JSplitPane toolsPane;
	/**
	 * holds parameter tabs
	 */
	private JTabbedPane controlPane;

	/**
	 * contains network views
	 */
	private final ViewPaneHandler viewPaneHandler;

	public Mediator getMediator() {
		return mediator;
	}

	public MRUFilesHandler getMruFilesHandler() {
		return mruFilesHandler;
	}

	/**
	 * list of all parameter tab panels
	 */
	private final LinkedList<TopLevelTab> tabCards;
	/**
	 * Attribute manager card built in initControlManager. It is not in tabCards or the control
	 * pane, but getRootCards still reports it.
	 */
	private AttributeManagerTab attributeManagerTabCard;

	/**
	 * contains actions
	 */
	public final ActionMap actionMap;

	/**
	 * contains all copied nodes for copy and paste
	 */
	private List<Node> copiedNodes;
	/**
	 * contains all copied edges for copy and paste
	 */
	private List<Edge> copiedEdges;
	/**
	 * map of nodes within group nodes contained in copied nodes
	 */
	private HashMap<Node, List<Node>> copiedNodesGroups;
	/**
	 * map of directions for copied edges
	 */
	private HashMap<Edge, Boolean> copiedEdgesDirection;
	/**
	 * map of confirmations for copied edges
	 */
	private HashMap<Edge, Integer> copiedEdgesConfirmation;
	/**
	 * contains attributes of all nodes in the current network
	 */
	private List<AttributeStruct> nodeAttributes;
	/**
	 * contains attributes of all edges ind the current network
	 */
	private List<AttributeStruct> edgeAttributes;
	/**
	 * number of times the current selection has been pasted
	 */
	private int pasteCount = 0;

	/**
	 * the clicked edge
	 */
	private Edge clickedEdge;
	/**
	 * the clicked node
	 */
	private Node clickedNode;
	/**
	 * the clicked bend
	 */
	private Bend clickedBend;

	/**
	 * Created by doAnalysis on first use and reused for every later analysis run.
	 */
	private AnalysisAlgorithmControl control;
	/**
	 * Stays null when the modeling tab is switched off in the configuration.
	 */
	private ModelingCard modelingCard;

	/**
	 * should the panel be showed/painted?
	 */
	private boolean paintEnabled;

	/**
	 * The frame is built in a fixed order. The action map must exist before the view-dependent
	 * action list. Extensions must be loaded before tabs and menus query them. Tabs must be
	 * registered before createLeftColumn fills the control pane. The MRU, view pane and view mode
	 * handlers must exist before the menu bar reads them. The configuration is applied last
	 * because it sizes components created along the way.
	 */
	public CaldeniaWindow(Mediator mediator) {

		this.mediator = mediator;
		// Registers for canExit and willExit, so unsaved networks are handled and the layout is
		// stored at shutdown.
		this.mediator.addExitListener(this);

		ApplicationContext context = this.mediator.getContext();

		// Injects resource-defined properties into this frame's components before any actions are
		// fetched.
		context.getResourceMap(CaldeniaWindow.class).injectComponents(this);
		// Action map built from the @Action methods of this class. Menus and the view-dependent
		// list look actions up by method name.
		actionMap = context.getActionMap(this);
		viewDependantComponents = new LinkedList<JComponent>();
		viewDependentActions = new LinkedList<Action>();
		tabCards = new LinkedList<TopLevelTab>();

		// set the caldenia-paw image as icon for the window
		try {
			// If the icon fails to load, an error is logged and the frame still opens.
			this.setIconImage(new ImageIcon(CaldeniaWindow.class.getResource(
					"/de/caldenia/gui/window/resources/img/CaldeniaPawBlue128.png")).getImage());
		} catch (java.lang.Exception e) {
			e.printStackTrace();
			logger.error("Can not load item CaldeniaPawBlue from resources.");
		}

		inputBlockingFactory = new InputBlockingManager(this);

		statusBar = new CaldeniaStatusBar(this.mediator);
		zoomer = new Zoomer(this);
		loops = new DeleteLoops();

		// Parallel edge drawing starts switched on, matching the pre-checked box in the view menu.
		ParallelEdgeDrawer.setEnabled(true);

		// Must run before initControlManager and createMenuBar, because both ask the extension
		// manager for active extensions.
		this.mediator.getExtensionManager().loadAllExtensions();

		initViewDependantActionsList();
		// Must run before createLeftColumn, which builds the control pane from the tab list filled
		// here.
		initControlManager();

		// The minimum size override keeps the left column at least 200 by 200 pixels when the main
		// divider is dragged.
		toolsPane = new JSplitPane(JSplitPane.VERTICAL_SPLIT) {
			@Override
			public Dimension getMinimumSize() {
				return new Dimension(200, 200);
			}
		};
		createLeftColumn();

		mainPane = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT);
		mainPane.setOneTouchExpandable(true);
		mainPane.setLeftComponent(toolsPane);

		// Must come before createMenuBar, because createFileMenu checks the handler size to decide
		// whether to add recent-file entries.
		initMRUFilesHandler();

		viewPaneHandler = new ViewPaneHandler(this);

		mainPane.setRightComponent(viewPaneHandler.getPane());

		viewModeHandler = new ViewModeHandler(this);

		final Container contentPane = getContentPane();
		contentPane.setLayout(new BorderLayout());
		toolBar = new StandardToolBar(this);
		contentPane.add(toolBar, BorderLayout.NORTH);
		contentPane.add(mainPane, BorderLayout.CENTER);
		contentPane.add(statusBar, BorderLayout.SOUTH);

		// Built after the view mode handler exists, since the view menu asks it for mode items.
		// Building the bar also disables every view-dependent entry until a network appears.
		setJMenuBar(createMenuBar());

		// Restores stored sizes and divider positions. It needs overview, controlPane, mainPane
		// and toolsPane to be created already.
		retrieveConfiguration(ConfigurationManager.getConfig());
		updateTitle();

		// Customize Dialogs
		UIManager.put("FileChooser.openDialogTitleText", "open");
		UIManager.put("FileChooser.saveDialogTitleText", "save");
		UIManager.put("FileChooser.newFolderButtonText", "new folder");
		UIManager.put("FileChooser.deleteFileButtonText", "delete file");
		UIManager.put("FileChooser.renameFileButtonText", "rename file");
		UIManager.put("FileChooser.openButtonText", "ok");
		UIManager.put("FileChooser.saveButtonText", "ok");
		UIManager.put("FileChooser.cancelButtonText", "cancel");
		UIManager.put("FileChooser.lookInLabelText", "look in");
		UIManager.put("FileChooser.filesLabelText", "files: ");
		UIManager.put("FileChooser.foldersLabelText", "folders");
		UIManager.put("FileChooser.filterLabelText", "files of type: ");
		UIManager.put("FileChooser.pathLabelText", "selection: ");
		UIManager.put("FileChooser.fileNameLabelText", "files: ");
		UIManager.put("FileChooser.saveInLabelText", "save in");
		UIManager.put("FileChooser.filesOfTypeLabelText", "files of type: ");

		// If switching to the system look and feel fails, the stack trace is printed and the
		// current look and feel stays.
		try {
			// Set System L&F
			UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
		} catch (Exception e) {
			e.printStackTrace();

		}

		// Customize OptionPanes
		UIManager.put("OptionPane.okButtonText", "ok");
		UIManager.put("OptionPane.yesButtonText", "yes");
		UIManager.put("OptionPane.noButtonText", "no");
		UIManager.put("OptionPane.cancelButtonText", "cancel");
		UIManager.put("OptionPane.messageDialogTitle", "message");
	}

	/**
	 * Creates the handler with the configured capacity and fills it from the general.lastFile
	 * keys. An entry that throws is skipped, so the other entries still load.
	 */
	private void initMRUFilesHandler() {
		mruFilesHandler = new MRUFilesHandler(
				ConfigurationManager.getInt("gui.MRUFilesCount"));
		// Walks from the highest index down to 0, so general.lastFile0 is the last entry added.
		for (int i = ConfigurationManager.getInt("gui.MRUFilesCount") - 1; i >= 0; i--) {
			try {
				mruFilesHandler.add(new File(ConfigurationManager
						.getString("general.lastFile" + i)));
			} catch (Exception e) {
				// we ignore any problems here is not a fatal problem if we
				// the MRU file handler can not load all entries.
			}
		}
	}

	/**
	 * Constructs a list of actions that should only be active when there is at
	 * least one view open.
	 * */
	private void initViewDependantActionsList() {
		// Each action is looked up by its method name. This list drives
		// setViewDependentActionsEnabled together with the menus registered by createMenuBar.
		viewDependentActions.add(actionMap.get("doCreateCopy"));
		viewDependentActions.add(actionMap.get("doSave"));
		viewDependentActions.add(actionMap.get("doSaveAs"));
		viewDependentActions.add(actionMap.get("doSaveAll"));
		viewDependentActions.add(actionMap.get("doExport"));
		viewDependentActions.add(actionMap.get("doExportAll"));
		viewDependentActions.add(actionMap.get("doPrint"));
		viewDependentActions.add(actionMap.get("doAnimate"));
		viewDependentActions.add(actionMap.get("doCloseActiveNetwork"));
	}

	@org.jdesktop.application.Action
	public void doAnalysis() {
		// call analyze
		Network network = mediator.getActiveNetwork();
		// Without an active network, only an information dialog is shown and no algorithm runs.
		if (network == null) {
			createInformationDialog();
			return;
		}
		if (control == null) {
			control = new AnalysisAlgorithmControl(mediator);
		}
		control.runAlgorithm(network);
	}

	/**
	 * Shows a question dialog.
	 * 
	 * @param missedAttributes
	 *            the names listed in the question
	 */
	public int createOptionDialog(List<String> missedAttributes) {
		// A null list returns -1 without a dialog, and an empty list returns
		// JOptionPane.YES_OPTION, also without a dialog. Otherwise the result is the index of the
		// pressed button (0 for yes, 1 for no, with no as default) or JOptionPane.CLOSED_OPTION if
		// the dialog is closed.
		if (missedAttributes == null) {
			return -1;
		}
		int returnValue;
		if (!missedAttributes.isEmpty()) {
			Object[] options = { "yes", "no" };
			returnValue = JOptionPane.showOptionDialog(
					this,
					Lang.getString("dialog.question.overwrite") + "\n"
							+ missedAttributes.toString(),
					Lang.getString("dialog.question.name"),
					JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE,
					null, options, options[1]);
		} else {
			returnValue = JOptionPane.YES_OPTION;
		}
		return returnValue;

	}

	/**
	 * Same results as the single-argument variant. The message is the overwriteNetwork text
	 * formatted with the bundle's network name and the list of names, so bundle must be non-null
	 * whenever the list is non-empty.
	 */
	public int createOptionDialog(NetworkBundle bundle,
			List<String> missedAttributes) {
		if (missedAttributes == null) {
			return -1;
		}
		int returnValue;
		if (!missedAttributes.isEmpty()) {
			Object[] options = { "yes", "no" };
			returnValue = JOptionPane.showOptionDialog(
					this,
					String.format(
							Lang.getString("dialog.question.overwriteNetwork"),
							bundle.getNetworkName(), missedAttributes.toString()),
					Lang.getString("dialog.question.name"),
					JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE,
					null, options, options[1]);
		} else {
			returnValue = JOptionPane.YES_OPTION;
		}
		return returnValue;
	}


	/**
	 * Shows an information dialog.
	 */
	private void createInformationDialog() {
		JOptionPane.showMessageDialog(this, Lang.getString("dialog.info.networkNeeded"),
				Lang.getString("dialog.info.name"), JOptionPane.INFORMATION_MESSAGE);

	}

	/**
	 * Sends the current graph to an external GPU stress minimization process. The
	 * network is written to a temporary CSV file and the computed coordinates are
	 * read back from the output of the process.
	 */
	@org.jdesktop.application.Action
	public void doStressGPU() {
		// Needs an active network. Its id node attribute serves both as the CSV key column and as
		// the sort key that maps the returned rows back to nodes.
		Network g = mediator.getActiveNetwork();

		// Cells are separated by semicolons and text is framed by double quotes. The same
		// characters configure the CSV writer below, and the result parser also splits rows on
		// semicolons.
		CSVCommonParameters commonParameters = new CSVCommonParameters(false, false, true,
				CSVCommonParameters.CellDelimiter.SEMICOLON,
				CSVCommonParameters.TextframeDelimiter.DOUBLE_QUOTE,
				CSVCommonParameters.Encoding.DEFAULT);
		CSVAdjacencyList writer = new CSVAdjacencyList(g, commonParameters, "id");

		Graph2D graph = g.getGraph2D();

		// create the CSV file
		// ---------------------------------------------------------------------

		String fileName = "";
		File file = null;

		try {

			// we create a temp file for GPU stress
			file = new File("caldenia_temp_export.csv");
			// The file is created relative to the process working directory; its absolute path is
			// passed to the subprocess.
			fileName = file.getAbsolutePath();

			// Nested try-with-resources close the CSV writer, the buffered writer and the stream
			// in reverse order, so the file is complete before the subprocess reads it. A write
			// failure is only printed, and the subprocess is still started.
			try (FileOutputStream os = new FileOutputStream(file)) {
				try (Writer outputWriter = Helper4IO.createBufferedStreamWriter(os)) {

					try (ICSVWriter icsvWriter = new CSVWriterBuilder(outputWriter)
							.withSeparator(commonParameters.cellDelimiter.getCharValue())
							.withQuoteChar(commonParameters.textFrameDelimiter.getCharValue())
							.build()) {

						writer.writeBody(icsvWriter);
					}
				}
			}
		} catch (java.lang.Exception e) {
			e.printStackTrace();
		}

		// Create subprocess
		// ------------------------------------------------------------------

		try {
			// Location of the main class's code source; the helper directory is looked up relative
			// to it.
			String jarPath = caldenia.class.getProtectionDomain().getCodeSource()
					.getLocation().getPath();

			String gpuStressPath = jarPath + "../../gpu_stress/";
			String gpuStressPathDebug = jarPath + "gpu_stress/";

			String finalPath = gpuStressPath;
			// Falls back to a gpu_stress directory directly under the code source location when
			// the one two levels up does not exist.
			if (!new File(gpuStressPath).exists()) {
				finalPath = gpuStressPathDebug;
			}

			// Command line for the helper script. The temporary file path follows -f and
			// /dev/stdout follows -x; the results are then read from the process's standard
			// output.
			List<String> parameters = new ArrayList<String>();
			parameters.add("./start.sh");
			parameters.add("-f");
			parameters.add(fileName);
			parameters.add("-x");
			parameters.add("/dev/stdout");
			parameters.add("-c");

			ProcessBuilder subProcBuilder = new ProcessBuilder(parameters);
			// The process runs in the helper directory, so the relative ./start.sh resolves there.
			subProcBuilder.directory(new File(finalPath));
			Process proc;

			proc = subProcBuilder.start();

			Scanner in = new Scanner(proc.getInputStream());

			// Read the result and update the coordinates
			// ------------------------------------------
			AttributeInterface labelAttr = (AttributeInterface) g.getNodeAttributeManager()
					.getAttribute("id");

			// we build the numbering from 1..#nodes used by GPU
			// stress
			NodeNumbering NN = new NodeNumbering(g.getGraph2D(),
					new Comparator<Node>() {

						@Override
						public int compare(Node o1, Node o2) {
							// Orders nodes by the id attribute: numerically when its type is
							// Decimal or Integer, otherwise by case-insensitive text. The
							// numbering built from this order turns the helper's node indices back
							// into nodes.
							if (o1.equals(o2)) {
								return 0;
							}
							if (labelAttr.getType() == AttributeStructure.AttributeType.Decimal
									|| labelAttr.getType() == AttributeStructure.AttributeType.Integer) {
								return Double.compare(labelAttr.getDouble(o1),
										labelAttr.getDouble(o2));
							} else {
								return labelAttr.getString(o1).compareToIgnoreCase(
										labelAttr.getString(o2));
							}
						}

					});

			String line = null;
			int nodeIndex;
			double x, y;
			// Stays false until the first line that begins with "0;", so any earlier output is
			// skipped. From then on, every line is parsed as a result row.
			boolean doIt = false;
			while (in.hasNext()) {
				line = in.nextLine();

				// skip first lines
				if (!doIt) {
					if (line.startsWith("0;")) {
						doIt = true;
					} else {
						continue;
					}
				}

				// A result row has the form index;x;y. A malformed row throws, which ends the
				// whole read through the outer catch; nodes already placed keep their new
				// positions.
				String[] rows = line.split(";");
				nodeIndex = Integer.parseInt(rows[0]);
				x = Double.parseDouble(rows[1]);
				y = Double.parseDouble(rows[2]);

				// Both coordinates are multiplied by 200. Example: the row 3;0.5;-1.2 centres the
				// node numbered 3 at (100, -240).
				graph.setCenter(NN.getNode(nodeIndex), x * 200, y * 200);
			}

			in.close();
		} catch (java.lang.Exception e) {
			e.printStackTrace();
		}

		// delete temporary file
		// --------------------------------------------------------------------
		if (file != null && file.exists()) {
			// The temporary file is removed whether or not the subprocess succeeded, because both
			// try blocks catch their exceptions before this point.
			file.delete();
		}

		// Fit the bounding box of the graph to the view
		// --------------------------------------------------------
		doFitContent();
	}

	/**
	 * Creates a new view tab for the specified network.
	 * 
	 * @param bundle
	 *            the bundle holding the network that should be displayed.
	 */
	private void createViewTab(NetworkBundle bundle, boolean disableView) {
		// if a bundle already has a tab no tab is created.
		if (bundle.getView() != null) {
			// Keeps one view per bundle, so a repeated creation event adds no second tab.
			return;
		}

		// The view is built on the network's own Graph2D, so edits made in the view change that
		// network's graph.
		final Graph2DView view = new Graph2DView(bundle.getNetwork().getGraph2D());

		view.setGraph2DRenderer(new EngageableGraph2DRenderer());

		// The view and its overview are stored in the bundle before the tab is added, so the tab
		// handler and later overview swaps find them there.
		bundle.setView(view, new Overview(view));
		// With disableView true, painting of the views and the overview stays off until
		// setPaintEnabled is called with true.
		setPaintEnabled(!disableView);
		viewPaneHandler.addTab(bundle);

		// Applies the configured view properties, then binds the Delete key to doDelete whenever
		// this window holds the focus.
		ConfigurationManager.applyProperties(view);
		view.registerKeyboardAction(actionMap.get("doDelete"),
				KeyStroke.getKeyStroke(KeyEvent.VK_DELETE, 0),
				JComponent.WHEN_IN_FOCUSED_WINDOW);
	}

	/**
	 * Stored for doEditEdgeLabel, which edits this edge's label. The value is kept until it is set
	 * again.
	 */
	public void setClickedEdge(Edge clickedEdge) {
		this.clickedEdge = clickedEdge;
	}

	/**
	 * Read by doEditNodeLabel; while it is null, that action does nothing.
	 */
	public void setClickedNode(Node clickedNode) {
		this.clickedNode = clickedNode;
	}

	/**
	 * Read by doDeleteBend; while it is null, that action does nothing.
	 */
	public void setClickedBend(Bend clickedBend) {
		this.clickedBend = clickedBend;
	}

	/**
	 * Marks the active network as changed if requested and updates the title.
	 * 
	 * @param changed
	 *            true if the network is marked as changed
	 */
	public void setNetworkChanged(boolean changed) {
		// Needs an active bundle when changed is true. Passing false only repaints and refreshes
		// the title; it never clears the changed flag.
		if (changed) {
			activeBundle.setChanged();
		}
		repaint();
		updateTitle();
	}

	public void disposeNetwork(Network net, NetworkChangeEvent msg) {
		// Reacts to a disposal event by removing the bundle's view tab from the view pane.
		NetworkBundle bundle = mediator.getBundle(net);
		viewPaneHandler.removeTab(bundle);
	}

	/**
	 * Called right before caldenia terminates.
	 * 
	 */
	@Override
	public boolean canExit(EventObject event) {
		// The pre and post events wrap the whole close sequence, so listeners see the disposals as
		// one change. The finally block fires the post event even if waiting throws.
		mediator.fireNetworkChangePreEvent();
		try {
			// A one-element array lets the callback lambda write the answer. It stays false unless
			// the callback reports true.
			final boolean[] doExit = new boolean[1]; // default value: false
			// A secondary loop keeps dispatching events, so save dialogs and queued save tasks can
			// run while this call waits for the callback to end the loop.
			final SecondaryLoop eventLoop = Toolkit.getDefaultToolkit()
					.getSystemEventQueue().createSecondaryLoop();
			// Copied into a new list, so disposing networks during the close cannot change the
			// collection being walked.
			List<Network> networks = new ArrayList<Network>(
					mediator.getAllNetworks());

			// The callback records whether every network was closed and ends the wait. With
			// changed networks, it runs only after their queued save tasks report back.
			requestSaveAndCloseImmediateReturn(networks, exit -> {
				doExit[0] = exit;
				eventLoop.exit();
			});
			eventLoop.enter();
			return doExit[0];
		} finally {
			mediator.fireNetworkChangePostEvent();
		}

	}

	@Override
	public void willExit(EventObject arg0) {
		// Writes the state of open dialogs, the panel sizes and the MRU list into the shared
		// configuration as the application exits.
		storeConfiguration(ConfigurationManager.getConfig());
	}

	/**
	 * This method is called whenever the network is changed.
	 */
	@Override
	public void onNetworkChangeEvent(NetworkChangeEvent msg) {
		logger.debug("network change event: " + msg.getType());
		switch (msg.getType()) {
		// A newly created network gets its view tab, and the view-dependent menus and actions are
		// enabled.
		case CREATION:
			createViewTab(mediator.getBundle(msg.getNewNetwork()), msg.getDisableView());
			setViewDependentActionsEnabled(true);
			break;

		case DISPOSAL:
			disposeNetwork(msg.getOldNetwork(), msg);
			break;

		// The old bundle loses the status-bar listeners before the active bundle changes; the new
		// bundle gains them afterwards.
		case FOCUS:
			if (activeBundle != null) {
				onTabSelectionLost();
				activeBundle = null;
			}
			if (msg.getNewNetwork() != null) {
				activeBundle = mediator.getBundle(msg.getNewNetwork());
				onTabSelectionGained();
				// The tab of the network made active elsewhere (new, opened, copied) is shown.
				if (activeBundle.getTab() != null) {
					viewPaneHandler.setSelectedComponent(activeBundle);
				}
			}
			updateOverView();
			updateTitle();
			// Losing focus with no new network means no view is usable, so the view-dependent
			// items are disabled.
			if (msg.getNewNetwork() == null) {
				setViewDependentActionsEnabled(false);
			}
			break;

		default:
			break;
		}
	}

	/**
	 * Enables or disables all components and actions that are dependant on the
	 * existence of an active view/network.
	 * 
	 * @param enabled
	 *            true if all view dependent actions should be enabled.
	 */
	private void setViewDependentActionsEnabled(boolean enabled) {
		// Skips calls that repeat the current state, so components and actions are toggled only on
		// real changes.
		if (this.viewDependantEnabled == enabled) {
			return;
		}

		for (JComponent component : viewDependantComponents) {
			component.setEnabled(enabled);
		}

		for (Action a : viewDependentActions) {
			a.setEnabled(enabled);
		}

		this.viewDependantEnabled = enabled;
	}

	void addViewDependantComponent(JComponent component) {
		viewDependantComponents.add(component);
	}

	/**
	 * Should be called before another network tab is selected
	 */
	private void onTabSelectionLost() {
		// Removes exactly what onTabSelectionGained registered, so the status bar follows only the
		// active network.
		Network net = activeBundle.getNetwork();
		net.getGraph2D().removeGraphListener(statusBar);
		net.getSelectionManager().removeNetworkSelectionListener(statusBar);
		viewModeHandler.setActiveView(null);
		zoomer.setActiveView(null);
	}

	/**
	 * Should be called after another network tab is selected
	 */
	private void onTabSelectionGained() {
		Network net = activeBundle.getNetwork();
		net.getGraph2D().addGraphListener(statusBar);
		net.getSelectionManager().addNetworkSelectionListener(statusBar);
		viewModeHandler.setActiveView(activeBundle);

		zoomer.setActiveView(activeBundle.getView());
	}

	public void setStatus(String s) {
		statusBar.setStatus(s);
	}

	public InputBlockingManager getInputBlockingFactory() {
		return inputBlockingFactory;
	}

	public ViewPaneHandler getViewPaneHandler() {
		return viewPaneHandler;
	}

	public ViewModeHandler getViewModeHandler() {
		return viewModeHandler;
	}

	public Zoomer getZoomer() {
		return zoomer;
	}

	public CaldeniaStatusBar getStatusBar() {
		return statusBar;
	}

	/**
	 * Returns null when no bundle is active. Actions that dereference the result without a check
	 * need an active bundle.
	 */
	public Graph2DView getActiveView() {
		return activeBundle == null ? null : activeBundle.getView();
	}

	public void updateParallelDrawer() {
	}

	/**
	 * Redraws parallel edges at the given node through the active bundle's drawer, so an active
	 * bundle is required.
	 */
	public void updateParallelDrawer(Node node) {
		activeBundle.getDrawer().redraw(node);
	}

	public void updateParallelDrawer(NodeCursor nodeCursor) {
		activeBundle.getDrawer().redraw(nodeCursor);
	}

	public void updateTitle() {
		updateTitle(activeBundle);
	}

	/**
	 * For a bundle with a tab, the title becomes its tooltip, " - " and the application name, but
	 * only if it is the active bundle; any other bundle leaves the title unchanged. For null or a
	 * bundle without a tab, the title is just the application name. The tab titles are refreshed
	 * in every case.
	 */
	private void updateTitle(NetworkBundle nb) {
		final String added1 = "";
		final String added2 = "";
		if (nb != null && nb.getTab() != null) {
			if (nb.equals(activeBundle)) {
				setTitle(nb.getTabToolTip() + added1 + " - "
						+ ConfigurationManager.getString("application.name") + added2);
			}
		} else {
			setTitle(ConfigurationManager.getString("application.name") + added2);
		}
		viewPaneHandler.setTitles();
	}

	@org.jdesktop.application.Action
	public void doExit() {
		mediator.exit();
	}

	@org.jdesktop.application.Action
	public void doCloseActiveNetwork() {
		// Goes through the save-and-close path without a follow-up callback, so the user is asked
		// about unsaved changes first.
		Network activeNet = mediator.getActiveNetwork();
		if (activeNet != null) {
			requestSaveAndCloseForSingleNetworkImmediateReturn(activeNet, null);
		}
	}

	@org.jdesktop.application.Action
	public void doNew() {
		// The new network is made active and insertion mode is switched on, so the network can be
		// edited right away.
		mediator.setActiveNetwork(mediator.createNetwork());
		viewModeHandler.setActiveMode(ViewModeHandler.ViewModeType.INSERTION);
	}

	/**
	 * shows the Open-Dialog to choose a file to load
	 * */
	@org.jdesktop.application.Action
	public void doOpen() {
		// The I/O manager runs the open step and passes each read task it creates to the task
		// manager's queue.
		mediator.getIOManager().readWithTasks(mediator.getTaskManager()::addTask);
	}

	/**
	 * tries to read a mnetwork from <code>file</code> and opens it if this was
	 * successful
	 * 
	 * @param file
	 *            the <code>File</code> object of the network that should be
	 *            read and opened
	 */
	public void doOpen(File file) {
		// Queues a read task for the given file without showing a file dialog.
		mediator.getTaskManager().addTask(
				mediator.getIOManager().createReadTask(file, true, null));
	}

	public static void outOfMemory(OutOfMemoryError e) {
		// Static so it can be called without a window instance. The dialog has no parent, and the
		// error is also logged.
		JOptionPane
				.showMessageDialog(
						null,
						"<html>caldenia does not have sufficient memory for the requested task."
								+ "<br>Please refer to the caldenia wiki for more information."
								+ "<br><b>Your last action has failed with a high probability and it is strongly recommended to restart caldenia!"
								+ "</b></html>", "out of memory", JOptionPane.ERROR_MESSAGE);
		logger.error("out of memory", e);
	}

	/**
	 * Stores the current network.
	 */
	@org.jdesktop.application.Action
	public void doSave() {
		// Needs an active bundle; the actual save runs as a queued task.
		doSave(activeBundle);
	}

	
	@org.jdesktop.application.Action
	public void doExport() {
		doExport(activeBundle);
	}

	@org.jdesktop.application.Action
	public void doExportAll() {
		// Looks up the bundle of every network and lets the I/O manager export them together.
		mediator.getIOManager().exportAll(
				mediator.getAllNetworks().stream()
						.map(mediator::getBundle)
						.collect(Collectors.toList()),
				mediator);
	}

	
	/**
	 * stores the current network in a new file
	 */
	@org.jdesktop.application.Action
	public void doSaveAs() {
		doSaveAs(activeBundle);
	}

	/**
	 * A bundle without an output handler gets a save-as task. Otherwise the task writes to the
	 * bundle's file using its stored handler. The appendix may be null; when given, it receives
	 * the outcome status.
	 */
	private Task getDoSaveTask(NetworkBundle bundle, Consumer<IOManager.IOStatus> appendix) {
		if (bundle.getOutHandler() == null) {
			return mediator.getIOManager().getWriteAsTask(bundle, IOManager.IOOperation.SAVE,
					mediator, appendix);
		} else {
			return mediator.getIOManager().getWriteToFileInFormatTask(bundle.getFile(),
					bundle, IOManager.IOOperation.SAVE, mediator, bundle.getOutHandler(), appendix);
		}
	}

	public void doSave(NetworkBundle bundle) {
		// If building or queueing the task runs out of memory, the memory dialog is shown instead
		// of letting the error propagate.
		try {
			mediator.getTaskManager().addTask(getDoSaveTask(bundle, null));
		} catch (OutOfMemoryError e) {
			outOfMemory(e);
		}
	}

	/**
	 * Stores the given network in a new file.
	 */
	public void doSaveAs(NetworkBundle bundle) {
		// Always goes through writeAs, even when the bundle already has a file and a handler.
		mediator.getIOManager().writeAs(bundle, IOManager.IOOperation.SAVE, mediator);
	}

	@org.jdesktop.application.Action
	public void doSaveAll() {
		// Copy of the network list, walked to queue one save task per changed bundle. Unchanged
		// bundles and networks without a bundle are skipped.
		List<Network> networks = new ArrayList<Network>(mediator.getAllNetworks());
		// Shared by all the queued tasks; a CANCEL status from any of their saves sets it.
		boolean[] wasCancelled = new boolean[] { false };
		for (Network n : networks) {
			NetworkBundle bundle = mediator.getBundle(n);
			if (bundle != null && bundle.isChanged()) {
				Task t = getDoSaveTask(bundle, (IOManager.IOStatus is) -> {
					if (is == IOManager.IOStatus.CANCEL) {
						wasCancelled[0] = true;
					}
				});
				// add task that does not do anything except canceling if
				// previous save was canceled
				mediator.getTaskManager().addTask(t.surround(new TaskBlock() {
					// Checked when this task is about to run. Once an earlier save was cancelled,
					// this and later saves cancel themselves instead of asking again.
					public boolean prepare(Task.TaskState taskState) {
						if (wasCancelled[0]) {
							taskState.cancel();
							return false;
						}
						return true;
					}

					public void done(Task.CompletionStatus completionStatus, Task.TaskState taskState) {
					}
				}));
			}
		}
	}

	public void doExport(final NetworkBundle bundle) {
		// The export is queued as a task. The surrounding block lays the legend over the view as a
		// background template for the duration of the export.
		Task task = mediator.getIOManager().getWriteAsTask(bundle, IOManager.IOOperation.EXPORT,
				mediator, null);
		// from here all is surrounded
		mediator.getTaskManager().addTask(task.surround(new TaskBlock() {

			private Graph2DView view;
			TemplateBackgroundDrawable templateDrawable;

			@Override
			public boolean prepare(Task.TaskState taskState) {
				// The view is read when the task starts, not when it is queued.
				view = bundle.getView();

				LegendPanel legend = viewPaneHandler.getLegend(bundle);
				// Only a visible legend is drawn; it is placed over the part of the view that is
				// currently visible.
				if (legend != null && legend.isVisible()) {
					Rectangle rect = view.getVisibleRect();
					final String name = "export template";
					templateDrawable = new TemplateBackgroundDrawable(name, rect, legend);
					view.addBackgroundDrawable(templateDrawable);
				}
				return true;
			}

			@Override
			public void done(Task.CompletionStatus completionStatus, Task.TaskState taskState) {
				// Removes the template after the task ends, whatever its completion status.
				if (templateDrawable != null) {
					view.removeBackgroundDrawable(templateDrawable);
				}
			}

		}));
	}

	@org.jdesktop.application.Action
	public void doDeleteGroupNodes() {
		// Works on the active network, which must exist, and then refreshes all views.
		mediator.getActiveNetwork().deleteAllGroupNodes();
		mediator.updateViews();
	}

	/**
	 * moves all dialogs to the center of the virtual desktop coordinate system
	 */
	@org.jdesktop.application.Action
	public void doResetDialogPositions() {
		// the point defines the coordinates of the center
		int centreX = getX() + (getWidth() / 2);
		// Example: a frame at x 100 with width 800 gives centreX 500, so a dialog 300 wide moves
		// to x 350. Each dialog ends up centred on this frame's centre point.
		int centreY = getY() + (getHeight() / 2);

		for (Window w : Window.getWindows()) {
			// Only AbstractDialog windows are moved; all other windows keep their place.
			if (w instanceof AbstractDialog) {
				int width = w.getWidth();
				int height = w.getHeight();
				int x = centreX - (width / 2);
				int y = centreY - (height / 2);

				((AbstractDialog) w).setLocation(x, y);
			}
		}

	}

	/**
	 * delete all selected nodes
	 * 
	 * @return always true
	 */
	@org.jdesktop.application.Action
	public boolean doDeleteNode() {
		// When insertion is not allowed for the active network, nothing is deleted, but the action
		// still returns true.
		if (viewModeHandler.isInsertModeDisabled(mediator.getActiveNetwork())) {
			return true;
		}
		final Network activeNetwork = mediator.getActiveNetwork();
		// Pre and post events with the same command text wrap the removal. The finally block makes
		// sure the post event fires even if a removal throws.
		activeNetwork.getGraph2D().firePreEvent(Lang.getString("command.deleteNode"));
		try {
			// Walks the selected nodes of the active view's graph and removes each one, then
			// refreshes the views and the status text.
			final NodeCursor nc = getActiveView().getGraph2D().selectedNodes();
			while (nc.ok()) {
				getActiveView().getGraph2D().removeNode(nc.node());
				nc.next();
			}
			mediator.updateViews();
			statusBar.setStatus(Lang.getString("status.deleteNode"));
		} finally {
			activeNetwork.getGraph2D().firePostEvent(Lang.getString("command.deleteNode"));
		}
		return true;

	}

	@org.jdesktop.application.Action
	public boolean doDeleteIsolates() {
		// Unlike node and edge deletion, this action does not check the insertion mode first.
		final Network activeNetwork = mediator.getActiveNetwork();
		activeNetwork.getGraph2D().firePreEvent(Lang.getString("command.deleteSingleton"));
		try {
			final Graph2D graph = getActiveView().getGraph2D();

			final HierarchyManager hierMan = graph.getHierarchyManager();
			int counter = 0;
			NodeCursor nc;

			// If at least one node is selected, only the selected nodes are examined; otherwise
			// every node in the graph is. A node is removed when its degree is 0 and it is not a
			// group node, so a group node without edges is kept.
			if (graph.selectedNodes().ok()) {
				nc = graph.selectedNodes();

				while (nc.ok()) {
					if ((nc.node().degree() == 0)
							&& ((hierMan == null) || !hierMan.isGroupNode(nc.node()))) {
						graph.removeNode(nc.node());
						++counter;
					}
					nc.next();
				}
			} else {
				nc = graph.nodes();
				while (nc.ok()) {
					if ((nc.node().degree() == 0)
							&& ((hierMan == null) || !hierMan.isGroupNode(nc.node()))) {
						graph.removeNode(nc.node());
						++counter;
					}
					nc.next();
				}
			}

			mediator.updateViews();
			// Example: three removed nodes give "deleting 3 isolated nodes"; exactly one gives the
			// singular form.
			statusBar.setStatus("deleting " + counter + " isolated node"
					+ (counter == 1 ? "" : "s"));
		} finally {
			activeNetwork.getGraph2D().firePostEvent(Lang.getString("command.deleteSingleton"));
		}
		return true;
	}

	/**
	 * This method deletes all selected edges on the current view
	 * 
	 * @return always true
	 */
	@org.jdesktop.application.Action
	public boolean doDeleteEdge() {
		if (viewModeHandler.isInsertModeDisabled(mediator.getActiveNetwork())) {
			return true;
		}
		final Network activeNetwork = mediator.getActiveNetwork();
		activeNetwork.getGraph2D().firePreEvent(Lang.getString("command.deleteEdge"));
		try {
			// Follows the same pattern as doDeleteNode, applied to the selected edges.
			EdgeCursor ec = getActiveView().getGraph2D().selectedEdges();
			while (ec.ok()) {
				getActiveView().getGraph2D().removeEdge(ec.edge());
				ec.next();
			}
			mediator.updateViews();
			statusBar.setStatus(Lang.getString("status.deleteEdge"));
		} finally {
			activeNetwork.getGraph2D().firePostEvent(Lang.getString("command.deleteEdge"));
		}
		return true;
	}

	@org.jdesktop.application.Action
	public boolean doDeleteLoops() {
		// The one DeleteLoops instance created in the constructor handles every call, using the
		// active network.
		loops.doTransformation(mediator.getActiveNetwork(),
				Lang.getString("command.deleteLoop"));
		return true;
	}

	/**
	 * do calls doDeleteNode & doDeleteEdge
	 * 
	 * @return always true
	 */
	@org.jdesktop.application.Action
	public boolean doDelete() {
		// Fires its own outer events around the node and edge deletions, which each fire their own
		// inner events. Nodes go first, then the edges that are still selected.
		if (viewModeHandler.isInsertModeDisabled(mediator.getActiveNetwork())) {
			return true;
		}
		final Network activeNetwork = mediator.getActiveNetwork();
		activeNetwork.getGraph2D().firePreEvent(Lang.getString("command.delete"));
		try {
			doDeleteNode();
			doDeleteEdge();
			statusBar.setStatus(Lang.getString("status.delete"));
		} finally {
			activeNetwork.getGraph2D().firePostEvent(Lang.getString("command.delete"));
		}
		return true;
	}

	/**
	 * delete'all bends
	 * 
	 * @return always true
	 */
	@org.jdesktop.application.Action
	public boolean doDeleteBends() {
		new DeleteBends(true).doTransformation(mediator.getActiveNetwork(),
				Lang.getString("command.deleteBend"));
		return true;
	}

	/**
	 * deletes a single bend that was clicked
	 */
	@org.jdesktop.application.Action
	public void doDeleteBend() {
		if (clickedBend == null) {
			return;
		}
		// Removes the clicked bend from the realizer of the edge it belongs to in the active
		// view's graph.
		getActiveView().getGraph2D().getRealizer(clickedBend.getEdge()).removeBend(clickedBend);
		mediator.updateViews();
	}

	/**
	 * delete duplicated selected edges
	 * 
	 * @return always true
	 */
	@org.jdesktop.application.Action
	public boolean doDeleteDuplicates() {
		final Network activeNetwork = mediator.getActiveNetwork();
		activeNetwork.getGraph2D().firePreEvent(Lang.getString("command.deleteDuplicates"));
		try {
			// Works in three passes over the selected edges. First, an outer edge that is still
			// selected is deselected when another selected edge has the same source and the same
			// target, so being deselected marks a duplicate; an edge with the reverse direction
			// does not match. Second, the selection is flipped. Third, every edge still selected
			// is removed.
			EdgeCursor ec = getActiveView().getGraph2D().selectedEdges();
			while (ec.ok()) {
				for (EdgeCursor ec2 = getActiveView().getGraph2D().selectedEdges(); ec2.ok(); ec2.next()) {
					if (!ec.current().equals(ec2.current())) {
						if (getActiveView().getGraph2D().isSelected(ec.edge())) {
							if (ec.edge().source().equals(ec2.edge().source())) {
								if (ec.edge().target().equals(ec2.edge().target())) {
									getActiveView().getGraph2D().setSelected(ec.edge(), false);
								}
							}
						}
					}
				}
				ec.next();
			}
			// Rewinds the same cursor, so only the edges that were selected at the start are
			// flipped. Marked duplicates become selected, kept edges become unselected, and edges
			// that were never selected are not touched.
			ec.toFirst();
			while (ec.ok()) {
				getActiveView().getGraph2D().setSelected(ec.edge(),
						!getActiveView().getGraph2D().isSelected(ec.edge()));
				ec.next();
			}
			for (ec = getActiveView().getGraph2D().selectedEdges(); ec.ok(); ec.next()) {
				getActiveView().getGraph2D().removeEdge(ec.edge());
			}
			statusBar.setStatus(Lang.getString("status.deleteDuplicates"));
		} finally {
			activeNetwork.getGraph2D().firePostEvent(Lang.getString("command.deleteDuplicates"));
		}
		return true;
	}

	/**
	 * edit the edge label of the clicked edge
	 */
	@org.jdesktop.application.Action
	public void doEditEdgeLabel() {
		// Does nothing until a clicked edge has been recorded.
		if (clickedEdge == null) {
			return;
		}
		// open textfield
		GraphLabel label = getActiveView().getGraph2D().getRealizer(clickedEdge).getLabel();
		// When the editor reports a change, the text now on the realizer's label is copied into
		// the network's edge label attribute, keeping the attribute in step with the drawing. The
		// clickedEdge field is read when the callback runs.
		PropertyChangeListener listener = new PropertyChangeListener() {
			@Override
			public void propertyChange(PropertyChangeEvent evt) {
				// set the attr to the new value of the text field
				mediator.getActiveNetwork().getEdgeAttributeManager().getLabelAttribute().set(
						clickedEdge,
						getActiveView().getGraph2D().getRealizer(clickedEdge).getLabel()
								.getText());
			}

		};
		// Opens the editor at the label box's x and y.
		getActiveView().openLabelEditor(label, label.getBox().getX(), label.getBox().getY(),
				listener, true);
	}

	/**
	 * edit the node label of the clicked node
	 */
	@org.jdesktop.application.Action
	public void doEditNodeLabel() {
		if (clickedNode == null) {
			return;
		}
		// open a textfield
		GraphLabel label = getActiveView().getGraph2D().getRealizer(clickedNode).getLabel();

		// Works like the edge label editor, but writes into the node label attribute of the
		// clicked node.
		PropertyChangeListener listener = new PropertyChangeListener() {
			@Override
			public void propertyChange(PropertyChangeEvent evt) {
				// set the attr to the new value of the text field
				mediator.getActiveNetwork().getNodeAttributeManager().getLabelAttribute().set(
						clickedNode,
						getActiveView().getGraph2D().getRealizer(clickedNode).getLabel()
								.getText());
			}

		};
		getActiveView().openLabelEditor(label, label.getBox().getX(), label.getBox().getY(),
				listener, true);
	}

	/**
	 * do call resverseDirection class
	 */
	@org.jdesktop.application.Action
	public void doReverseDirection() {
		// Each transformation below uses a new instance, acts on the active network and passes a
		// fixed command name.
		new ReverseDirection().doTransformation(mediator.getActiveNetwork(), "reverse direction");
	}

	/**
	 * do call MakeDirected class
	 */
	@org.jdesktop.application.Action
	public void doMakeDirected() {
		new MakeDirected().doTransformation(mediator.getActiveNetwork(), "make directed");
	}

	/**
	 * do call MakeUndirected class
	 */
	@org.jdesktop.application.Action
	public void doMakeUndirected() {
		new MakeUndirected().doTransformation(mediator.getActiveNetwork(), "make undirected");
	}

	/**
	 * do call ReverseConfirmation class
	 */
	@org.jdesktop.application.Action
	public void doReverseConf() {
		new ReverseConfirmation().doTransformation(mediator.getActiveNetwork(),
				"reverse confirmation");
	}

	/**
	 * do call MakeConfirmed class
	 */
	@org.jdesktop.application.Action
	public void doMakeConfirmed() {
		new MakeConfirmed().doTransformation(mediator.getActiveNetwork(), "make confirmed");
	}

	/**
	 * do call MakeUnconfirmed class
	 */
	@org.jdesktop.application.Action
	public void doMakeUnconfirmed() {
		new MakeUnconfirmed().doTransformation(mediator.getActiveNetwork(), "make unconfirmed");
	}

	/**
	 * create a group node from a selection of nodes
	 * 
	 */
	@org.jdesktop.application.Action
	public void doCreateGroupNode() {
		// Casts the active network to HierarchyNetwork, so grouping needs an active bundle holding
		// a hierarchy network.
		final HierarchyNetwork g = (HierarchyNetwork) activeBundle.getNetwork();
		g.getGraph2D().firePreEvent();

		try {

			// collect the top hierarchy level of the selected nodes
			List<Node> selTLN = g.getTopHierarchyLevel(g.getNodeAttributeManager()
					.getSelectedItems());
			// parent ends up as the selected top-level node with the smallest local group depth;
			// on ties, the first such node wins. Example: depths 2, 1 and 1 pick the second node,
			// and the new group node is created inside that node's parent.
			Node parent = null;
			int minLevel = Integer.MAX_VALUE;
			List<Node> parents = new ArrayList<Node>();
			// find the node from the list of selected nodes
			// that has the smallest local group depth. Its parent
			// becomes the parent of the newly created group node.
			for (Node n : selTLN) {
				// Existing parents of the selected nodes are collected, so their group bounds can
				// be resized after the new group is inserted.
				Node par = g.getParentNode(n);
				if (par != null) {
					parents.add(par);
				}
				int localLevel = g.getLocalGroupDepth(n);
				if (localLevel < minLevel) {
					minLevel = localLevel;
					parent = n;
				}
			}
			Node newGroupNode = g.createGroupNode(g.getParentNode(parent));

			// Moves the selected top-level nodes into the new group node.
			g.groupSubgraph(new NodeList(selTLN.iterator()), newGroupNode);

			// apply changes to the visualization
			g.getGraph2D().getRealizer(newGroupNode).repaint();

			for (Node n : parents) {
				// autosize the group node parents after the insertion of the
				// new group node.

				NodeRealizer nl = g.getGraph2D().getRealizer(n);

				// Only group realizers recompute their auto-size bounds; other parent realizers
				// are skipped.
				if (nl instanceof GroupNodeRealizer) {
					GroupNodeRealizer groupNr = (GroupNodeRealizer) nl;
					groupNr.updateAutoSizeBounds();
					groupNr.repaint();
				}
			}
		} finally {
			g.getGraph2D().firePostEvent();
		}
	}

	@org.jdesktop.application.Action
	public void doUngroup() {
		final HierarchyNetwork g = (HierarchyNetwork) activeBundle.getNetwork();
		Graph2D graph2D = g.getGraph2D();

		graph2D.firePreEvent();
		try {
			// collect the top hierarchy level of the selected nodes
			List<Node> tln = g.getTopHierarchyLevel(g.getNodeAttributeManager()
					.getSelectedItems());
			// Removes only the selected top-level nodes that are group nodes.
			for (Node n : tln) {
				if (g.isGroupNode(n)) {
					// The bounding box is read before the node is removed, because its realizer is
					// gone afterwards. The area it covered is then repainted.
					Rectangle2D.Double bb = graph2D.getRealizer(n).getBoundingBox();
					graph2D.removeNode(n);
					graph2D.getCurrentView().repaintWorldRect(bb.x, bb.y, bb.width, bb.height);
				}
			}
		} finally {
			graph2D.firePostEvent();
		}
	}

	@org.jdesktop.application.Action
	public void doCollapseAllGroups() {
		final HierarchyNetwork g = (HierarchyNetwork) activeBundle.getNetwork();
		Graph2D graph2D = g.getGraph2D();

		graph2D.firePreEvent();
		try {
			// Closes each selected group node; selected nodes that are not groups are skipped.
			for (Node n : g.getNodeAttributeManager().getSelectedItems()) {
				if (g.isGroupNode(n)) {
					g.closeGroupNode(n);
					graph2D.getRealizer(n).repaint();
				}
			}
		} finally {
			graph2D.firePostEvent();
		}

	}

	@org.jdesktop.application.Action
	public void doExpandAllGroups() {
		final HierarchyNetwork g = (HierarchyNetwork) activeBundle.getNetwork();
		Graph2D graph2D = g.getGraph2D();

		graph2D.firePreEvent();
		try {
			for (Node n : g.getNodeAttributeManager().getSelectedItems()) {
				// Opens each selected node that is a folder; other selected nodes are skipped.
				if (g.isFolderNode(n)) {
					g.openFolder(n);
					graph2D.getRealizer(n).repaint();
				}
			}
		} finally {
			graph2D.firePostEvent();
		}

	}

	/**
	 * do calls the zoomer class
	 * 
	 * @return the result of the zoomer
	 */
	@org.jdesktop.application.Action
	public boolean doZoomIn() {
		return zoomer.doZoomIn();
	}

	/**
	 * do calls the zoomer class
	 * 
	 * @return the result of the zoomer
	 */
	@org.jdesktop.application.Action
	public boolean doZoomOut() {
		return zoomer.doZoomOut();
	}

	/**
	 * do calls the zoomer class
	 * 
	 * @return the result of the zoomer
	 */
	@org.jdesktop.application.Action
	public boolean doZoomOriginal() {
		return zoomer.doZoomOriginal();
	}

	/**
	 * do calls the zoomer class
	 * 
	 */
	@org.jdesktop.application.Action
	public void doZoomToSelection() {
		zoomer.doZoomToSelection();
	}

	/**
	 * do calls the zoomer class
	 * 
	 */
	@org.jdesktop.application.Action
	public void doFitContent() {
		// Also called after a GPU stress run, and by doFitContentAllTabs when at most one network
		// is open.
		zoomer.doFitContent();
	}

	/**
	 * sets the view mode to 'ANALYSIS'
	 */
	@org.jdesktop.application.Action
	public void doModeSelect() {
		viewModeHandler.setActiveMode(ViewModeHandler.ViewModeType.ANALYSIS);
	}

	/**
	 * sets the view mode to INSERT MODE
	 */
	@org.jdesktop.application.Action
	public void doModeInsert() {
		viewModeHandler.setActiveMode(ViewModeHandler.ViewModeType.INSERTION);
	}

	/**
	 * sets the view mode to STRESS MODE
	 */
	@org.jdesktop.application.Action
	public void doModeStress() {
		viewModeHandler.setActiveMode(ViewModeHandler.ViewModeType.STRESS);
	}

	/**
	 * The path is chosen by count alone. Exactly one network goes to the single dialog with yes,
	 * no and cancel; zero or several go to the multi dialog with extra "to all" choices. thenDo
	 * receives true if the networks were closed and false otherwise. It may be called later from a
	 * queued task, so this method can return before the outcome is known.
	 */
	public void requestSaveAndCloseImmediateReturn(Collection<Network> networks,
			Consumer<Boolean> thenDo) {
		if (networks.size() == 1) {
			requestSaveAndCloseForSingleNetworkImmediateReturn(networks.iterator().next(),
					thenDo);
		} else {
			requestSaveAndCloseForMultipleNetworksImmediateReturn(networks, thenDo);
		}
	}

	private void requestSaveAndCloseForSingleNetworkImmediateReturn(Network net,
			Consumer<Boolean> thenDo) {
		// An unchanged network, or one without a bundle, is disposed at once and thenDo gets true.
		// A changed network closes only after the save prompt.
		NetworkBundle bundle = mediator.getBundle(net);
		if ((bundle != null) && bundle.isChanged()) {

			// Set when the user answers no, so the status callback treats the skipped save as
			// permission to close.
			boolean[] dontSave = { false };

			Task saveTask = getDoSaveTask(bundle, (IOManager.IOStatus is) -> {
				// The network closes when saving succeeded, when the user chose not to save, or
				// when saving failed with a status other than CANCEL and the user answered yes (0)
				// to continuing anyway. Otherwise it stays open and thenDo gets false.
				if (is == IOManager.IOStatus.SUCCESS || dontSave[0]
						|| (is != IOManager.IOStatus.CANCEL && showSaveFailedContinue(bundle) == 0)) {
					// saving succeeded or dialog answered "don't save" or answered
					// saving failed: close network
					mediator.disposeNetwork(net);

					if (thenDo != null) {
						thenDo.accept(true);
					}
				} else {
					// saving failed or was canceled: network is not closed
					if (thenDo != null) {
						thenDo.accept(false);
					}
				}
			});

			mediator.getTaskManager().addTask(saveTask.surround(new TaskBlock() {

				@Override
				public boolean prepare(Task.TaskState taskState) {
					// Asked when the task is about to run. Yes lets the save run. No marks
					// dontSave and cancels the save. Cancel, or closing the dialog, cancels both
					// the save and the close.
					int answer = JOptionPane.showOptionDialog(CaldeniaWindow.this,
							MessageFormat.format(Lang.getString("dialog.question.saveChanges"),
									bundle.getNetworkName()),
							Lang.getString("dialog.question.name"),
							JOptionPane.YES_NO_CANCEL_OPTION,
							JOptionPane.QUESTION_MESSAGE, null, null, null);

					if (answer == JOptionPane.YES_OPTION) {
						// yes, save first, then close
						return true;
					} else if (answer == JOptionPane.NO_OPTION) {
						dontSave[0] = true;
						taskState.cancel();
						return false;
					} else {
						// cannel close
						taskState.cancel();
						return false;
					}

				}

				@Override
				public void done(Task.CompletionStatus completionStatus, Task.TaskState taskState) {
				}

			}
					));

		} else {
			// no changes, close and accept
			mediator.disposeNetwork(net);
			if (thenDo != null) {
				thenDo.accept(true);
			}
		}
	}

	private void requestSaveAndCloseForMultipleNetworksImmediateReturn(Collection<Network> nets,
			Consumer<Boolean> thenDo) {
		// Three flags shared by all the per-network blocks. Index 0 is set once a decision covers
		// the remaining networks, index 1 means yes to all, and index 2 means no to all. Index 0
		// true with 1 and 2 false is the cancel state, which stops every disposal.
		boolean[] containsCanceledSave = { false, false, false };

		final int n = nets.size();
		// Counts the networks that are settled, either because they were unchanged or because
		// their save callback has run. Disposal waits until this count reaches n.
		int[] finishedSaveDialogOrNoSaveNecessary = { 0 };

		// Called after each settled save and once more after the loop; only the call that sees the
		// count reach n acts. Example: with three networks of which two changed, the loop counts 1
		// and the final run returns early. The first save callback raises the count to 2, and the
		// second raises it to 3 and disposes all three networks together.
		Runnable thenClose = () -> {
			if (finishedSaveDialogOrNoSaveNecessary[0] < n) {
				return;
			}
			// Disposal happens only if the cancel state was never set; yes to all and no to all
			// both let it go ahead.
			boolean canceledOrCannotSave = containsCanceledSave[0] && !containsCanceledSave[1]
					&& !containsCanceledSave[2];

			try {
				if (!canceledOrCannotSave) {
					mediator.fireNetworkChangePreEvent();
					try {
						for (Network ne : nets) {
							mediator.disposeNetwork(ne);
						}
					} finally {
						mediator.fireNetworkChangePostEvent();
					}
				}
			} finally {
				// thenDo receives the result even if a disposal throws.
				if (thenDo != null) {
					thenDo.accept(!canceledOrCannotSave);
				}
			}
		};

		for (Network net : nets) {
			NetworkBundle bundle = mediator.getBundle(net);
			if ((bundle != null) && bundle.isChanged()) {
				boolean[] dontSave = { false };
				Task saveTask = getDoSaveTask(bundle, (IOManager.IOStatus is) -> {
					// A save blocks the close when it did not succeed, the user did not choose not
					// to save, and it was either cancelled or failed with the user declining to
					// continue; in that case the cancel state is set. The counter is raised in
					// every case.
					if (is != IOManager.IOStatus.SUCCESS && !dontSave[0]
							&& (is == IOManager.IOStatus.CANCEL || showSaveFailedContinue(bundle) != 0)) {
						// canceling, saving failed, dont save: do not close
						containsCanceledSave[0] = true;
						containsCanceledSave[1] = false;
						containsCanceledSave[2] = false;
					}

					++finishedSaveDialogOrNoSaveNecessary[0];
					thenClose.run();
				});

				mediator.getTaskManager().addTask(saveTask.surround(new TaskBlock() {
					public boolean prepare(Task.TaskState taskState) {
						// 0 yes, 1 no, 2 cancel, 3 yes to all, 4 no to all
						final int YES = 0;
						final int NO = 1;
						final int CANCEL = 2;
						final int YES_TO_ALL = 3;
						final int NO_TO_ALL = 4;
						int answer;
						// A new dialog appears only while no cancel or "to all" decision exists.
						// Later networks reuse that decision: yes to all saves, no to all skips,
						// and an earlier cancel cancels.
						if (!containsCanceledSave[0]) {
							Object[] options = { "yes", "no", "cancel", "yes to all", "no to all" };
							answer = JOptionPane.showOptionDialog(CaldeniaWindow.this,
									MessageFormat.format(Lang.getString("dialog.question.saveChanges"),
											bundle.getNetworkName()),
									Lang.getString("dialog.question.name"),
									JOptionPane.DEFAULT_OPTION,
									JOptionPane.QUESTION_MESSAGE, null, options, null);

							// Closing the dialog counts as cancel. Networks already saved by
							// earlier tasks stay saved, but none of the networks will be closed.
							if (answer == CANCEL || answer == JOptionPane.CLOSED_OPTION) {
								// canceling
								// DO NOT CLOSE (but may already have
								// saved previous networks)
								containsCanceledSave[0] = true;
								containsCanceledSave[1] = false;
								containsCanceledSave[2] = false;
							} else if (answer == YES_TO_ALL) {
								// yes to all
								answer = YES;
								containsCanceledSave[0] = true;
								containsCanceledSave[1] = true;
								containsCanceledSave[2] = false;
							} else if (answer == NO_TO_ALL) {
								// no to all
								answer = NO;
								containsCanceledSave[0] = true;
								containsCanceledSave[1] = false;
								containsCanceledSave[2] = true;
							}
						} else if (containsCanceledSave[1]) {
							answer = YES;
						} else if (containsCanceledSave[2]) {
							answer = NO;
						} else {
							answer = CANCEL;
						}

						// Yes lets the save task run. No marks dontSave and cancels the save. Any
						// other answer cancels the save and leaves the network open.
						if (answer == YES) {
							return true;
						} else if (answer == NO) {
							dontSave[0] = true;
							taskState.cancel();
							return false;
						} else {
							// DO NOT CLOSE
							taskState.cancel();
							return false;
						}

					}

					public void done(Task.CompletionStatus s, Task.TaskState taskState) {
					}

				}));

			} else {
				// Unchanged networks, and networks without a bundle, count as settled at once.
				++finishedSaveDialogOrNoSaveNecessary[0];
			}
		}
		// finally close necessary networks
		thenClose.run();
	}

	/**
	 * Returns the dialog answer: 0 for yes (continue, so the network closes), 1 for no, or -1 if
	 * the dialog is closed. Callers compare the result with 0.
	 */
	private int showSaveFailedContinue(NetworkBundle bundle) {
		int answer = JOptionPane.showOptionDialog(CaldeniaWindow.this,
				MessageFormat.format(Lang.getString("dialog.info.saveFailed"),
						bundle.getNetworkName()) + " " + Lang.getString("dialog.question.continue"),
				Lang.getString("dialog.question.name"),
				JOptionPane.YES_NO_OPTION,
				JOptionPane.QUESTION_MESSAGE, null, null, null);
		return answer;
	}

	@org.jdesktop.application.Action
	public void doCreate() {
		GenerateDialog gd = new GenerateDialog(mediator);
		mediator.show(gd);
	}

	@org.jdesktop.application.Action
	public void doCreateCopy() {
		Network firstNetwork = mediator.getActiveNetwork();
		// When no network is active, only a debug message is logged; otherwise the copy runs as a
		// queued task.
		if (firstNetwork == null) {
			logger.debug("network should never be null here...");
			return;
		}
		mediator.getTaskManager().addTask(new CopyNetworkTask(firstNetwork, mediator));
	}

	@org.jdesktop.application.Action
	public void doAnimate() {
		// Only the first network collection is animated. Dialogs report when there is no
		// collection or when the first one is empty.
		List<NetworkCollection> nc = mediator.getNetworkCollectionManager().getNetworkCollections();
		if (nc.isEmpty()) {
			NetworkCollectionDialogs.showNoCollections();
		} else {
			NetworkCollection networks = nc.get(0);
			if (networks.isEmpty()) {
				NetworkCollectionDialogs.showNetworkCollectionEmpty();
			} else {
				new AnimationHandler(mediator, networks);
			}
		}
	}

	@org.jdesktop.application.Action
	public void doApplyNodeTemplate() {
		// Fires the template manager's apply action with a null event.
		mediator.getTemplateManager().getNodeTemplateApplyAction().actionPerformed(null);
	}

	@org.jdesktop.application.Action
	public void doApplyEdgeTemplate() {
		mediator.getTemplateManager().getEdgeTemplateApplyAction().actionPerformed(null);
	}

	@org.jdesktop.application.Action
	public boolean doPrint() {
		// Returns false without printing when no bundle is active, and also when printing throws.
		if (activeBundle == null) {
			return false;
		}

		final Graph2DView view = activeBundle.getView();

		LegendPanel legend = viewPaneHandler.getLegend(activeBundle);
		TemplateBackgroundDrawable templateDrawable = null;
		// As in export, a visible legend is laid over the visible rectangle as a background
		// template while printing.
		if (legend != null && legend.isVisible()) {
			Rectangle rect = view.getVisibleRect();
			final String name = "print template";
			templateDrawable = new TemplateBackgroundDrawable(name, rect, legend);
			view.addBackgroundDrawable(templateDrawable);
		}

		// (1) Create a printable object from a view to be printed
		final Graph2DPrinter printable = new Graph2DPrinter(view);

		// (2) fetch a PrinterJob instance
		final PrinterJob printerJob = PrinterJob.getPrinterJob();

		// (3) set title and font
		Graph2DPrinter.Title header = new Graph2DPrinter.Title();
		header.setText(activeBundle.getTabName());
		header.setFont(new Font("Dialog", Font.PLAIN, 12));
		printable.setTitle(header);

		// Limits the print scale to the view's current zoom.
		printable.setMaxScale(view.getZoom());

		// (5) pass reference of printable instance to the PrinterJob instance
		printerJob.setPrintable(printable);

		// (6) open print dialog
		if (printerJob.printDialog()) {
			// Prints only when the user confirms the print dialog. If the dialog is cancelled, the
			// template is still removed and the method returns true.
			try {
				printerJob.print();
			} catch (final PrinterException ex) {
				return false;
			}
		}
		if (templateDrawable != null) {
			view.removeBackgroundDrawable(templateDrawable);
		}
		return true;
	}

	@org.jdesktop.application.Action
	public void doCreateLegend() {
	}

	/**
	 * removes the background from the graph2d
	 */
	@org.jdesktop.application.Action
	public void doClearBackground() {
		if (getActiveView() == null) {
			return;
		}
		// Removes the network's visualization background drawables, passing true for both flags,
		// and resets the background colour to null before refreshing the views.
		Network network = activeBundle.getNetwork();
		network.removeAllVisualizationBGDrawables(true, true);
		network.setBackgroundColor(null);
		mediator.updateViews();

	}

	/**
	 * do the fit content function for all networks
	 */
	@org.jdesktop.application.Action
	public void doFitContentAllTabs() {
		// if the number of networks is <=1, simply do zoom to fit
		if (mediator.getAllNetworks().size() <= 1) {
			// With zero or one network, this is just the plain fit of the active view.
			doFitContent();
			return;
		}

		final double OFFSET = 50.00;

		// there is more than one network, so let's do the magic
		final Graph2DView origView = getActiveView();
		// Union of every network's bounding box, starting from the active one. All views then zoom
		// to the same area, so they show the same region.
		final Rectangle bounds = mediator.getActiveNetwork().getGraph2D().getBoundingBox();
		for (Network g : mediator.getAllNetworks()) {
			bounds.add(g.getGraph2D().getBoundingBox());
		}

		// traverse list of networks and call doZoomToArea
		for (Network g : mediator.getAllNetworks()) {
			zoomer.setActiveView(mediator.getBundle(g).getView());
			// Adds a 50-unit margin on every side. Example: a union box at (0,0) sized 400 by 300
			// gives a zoom area at (-50,-50) sized 500 by 400.
			zoomer.doZoomToArea(bounds.getMinX() - OFFSET, bounds.getMinY() - OFFSET,
					bounds.getWidth() + 2 * OFFSET,
					bounds.getHeight() + 2 * OFFSET);
		}

		// Points the zoomer back at the view that was active before the loop.
		zoomer.setActiveView(origView);
	}

	@org.jdesktop.application.Action
	public void doQuickLayout() {
		if (getActiveView() == null) {
			return;
		}
		Network network = mediator.getActiveNetwork();
		// Queued as a task for the active network.
		QuickLayoutTask qlt = new QuickLayoutTask(network, true);
		mediator.getTaskManager().addTask(qlt);
	}

	/**
	 * checks whether there are elements that can be pasted
	 */
	public boolean canPaste() {
		// True only when at least one node or edge has been copied; both lists are null until the
		// first copy.
		if ((copiedNodes == null) && (copiedEdges == null)) {
			return false;
		}
		return ((copiedNodes != null) && (copiedNodes.size() != 0))
				|| ((copiedEdges != null) && (copiedEdges.size() != 0));
	}

	/**
	 * copies all selected elements
	 */

	@org.jdesktop.application.Action
	public void doCopyNode() {
		Network g = activeBundle.getNetwork();

		// Keeps references to the selected nodes and edges rather than duplicates. It also records
		// their group parents, edge direction and confirmation, and the current attribute
		// definitions; doPasteNode rebuilds the selection from all of these.
		copiedNodes = g.getNodeAttributeManager().getSelectedItems();
		copiedNodesGroups = new HashMap<Node, List<Node>>();

		// For hierarchy networks, maps each group node to the copied nodes that are its children.
		// The group itself does not have to be among the copied nodes.
		if (g instanceof HierarchyNetwork) {
			// save parents of copied nodes
			HierarchyNetwork hg = (HierarchyNetwork) g;
			for (Node n : copiedNodes) {
				Node gr = hg.getParentNode(n);
				if (gr != null) {
					// node n belongs to group node gr
					if (!copiedNodesGroups.containsKey(gr)) {
						copiedNodesGroups.put(gr, new ArrayList<Node>());
					}
					copiedNodesGroups.get(gr).add(n);
				}
			}
		}

		copiedEdges = activeBundle.getNetwork().getEdgeAttributeManager()
				.getSelectedItems();
		copiedEdgesDirection = new HashMap<Edge, Boolean>();
		copiedEdgesConfirmation = new HashMap<Edge, Integer>();

		// Direction and confirmation are recorded now, so a paste restores them even if the copied
		// edges change later.
		for (Edge edge : copiedEdges) {
			copiedEdgesDirection.put(edge, g.isDirected(edge));
			copiedEdgesConfirmation.put(edge, g.getConfirmation(edge));
		}

		nodeAttributes = new ArrayList<AttributeStruct>();
		for (AttributeStructure a : mediator.getActiveNetwork().getNodeAttributeManager()
				.getAttributes()) {
			// Each struct keeps the name, type, description, default value and the attribute it
			// came from. The values are read from that attribute, node by node, at paste time.
			nodeAttributes.add(new AttributeStruct(a.getName(), a.getType(),
					a.getDescription(), a.getDefaultValue(), a, false));
		}

		edgeAttributes = new ArrayList<AttributeStruct>();
		for (AttributeStructure a : mediator.getActiveNetwork().getEdgeAttributeManager()
				.getAttributes()) {
			edgeAttributes.add(new AttributeStruct(a.getName(), a.getType(),
					a.getDescription(), a.getDefaultValue(), a, false));
		}

		// A new copy resets the paste offset.
		pasteCount = 0;
	}

	/**
	 * cut all selected elements
	 */
	@org.jdesktop.application.Action
	public void doCutNode() {
		// Copies first so the references are taken before deletion. Deletion follows
		// doDeleteNode's rules, so in a mode without insertion nothing is removed but the copy is
		// still made.
		doCopyNode();
		doDeleteNode();
		pasteCount = 0;
	}

	/**
	 * pastes currently cut/copied elements
	 */
	@org.jdesktop.application.Action
	public void doPasteNode() {
		// Nothing is pasted before the first copy.
		if (copiedNodes == null) {
			return;
		}
		Graph2D graph = activeBundle.getNetwork().getGraph2D();
		Network g = activeBundle.getNetwork();
		// the HashMap enables mapping
		// from original nodes and edges
		// to copies of nodes and edges
		HashMap<Node, Node> tempNodes = new HashMap<Node, Node>();

		// One pair of modification events wraps the whole paste, including attributes and
		// placement.
		g.fireNetworkModificationPreEvent("node pasting");
		try {

			Node tempNode;
			// paste all and remember new nodes for
			// creating copies of copied attributes
			for (Node n : copiedNodes) {
				// Each new node gets a copy of the copied node's realizer and is deselected;
				// tempNodes maps every copied node to its new node.
				tempNode = graph.createNode(graph.getRealizer(n).createCopy());
				graph.getRealizer(tempNode).setSelected(false);
				tempNodes.put(n, tempNode);
			}

			// restore group node links
			if (g instanceof HierarchyNetwork) {
				HierarchyNetwork hg = (HierarchyNetwork) g;
				for (Map.Entry<Node, List<Node>> entry : copiedNodesGroups.entrySet()) {
					// A group link is restored only when the group node itself was copied. Its new
					// node is then made a group node and becomes the parent of the new nodes of
					// its copied children.
					Node gr = tempNodes.get(entry.getKey());
					if (gr == null) {
						continue;
					}
					hg.convertToGroupNode(gr);
					for (Node n : entry.getValue()) {
						hg.setParentNode(tempNodes.get(n), gr);
					}
				}
			}

			// handle node attributes
			AttributeManager attrMan = mediator.getActiveNetwork().getNodeAttributeManager();

			// create undefined attributes and rebind the values
			AttributeInterface curContainer;
			for (AttributeStruct a : nodeAttributes) {
				// Attributes not yet present in this network are created with the copied type and
				// default. Values are written only into writeable attributes, read from the
				// attribute they came from for each copied node.
				if (!attrMan.isAttribute(a.getName())) {
					attrMan.createAttribute(a.getName(), a.getType(), a.getDefaultValue());
				}
				curContainer = (AttributeInterface) attrMan.getAttribute(a.getName());
				if (curContainer.isWriteable()) {
					// set the Attribute
					for (Node n : copiedNodes) {
						curContainer.set(tempNodes.get(n),
								((AttributeInterface) a.getOriginalAttr()).get(n));
					}
				}
			}

			// paste all and remember new edges for
			// creating copies of copied attributes
			Edge edge;
			Node source, target, tempSource, tempTarget;
			HashMap<Edge, Edge> tempEdges = new HashMap<Edge, Edge>();

			for (Edge copiedEdge : copiedEdges) {
				source = graph.getSource(copiedEdge);
				target = graph.getTarget(copiedEdge);
				tempSource = tempNodes.get(source);
				tempTarget = tempNodes.get(target);
				// An edge is pasted only when both of its end nodes were copied; an edge leading
				// to a node that was not copied is dropped.
				if ((tempSource != null) && (tempTarget != null)) {
					edge = graph.createEdge(tempSource, tempTarget,
							graph.getRealizer(copiedEdge).createCopy());
					graph.getRealizer(edge).setSelected(false);
					// Restores the direction and confirmation recorded at copy time.
					g.setDirected(edge, copiedEdgesDirection.get(copiedEdge));
					g.setConfirmation(edge, copiedEdgesConfirmation.get(copiedEdge));
					tempEdges.put(copiedEdge, edge);
				}
			}

			// handle copying of edge attributes

			attrMan = mediator.getActiveNetwork().getEdgeAttributeManager();

			// create undefined attributes and rebind the values
			for (AttributeStruct a : edgeAttributes) {
				if (!attrMan.isAttribute(a.getName())) {
					attrMan.createAttribute(a.getName(), a.getType(), a.getDefaultValue());
				}
				curContainer = (AttributeInterface) attrMan.getAttribute(a.getName());
				if (curContainer.isWriteable()) {
					// set the Attribute
					for (Edge copiedEdge : copiedEdges) {
						// Skips edges that were dropped above.
						if (tempEdges.get(copiedEdge) != null) {
							curContainer.set(tempEdges.get(copiedEdge),
									((AttributeInterface) a.getOriginalAttr()).get(copiedEdge));
						}
					}
				}
			}

			// displace copies
			displace(copiedNodes, tempNodes);

			// Each further paste of the same copy lands 5 units further right, through the offset
			// in displace.
			pasteCount++;
		} finally {
			g.fireNetworkModificationPostEvent("node pasting");
		}
		// Views are updated after the post event, so they see the finished paste.
		graph.getCurrentView().updateView();
		mediator.updateViews();
	}

	/**
	 * displaces elements from a selection to the top left corner of the current
	 * view
	 * 
	 * @param selectedNodes
	 * @param tempNodes
	 */
	private void displace(Collection<Node> selectedNodes, HashMap<Node, Node> tempNodes) {
		// Moves the new nodes as one block and keeps their relative layout. The block's smallest x
		// lands at the visible rectangle's left edge plus 30 plus 5 per earlier paste, and its
		// largest y lands 30 above the visible bottom. Example: copied nodes centred at (10,20)
		// and (50,80), a visible left of 0, a bottom of 600 and pasteCount 2 give newX1 40 and
		// newY1 540, so the new nodes go to (40,510) and (80,570).
		Graph2D graph = activeBundle.getNetwork().getGraph2D();

		// These start values let the first node set all four bounds; an empty collection leaves
		// them at the extremes.
		double oldX1 = Double.MAX_VALUE;
		double oldY1 = Double.MAX_VALUE;
		double oldX2 = -Double.MAX_VALUE;
		double oldY2 = -Double.MAX_VALUE;

		for (Node n : selectedNodes) {
			if (oldX1 > graph.getCenterX(n)) {
				oldX1 = graph.getCenterX(n);
			}
			if (oldY1 > graph.getCenterY(n)) {
				oldY1 = graph.getCenterY(n);
			}
			if (oldX2 < graph.getCenterX(n)) {
				oldX2 = graph.getCenterX(n);
			}
			if (oldY2 < graph.getCenterY(n)) {
				oldY2 = graph.getCenterY(n);
			}
		}

		double newX1 = activeBundle.getView().getVisibleRect().getMinX() + 30 + 5 * pasteCount;
		double newY1 = activeBundle.getView().getVisibleRect().getMaxY() - (oldY2 - oldY1);

		for (Node n : selectedNodes) {
			graph.setCenter(tempNodes.get(n), newX1 + (graph.getCenterX(n)) - oldX1, newY1 - 30
					+ (graph.getCenterY(n) - oldY1));
		}
	}

	private void displaceGroupNodes(Map<Node, List<Node>> groupMapping,
			Map<Node, Node> copyMapping) {
		Graph2D graph = activeBundle.getNetwork().getGraph2D();
		for (Map.Entry<Node, List<Node>> entry : groupMapping.entrySet()) {
			double x = Double.MAX_VALUE;
			double y = Double.MAX_VALUE;

			for (Node n : entry.getValue()) {
				n = copyMapping.get(n);
				if (x > graph.getLocation(n).x) {
					x = graph.getLocation(n).x;
				}
				if (y > graph.getLocation(n).y) {
					y = graph.getLocation(n).y;
				}
			}
			graph.setLocation(copyMapping.get(entry.getKey()), x - 8, y - 8);
		}

	}

	/**
	 * selects all nodes
	 * 
	 */
	@org.jdesktop.application.Action
	public void doNodeSelectAll() {
		// Selection changes are wrapped in the selection manager's pre and post events, with the
		// post event in a finally block, and the views are refreshed afterwards.
		activeBundle.getNetwork().getSelectionManager().firePreEvent();
		try {
			getActiveView().getGraph2D().setSelected(getActiveView().getGraph2D().nodes(), true);
		} finally {
			activeBundle.getNetwork().getSelectionManager().firePostEvent();
		}

		mediator.updateViews();
	}

	/**
	 * selects all group nodes
	 * 
	 */
	@org.jdesktop.application.Action
	public void doGroupSelectAll() {
		activeBundle.getNetwork().getSelectionManager().firePreEvent();
		try {
			Graph2D graph = getActiveView().getGraph2D();
			// Only graphs with a hierarchy manager are handled; without one, nothing is selected.
			HierarchyManager hierarchyManager = graph.getHierarchyManager();
			if (hierarchyManager != null) {
				for (NodeCursor nc = graph.nodes(); nc.ok(); nc.next()) {
					// Selects every group node and clears the selection of its children that are
					// not groups.
					if (hierarchyManager.isGroupNode(nc.node())) {
						graph.setSelected(nc.node(), true);
						for (NodeCursor c = hierarchyManager.getChildren(nc.node()); c.ok(); c.next()) {
							if (!hierarchyManager.isGroupNode(c.node())) {
								graph.setSelected(c.node(), false);
							}
						}
					}
				}
			}
		} finally {
			activeBundle.getNetwork().getSelectionManager().firePostEvent();
		}
		mediator.updateViews();
	}

	/**
	 * deselects all nodes
	 */
	@org.jdesktop.application.Action
	public void doNodeDeselectAll() {
		activeBundle.getNetwork().getSelectionManager().firePreEvent();
		try {
			getActiveView().getGraph2D().setSelected(getActiveView().getGraph2D().selectedNodes(),
					false);
		} finally {
			activeBundle.getNetwork().getSelectionManager().firePostEvent();
		}
		mediator.updateViews();
	}

	/**
	 * inverts selection of nodes
	 */
	@org.jdesktop.application.Action
	public void doNodeInvertSelection() {
		activeBundle.getNetwork().getSelectionManager().firePreEvent();
		try {
			// Flips the selection state of every node in the active view's graph.
			for (NodeCursor nc = getActiveView().getGraph2D().nodes(); nc.ok(); nc.next()) {
				getActiveView().getGraph2D().setSelected(nc.node(),
						!getActiveView().getGraph2D().isSelected(nc.node()));
			}
		} finally {
			activeBundle.getNetwork().getSelectionManager().firePostEvent();
		}
		mediator.updateViews();
	}

	/**
	 * selects all nodes and all edges
	 */
	@org.jdesktop.application.Action
	public void doSelectAll() {
		// Each half fires its own selection events and refreshes the views on its own.
		doNodeSelectAll();
		doEdgeSelectAll();
	}

	/**
	 * deselects all nodes and all edges
	 */
	@org.jdesktop.application.Action
	public void doDeselectAll() {
		doNodeDeselectAll();
		doEdgeDeselectAll();
	}

	/**
	 * inverts selection of nodes and edges
	 */
	@org.jdesktop.application.Action
	public void doInvertSelection() {
		doNodeInvertSelection();
		doEdgeInvertSelection();
	}

	/**
	 * selects all neighbors of all currently selected nodes and all edges
	 * between the selected nodes.
	 */
	@org.jdesktop.application.Action
	public void selectNeighborhood() {
		Graph2D graph = getActiveView().getGraph2D();
		// only if the selection isn't empty
		if (!graph.isSelectionEmpty()) {
			NodeCursor selected = graph.selectedNodes();
			// A selection made only of edges ends here without any change.
			if (selected.size() == 0) {
				return;
			}
			activeBundle.getNetwork().getSelectionManager().firePreEvent();
			try {
				// First selects every neighbour of the selected nodes. Then it selects each edge
				// whose two ends are both selected, which includes edges among the nodes that were
				// selected before.
				while (selected.ok()) {
					NodeCursor neighbors = ((Node) selected.current()).neighbors();
					while (neighbors.ok()) {
						graph.setSelected(neighbors.node(), true);
						neighbors.next();
					}
					selected.next();
				}
				for (NodeCursor nodeCursor = graph.selectedNodes(); nodeCursor.ok(); nodeCursor.next()) {
					Node source = nodeCursor.node();
					for (EdgeCursor targets = source.edges(); targets.ok(); targets.next()) {
						Edge current = targets.edge();
						if (graph.isSelected(current.opposite(source))) {
							graph.setSelected(current, true);
						}
					}
				}
			} finally {
				activeBundle.getNetwork().getSelectionManager().firePostEvent();
			}
			mediator.updateViews();
		}
	}

	/**
	 * selects all links that link two currently selected nodes.
	 */
	@org.jdesktop.application.Action
	public void selectNeighborhoodLinks() {
		Graph2D graph = activeBundle.getNetwork().getGraph2D();
		if (!graph.isSelectionEmpty()) {
			NodeCursor selected = graph.selectedNodes();
			// Needs at least two selected nodes, since an edge is selected only when the node at
			// its other end is selected too.
			if (selected.size() < 2) {
				return;
			}
			activeBundle.getNetwork().getSelectionManager().firePreEvent();
			try {
				while (selected.ok()) {
					Node source = selected.node();
					for (EdgeCursor targets = source.edges(); targets.ok(); targets.next()) {
						Edge current = targets.edge();
						if (graph.isSelected(current.opposite(source))) {
							graph.setSelected(current, true);
						}
					}
					selected.next();
				}
			} finally {
				activeBundle.getNetwork().getSelectionManager().firePostEvent();
			}
			mediator.updateViews();
		}
	}

	@org.jdesktop.application.Action
	public void showNodeTemplates() {
		// Opens the dialog registered under this dialog type for this window; the dialog methods
		// below work the same way.
		DialogType.NODE_TEMPLATES.showDialog(this);
	}

	@org.jdesktop.application.Action
	public void showEdgeTemplates() {
		DialogType.EDGE_TEMPLATES.showDialog(this);
	}

	@org.jdesktop.application.Action
	public void showNodeProperties() {
		DialogType.NODE_PROPERTIES.showDialog(this);
	}

	// linksmenu actions

	/**
	 * select all edges
	 */
	@org.jdesktop.application.Action
	public void doEdgeSelectAll() {
		activeBundle.getNetwork().getSelectionManager().firePreEvent();
		try {
			getActiveView().getGraph2D().setSelected(getActiveView().getGraph2D().edges(), true);
		} finally {
			activeBundle.getNetwork().getSelectionManager().firePostEvent();
		}
		mediator.updateViews();
	}

	/**
	 * deselect all edges
	 */
	@org.jdesktop.application.Action
	public void doEdgeDeselectAll() {
		activeBundle.getNetwork().getSelectionManager().firePreEvent();
		try {
			getActiveView().getGraph2D().setSelected(
					getActiveView().getGraph2D().selectedEdges(),
					false);
		} finally {
			activeBundle.getNetwork().getSelectionManager().firePostEvent();
		}
		mediator.updateViews();
	}

	/**
	 * invert the selection of edges
	 */
	@org.jdesktop.application.Action
	public void doEdgeInvertSelection() {
		activeBundle.getNetwork().getSelectionManager().firePreEvent();
		try {
			for (EdgeCursor ec = getActiveView().getGraph2D().edges(); ec.ok(); ec.next()) {
				getActiveView().getGraph2D().setSelected(ec.edge(),
						!getActiveView().getGraph2D().isSelected(ec.edge()));
			}
		} finally {
			activeBundle.getNetwork().getSelectionManager().firePostEvent();
		}
		mediator.updateViews();
	}

	/**
	 * shows the options dialog
	 */
	@org.jdesktop.application.Action
	public void showOptionsDialog() {
		DialogType.OPTIONS.showDialog(this);
	}

	@org.jdesktop.application.Action
	public void showAttributeManager() {
		DialogType.ATTRIBUTE_MANAGER.showDialog(this);
	}

	@org.jdesktop.application.Action
	public void showNetworkCollections() {
		DialogType.NETWORK_COLLECTIONS.showDialog(this);
	}

	@org.jdesktop.application.Action
	public void showEdgeProperties() {
		DialogType.EDGE_PROPERTIES.showDialog(this);
	}

	// viewmenu actions

	/**
	 * repaints the active view and update the parallel edge drawer
	 */
	@org.jdesktop.application.Action
	public void doRefresh() {
		mediator.updateViews();
	}

	/**
	 * turns on or off the multi edge drawer
	 */
	@org.jdesktop.application.Action
	public void doDrawMultiEdges() {
		// Toggles the global parallel edge flag, then redraws the active bundle, which must exist.
		ParallelEdgeDrawer.setEnabled(!ParallelEdgeDrawer.isEnabled());
		updateParallelDrawer();
		activeBundle.getDrawer().redraw();
	}

	// helpmenu actions

	@org.jdesktop.application.Action
	public void helpContent() {
	}

	/**
	 * displays the about Dialog
	 */
	@org.jdesktop.application.Action
	public void aboutCaldenia() {
		new AboutDialog(this).setVisible(true);
	}
	
	/**
	 * Displays the help dialog.
	 */
	@org.jdesktop.application.Action
	public void helpDialog() {
		// Opens the help dialog with the tab list and the control pane; the help menu offers it
		// only in development mode.
		new HelpDialog(this, tabCards, controlPane);
	}

	/**
	 * hides the label of the selected node
	 */
	@org.jdesktop.application.Action
	public void doHideNodeLabel() {
		// Acts on the current element of the selected-node cursor, so with several nodes selected
		// only that one changes. At least one node must be selected.
		getActiveView().getGraph2D().getRealizer(
				(Node) getActiveView().getGraph2D().selectedNodes().current()).getLabel()
				.setVisible(false);
		mediator.updateViews();
	}

	/**
	 * shows the label of the first selected node
	 */
	@org.jdesktop.application.Action
	public void doShowNodeLabel() {
		getActiveView().getGraph2D()
				.getRealizer((Node) getActiveView().getGraph2D().selectedNodes().current())
				.getLabel().setVisible(true);
		mediator.updateViews();
	}

	/**
	 * hides the label of the first selected edge
	 */
	@org.jdesktop.application.Action
	public void doHideEdgeLabel() {
		// Acts on the current element of the selected-edge cursor; an edge must be selected.
		getActiveView().getGraph2D()
				.getRealizer((Edge) getActiveView().getGraph2D().selectedEdges().current()).getLabel()
				.setVisible(false);
		mediator.updateViews();
	}

	/**
	 * shows the label of the first selected edge
	 */
	@org.jdesktop.application.Action
	public void doShowEdgeLabel() {
		getActiveView().getGraph2D()
				.getRealizer((Edge) getActiveView().getGraph2D().selectedEdges().current()).getLabel()
				.setVisible(true);
		mediator.updateViews();
	}

	/**
	 * creates the menu bar
	 */
	public JMenuBar createMenuBar() {
		// Builds the menus in a fixed order, and the file menu must come first because
		// updateFileMenu looks it up at index 0. The edit, nodes, links and view menus depend on a
		// view; the file, extension and help menus stay enabled.
		final JMenuBar caldeniaMenu = new JMenuBar();

		// create the file menu
		final JMenu fileMenu = createFileMenu();
		caldeniaMenu.add(fileMenu);

		// create the edit menu
		final JMenu editMenu = createEditMenu();
		caldeniaMenu.add(editMenu);
		addViewDependantComponent(editMenu);

		// create the nodesmenu
		final JMenu nodesMenu = createNodesMenu();
		caldeniaMenu.add(nodesMenu);
		addViewDependantComponent(nodesMenu);

		// create the linksmenu
		final JMenu linksMenu = createLinksMenu();
		caldeniaMenu.add(linksMenu);
		addViewDependantComponent(linksMenu);

		// create the viewmenu
		final JMenu viewMenu = createViewMenu();
		caldeniaMenu.add(viewMenu);
		addViewDependantComponent(viewMenu);

		// create menus for extensions
		for (Extension extension : mediator.getExtensionManager().getActiveExtensions()) {
			// An extension whose menu creation throws is logged and left out, and the other menus
			// are still built.
			try {
				JMenu menu = extension.createMenu();
				if (menu != null) {
					caldeniaMenu.add(menu);
				}

			} catch (final Throwable t) {
				logger.error("cannot create menu for extension " + extension.getFriendlyName(), t);
			}
		}

		final JMenu helpMenu = createHelpMenu();
		caldeniaMenu.add(helpMenu);

		// Setting the stored state to true lets the next call pass its guard and actually disable
		// the view-dependent menus and actions.
		viewDependantEnabled = true;
		setViewDependentActionsEnabled(false);

		return caldeniaMenu;
	}

	public void updateFileMenu() {
		final JMenuBar caldeniaMenu = getJMenuBar();
		final JMenu fileMenu = caldeniaMenu.getMenu(FILE_MENU_INDEX);
		// Rebuilds the file menu in place, so entries such as the recent-file list reflect the
		// handler's current state.
		fileMenu.removeAll();
		createFileMenu(fileMenu);
	}

	private JMenu createFileMenu() {
		final JMenu fileMenu = new JMenu(Lang.getString("menu.file.menuItem"));
		fileMenu.setMnemonic(Lang.getString("menu.file.mnemonic").charAt(0));
		createFileMenu(fileMenu);
		return fileMenu;
	}

	private void createFileMenu(final JMenu fileMenu) {
		fileMenu.add(actionMap.get("doNew"));
		fileMenu.add(actionMap.get("doOpen"));
		fileMenu.add(actionMap.get("doCreate"));
		fileMenu.add(actionMap.get("doCreateCopy"));
		fileMenu.add(actionMap.get("doSave"));
		fileMenu.add(actionMap.get("doSaveAs"));
		fileMenu.add(actionMap.get("doSaveAll"));
		fileMenu.add(actionMap.get("doExport"));
		fileMenu.add(actionMap.get("doExportAll"));
		fileMenu.addSeparator();
		fileMenu.add(actionMap.get("doPrint"));
		fileMenu.addSeparator();
		fileMenu.add(actionMap.get("showOptionsDialog"));
		fileMenu.add(actionMap.get("doResetDialogPositions"));
		fileMenu.addSeparator();
		
		// Recent-file entries and their separator appear only when the handler holds at least one
		// file.
		if (mruFilesHandler.size() > 0) {
			mruFilesHandler.addMenuItems(fileMenu, this);
			fileMenu.addSeparator();
		}
		fileMenu.add(actionMap.get("doCloseActiveNetwork"));
		fileMenu.add(actionMap.get("doExit"));

		// Runs last, so recent-file items also get blank icons when other items have icons.
		addBlankIcons(fileMenu);
	}

	private JMenu createEditMenu() {
		final JMenu linksMenu;
		// Holds the whole-selection actions followed by cut, copy and paste; unlike the other
		// menus, it gets no blank icons.
		linksMenu = new JMenu(Lang.getString("menu.edit.menuItem"));
		linksMenu.setMnemonic(Lang.getString("menu.edit.mnemonic").charAt(0));
		linksMenu.add(actionMap.get("doSelectAll"));
		linksMenu.add(actionMap.get("doDeselectAll"));
		linksMenu.add(actionMap.get("doInvertSelection"));
		linksMenu.addSeparator();
		linksMenu.add(actionMap.get("doCutNode"));
		linksMenu.add(actionMap.get("doCopyNode"));
		linksMenu.add(actionMap.get("doPasteNode"));

		return linksMenu;
	}

	private JMenu createNodesMenu() {
		final JMenu nodesMenu;
		nodesMenu = new JMenu(Lang.getString("menu.nodes.menuItem"));
		nodesMenu.setMnemonic(Lang.getString("menu.nodes.mnemonic").charAt(0));
		nodesMenu.add(actionMap.get("doDeleteNode"));
		nodesMenu.add(actionMap.get("doDeleteIsolates"));
		nodesMenu.add(actionMap.get("doDeleteGroupNodes"));
		nodesMenu.addSeparator();
		nodesMenu.add(actionMap.get("doNodeSelectAll"));
		nodesMenu.add(actionMap.get("doNodeDeselectAll"));
		nodesMenu.add(actionMap.get("selectNeighborhood"));
		nodesMenu.add(actionMap.get("selectNeighborhoodLinks"));
		nodesMenu.add(actionMap.get("doNodeInvertSelection"));
		nodesMenu.add(actionMap.get("doGroupSelectAll"));
		nodesMenu.addSeparator();
		nodesMenu.add(actionMap.get("showNodeTemplates"));

		nodesMenu.addSeparator();
		nodesMenu.add(actionMap.get("showNodeProperties"));

		addBlankIcons(nodesMenu);

		return nodesMenu;
	}

	private JMenu createLinksMenu() {
		final JMenu linksMenu;
		linksMenu = new JMenu(Lang.getString("menu.links.menuItem"));
		linksMenu.setMnemonic(Lang.getString("menu.links.mnemonic").charAt(0));
		linksMenu.add(actionMap.get("doDeleteEdge"));
		linksMenu.add(actionMap.get("doDeleteLoops"));
		linksMenu.add(actionMap.get("doDeleteBends"));
		linksMenu.addSeparator();
		linksMenu.add(actionMap.get("doReverseDirection"));
		linksMenu.add(actionMap.get("doMakeDirected"));
		linksMenu.add(actionMap.get("doMakeUndirected"));
		linksMenu.addSeparator();
		linksMenu.add(actionMap.get("doEdgeSelectAll"));
		linksMenu.add(actionMap.get("doEdgeDeselectAll"));
		linksMenu.add(actionMap.get("doEdgeInvertSelection"));
		linksMenu.addSeparator();
		linksMenu.add(actionMap.get("showEdgeTemplates"));
		linksMenu.addSeparator();

		linksMenu.add(actionMap.get("showEdgeProperties"));
		addBlankIcons(linksMenu);
		return linksMenu;
	}

	private JMenu createViewMenu() {
		final JMenu viewMenu;
		viewMenu = new JMenu(Lang.getString("menu.view.menuItem"));
		viewMenu.setMnemonic(Lang.getString("menu.view.mnemonic").charAt(0));
		viewMenu.add(actionMap.get("doZoomIn"));
		viewMenu.add(actionMap.get("doZoomOut"));
		viewMenu.add(actionMap.get("doZoomOriginal"));
		viewMenu.add(actionMap.get("doFitContent"));
		viewMenu.add(actionMap.get("doFitContentAllTabs"));
		viewMenu.addSeparator();
		viewMenu.add(actionMap.get("doRefresh"));

		final JCheckBoxMenuItem multiDrawerItem = new JCheckBoxMenuItem(
				actionMap.get("doDrawMultiEdges"));
		// Starts checked, matching ParallelEdgeDrawer being enabled in the constructor.
		multiDrawerItem.setSelected(true);
		viewMenu.add(multiDrawerItem);

		viewMenu.addSeparator();
		viewMenu.add(actionMap.get("doClearBackground"));

		viewMenu.addSeparator();

		final JMenu modes = new JMenu(Lang.getString("menu.modes.menuItem"));
		modes.setMnemonic(Lang.getString("menu.modes.mnemonic").charAt(0));

		// The mode items come from the view mode handler.
		viewModeHandler.addMenuItemsTo(modes);
		viewMenu.add(modes);

		addBlankIcons(viewMenu);

		return viewMenu;
	}

	private JMenu createHelpMenu() {
		final JMenu helpMenu;
		// The menu title is fixed text, while its mnemonic comes from the language resources.
		helpMenu = new JMenu("about");
		helpMenu.setMnemonic(Lang.getString("menu.help.mnemonic").charAt(0));
		helpMenu.add(actionMap.get("aboutCaldenia"));
		// The help dialog entry is added only in development mode.
		if (Mediator.DEVEL_MODE) {
			helpMenu.add(actionMap.get("helpDialog"));
		}
		addBlankIcons(helpMenu);
		return helpMenu;
	}

	// ---------------------------------------------------------------------------
	// create, save, restore the gui configuration

	private void retrieveConfiguration(final Configuration config) {
		// Reads sizes with defaults: the overview is 200 by 200 and the control panel 200 by 400.
		// The stored control panel width also becomes the main divider location, defaulting to -1,
		// which makes JSplitPane fall back to preferred sizes. The stored overview height becomes
		// the tools divider location.
		final Dimension overviewDim = new Dimension(config.getInt(GUI_OVERVIEW_WIDTH,
				200), config.getInt(GUI_OVERVIEW_HEIGHT, 200));
		overview.setPreferredSize(overviewDim);
		overview.setSize(overviewDim);
		final Dimension controlDim = new Dimension(config.getInt(CONTROLPANEL_WIDTH, 200),
				config.getInt(CONTROLPANEL_HEIGHT, 400));
		controlPane.setPreferredSize(controlDim);
		controlPane.setSize(controlDim);
		mainPane.setDividerLocation(config.getInt(CONTROLPANEL_WIDTH, -1));
		toolsPane.setDividerLocation(config.getInt(GUI_OVERVIEW_HEIGHT, 200));
		mainPane.setDividerSize(DIVIDER_WIDTH);
	}

	private void storeConfiguration(final Configuration config) {
		// Each dialog type saves its own settings, but only while its dialog is open.
		for (DialogType d : DialogType.values()) {
			if (d.isOpen()) {
				d.getDialog().storeConfiguration(config);
			}
		}
		config.setProperty(GUI_OVERVIEW_HEIGHT, overview.getSize().height);
		config.setProperty(GUI_OVERVIEW_WIDTH, overview.getSize().width);
		// The left column's width and height are stored under the control panel keys, and
		// retrieveConfiguration reads the width back as the main divider position.
		config.setProperty(CONTROLPANEL_WIDTH, mainPane.getLeftComponent().getWidth());
		config.setProperty(CONTROLPANEL_HEIGHT, mainPane.getLeftComponent().getHeight());
		mruFilesHandler.storeConfiguration(config);
	}

	private static void addBlankIcons(final JMenu menu) {
		boolean callAddBlankIcons = false;
		// check, if there is a menuitem with an icon
		for (int i = 0; (i < menu.getItemCount()) && !callAddBlankIcons; i++) {
			callAddBlankIcons = ((menu.getItem(i) != null) && (menu.getItem(i).getIcon() != null));
		}
		// if yes, add an invisble blank image to all menuitems without icon
		if (callAddBlankIcons) {
			for (int i = 0; i < menu.getItemCount(); i++) {
				final JMenuItem item = menu.getItem(i);
				// Check box items are never given a blank icon.
				if ((item != null) && (item.getIcon() == null) && !(item instanceof JCheckBoxMenuItem)) {
					item.setIcon(new ImageIcon(CaldeniaWindow.class.getResource(
							"/de/caldenia/gui/window/resources/img/16x16/Blank16.gif")));
				}
			}
		}
	}

	// creates the left column consisting of overview and menu panel
	// ---------------------------------------------------------------------------

	private void initControlManager() {
		// Tabs are added in this order, which becomes the order of the control pane tabs.
		addTab(new AnalysisCard(mediator));
		addTab(new VisualizationCard(mediator));
		// The modeling tab is on unless the configuration sets active.siena.extension to false.
		if (ConfigurationManager.getConfig().getBoolean("active.siena.extension",
				true)) {
			modelingCard = new ModelingCard(mediator);
			addTab(modelingCard);
		}
		addTab(new TransformationCard(mediator));
		// Built here but not passed to addTab, so it does not appear in tabCards.
		attributeManagerTabCard = new AttributeManagerTab(mediator);
		for (Extension extension : mediator.getExtensionManager().getActiveExtensions()) {
			// A failing extension panel is logged and skipped; the remaining extensions still get
			// their tabs.
			try {
				AbstractTabCard panel = extension.getPanel();
				if (panel != null) {
					addTab(panel);
				}

			} catch (final Throwable t) {
				logger.error("cannot create tab for extension " + extension.getFriendlyName(),
						t);
			}
		}
	}

	public AttributeManagerTab getAttributeManagerTabCard() {
		return attributeManagerTabCard;
	}

	private void addTab(AbstractTabCard card) {
		// Wraps the card in a TopLevelTab and appends it; the tab is told right away that it
		// becomes visible.
		TopLevelTab topLevelTabInfo = new TopLevelTab(mediator, card, true);
		tabCards.addLast(topLevelTabInfo);
		topLevelTabInfo.becomesVisible();
	}

	private JTabbedPane createControlPane() {

		// Assigns the field, so controlPane exists before retrieveConfiguration sizes it.
		controlPane = new JTabbedPane();
		controlPane.setBorder(BorderFactory.createEmptyBorder(5, 0, 0, 0));

		for (TopLevelTab tabInfo : tabCards) {
			controlPane.add(tabInfo.getTabName(), tabInfo.getPanel());
		}

		return controlPane;
	}

	public Map<String, AbstractTabCard> getRootCards() {
		// Keyed by tab name; when two cards share a name, the later one replaces the earlier. The
		// attribute manager card is put last.
		HashMap<String, AbstractTabCard> rootCards = new HashMap<String, AbstractTabCard>();
		for (TopLevelTab tabInfo : tabCards) {
			addTabCardToMap(rootCards, tabInfo);
		}
		// special handling for attribute manager
		addTabCardToMap(rootCards, attributeManagerTabCard);
		return rootCards;
	}

	private static AbstractTabCard addTabCardToMap(HashMap<String, AbstractTabCard> rootCards,
			TopLevelTab tabInfo) {
		// Returns the card that was stored under that name before, or null.
		return rootCards.put(tabInfo.getTabName(), tabInfo.getCard());
	}

	public void createLeftColumn() {
		// The local controlPane is the same object that createControlPane stores in the field.
		final JTabbedPane controlPane = createControlPane();
		toolsPane.removeAll();

		// A placeholder panel fills the overview slot until setPaintEnabled swaps in a bundle's
		// overview.
		overview = new JPanel();
		toolsPane.setLeftComponent(overview);
		final JSplitPane searchSplit = new JSplitPane(JSplitPane.VERTICAL_SPLIT);
		SearchField searchField = new SearchField(this);
		searchField.setToolTipText("search for methods (CTRL+F)");
		// Registered with the global focus manager, so the shortcuts work anywhere in the
		// application. Ctrl+F or Meta+F focuses the search field, and adding Shift also clears it.
		// Returning true consumes those keys; any other key passes on.
		KeyboardFocusManager.getCurrentKeyboardFocusManager().addKeyEventDispatcher(
				new KeyEventDispatcher() {
					@Override
					public boolean dispatchKeyEvent(KeyEvent e) {
						KeyStroke stroke = KeyStroke.getKeyStrokeForEvent(e);
						if (stroke.equals(KeyStroke.getKeyStroke(KeyEvent.VK_F,
								KeyEvent.CTRL_DOWN_MASK))
								|| stroke.equals(KeyStroke.getKeyStroke(KeyEvent.VK_F,
										KeyEvent.META_DOWN_MASK))) {
							searchField.requestFocusInWindow();
							return true;
						} else if (stroke.equals(KeyStroke.getKeyStroke(KeyEvent.VK_F,
								KeyEvent.CTRL_DOWN_MASK | KeyEvent.SHIFT_DOWN_MASK))
								|| stroke.equals(KeyStroke.getKeyStroke(KeyEvent.VK_F,
										KeyEvent.META_DOWN_MASK | KeyEvent.SHIFT_DOWN_MASK))) {
							searchField.requestFocusInWindow();
							searchField.setText("");
							return true;
						}
						return false;
					}
				});
		searchSplit.setLeftComponent(searchField);
		searchSplit.setRightComponent(controlPane);

		// A zero-width divider with location -1 lets the search field take its preferred height
		// above the control pane.
		searchSplit.setDividerSize(0);
		searchSplit.setDividerLocation(-1);
		searchSplit.updateUI();

		toolsPane.setRightComponent(searchSplit);
		toolsPane.setDividerSize(DIVIDER_WIDTH);
		toolsPane.setDividerLocation(-1);
		toolsPane.updateUI();
	}

	public void onAllNetworksChange() {
		// Fits and redraws every network's view and refreshes its title; every network needs a
		// bundle with a view.
		for (Network n : mediator.getAllNetworks()) {
			NetworkBundle bundle = mediator.getBundle(n);
			bundle.getView().fitContent();
			bundle.getDrawer().redraw();
			bundle.isChanged();
			updateTitle(bundle);
		}
	}

	/**
	 * Passes the flag to the view pane, then replaces the overview slot. With painting on and an
	 * active bundle that has an overview, that overview is shown; otherwise the current one is
	 * hidden and a blank panel takes its place. The old size carries over, and repainting of the
	 * tools pane is suspended during the swap.
	 */
	public void setPaintEnabled(boolean paintEnabled) {
		logger.debug("set paint enabled " + paintEnabled);
		viewPaneHandler.setPaintEnabled(paintEnabled);
		this.paintEnabled = paintEnabled;

		// remember overview dimensions
		Dimension dim = overview.getSize();
		// Recorded so the divider can be put back where it was after the new left component is
		// set.
		int dividerLocation = toolsPane.getDividerLocation();

		// kill overview
		toolsPane.setIgnoreRepaint(true);
		if (paintEnabled && activeBundle != null && activeBundle.getOverView() != null) {
			logger.debug("enable and update overview");
			overview = activeBundle.getOverView();
			overview.setMinimumSize(dim);
			overview.setPreferredSize(dim);
			overview.setVisible(true);
		} else {
			logger.debug("disable overview");
			overview.setVisible(false);
			overview = new JPanel();
			overview.setSize(dim);
			overview.setPreferredSize(dim);
		}

		toolsPane.setLeftComponent(overview);
		toolsPane.setDividerLocation(dividerLocation);
		toolsPane.validate();
		toolsPane.setIgnoreRepaint(false);

		logger.debug("new overview: " + overview);
	}

	protected void updateOverView() {
		// Reapplies the current flag, so the overview follows a newly focused bundle.
		setPaintEnabled(paintEnabled);
	}

	public JSplitPane getToolsPane() {
		return toolsPane;
	}

	public StandardToolBar getToolBar() {
		return toolBar;
	}

	public JSplitPane getMainPane() {
		return mainPane;
	}

	public List<TopLevelTab> getTabCards() {
		return tabCards;
	}

	public JTabbedPane getControlPane() {
		return controlPane;
	}

	public NetworkBundle getActiveBundle() {
		return activeBundle;
	}

	public ModelingCard getModelingCard() {
		return modelingCard;
	}
}
