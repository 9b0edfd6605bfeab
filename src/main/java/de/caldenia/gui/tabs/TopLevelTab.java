/*
 * Builds an algorithm tab from three regions: the tab card's panel at the top, the active
 * algorithm card's parameter panel in a scroll pane in the centre, and a bottom panel with the
 * source collection choice, a respect-selection box, a same/new tab choice and optionally info and
 * apply buttons. setAlgorithm swaps the parameter panel and resets the options; each change of
 * source, copy or selection choice is pushed to the active card, after which
 * runnabilityStatusChanged recomputes enabled state, text and visibility of the bottom controls
 * from that card. Apply disables the button and painting and hands over to the card;
 * algorithmFinished re-enables painting and refreshes the state. A network change listener counts
 * PRE and POST events and, when they balance, moves the source selection to a collection
 * containing the active network.
 */
package de.caldenia.gui.tabs;

import de.caldenia.analysis.gui.tab.AbstractCollectionsComboBoxModel;
import de.caldenia.base.Mediator;
import de.caldenia.base.Network;
import de.caldenia.base.NetworkChangeEvent;
import de.caldenia.base.NetworkChangeListener;
import de.caldenia.collections.ActiveNetworkDummySet;
import de.caldenia.collections.NetworkSet;
import de.caldenia.gui.search.AlgorithmDescription;
import de.caldenia.gui.search.AlgorithmDescriptionDialog;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ListCellRenderer;

import org.apache.log4j.Logger;

/**
 * The general layout for the algorithms tabs. Contains at the top the tab
 * card, below it the algorithm parameters and below them the row of options
 * and the apply button. Whether the result is put into the same or a new tab
 * is chosen using a {@link CopyComboBox}.
 */
public class TopLevelTab implements TopLevelTabComponent {
	public static final String DEFAULT_APPLY_BUTTON_TEXT = "apply";

	public static final String DEFAULT_ALGODESC_BUTTON_TEXT = "info";

	/**
	 * Used by the renderer to flag a source set that does not contain the active network.
	 */
	private static final Color CAUTIONARY_ORANGE = new Color(0xFF, 0x7F, 0x00);
	
	
	
	public static final String WRONG_COLLECTION_WARNING_TEXT = "the selected collection does not contain the active network";
	

	private static final Logger logger = Logger.getLogger(TopLevelTab.class);

	private final JPanel algoGUIPanel;
	/**
	 * Its acceptNetworkSet filter asks the active card, so with no card no set is accepted.
	 */
	protected final AbstractCollectionsComboBoxModel m_sourceSelection;
	private final JButton m_applyButton;

	protected final JPanel mainPanel = new JPanel();

	private final CopyComboBox m_copyComboBox = new CopyComboBox();
	private final RespectSelectionBox m_restrictSelectionBox = new RespectSelectionBox();

	private final Mediator m_mediator;

	/**
	 * Null until setAlgorithm is first called; the notify methods return early and
	 * runnabilityStatusChanged disables the controls while it is null.
	 */
	private AbstractAlgorithmCard m_activeCard;

	/**
	 * Assigned in createBottomPanel during construction; runnabilityStatusChanged and the renderer
	 * both rely on it.
	 */
	private JComboBox<NetworkSet> sourceSelectionComboBox;

	protected final AbstractTabCard card;
	private final boolean hasOwnApplyButton;
	private final JButton m_algoDescriptionButton;

