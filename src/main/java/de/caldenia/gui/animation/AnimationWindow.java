/*
 * Shows an animation from an AnimationHandler in a dialog with a graph view and a control panel.
 * The panel offers stepping, playing, jumping to a network by number, choosing a collection and
 * setting speed. Each control handler disables the competing controls and calls doAnimate on the
 * handler, and updateControls re-enables them from the handler's state (position, first or last,
 * playing). Playback runs doAnimate(PLAY) on a separate daemon thread, while stepping and jumping
 * call it on the calling thread. The slider value goes to the handler as the animation speed and
 * is persisted under the dialog key. Export hands off to the handler for SVG or to SigmaJSExport
 * otherwise.
 */
package de.caldenia.gui.animation;

import de.caldenia.base.Mediator;
import de.caldenia.base.Network;
import de.caldenia.collections.NetworkSet;
import de.caldenia.gui.AbstractDialog;
import de.caldenia.gui.IOManager;
import de.caldenia.gui.util.filechooser.FileChooser;
import de.caldenia.gui.util.filechooser.NewExtensionFileFilter;
import de.caldenia.util.ConfigurationManager;

import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.io.File;
import java.util.Hashtable;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSlider;
import javax.swing.JTextField;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import org.apache.commons.configuration2.Configuration;
import org.calderio.graphml.P.DefaultGraph2DRenderer;
import org.calderio.graphml.P.Graph2DView;

/**
 * The Animation Window to display any Animation generated with the use of the {@link AnimationHandler}. It contains the
 * view containing the animation, two buttons for the functionality to go one frame backward and one forward, one
 * button for the functionality to play/stop the animation which is run in its own thread, and a slider to set the
 * waiting time between the frames. The fields are updated by calling the updateControls() method and the maxRect (the
 * union of all rectangles of the networks) is used to fit the view.
 * 
 */
public class AnimationWindow extends AbstractDialog {

	private static final long serialVersionUID = -7287051685160761556L;

	private static final String ANIMATION_DIALOG_TITLE = "AnimationDialog";

	private static final double DETAIL_THRESHOLD = 0.1;

	private Graph2DView view;

	private final AnimationHandler ah;

	// represents the union of all bounds of the networks to fix the
	// displaying-frame
	// of the animated network
	private Rectangle maxRect = null;

	private JPanel animationPanel;
	private JPanel controlPanel;
	private JButton nextButton;
	private JButton previousButton;
	private JButton playButton;

	protected JButton exportButton;
	private ImageIcon nextIcon;
	private ImageIcon previousIcon;
	private ImageIcon playIcon;
	private ImageIcon stopIcon;
	private JSlider speedSlider;

	// default settings
	private final int SPEED_MIN = 0;
	private final int SPEED_MAX = 10;

	/**
	 * The default of 5 is the middle of the 0 to 10 slider range. retrieveConfiguration may
	 * replace it, and it reaches the slider only when setValue(speedInit) runs.
	 */
	private int speedInit = 5;

	private final JLabel animationSpeedLabel = new JLabel("speed");
	private JTextField currentIndexField;
	private JLabel totalIndexLabel;

	private JComboBox<NetworkSet> collectionBox;

	/**
	 * Initialization of the animation window.
	 */
	public AnimationWindow(Mediator mediator, AnimationHandler ah) {
		super(ANIMATION_DIALOG_TITLE, ah.getTitle(), mediator);
		this.ah = ah;
		this.initDialog();
		// Setting the slider again after initDialog applies speedInit as it stands at this point.
		// If the value differs from the current one, the slider's change listener forwards it to
		// the handler.
		speedSlider.setValue(this.speedInit);
	}

