/*
 * Provides a Swing settings card for specifying a Siena model from a Siena-compatible network set.
 * Two tables let the user give each numeric node or dyad attribute a role (ignore, constant or
 * changing covariate, or behavior for nodes), and two combo boxes pick optional missings and
 * structurally determined dyad attributes. runAlgorithm sorts these choices into name lists and
 * passes them to the shared SienaConnector instance, which creates the data object. The fill
 * methods set the same controls from coded role maps, building the panel first. A deprecated panel
 * of fit buttons lives inside the attribute pane; addOrUpdateFitButtons adds it, and each run
 * removes it.
 */
package de.caldenia.rSiena.gui;

import de.caldenia.attributes.AttributeInterface;
import de.caldenia.attributes.AttributeStructure;
import de.caldenia.attributes.AttributeStructure.AttributeCategory;
import de.caldenia.attributes.AttributeStructure.AttributeScope;
import de.caldenia.attributes.AttributeStructure.AttributeType;
import de.caldenia.attributes.DyadAttribute;
import de.caldenia.base.Mediator;
import de.caldenia.base.Network;
import de.caldenia.collections.NetworkCollection;
import de.caldenia.collections.NetworkSet;
import de.caldenia.gui.tabs.AttributeFactory;
import de.caldenia.gui.tabs.option.AttributeDropdownTableOptionItem;
import de.caldenia.gui.tabs.option.DummyCaldeniaOptionItem;
import de.caldenia.gui.util.AttributeStructureComboBox;
import de.caldenia.gui.util.DyadAttributeComboBox;
import de.caldenia.rSiena.SienaConnector;
import de.caldenia.rSiena.modelfit.RSienaDataManager;
import de.caldenia.rSiena.modelfit.layout.SimulatedShortestPathsCalculator;
import de.caldenia.rconsole.RConnectionHandler;
import de.caldenia.visualization.layout.gui.tab.AbstractCollectionTaskCard;
import de.caldenia.visualization.layout.stress2.SienaSimulationAggregation;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

import org.apache.log4j.Logger;
import org.calderio.graphml.h.Node;
import org.rosuda.REngine.REXPMismatchException;
import org.rosuda.REngine.REngineException;

public final class SienaCard extends AbstractCollectionTaskCard<SienaConnector>{

	private static final Logger LOGGER = Logger.getLogger(SienaCard.class);

	private static final String IGNORE = "ignore";
	private static final String BEHAVIOR = "behavior";
	private static final String CHANGING_COVARIATE = "changing covariate";
	private static final String CONSTANT_COVARIATE = "constant covariate";
	public static final String EMPTY_ATTRIBUTES = "- none -";
	/**
	 * Sentinel entry for both combo boxes: it yields no attribute, and runAlgorithm recognises it
	 * by identity, sending EMPTY_ATTRIBUTES as the name instead.
	 */
	private static final AttributeFactory<DyadAttribute> NONE = new AttributeFactory<DyadAttribute>(EMPTY_ATTRIBUTES, null, AttributeScope.DYAD) {
		@Override
		public DyadAttribute getAttribute(Network network) {
			return null;
		}
	};

	private static final String CARD_NAME = "siena";

	private static final String APPLY_BUTTON_LABEL = "specify model";

	private SienaNodeTable nodeAttributes;
	private SienaDyadTable dyadAttributes;

	private AttributeStructureComboBox<DyadAttribute> missingsSelection;
	private AttributeStructureComboBox<DyadAttribute> structDetSelection;

	private String m_answerName;
	private JPanel m_fitButtonsPanel;
	private SimulatedShortestPathsCalculator m_simShortestPathsCalculator;
	@Deprecated
	private JPanel m_attributePane;

	public SienaCard(Mediator md){
		super(CARD_NAME,md, new SienaConnector(md));
		// Registers this card with the inherited algorithm object right after the superclass has
		// been built with a new connector.
		algorithm.registerSienaCard(this);
	}

	@Override
	public String getApplyText() {
		return APPLY_BUTTON_LABEL;
	}

	@Override
	protected boolean acceptNetworkCollection(NetworkCollection n) {
		return super.acceptNetworkCollection(n) && n.isSienaCompatible();
	}

	@Override
	public boolean canExecute(boolean useSelection) {
		// When only the selection is used, the active network set must also be Siena-compatible;
		// without a selection, the superclass check alone decides.
		return super.canExecute(useSelection) && (!useSelection || getActiveNetworkSet().isSienaCompatible());
	}

