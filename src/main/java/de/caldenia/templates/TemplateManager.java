/*
 * Holds the node and edge template settings of the window: two table models keep the templates,
 * lazily built panels show them, and the apply and delete actions come from the models. The
 * direction and confirmation of new edges start from configuration defaults in the constructor,
 * are overwritten by retrieveConfiguration and are written back by storeConfiguration. When the
 * active network changes, network-bound templates are dropped, the models are pointed at the new
 * network and the view's legend is refreshed. Template change listeners are notified only when a
 * fire method is called.
 */
package de.caldenia.templates;

import de.caldenia.base.Mediator;
import de.caldenia.base.Network;
import de.caldenia.base.TemplateChangeEvent;
import de.caldenia.base.TemplateChangeListener;
import de.caldenia.gui.window.CaldeniaWindow;
import de.caldenia.util.ConfigurationHolder;
import de.caldenia.util.ConfigurationManager;

import java.util.LinkedHashSet;
import java.util.Set;

import javax.swing.Action;

import org.apache.commons.configuration2.Configuration;
import org.calderio.graphml.P.EdgeRealizer;
import org.calderio.graphml.P.NodeRealizer;

/**
 * Keeps the node and edge templates (the realizers new nodes and edges get), the direction and
 * confirmation that new edges get, and informs listeners when the chosen template changes.
 */
public class TemplateManager implements ConfigurationHolder {

	public static final String DIRECTED_KEY = "edge.standard.directed";
	public static final String CONFIRMATION_KEY = "edge.standard.confirmation";

	private final Mediator mediator;

	private final NodeTemplateTableModel nodeModel;
	private final EdgeTemplateTableModel edgeModel;
	private TemplatePanel<NodeRealizer> nodePanel;
	private TemplatePanel<EdgeRealizer> edgePanel;

	/**
	 * Insertion-ordered sets: listeners are notified in the order they were added, and adding one
	 * twice registers it once.
	 */
	private final Set<TemplateChangeListener> nodeListeners = new LinkedHashSet<TemplateChangeListener>();
	private final Set<TemplateChangeListener> edgeListeners = new LinkedHashSet<TemplateChangeListener>();

	private boolean directed;
	private int confirmation;

	public TemplateManager(Mediator mediator) {
		this.mediator = mediator;
		// Defaults read before the models are built; retrieveConfiguration may replace them later.
		directed = ConfigurationManager.getBoolean(DIRECTED_KEY);
		confirmation = ConfigurationManager.getInt(CONFIRMATION_KEY);
		// nodeModel is created before edgeModel, so while it is being constructed
		// getEdgeTemplateTableModel still returns null.
		nodeModel = new NodeTemplateTableModel(this);
		edgeModel = new EdgeTemplateTableModel(this);
	}

	public Mediator getMediator() {
		return mediator;
	}

	/****************************************************************************
	 * configuration
	 ****************************************************************************/

	@Override
	public void storeConfiguration(Configuration config) {
		config.setProperty(DIRECTED_KEY, directed);
		config.setProperty(CONFIRMATION_KEY, confirmation);
	}

	@Override
	public void retrieveConfiguration(Configuration config) {
		// The current value is the fallback, so a configuration without the key keeps the value
		// from the constructor.
		directed = config.getBoolean(DIRECTED_KEY, directed);
		confirmation = config.getInt(CONFIRMATION_KEY, confirmation);
	}

	/****************************************************************************
	 * templates
	 ****************************************************************************/

	public static EdgeRealizer getStandardEdgeRealizer() {
		return ConfigurationManager.standardEdgeRealizer();
	}

	/**
	 * The chosen node template (the standard realizer when none is chosen).
	 */
	public NodeRealizer getNodeRealizer() {
		return nodeModel.getDefaultTemplate();
	}

	/**
	 * The chosen edge template (the standard realizer when none is chosen).
	 */
	public EdgeRealizer getEdgeRealizer() {
		return edgeModel.getDefaultTemplate();
	}

	/**
	 * Adds a copy of the realizer as a template and chooses it.
	 */
	public void setNodeRealizer(NodeRealizer realizer) {
		// The model receives the copy, not the caller's realizer.
		nodeModel.addTemplateGlobal(realizer.createCopy(), "");
	}

	/**
	 * Adds a copy of the realizer as a template and chooses it.
	 */
	public void setEdgeRealizer(EdgeRealizer realizer) {
		edgeModel.addTemplateGlobal(realizer.createCopy(), "");
	}

	public NodeTemplateTableModel getNodeTemplateTableModel() {
		return nodeModel;
	}

	public EdgeTemplateTableModel getEdgeTemplateTableModel() {
		return edgeModel;
	}