	/**
	 * 
	 * Sets the default properties of the animation view and fits the view to the maxRect, a union of the bounds of all
	 * networks.
	 * 
	 */
	protected void updateAnimationView() {
		view.setGraph2D(ah.getAnimationGraph());
		view.setAntialiasedPainting(ConfigurationManager.getConfig()
				.getBoolean("general.enableAntiAliasing"));
		view.setScrollStepSize(20, 30);
		view.setPaintDetailThreshold(0.1);
		// update size
		this.maxRect = m_mediator.getBundle(ah.getNetworkList().get(0))
				.getView().getVisibleRect();
		// maxRect starts as the first network's visible rectangle and each network's rectangle is
		// unioned in, the first one again without effect. The network list must be non-empty
		// because get(0) is read first.
		for (Network n : ah.getNetworkList()) {
			final Graph2DView v2 = m_mediator.getBundle(n).getView();
			this.maxRect.add(v2.getVisibleRect());
		}
		// Refitting on every resize keeps the whole union of network areas in view whatever size
		// the dialog takes.
		view.addComponentListener(new ComponentAdapter() {
			public void componentResized(ComponentEvent e) {
				fitToMaxRectangle();
			}
		});
		((DefaultGraph2DRenderer) view.getGraph2DRenderer())
				.setDrawEdgesFirst(ConfigurationManager.getConfig()
						.getBoolean("general.paintNodesAboveEdges"));

		fitToMaxRectangle();
	}

	/**
	 * Setting the world rectangle limits the scrollable area to maxRect, and fitRect then zooms so
	 * that area fills the view.
	 */
	private void fitToMaxRectangle() {
		view.setWorldRect(this.maxRect.x, this.maxRect.y, this.maxRect.width,
				this.maxRect.height);
		view.fitRect(this.maxRect);
		view.getGraph2D().updateViews();
	}

	/**
	 * 
	 * Adjusts the view-property of the dialog to the case that not all networks can be compared by themself.
	 * 
	 */
	public void disableAnimationWindow() {
		// Shows the graph but disables every navigation control and replaces the position display
		// with "NA", and nothing in this method re-enables them.
		view.setGraph2D(ah.getAnimationGraph());
		view.getGraph2D().updateViews();
		speedSlider.setEnabled(false);
		previousButton.setEnabled(false);
		nextButton.setEnabled(false);
		playButton.setEnabled(false);
		currentIndexField.setText("");
		currentIndexField.setEnabled(false);
		currentIndexField.setEditable(false);
		totalIndexLabel.setText(" " + "/" + " " + "NA");
	}