	@Override
	protected void setParameters(){
		// Hands the active network set to the shared connector instance returned by getInstance.
		SienaConnector.getInstance().setActiveNetworkCollection(getActiveNetworkSet());
	}


	@Override
	public void runAlgorithm() {
		// remove fit buttons from tab
		removeFitButtons();

		LinkedList<String> changingNodes = new LinkedList<String>();
		LinkedList<String> constantNodes = new LinkedList<String>();
		LinkedList<String> behaviorNodes = new LinkedList<String>();

		// Each attribute name maps to the role label chosen in the table; labels other than the
		// three role constants, such as ignore, land in no list.
		Map<String, String> potNodes = nodeAttributes.getValue();
		for (String name : potNodes.keySet()) {
			String type = potNodes.get(name);
			if (type == CONSTANT_COVARIATE) {
				constantNodes.add(name);
			} else if (type == CHANGING_COVARIATE) {
				changingNodes.add(name);
			} else if (type == BEHAVIOR) {
				behaviorNodes.add(name);
			}
		}

		LinkedList<String> changingDyads = new LinkedList<String>();
		LinkedList<String> constantDyads = new LinkedList<String>();

		// Dyad attributes have no behavior role, so only the two covariate lists are filled.
		Map<String, String> potDyads = dyadAttributes.getValue();
		for (String name : potDyads.keySet()) {
			String type = potDyads.get(name);
			if (type == CONSTANT_COVARIATE) {
				constantDyads.add(name);
			} else if (type == CHANGING_COVARIATE) {
				changingDyads.add(name);
			}
		}

		// With the NONE entry selected, the name stays "- none -", and that literal string is what
		// the connector receives.
		String missingsAttributeName = EMPTY_ATTRIBUTES;
		String structDetAttributeName = EMPTY_ATTRIBUTES;

		if (missingsSelection.getValue() != NONE) {
			missingsAttributeName = missingsSelection.getValue().getName();
		}
		if (structDetSelection.getValue() != NONE) {
			structDetAttributeName = structDetSelection.getValue().getName();
		}

		// disable button to overvent repeatedly clicking
		setEnabled(false);
		// The card stays disabled after a successful call; only a false result re-enables it for
		// another try.
		if (!SienaConnector.getInstance().createSienaDataObject(getActiveNetworkSet(), changingNodes, constantNodes, behaviorNodes, changingDyads, constantDyads, missingsAttributeName, structDetAttributeName)) {
			// not working -> alow for another attempt
			setEnabled(true);
		}

	}

	/**
	 * Keys are attribute names and values are role codes; "missings" and "structDets" select the
	 * matching combo entry. If several keys carry the same code, the one iterated last wins, and
	 * HashMap order is unspecified.
	 */
	public void fillMissings(HashMap<String, String> atts) {
		// ensures tab creation
		getParameterPanel();
		// getParameterPanel above must run first so that the combo boxes exist; otherwise they
		// would still be null here.
		for (String key : atts.keySet()) {
			if (atts.get(key).equals("missings")) {
				missingsSelection.setValue(key);
			}
			if (atts.get(key).equals("structDets")) {
				structDetSelection.setValue(key);
			}
		}
	}

	/**
	 * Translates coded roles into table labels. For example, {age: "cCov", smoke: "vCov", sex:
	 * "x"} becomes age as constant covariate, smoke as changing covariate and sex as ignore; null
	 * values are skipped and get no entry.
	 */
	public void fillNodeAttributes(HashMap<String, String> atts) {
		// ensures tab creation
		getParameterPanel();
		Map<String,String> atts2 = new HashMap();
		for (String key : atts.keySet()) {
			if (atts.get(key) == null) {
				continue;
			}
			if (atts.get(key).equals("behavior")) {
				atts2.put(key, BEHAVIOR);
			} else if (atts.get(key).equals("cCov")) {
				atts2.put(key, CONSTANT_COVARIATE);
			} else  if (atts.get(key).equals("vCov")) {
				atts2.put(key, CHANGING_COVARIATE);
			} else {
				atts2.put(key, IGNORE);
			}
		}
		nodeAttributes.setValue(atts2);
	}

	/**
	 * Same translation for dyads: "dycCov" means constant covariate, "dyvCov" means changing
	 * covariate, and any other non-null code means ignore.
	 */
	public void fillDyadAttributes(HashMap<String, String> atts) {
		// ensures tab creation
		getParameterPanel();
		Map<String,String> atts2 = new HashMap();
		for (String key : atts.keySet()) {
			if (atts.get(key) == null) {
				continue;
			}
			if (atts.get(key).equals("dycCov")) {
				atts2.put(key, CONSTANT_COVARIATE);
			} else  if (atts.get(key).equals("dyvCov")) {
				atts2.put(key, CHANGING_COVARIATE);
			} else {
				atts2.put(key, IGNORE);
			}
		}
		dyadAttributes.setValue(atts2);
	}

