/*
 * Builds a settings dialog with general, extensions and optional R-connection tabs. Each control
 * is registered under a string key and seeded from the shared Configuration. On apply, the values
 * are written back as strings and some are pushed straight into every open network's view. The
 * change listeners raise the unsavedChanges and unsavedRChanges flags, which apply and reset clear
 * and the close handler and the R install button consult. The R tab exists only when the stored
 * R-extension flag was true at construction, and rTabCreated tells doApply whether its controls
 * can be read.
 */
package de.caldenia.gui;

import de.teltadex.algo.utils.Helper4Colors;
import de.caldenia.base.Mediator;
import de.caldenia.base.Network;
import de.caldenia.ext.Extension;
import de.caldenia.ext.ExtensionConfig;
import de.caldenia.ext.ExtensionManager;
import de.caldenia.gui.dialogs.ExtendedAbstractDialog;
import de.caldenia.gui.dialogs.RadioItems;
import de.caldenia.gui.view.EngageableGraph2DRenderer;
import de.caldenia.gui.view.ParallelEdgeDrawer;
import de.caldenia.rconsole.commands.InstallDialog;
import de.caldenia.util.ConfigurationManager;
import de.caldenia.util.Lang;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JComponent;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;
import javax.swing.event.ChangeListener;

import org.apache.commons.configuration2.Configuration;
import org.apache.log4j.Logger;
import org.calderio.graphml.P.DefaultGraph2DRenderer;
import org.calderio.graphml.P.Graph2DRenderer;
import org.calderio.graphml.P.Graph2DView;

/**
 * Dialog for configuring general properties.
 * 
 */
public class ConfigDialog extends ExtendedAbstractDialog {

	private static final long serialVersionUID = 4000860098995258873L;
	private static final Logger logger = Logger.getLogger(ConfigDialog.class);
	/**
	 * Control key for the file-chooser checkbox; it differs from the stored property
	 * "general.fixFileChooserDirectories", so doApply maps one to the other.
	 */
	private static final String FIX_FILECHOOSER_DIR_KEY = "options.fixFileChooserDirectories";

	/**
	 * Used both as the control key and as the property key; the colour is stored as the hex string
	 * from Helper4Colors and read back through Color.decode.
	 */
	public static final String DEFAULT_BACKGROUND_COLOR = "general.backgroundColor";

	/**
	 * One constraints object shared by every tab and mutated as rows are added; gridy is reset to
	 * 0 before each tab so that tab's rows start at the top.
	 */
	private final GridBagConstraints mainLayout = new GridBagConstraints();
	/**
	 * Holds one checkbox per known extension; the detect button empties and refills it.
	 */
	private final JPanel extended = new JPanel(new GridBagLayout());
	/**
	 * Any tab's change listener sets unsavedChanges, but only R-tab controls set unsavedRChanges,
	 * which gates the prompt in the install button.
	 */
	private boolean unsavedChanges = false;
	private boolean unsavedRChanges = false;
	private boolean rTabCreated = false;

	public ConfigDialog(Mediator m) {
		super("configuration", "configuration", m);
		initDialog();		
		
		Dimension itemS = getPreferredItemSize();
		// Preferred size is the item size scaled by 1.2 and truncated, e.g. 500x333 becomes
		// 600x399.
		setPreferredSize(new Dimension((int)(itemS.width*1.2), (int)(itemS.height*1.2)));
		centerToMainWindow(false);
		// Both flags start cleared after the controls are built, whatever happened during
		// building.
		unsavedChanges = false;
		unsavedRChanges = false;
		// With DO_NOTHING the window stays open until the listener below calls dispose, so Cancel
		// can keep the dialog and its edits.
		setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);