	public TemplatePanel<NodeRealizer> getNodeTemplatePanel() {
		// Created on first request and reused afterwards, so every caller shares one panel; until
		// then setNodeLegend has nothing to update.
		if (nodePanel == null) {
			nodePanel = new TemplatePanel<NodeRealizer>("template.node", this, nodeModel);
		}
		return nodePanel;
	}

	public TemplatePanel<EdgeRealizer> getEdgeTemplatePanel() {
		if (edgePanel == null) {
			edgePanel = new TemplatePanel<EdgeRealizer>("template.edge", this, edgeModel);
		}
		return edgePanel;
	}

	public Action getNodeTemplateApplyAction() {
		return nodeModel.getTemplateApplyAction();
	}

	public Action getEdgeTemplateApplyAction() {
		return edgeModel.getTemplateApplyAction();
	}

	public Action getNodeTemplateDeleteAction() {
		return nodeModel.getTemplateDeleteAction();
	}

	public Action getEdgeTemplateDeleteAction() {
		return edgeModel.getTemplateDeleteAction();
	}

	/**
	 * The templates follow the active network: the templates used only by the previous network
	 * are dropped, the global ones stay.
	 */
	public void changeCurrentNetwork(Network previous, Network current) {
		// Network-bound templates are dropped only on a real switch; calling with the same network
		// still rebinds the settings and refreshes the tables and legend.
		if (previous != current) {
			nodeModel.getNetworkTemplateSettings().clearNonGlobal();
			edgeModel.getNetworkTemplateSettings().clearNonGlobal();
		}
		nodeModel.getNetworkTemplateSettings().setDependingNetwork(current);
		edgeModel.getNetworkTemplateSettings().setDependingNetwork(current);
		// The tables are told their whole content changed, since the settings now depend on
		// another network.
		nodeModel.fireTableDataChanged();
		edgeModel.fireTableDataChanged();
		refreshNetworkWithTemplates();
	}

	/**
	 * Shows the legends of the current view as the template settings say.
	 */
	public void refreshNetworkWithTemplates() {
		CaldeniaWindow window = mediator.getWindow();
		// Returns quietly while there is no window or view pane handler, so the method may be
		// called before the window is set up.
		if (window == null || window.getViewPaneHandler() == null) {
			return;
		}
		window.getViewPaneHandler().refreshLegend();
	}

	/**
	 * Called when a network's template settings are loaded: the legend check box follows them.
	 * The position is kept by the settings themselves.
	 */
	public void setNodeLegend(boolean display, int x, int y) {
		// Does nothing while the panel has not been requested yet.
		if (nodePanel != null) {
			nodePanel.setLegendVisibility(display);
		}
	}

	public void setEdgeLegend(boolean display, int x, int y) {
		if (edgePanel != null) {
			edgePanel.setLegendVisibility(display);
		}
	}

	/****************************************************************************
	 * direction and confirmation of new edges
	 ****************************************************************************/

	public boolean isDirected() {
		return directed;
	}

	public void setDirected(boolean directed) {
		this.directed = directed;
	}

	/**
	 * 1, 2 or 3 (see DefaultNetwork.setConfirmation).
	 */
	public int getConfirmation() {
		return confirmation;
	}

	public void setConfirmation(int confirmation) {
		// Stored as given without a range check; it reaches the configuration on the next
		// storeConfiguration.
		this.confirmation = confirmation;
	}

	/****************************************************************************
	 * listeners
	 ****************************************************************************/

	public void addNodeTemplateChangeListener(TemplateChangeListener listener) {
		nodeListeners.add(listener);
	}

	public void removeNodeTemplateChangeListener(TemplateChangeListener listener) {
		nodeListeners.remove(listener);
	}

	public void addEdgeTemplateChangeListener(TemplateChangeListener listener) {
		edgeListeners.add(listener);
	}

	public void removeEdgeTemplateChangeListener(TemplateChangeListener listener) {
		edgeListeners.remove(listener);
	}

	public void fireNodeTemplateChangeEvent() {
		TemplateChangeEvent<NodeRealizer> event = new TemplateChangeEvent<NodeRealizer>(getNodeRealizer());
		// Iterates over a copy so a listener can remove itself or add others during the event
		// without a ConcurrentModificationException; the event carries the realizer chosen at
		// firing time.
		for (TemplateChangeListener l : new LinkedHashSet<TemplateChangeListener>(nodeListeners)) {
			l.onTemplateChangeEvent(event);
		}
	}

	public void fireEdgeTemplateChangeEvent() {
		TemplateChangeEvent<EdgeRealizer> event = new TemplateChangeEvent<EdgeRealizer>(getEdgeRealizer());
		for (TemplateChangeListener l : new LinkedHashSet<TemplateChangeListener>(edgeListeners)) {
			l.onTemplateChangeEvent(event);
		}
	}

}