	/**
	 * Base table for both scopes: it lists numeric attributes and offers ignore, constant
	 * covariate and, where possible, changing covariate as choices.
	 */
	private abstract class SienaTableOptionItem<AttributeClass extends AttributeStructure> extends AttributeDropdownTableOptionItem<AttributeClass, String> {

		protected Set<String> potentialChangingCovs;

		{
			// Starts empty rather than null, so getPossibleOptions works even before getAttributes
			// has filled it.
			potentialChangingCovs = Collections.emptySet();
		}

		public SienaTableOptionItem(AttributeScope scope) {
			super(scope, IGNORE, "use as");
		}

		@Override
		protected Collection<String> getAttributes() {
			// Changing covariates are checked on every network except the last. With 3 networks,
			// meets holds the first two; with 2 or fewer, no attribute can be a changing
			// covariate.
			List<Network> nets = activeNetworkSet.getNetworks();
			List<Network> meets = new ArrayList<Network>();
			for (int i = 0; i < nets.size() - 1; i++) {
				meets.add(nets.get(i));
			}
			if (nets.size() > 2) {
				// This field is state that getPossibleOptions reads later, so getAttributes must
				// run before the options are built.
				potentialChangingCovs = getCommonAttributes(meets);
			} else {
				potentialChangingCovs = Collections.emptySet();
			}

			// only use numerical attributes
			Set<? extends AttributeStructure> attributes = getAttributeManager(activeNetworkSet.getNetwork(0)).getAttributes();
			List<String> names = new ArrayList<String>();
			for (AttributeStructure attribute : attributes) {
				if (AttributeCategory.Number.contains(attribute.getType())) {
					names.add(attribute.getName());
				}
			}

			return names;
		}

		protected abstract Set<String> getCommonAttributes(List<Network> meets);

		@Override
		protected List<String> getPossibleOptions(AttributeFactory<AttributeClass> obj) {
			String name = obj.getName();

			List<String> options = new ArrayList<String>();
			options.add(IGNORE);
			options.add(CONSTANT_COVARIATE);
			// CHANGING_COVARIATE is offered only for names found in every network except the last.
			if (potentialChangingCovs.contains(name)) {
				options.add(CHANGING_COVARIATE);
			}

			return options;
		}
	};

	private class SienaNodeTable extends SienaTableOptionItem<AttributeInterface<Node>> {

		public SienaNodeTable() {
			super(AttributeScope.NODE);
		}

		/**
		 * Names shared by all networks of the set, refreshed on each getAttributes call;
		 * getPossibleOptions uses it to allow the behavior role.
		 */
		private Set<String> commonAttributes = Collections.emptySet();
		@Override
		protected Collection<String> getAttributes() {
			commonAttributes = activeNetworkSet.getCommonAttributes(AttributeScope.NODE);
			return super.getAttributes();
		}

		@Override
		protected Set<String> getCommonAttributes(List<Network> meets) {
			return NetworkSet.getCommonAttributes(AttributeScope.NODE, meets);
		}

		@Override
		protected List<String> getPossibleOptions(AttributeFactory<AttributeInterface<Node>> att) {
			List<String> list = super.getPossibleOptions(att);

			// Behavior is offered only for integer attributes present in every network. A
			// real-valued attribute common to all networks still gets only the covariate roles.
			if(commonAttributes.contains(att.getName()) && att.getType() == AttributeType.Integer) {
				list.add(BEHAVIOR);
			}

			return list;
		}

	}

	private class SienaDyadTable extends SienaTableOptionItem<DyadAttribute> {

		public SienaDyadTable() {
			super(AttributeScope.DYAD);
		}

		@Override
		protected Set<String> getCommonAttributes(List<Network> meets) {
			return NetworkSet.getCommonAttributes(AttributeScope.DYAD, meets);
		}

	}