	public TopLevelTab(final Mediator mediator, AbstractTabCard card,
			boolean hasOwnApplyButton) {
		this.card = card;
		this.hasOwnApplyButton = hasOwnApplyButton;
		m_mediator = mediator;

		m_sourceSelection = new SourceSelectionComboBoxModel();

		algoGUIPanel = new JPanel(new BorderLayout());
		card.setTabComponent(this);

		// See CountingNetworkChangeListener for how nested PRE/POST events are handled.
		m_mediator.addNetworkChangeListener(new CountingNetworkChangeListener());
		// apply button
		m_applyButton = new JButton(DEFAULT_APPLY_BUTTON_TEXT);
		// Starts disabled; runnabilityStatusChanged enables it only when the active card reports
		// it can execute.
		m_applyButton.setEnabled(false);
		m_applyButton.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(final ActionEvent e) {
				doApply();
			}
		});

		m_algoDescriptionButton = new JButton(DEFAULT_ALGODESC_BUTTON_TEXT);
		m_algoDescriptionButton.addActionListener(new ActionListener() {
			
			@Override
			public void actionPerformed(ActionEvent e) {
				new AlgorithmDescriptionDialog(new AlgorithmDescription(m_activeCard),mediator.getWindow());
			}
		});


		// createBottomPanel runs here, after both buttons were created, because it adds them to
		// the bottom panel.
		fillMainPanel(new JScrollPane(algoGUIPanel),card.getPanel(), createBottomPanel());

	}

	protected void fillMainPanel(JScrollPane algoScrollPanel, JPanel nordPanel,
			JPanel botPanel) {
		mainPanel.setLayout(new BorderLayout());

		mainPanel.add(nordPanel, BorderLayout.NORTH);
		mainPanel.add(algoScrollPanel, BorderLayout.CENTER);
		mainPanel.add(botPanel, BorderLayout.SOUTH);

	}

	public JPanel getPanel() {
		return mainPanel;
	}

	private JPanel createBottomPanel() {

		// set up the sub panel
		JPanel bottomSubPanel = new JPanel(new GridBagLayout());
		final GridBagConstraints constraints = new GridBagConstraints();
		constraints.weightx = 1.0;
		constraints.anchor = GridBagConstraints.WEST;
		constraints.fill = GridBagConstraints.HORIZONTAL;

		// create ui components
		JLabel sourceLabel = new JLabel("apply to:");

		// The wrapping renderer keeps the default cell rendering and only changes colours, font
		// and tooltips.
		sourceSelectionComboBox = new JComboBox<NetworkSet>(m_sourceSelection);
		sourceSelectionComboBox
		.setRenderer(new SourceSelectionComboBoxRenderer(
				sourceSelectionComboBox
				.getRenderer()));
		JLabel destinationLabel = new JLabel("result in:");

		// add ui components
		constraints.gridx = 1;
		constraints.gridy = 1;
		bottomSubPanel.add(sourceLabel, constraints);
		constraints.gridx++;
		bottomSubPanel.add(sourceSelectionComboBox, constraints);

		constraints.gridy++;
		bottomSubPanel.add(m_restrictSelectionBox, constraints);

		constraints.gridx = 1;
		constraints.gridy++;
		bottomSubPanel.add(destinationLabel, constraints);
		constraints.gridx++;
		bottomSubPanel.add(m_copyComboBox, constraints);

		// Without an own apply button neither button is placed on the panel, though the apply
		// button still exists and is returned by getApplyButton.
		if (hasOwnApplyButton) {
			constraints.gridx = 1;
			constraints.gridy++;
			constraints.gridwidth = 1;
			bottomSubPanel.add(this.m_algoDescriptionButton, constraints);
			constraints.gridx = 2;
			constraints.gridwidth = 3;
			bottomSubPanel.add(this.m_applyButton, constraints);

		}
		// A JComboBox fires an event for the deselected and for the selected item, so one change
		// can call notifySourceSelection twice.
		sourceSelectionComboBox.addItemListener(new ItemListener() {

			@Override
			public void itemStateChanged(ItemEvent event) {
				notifySourceSelection();
			}

		});

		m_copyComboBox.addItemListener(new ItemListener() {

			@Override
			public void itemStateChanged(ItemEvent event) {
				notifyOptions();
			}

		});

		m_restrictSelectionBox.addItemListener(new ItemListener() {

			@Override
			public void itemStateChanged(ItemEvent event) {
				notifyOptions();
			}

		});

		return bottomSubPanel;
	}

	@Override
	public void setAlgorithm(AbstractAlgorithmCard algo) {
		//is used to unregister from previous network collection
		if( m_activeCard != null){
			m_activeCard.setActiveNetworkSet(null);		
		}
		
		logger.debug("select algorithm: " + algo.getCardName());
		algoGUIPanel.removeAll();

		
		algoGUIPanel.add(algo.getParameterPanel(), BorderLayout.CENTER);
		algoGUIPanel.validate();
		algoGUIPanel.repaint();
		m_activeCard = algo;

		if (m_activeCard != null) {
			resetWorkOnCopy();
		}

		// Passing null always triggers notifySourceSelection in the model's update, so the new
		// card receives the current source selection.
		m_sourceSelection.update(null);

		runnabilityStatusChanged(true);
	}

	private void notifyOptions() {

		if (m_activeCard == null) {
			return;
		}
		// The choices are pushed to the card before the runnability check so that check sees them.
		m_activeCard.setWorkOnCopy(m_copyComboBox.getWorkOnCopy());
		m_activeCard.setRespectSelection(m_restrictSelectionBox.isSelected());
		runnabilityStatusChanged(true);
	}

	private void notifySourceSelection() {

		if (m_activeCard == null) {
			return;
		}
		m_activeCard.setActiveNetworkSet(m_sourceSelection.getSelectedItem());
		runnabilityStatusChanged(true);
	}

	/**
	 * Enables or disables the apply button depending on the active algorithm.
	 */
	@Override
	public void runnabilityStatusChanged(boolean evaluateValueOptions) {

		// With no card all controls are disabled and the restrict box is cleared via update(null,
		// null).
		if (m_activeCard == null) {
			m_applyButton.setEnabled(false);
			sourceSelectionComboBox.setEnabled(false);
			m_copyComboBox.setEnabled(false);
			this.m_restrictSelectionBox.update(null,null);
			m_applyButton.setText(DEFAULT_APPLY_BUTTON_TEXT);
			return;
		}
		m_applyButton.setText(m_activeCard.getApplyText());
		// evaluateValueOptions is passed through unchanged to the card's canExecute.
		m_applyButton.setEnabled(m_activeCard.canExecute(evaluateValueOptions));
		m_applyButton.setVisible(m_activeCard.showApplyButton());
		// Each combo box is enabled only when the card itself is enabled and also allows that
		// particular choice.
		sourceSelectionComboBox.setEnabled(m_activeCard.isEnabled()
				&& m_activeCard.enableSourceSelectionBox());
		m_copyComboBox.setEnabled(m_activeCard.isEnabled()
				&& m_activeCard.canWorkOnCopy());
		this.m_restrictSelectionBox.update(
				m_sourceSelection.getSelectedItem(), m_activeCard);

	}

	public void becomesVisible() {
		card.becomesVisible();
		m_sourceSelection.becomesVisible();
	}

	public void becomesInvisible() {
		card.becomesInvisible();
		m_sourceSelection.becomesInvisible();
	}

	public AbstractTabCard getCard() {
		return card;
	}

	public String getTabName() {
		return card.getCardName();
	}

	/**
	 * Returns the apply button of this tab.
	 * 
	 * @return the apply button of this tab
	 */
	public JButton getApplyButton() {
		return m_applyButton;
	}

	@Override
	public void algorithmFinished(boolean success) {
		if (success) {
			// Only a successful run into a new tab resets the copy choice to the card's default;
			// otherwise the user's choice stays.
			if (m_copyComboBox.getWorkOnCopy()) {
				resetWorkOnCopy();
			}
		}
		selectCorrectCollection();
		// Reverses the painting suspension made in doApply.
		m_mediator.setPaintEnabled(true);
		runnabilityStatusChanged(true);
	}

	protected void resetWorkOnCopy() {
		// Requires a non-null active card; notifyOptions then pushes the reset choice to it.
		m_copyComboBox.setWorkOnCopy(m_activeCard.workOnCopyDefault());
		m_copyComboBox.setEnabled(m_activeCard.canWorkOnCopy());
		notifyOptions();

	}

	/**
	 * Called when the apply button fires an action.
	 */
	protected void doApply() {
		// Button and painting stay disabled until algorithmFinished re-enables them.
		m_applyButton.setEnabled(false);
		m_mediator.setPaintEnabled(false);
		card.doApply();
	}

	private final class CountingNetworkChangeListener implements
	NetworkChangeListener {

		/**
		 * Depth of nested changes: PRE, PRE, POST, POST gives 1, 2, 1, 0, so reselection runs once
		 * after the outermost change. Events of other types leave the count unchanged and trigger
		 * reselection while it is 0.
		 */
		private int events;

		@Override
		public void onNetworkChangeEvent(NetworkChangeEvent e) {
			if (NetworkChangeEvent.EventType.PRE.equals(e.getType())) {
				events++;
			} else if (NetworkChangeEvent.EventType.POST.equals(e.getType())) {
				events--;
			}
			// A negative count is only logged and kept, so reselection then waits until the count
			// is back at 0.
			if (events < 0) {
				logger
				.error(	"NetworkChangeEvent Stack is negative, this should not happen. Make sure Pre and Post event are used together each time.");
			}

			if (events == 0) {
				selectCorrectCollection();
			}
		}

	}

	/**
	 * Acts only when the selection is a collection without the active network: it picks the first
	 * selectable collection, in model order, that contains it, or else the active network dummy
	 * set. Setting the selection fires the item listener, which passes the set to the card.
	 */
	private void selectCorrectCollection() {
		NetworkSet selectedItem = m_sourceSelection.getSelectedItem();
		if (selectedItem == null){
			return;
		}

		if (!selectedItem.isCollection()){
			return;
		}

		Network activeNetwork = m_mediator.getActiveNetwork();

		if (activeNetwork == null){
			return;
		}
		
		if (!selectedItem.contains(activeNetwork)) {
			NetworkSet firstWithActiveNetwork = null;
			for (NetworkSet networkSet : m_sourceSelection
					.getSelectableNetworkSets()) {
				if (!networkSet.isCollection()){
					continue;
				}
				if (networkSet.contains(activeNetwork)) {
					firstWithActiveNetwork = networkSet;
					break;
				}
			}
			if (firstWithActiveNetwork == null){
				firstWithActiveNetwork = ActiveNetworkDummySet.getInstance(m_mediator);
			}

			m_sourceSelection.setSelectedItem(firstWithActiveNetwork);
		}

	}

	private final class CopyComboBox extends JComboBox<String> {

		private CopyComboBox() {
			// Index 0 means same tab and index 1 new tab; getWorkOnCopy is true only for index 1.
			super(new String[] { "same tab", "new tab" });
		}

		public boolean getWorkOnCopy() {
			return getSelectedIndex() == 1;
		}

		public void setWorkOnCopy(boolean copy) {
			setSelectedIndex(copy ? 1 : 0);
		}
	}

	private final class SourceSelectionComboBoxModel extends
	AbstractCollectionsComboBoxModel {

		private SourceSelectionComboBoxModel() {
			super(m_mediator);
		}

		@Override
		public void update(NetworkSet networkSet) {
			// The selection is compared by reference before and after the update; a reset with
			// null, no card, the card already using this set, or a changed selection each lead to
			// notifySourceSelection.
			NetworkSet previousSelection = getSelectedItem();
			super.update(networkSet);
			// pass the selection on when it was reset or has changed
			if (networkSet == null || m_activeCard == null
					|| m_activeCard.getActiveNetworkSet() == networkSet
					|| previousSelection != getSelectedItem()) {
				notifySourceSelection();
			}
		}

		@Override
		protected boolean acceptNetworkSet(NetworkSet networkSet) {
			if (m_activeCard == null) {
				return false;
			}
			return m_activeCard.acceptNetworkSet(networkSet);
		}

	}

	private final class SourceSelectionComboBoxRenderer implements
	ListCellRenderer<NetworkSet> {

		private final ListCellRenderer<? super NetworkSet> renderer;
		/**
		 * Captured on the first render and used later to undo the warning styling.
		 */
		private Color originalForeground;
		private Color comboboxForeground;
		private Font originalFont;

		public SourceSelectionComboBoxRenderer(
				ListCellRenderer<? super NetworkSet> renderer) {
			this.renderer = renderer;
		}

		@Override
		public Component getListCellRendererComponent(
				JList<? extends NetworkSet> list, NetworkSet value, int index,
				boolean isSelected, boolean cellHasFocus) {
			Network activeNetwork = m_mediator.getActiveNetwork();
			Component component = renderer.getListCellRendererComponent(list,
					value, index, isSelected, cellHasFocus);

			if (originalForeground == null) {
				originalForeground = component.getForeground();
				comboboxForeground = sourceSelectionComboBox.getForeground();
				originalFont = component.getFont();
			}

			// A null value or no active network counts as no warning. The combo box's own
			// foreground and tooltip are also set on each call, so the last rendered cell decides
			// them.
			if (activeNetwork != null && value != null && !value.contains(activeNetwork)) {
				component.setForeground(CAUTIONARY_ORANGE);
				sourceSelectionComboBox.setForeground(CAUTIONARY_ORANGE);
				
				if (component instanceof JComponent) {

					((JComponent)component).setToolTipText(WRONG_COLLECTION_WARNING_TEXT);
				}
				sourceSelectionComboBox.setToolTipText(WRONG_COLLECTION_WARNING_TEXT );
				// Bold is derived from the captured original font, so repeated renders do not
				// stack styles.
				component.setFont(originalFont.deriveFont(Font.BOLD));

			} else {
				component.setForeground(originalForeground);
				sourceSelectionComboBox.setForeground(comboboxForeground);
				
				if (component instanceof JComponent) {
					((JComponent)component).setToolTipText(null);
				}
				sourceSelectionComboBox.setToolTipText(null );
				component.setFont(originalFont);

			}

			return component;
		}

	}

}