		// add a handler to be called when the dialog is closing
		// necessary, so that users do not loose changes unknowingly
		this.addWindowListener( new WindowAdapter() {
			public void windowClosing( WindowEvent evt ) {
				if ( unsavedChanges ) {
					final int res = JOptionPane.showConfirmDialog( ConfigDialog.this,
							"There are unsaved changes. Apply them?", "Unsaved changes",
							JOptionPane.YES_NO_CANCEL_OPTION, JOptionPane.QUESTION_MESSAGE );
						
					// Cancel returns and keeps the dialog; Yes applies then disposes; No, or
					// closing the prompt (CLOSED_OPTION), disposes and drops the edits.
					if ( res == JOptionPane.CANCEL_OPTION ) 
						return;
					else if ( res == JOptionPane.YES_OPTION )
						doApply();
				}
				dispose();
			}
		} );

		setVisible(true);
	}

	private Configuration getConfig() {
		return ConfigurationManager.getConfig();
	}

	@Override
	protected JComponent createDialogComponent() {

		JPanel res = new JPanel(new GridBagLayout());

		mainLayout.anchor = GridBagConstraints.WEST;
		mainLayout.ipadx = 0;

		mainLayout.gridx = 0;
		mainLayout.gridy = 0;
		mainLayout.weightx = 0;
		addTab("general");
		setPanelLayout(getTab("general"), mainLayout);
		this.createGeneralTab();
		this.addEndTab();

		mainLayout.gridy = 0;

		addTab("extensions");
		setPanelLayout(getTab("extensions"), mainLayout);
		this.createExtensionsTab();
		this.addEndTab();

		// The R tab is built only while the stored flag is true (true if missing). rTabCreated
		// records whether the R controls exist; doApply also checks it before reading them.
		if ( getConfig().getBoolean("active.siena.extension", true) ) {
			rTabCreated = true;
			mainLayout.gridy = 0;
			addTab("R-connection");
			setPanelLayout(getTab("R-connection"), mainLayout);
			this.createRTab();
			this.addEndTab();
		}

		// The final constraints place the whole tab panel in the result, stretched in both
		// directions.
		mainLayout.gridx = 0;
		mainLayout.gridy = 0;
		mainLayout.weighty = 1.0f;
		mainLayout.insets = new Insets(0, 5, 0, 5);
		mainLayout.fill = GridBagConstraints.BOTH;
		mainLayout.weightx = 5;
		res.add(getTabPanel(), mainLayout);
		res.revalidate();
		return res;
	}

	@Override
	protected JComponent createButtonComponent() {
		return createButtonPane(11);
	}

	@Override
	protected void doApply() {
		setAllToDefault();

		// setMultiEdgeDistance reports whether the distance changed; only then is each network's
		// drawer redrawn in the loop.
		boolean distanceChanged = ParallelEdgeDrawer.setMultiEdgeDistance(
			(Double)getValue("general.multiEdgeDistance"));
		// additional operations over all open networks
		for(Network n : m_mediator.getAllNetworks()) {
		  Graph2DView v = m_mediator.getBundle(n).getView();
		  ConfigurationManager.applyProperties(v);
			final Graph2DRenderer renderer = v.getGraph2DRenderer();
			((DefaultGraph2DRenderer)renderer).setDrawEdgesFirst((Boolean)getValue("general.paintNodesAboveEdges"));
			if(renderer instanceof EngageableGraph2DRenderer) {
				((EngageableGraph2DRenderer)renderer).setSloppyEnabled((Boolean)getValue("general.enableSloppyPaint"));
			}
			if (distanceChanged) {
				m_mediator.getBundle(n).getDrawer().redraw();
			}
		}
		final Configuration config = getConfig();

		// general page
		config.setProperty("decimal places for numbers", Integer.toString(((Integer)getValue("decimal places for numbers"))));
		ConfigurationManager.configNumberFormatter();

		config.setProperty("general.quicklayout.maxNodesFullStress", Integer.toString(((Integer)getValue("general.quicklayout.maxNodesFullStress"))));
		config.setProperty("general.drawing.maxNodesAndLinks", Integer.toString(((Integer)getValue("general.drawing.maxNodesAndLinks"))));
		// updateViews is called after both node and link limits are stored.
		m_mediator.updateViews();

		config.setProperty("general.enableAntiAliasing", Boolean.toString((Boolean)getValue("general.enableAntiAliasing")));
		config.setProperty("general.enableSloppyPaint", Boolean.toString((Boolean)getValue("general.enableSloppyPaint")));
		config.setProperty("general.paintNodesAboveEdges", Boolean.toString((Boolean)getValue("general.paintNodesAboveEdges")));
		config.setProperty("general.multiEdgeDistance", Double.toString((Double)getValue("general.multiEdgeDistance")));


		// The colour property is set before each bundle's updateBackground is called in the loop
		// below.
		config.setProperty(DEFAULT_BACKGROUND_COLOR, Helper4Colors.toHexString((Color)getValue(DEFAULT_BACKGROUND_COLOR)));
		for(Network n : m_mediator.getAllNetworks())
			m_mediator.getBundle(n).updateBackground();
		config.setProperty("general.backgroundLineColor", Helper4Colors.toHexString((Color)getValue("general.backgroundLineColor")));
		config.setProperty("general.paintScaleValues", Boolean.toString((Boolean)getValue("general.paintScaleValues")));

		config.setProperty("general.fixFileChooserDirectories", Boolean.toString((Boolean)getValue(FIX_FILECHOOSER_DIR_KEY)));
		// Mirrors createGeneralTab, which adds this checkbox only on macOS, so elsewhere there is
		// no control to read.
		if (Mediator.isMacOS()) {
			config.setProperty("general.usesystemfiledialog", Boolean.toString((Boolean)getValue("options.usesystemfiledialog")));
		}
		// extensions page
		final boolean sienaWasActive = config.getBoolean("active.siena.extension", true);

		final ExtensionManager extensionManager = m_mediator.getExtensionManager();
		for(ExtensionConfig c : extensionManager.getExtensionList()) {
			// The checkbox key is the extension's display name, so two extensions with the same
			// friendly name share one control.
			boolean active = (Boolean)getValue(getExtensionDisplayName(c));
			extensionManager.setEnabled(c, active);
		}
		config.setProperty("active.siena.extension", Boolean.toString((Boolean)getValue("active.siena.extension")));

		// R page
		if(sienaWasActive && rTabCreated) {
			// The radio index encodes both booleans: 0 means R from the system path, 1 means an
			// external instance.
			config.setProperty("use R in system path", Boolean.toString(((Integer)getValue("RStart")) == 0));
			config.setProperty("<html>use external R instance:</html>", Boolean.toString(((Integer)getValue("RStart")) == 1));
			config.setProperty("path to R (if not in path)", getValue("path to R (if not in path)"));
			config.setProperty("servername or ip", getValue("servername or ip"));
			config.setProperty("port", Integer.toString(((Integer)getValue("port"))));
		}

		// Each active extension stores its own options; a Throwable from one is logged and the
		// loop continues with the rest, so the flags below still get cleared.
		for(Extension ext : extensionManager.getActiveExtensions()) {
			try {
				ext.applyOptions(config);
			} catch(Throwable t) {
				logger.error("cannot apply options for extension " + ext.getFriendlyName(), t);
			}
		}

		unsavedChanges = false;
		unsavedRChanges = false;
	}

	/**
	 * Writes only the R settings and calls setDefault on each control after storing it. It is
	 * reached only from the R tab's button, so the R controls exist. unsavedChanges is left as it
	 * is.
	 */
	private void  applyRChanges() {
		final Configuration config = getConfig();
		final boolean sienaWasActive = config.getBoolean("active.siena.extension", true);

		if(sienaWasActive) {
			config.setProperty("use R in system path", Boolean.toString(((Integer)getValue("RStart")) == 0));
			config.setProperty("<html>use external R instance:</html>", Boolean.toString(((Integer)getValue("RStart")) == 1));
			setDefault("RStart");
			config.setProperty("path to R (if not in path)", getValue("path to R (if not in path)"));
			setDefault("path to R (if not in path)");
			config.setProperty("servername or ip", getValue("servername or ip"));
			setDefault("servername or ip");
			config.setProperty("port", Integer.toString(((Integer)getValue("port"))));
			setDefault("port");
			unsavedRChanges = false;
		}

	}

	@Override
	protected void doReset() {
		resetComponents();
		unsavedChanges = false;
		unsavedRChanges = false;
	}

	private void createGeneralTab() {
		final Configuration config = getConfig();
		// Shared by every general-tab control, so any edit there marks the dialog as having
		// unsaved changes.
		final ChangeListener defaultChangeListener = e -> {
			unsavedChanges = true;
		};

		// antialiasing
		addCheckbox(Lang.getString("options.antialiasing.enable"), config.getBoolean("general.enableAntiAliasing"), "general.enableAntiAliasing", defaultChangeListener);
		addCheckbox(Lang.getString("options.enableSloppyPaint"), config.getBoolean("general.enableSloppyPaint"), "general.enableSloppyPaint", defaultChangeListener);
		addInt(config.getInt("general.quicklayout.maxNodesFullStress", 1500), Lang.getString("options.quicklayout.maxNodesFullStress"), "general.quicklayout.maxNodesFullStress", defaultChangeListener);
		addInt(config.getInt("general.drawing.maxNodesAndLinks", 10000), Lang.getString("options.antialiasing.maxNodesAndLinks"), "general.drawing.maxNodesAndLinks", defaultChangeListener);
		addCheckbox(Lang.getString("options.paintNodesAboveEdges"), config.getBoolean("general.paintNodesAboveEdges", true), "general.paintNodesAboveEdges", defaultChangeListener);
		// Slider from 0 to 10 in steps of 0.1.
		addDoubleSlider(Lang.getString("options.multiEdgeDistance"), 0, 10, config.getDouble("general.multiEdgeDistance"), 0.1, "general.multiEdgeDistance", defaultChangeListener);
		addInt(config.getInt("decimal places for numbers", 3), "decimal places", "decimal places for numbers", defaultChangeListener);
		setVSpace(30);
		// There is no default for this getString, so the property must hold a string Color.decode
		// accepts, such as "#FFFFFF".
		addColorchooser(Lang.getString("options.backgroundColor"), Color.decode(config.getString(DEFAULT_BACKGROUND_COLOR)), DEFAULT_BACKGROUND_COLOR, defaultChangeListener);
		endVSpace();
		addColorchooser(Lang.getString("options.backgroundLineColor"), Color.decode(config.getString("general.backgroundLineColor")), "general.backgroundLineColor", defaultChangeListener);
		addCheckbox(Lang.getString("options.paintScaleValues"), config.getBoolean("general.paintScaleValues", true), "general.paintScaleValues", defaultChangeListener);
		addCheckbox(Lang.getString("options.fixFileChooserDirectories"), config.getBoolean("general.fixFileChooserDirectories", false), FIX_FILECHOOSER_DIR_KEY, defaultChangeListener);
		if (Mediator.isMacOS()) {
			// Added without a change listener, so toggling it does not mark the dialog as unsaved.
			addCheckbox(Lang.getString("options.usesystemfiledialog"), config.getBoolean("general.usesystemfiledialog", true), "options.usesystemfiledialog");
		}

	}


	private void createExtensionsTab() {

		final Configuration config = getConfig();
		final ChangeListener defaultChangeListener = e -> {
			unsavedChanges = true;
		};

		// The R-extension switch lives on this tab under the same key as its property.
		addCheckbox(Lang.getString("options.r.activate"), config.getBoolean("active.siena.extension", true), "active.siena.extension", defaultChangeListener);
		// Separate constraints for the extended panel, so extension rows count from row 0 inside
		// it, apart from mainLayout.
		final GridBagConstraints newLayout = new GridBagConstraints();
		newLayout.anchor = GridBagConstraints.WEST;
		newLayout.ipadx = 0;
		newLayout.gridx = 0;
		newLayout.gridy = 0;
		newLayout.weightx = 0;
		setPanelLayout(extended, newLayout);
		final ExtensionManager extensionManager = m_mediator.getExtensionManager();
		for(ExtensionConfig c : extensionManager.getExtensionList()) {
			final String name = getExtensionDisplayName(c);
			addCheckbox(name, extensionManager.isEnabled(c), name, defaultChangeListener);
		}
		setPanelLayout(getTab("extensions"), mainLayout);
		mainLayout.weightx = 1;
		// The extension panel spans both columns and stretches horizontally; these values remain
		// in mainLayout afterwards.
		mainLayout.gridwidth = 2;
		mainLayout.fill = GridBagConstraints.HORIZONTAL;
		currentPanel.add(extended, mainLayout);
		// Moves to the next row so the detect button lands below the extension list.
		mainLayout.gridy += 1;

		addButton("detect", new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				// The rescan and rebuild are deferred to a later event-queue turn rather than run
				// inside the click handler.
				SwingUtilities.invokeLater(new Runnable() {
					@Override
					public void run() {
				        extensionManager.detectExtensions();
				        final JPanel tab = getTab("extensions");
					    // The panel is emptied and refilled. The rebuilt checkboxes get no change
					    // listener, so toggling them after a detect does not set unsavedChanges.
					    extended.removeAll();

					    final GridBagConstraints newLayout = new GridBagConstraints();
					    newLayout.anchor = GridBagConstraints.WEST;
					    newLayout.ipadx = 0;
					    newLayout.gridx = 0;
					    newLayout.gridy = 0;
					    newLayout.weightx = 0;
					    setPanelLayout(extended, newLayout);
					    for(ExtensionConfig c : extensionManager.getExtensionList()) {
					    	final String name = getExtensionDisplayName(c);
							addCheckbox(name, extensionManager.isEnabled(c), name);
						}
						setPanelLayout(getTab("extensions"), mainLayout);
					    tab.revalidate();
					    tab.repaint();
					}
				});
			}
		}, "detect extensions");
		addLabel("<html><br><b>for changes to take effect, caldenia must be restarted");
	}

	/**
	 * The returned string is both the checkbox label and the key doApply uses to read each
	 * extension's state.
	 */
	private String getExtensionDisplayName(ExtensionConfig c) {
		return "<html>activate " + c.getFriendlyName();
	}

	private void createRTab() {
		final Configuration config = getConfig();
		// R-tab edits set both flags, so they count for closing and for the install prompt.
		final ChangeListener defaultChangeListener = e -> {
			unsavedChanges = true;
			unsavedRChanges = true;
		};

		// The order of the radio items fixes the 0/1 index that doApply and applyRChanges decode.
		addRadiobuttonControl("RStart", defaultChangeListener, new RadioItems("use R in system path", new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				enableItem("path to R (if not in path)", false);
			}
		}), new RadioItems("<html>use external R instance:</html>", new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				enableItem("path to R (if not in path)", true);
			}
		}));

		addDirPicker("path to R (if not in path)", config.getString("path to R (if not in path)"), defaultChangeListener);
		// The path picker starts enabled only when system-path R is off; a missing flag counts as
		// true, so it starts disabled.
		enableItem("path to R (if not in path)", !config.getBoolean("use R in system path", true));
		setValue("RStart", config.getBoolean("use R in system path", true) ? 0 : 1);
		addText("servername or ip", config.getString("servername or ip", "localhost"), "servername or ip", defaultChangeListener);
		// Port defaults to 6311 when not configured.
		addInt(config.getInt("port", 6311), "port", "port", defaultChangeListener);

		addButton("Install required R libraries", new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// if there are unsaved changes to the R configuration ask whether to save them
				if ( unsavedRChanges ) {
					final int res = JOptionPane.showConfirmDialog( ConfigDialog.this,
							"There are unsaved changes to the R configuration.\nSave and apply them before installation?",
							"Unsaved changes", JOptionPane.YES_NO_CANCEL_OPTION, JOptionPane.QUESTION_MESSAGE );

					if ( res == JOptionPane.CANCEL_OPTION )
						return;
					else if ( res == JOptionPane.YES_OPTION )
						applyRChanges();
				}

				// The packages to install are passed as one comma-separated string.
				new InstallDialog(ConfigDialog.this, "Rserve,igraph");
			}
		}, "");

	}


}