	@Override
	protected void initializePanel() {
		
		// main options:
		addHeading("data specification");

		// This pane has no content of its own; it is kept as the container into which the
		// fit-button panel is later inserted.
		m_attributePane = new JPanel();
		m_attributePane.setLayout(new BoxLayout(m_attributePane, BoxLayout.Y_AXIS));
		addDummyOptionItem(new DummyCaldeniaOptionItem(m_attributePane));
		addHeading("individual covariates");
		nodeAttributes = new SienaNodeTable();
		addWideOptionItem(nodeAttributes, "node attributes");
		addHeading("dyadic covariates");
		dyadAttributes = new SienaDyadTable();
		addWideOptionItem(dyadAttributes, "dyad attributes");
		addHeading("additional information on relations");
		// Both combos list numeric dyad attributes plus the NONE sentinel.
		missingsSelection = new DyadAttributeComboBox(AttributeCategory.Number);
		missingsSelection.addExtraAttribute(NONE);
		addOptionItem(missingsSelection, "missings");
		structDetSelection = new DyadAttributeComboBox(AttributeCategory.Number);
		structDetSelection.addExtraAttribute(NONE);
		addOptionItem(structDetSelection, "structurally determined");
	}

	@Override
	public boolean respectSelectionLegacy() {
		return false;
	}

	@Override
	public boolean respectSelectionEnabled() {
		return false;
	}

	/**
	 * Stores the given calculator and answer name and, if not yet present,
	 * adds a panel with a button for node layouts based on simulated shortest
	 * paths and, in devel mode, a button for the local fit.
	 */
	@Deprecated
	public void addOrUpdateFitButtons(
			SimulatedShortestPathsCalculator simShortestPathsCalculator, String _answerName) {

		// These fields are stored on every call, and the button listeners read them when clicked.
		// A later call therefore updates what an existing panel's buttons act on.
		this.m_simShortestPathsCalculator = simShortestPathsCalculator;
		this.m_answerName = _answerName;
		// The panel is built only once until removeFitButtons clears it.
		if (m_fitButtonsPanel == null) {
			m_fitButtonsPanel = new JPanel(new GridBagLayout());
			m_fitButtonsPanel.setBorder(BorderFactory.createTitledBorder("compare simulations with observed data"));

			JButton nodeLayoutButton = new JButton("node layouts based on simulated shortest paths");

			nodeLayoutButton.addActionListener(
					new ActionListener() {

						@Override
						public void actionPerformed(ActionEvent e) {
							new SienaSimulationAggregation(m_simShortestPathsCalculator).dolayouts();
						}
					});

			JButton genDat = new JButton("local fit");

			genDat.addActionListener(
					new ActionListener() {

						@Override
						public void actionPerformed(ActionEvent e) {
							try {
								// Constructing the manager is the whole action; both R exceptions
								// lead to the same error dialog and log entry.
								new RSienaDataManager(SienaConnector.getInstance().getProjectPath(),
										RConnectionHandler.getRConnection(), SienaConnector.getInstance().getEffectsWrapper(),
										m_answerName);
							} catch (REXPMismatchException e1) {
								JOptionPane.showMessageDialog(null,
										"No simulated networks available.", "No data error",
										JOptionPane.ERROR_MESSAGE);
								LOGGER.error("No simulated networks available: " + e1.getMessage(), e1);
							} catch (REngineException e1) {
								JOptionPane.showMessageDialog(null,
										"No simulated networks available.", "No data error",
										JOptionPane.ERROR_MESSAGE);
								LOGGER.error("No simulated networks available: " + e1.getMessage(), e1);
							}

						}
					});
			GridBagConstraints gbc = new GridBagConstraints();
			// define componentnumbers
			gbc.gridx = 0;
			// gridx is raised to 1 before the first add, so the layout button sits in column 1.
			gbc.gridy = 1;
			gbc.weighty = 1.0;

			// define position of button
			gbc.weightx = 1.0;
			gbc.gridx++;
			m_fitButtonsPanel.add(nodeLayoutButton, gbc);
			// The local fit button is shown only in devel mode, even though it is always created.
			if (Mediator.DEVEL_MODE) {
				gbc.weightx = 1.0;
				m_fitButtonsPanel.add(Box.createGlue(), gbc);
				gbc.weightx = 1.0;
				gbc.gridx++;
				m_fitButtonsPanel.add(genDat, gbc);
			}
			m_attributePane.add(m_fitButtonsPanel);
		}
	}

	@Deprecated
	public void removeFitButtons() {
		// Clears the state the listeners read, so stale calculator or answer values are not used
		// after a new run.
		this.m_simShortestPathsCalculator = null;
		this.m_answerName = null;
		// The null check lets this method be called repeatedly, including before any buttons
		// exist.
		if (m_fitButtonsPanel != null) {
			m_attributePane.remove(m_fitButtonsPanel);
			m_fitButtonsPanel = null;
		}
	}

}