	private JPanel createControlPanel() {
		this.controlPanel = new JPanel(new GridBagLayout());
		nextIcon = createImageIcon("22x22/player_fwd.png");
		previousIcon = createImageIcon("22x22/player_rew.png");
		playIcon = createImageIcon("22x22/player_play.png");
		stopIcon = createImageIcon("22x22/player_stop.png");

		previousButton = new JButton(previousIcon);
		nextButton = new JButton(nextIcon);
		playButton = new JButton(playIcon);
		playButton.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				// simply switch between play/stop states
				if (ah.getIsPlaying()) {
					playButton.setIcon(playIcon);
					playButton.setEnabled(false);
					ah.setPlaying(false);
				} else {
					previousButton.setEnabled(false);
					nextButton.setEnabled(false);
					collectionBox.setEnabled(false);
					ah.setPlaying(true);
					Thread animationThread = new Thread(new Runnable() {
						@Override
						public void run() {
							ah.doAnimate(AnimationHandler.AnimationMode.PLAY);
							playButton.setIcon(playIcon);
						}
					}, "network animation daemon");
					// set Thread to daemon state
					animationThread.setDaemon(true);
					animationThread.start();

					playButton.setIcon(stopIcon);
				}
			}
		});
		// The other controls stay disabled after doAnimate(NEXT) until updateControls is called,
		// which keeps clicks from overlapping a running step.
		nextButton.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				previousButton.setEnabled(false);
				playButton.setEnabled(false);
				collectionBox.setEnabled(false);
				controlPanel.repaint();
				currentIndexField.setEnabled(false);

				ah.doAnimate(AnimationHandler.AnimationMode.NEXT);
			}
		});
		previousButton.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				nextButton.setEnabled(false);
				playButton.setEnabled(false);
				collectionBox.setEnabled(false);
				currentIndexField.setEnabled(false);

				ah.doAnimate(AnimationHandler.AnimationMode.PREV);
			}
		});
		// The range is 0 to 10 starting at 0 and inverted, so values run from right to left, with
		// "slow" (10) at the left end and "fast" (0) at the right.
		speedSlider = new JSlider(SPEED_MIN, SPEED_MAX, 0);
		speedSlider.setMajorTickSpacing(5);
		speedSlider.setMinorTickSpacing(1);
		speedSlider.setPaintTrack(false);
		speedSlider.setInverted(true);
		// labels at the end of slider
		Hashtable<Integer, JLabel> labelTable = new Hashtable<Integer, JLabel>();
		labelTable.put(0, new JLabel("fast"));
		labelTable.put(10, new JLabel("slow"));

		speedSlider.setLabelTable(labelTable);
		speedSlider.setPaintLabels(true);
		speedSlider.setPaintTicks(true);
		speedSlider.addChangeListener(new ChangeListener() {
			@Override
			public void stateChanged(ChangeEvent e) {
				JSlider source = (JSlider) e.getSource();
				// Only the final value after a drag is forwarded, so the handler gets one speed
				// update per adjustment rather than one per intermediate position.
				if (!source.getValueIsAdjusting())
					ah.setAnimationSpeed(source.getValue());
			}
		});
		speedSlider.setValue(speedInit);

		// text field to display the number of the current network
		currentIndexField = new JTextField("" + ah.getCurrentNetworkIndex(), 2);
		currentIndexField.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				int input;
				try {
					input = Integer.valueOf(currentIndexField.getText());
				} catch (NumberFormatException ex) {
					updateControls();
					return;
				}
				// The field is 1-based, so with 5 networks only 1 to 5 are accepted. Non-numeric
				// or out-of-range input such as "0" or "abc" just restores the display through
				// updateControls.
				if (input < 1 || input > ah.getNumberOfNetworks()) {
					updateControls();
					return;
				}

				currentIndexField.setEditable(false);

				previousButton.setEnabled(false);
				playButton.setEnabled(false);
				nextButton.setEnabled(false);

				// Converts to the handler's 0-based index, for example typed 3 becomes target 2.
				input--;
				ah.setTargetNetworkIndex(input);

				ah.doAnimate(AnimationHandler.AnimationMode.CUSTOM);
			}
		});
		totalIndexLabel = new JLabel(" " + "/" + " " + ah.getNumberOfNetworks());

		// The combo box shares the handler's collection model, and any selection event makes the
		// handler reload the current collection.
		collectionBox = new JComboBox<NetworkSet>(ah.getCollectionModel());
		collectionBox.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				ah.updateCollection();
			}
		});

		JLabel atLabel = new JLabel("collection");

		JPanel nextPreviousPanel = new JPanel(new GridBagLayout());
		// One constraints object is reused and mutated between adds, which works because
		// GridBagLayout keeps its own copy of the constraints at each add.
		GridBagConstraints c = new GridBagConstraints();
		c.insets = new Insets(0, 2, 0, 2);
		c.gridy = 0;
		nextPreviousPanel.add(previousButton, c);
		nextPreviousPanel.add(playButton, c);
		nextPreviousPanel.add(nextButton, c);
		c.insets = new Insets(0, 10, 0, 2);
		nextPreviousPanel.add(currentIndexField, c);
		c.insets = new Insets(0, 2, 0, 2);
		nextPreviousPanel.add(totalIndexLabel, c);

		JPanel speedPanel = new JPanel(new GridBagLayout());
		c.insets = new Insets(0, 4, 0, 4);
		c.fill = GridBagConstraints.HORIZONTAL;
		c.weightx = 0;
		speedPanel.add(this.animationSpeedLabel, c);

		speedPanel.add(speedSlider, c);
		c.insets = new Insets(0, 20, 0, 2);
		speedPanel.add(atLabel, c);
		c.insets = new Insets(0, 2, 0, 2);
		// Only the collection box gets horizontal weight, so it absorbs any extra width in the
		// speed row.
		c.weightx = 1;
		speedPanel.add(collectionBox, c);

		c.insets = new Insets(0, 0, 0, 0);
		c.fill = GridBagConstraints.BOTH;
		// gridx 0 with gridy RELATIVE stacks the navigation row above the speed row.
		c.gridx = 0;
		c.gridy = GridBagConstraints.RELATIVE;
		controlPanel.add(nextPreviousPanel, c);
		controlPanel.add(speedPanel, c);

		return controlPanel;
	}

	/** Returns an ImageIcon loaded from the given path below the image resource folder. */
	private ImageIcon createImageIcon(String path) {
		return new ImageIcon(
				AnimationWindow.class
						.getResource("/de/caldenia/gui/window/resources/img/"
								+ path));
	}

	/**
	 * Previous and next are enabled only when not at the respective end and not playing. Play
	 * stays enabled while playing, unless at the last network, so it can act as stop. For position
	 * 0 of 4 the previous button is disabled, the field shows "1" and the label shows " / 4".
	 */
	protected void updateControls() {
		this.speedSlider.setEnabled(true);

		this.previousButton.setEnabled(!this.ah.isCurrentNetworkFirstNetwork()
				&& !ah.getIsPlaying());
		this.nextButton.setEnabled(!this.ah.isCurrentNetworkLastNetwork()
				&& !this.ah.getIsPlaying());
		this.playButton.setEnabled(!this.ah.isCurrentNetworkLastNetwork());

		currentIndexField.setText("" + (ah.getCurrentNetworkIndex() + 1));
		currentIndexField.setEnabled(true);
		currentIndexField.setEditable(true);
		totalIndexLabel.setText(" " + "/" + " " + ah.getNumberOfNetworks());

		this.collectionBox.setEnabled(!this.ah.getIsPlaying());
	}

	public Graph2DView getView() {
		return this.view;
	}

	@Override
	protected JComponent createDialogComponent() {
		// The view must exist before updateAnimationView fits it. The control panel is built next
		// because updateControls at the end touches its buttons and fields.
		animationPanel = new JPanel(new BorderLayout());

		/**
		 * initializing view for animated networks and adding control panel and view to animationPanel
		 */
		view = new Graph2DView();
		updateAnimationView();
		animationPanel.add(view, BorderLayout.CENTER);
		animationPanel.add(createControlPanel(), BorderLayout.SOUTH);

		// showing dialog in the middle of caldenia client
		setLocationRelativeTo(m_mediator.getWindow());
		setTitle(ah.getTitle());
		updateControls();

		return animationPanel;
	}

	@Override
	protected JComponent createButtonComponent() {
		JPanel pane = createEmptyButtonPane();

		exportButton = new JButton("export");
		exportButton.setMnemonic('e');
		exportButton.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent e) {
				doExport();
			}

		});
		pane.add(exportButton);

		return createButtonPane(8, pane);
	}

	protected void doExport() {
		IOManager iom = m_mediator.getIOManager();
		// The accept-all filter is turned off, SVG is always offered and preselected, and HTML is
		// offered only in DEVEL_MODE.
		FileChooser fc = iom.getFileChooser(IOManager.IOOperation.EXPORT_ANIMATION, null);
		fc.setAcceptAllFileFilterUsed(false);

		NewExtensionFileFilter svg = new NewExtensionFileFilter(
				"SVG Animations (.svg)", "svg");
		NewExtensionFileFilter html = new NewExtensionFileFilter(
				"HTML Animations (.html)", "html");
		fc.addChoosableFileFilter(svg);
		if (Mediator.DEVEL_MODE) {
			fc.addChoosableFileFilter(html);
		}
		fc.setFileFilter(svg);

		if (fc.showDialog(this) == FileChooser.Result.APPROVE) {
			File f = fc.getSelectedFile();
			// Any file whose filter is not the SVG one goes to SigmaJSExport. After either export
			// the chosen directory becomes the default for the next animation export.
			if (fc.getSpecificFilter(f).equals(svg)) {
				ah.doExportTo(f);
			} else {
				SigmaJSExport.doExport(ah.getNetworkList(), f);
			}
			iom.setDefaultDirectory(IOManager.IOOperation.EXPORT_ANIMATION, fc
					.getCurrentDirectory().getAbsolutePath());
		}
	}

	@Override
	protected void doApply() {
		// Both base-dialog actions throw, so this dialog relies on apply and reset never being
		// triggered.
		throw new UnsupportedOperationException(
				"apply button from AbstractDialog disabled");

	}

	@Override
	protected void doReset() {
		throw new UnsupportedOperationException(
				"reset button from AbstractDialog disabled");
	}

	public void dispose() {
		super.dispose();
		// The handler's collection model is released only after the base dialog has been disposed.
		this.ah.disposeCollectionModel();
	}

	@Override
	public void storeConfiguration(Configuration config) {
		super.storeConfiguration(config);
		// Saves the slider position under the dialog key so retrieveConfiguration can restore it
		// as speedInit, falling back to 5 when absent.
		config.setProperty(dialogKey + ".speed", speedSlider.getValue());
	}

	@Override
	public void retrieveConfiguration(Configuration config) {
		super.retrieveConfiguration(config);
		speedInit = config.getInt(dialogKey + ".speed", 5);
	}
}
