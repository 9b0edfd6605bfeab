/*
 * wraps an attribute configuration table in a scrollable Swing panel and exposes its list of
 * create and modify operations as the item's value, stored through a list deserializer built on
 * the operation deserializer. when the active network set changes, open table edits are committed
 * and pending-change listeners notified before the table and superclass switch to the new set;
 * then the set's networks are remembered. hasValue reports a usable value only if the model can
 * apply, holds pending changes and at least one network was remembered.
 */
package de.caldenia.attributes.gui;

import de.caldenia.attributes.AttributeStructure;
import de.caldenia.base.Network;
import de.caldenia.collections.NetworkSet;
import de.caldenia.gui.tabs.NetworkSetAwareCaldeniaOptionItem;
import de.caldenia.gui.tabs.CaldeniaOptionItem;
import de.caldenia.gui.tabs.option.TableOptionItem;
import de.caldenia.gui.tabs.option.xml.CollectionDeSerializer;
import de.caldenia.gui.tabs.option.xml.CaldeniaOptionItemDeSerializer;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.table.TableCellEditor;

/**
 * option item for configuring nodeset, edgeset or graph attributes. this
 * supports storing an attribute configuration within a template.
 * 
 * @param <Attribute>
 *          the class of attributes (nodes, edges, graph)
 */
class AttributeConfigOptionItem<Attribute extends AttributeStructure>
extends NetworkSetAwareCaldeniaOptionItem<List<AttributeConfigOperation>> {
	
	private final JPanel mainPanel;
	final AttributeStructure.AttributeScope attributeScope;
	private final AttributeConfigTableModel<Attribute> model;
	private final AttributeConfigTable<Attribute> table;
	/**
	 * listeners are added at the front, so they are notified in reverse order of registration.
	 */
	private final LinkedList<ActionListener> pendingChangesListeners = new LinkedList<ActionListener>();
	/**
	 * one event, with id -1 and no command, is reused for every pending-changes notification.
	 */
	private final ActionEvent pendingChangesEvent = new ActionEvent(this, -1, null);
	/**
	 * snapshot of the active set's networks, replaced after each switch; an empty list when the
	 * set is null.
	 */
	private List<Network> networks = new ArrayList<Network>();
	
	public AttributeConfigOptionItem(final AttributeStructure.AttributeScope scope) {
		attributeScope = scope;
		// the model is built first because the table is constructed around it.
		model = new AttributeConfigTableModel<Attribute>(this, attributeScope);
		table = new AttributeConfigTable<Attribute>(model, this, attributeScope, valueChangedProxy);
		mainPanel = new JPanel(new GridBagLayout());
		final JScrollPane scrollPane = new JScrollPane(table);
		final GridBagConstraints c = new GridBagConstraints();
		c.fill = GridBagConstraints.BOTH;
		c.weightx = 1d;
		c.weighty = 1d;
		mainPanel.add(scrollPane, c);
		table.setPreferredScrollableViewportSize(TableOptionItem.MINIMUM_TABLE_SIZE);
	}
	
	@Override
	public JComponent getComponent() {
		return mainPanel;
	}
	
	@Override
	public void attributeStructureChanged(final NetworkSet networkSet,
			final Network network, AttributeStructure.AttributeScope scope) {
		// only changes in this item's own scope matter; re-setting the same active set commits
		// edits, refreshes the table and re-remembers its networks.
		if (scope == attributeScope)
			setActiveNetworkSet(activeNetworkSet);
	}
	
	@Override
	public boolean hasValue(final boolean evenIgnoredChanges) {
		// while a cell editor is open and ignored changes are excluded, this returns true without
		// committing, so an unfinished edit counts as a value.
		if (evenIgnoredChanges == false && table.getCellEditor() != null)
			return true;
		// committing first lets the model see the edited cell before canApply and
		// containsPendingChanges are checked.
		commitTable(); // ensure everything is updated
		return model.canApply(activeNetworkSet, null)
				&& model.containsPendingChanges() && !networks.isEmpty();
	}
	
	@Override
	public List<AttributeConfigOperation> getValue() {
		return model.getConfig();
	}
	
	@Override
	public boolean setValue(final List<AttributeConfigOperation> value) {
		model.setConfig(value);
		return true;
	}
	
	/**
	 * creates an attribute in the model. fires all listeners as something
	 * changed in the template-based replay operations.
	 */
	public void createAttribute() {
		model.createAttribute();
		fireListenersValueChanged(false); // changes may not get noticed
		// otherwise
	}
	
	@Override
	public void setEnabled(final boolean enabled) {
		super.setEnabled(enabled);
		table.setEnabled(enabled);
	}
	
	@Override
	public final CaldeniaOptionItemDeSerializer<List<AttributeConfigOperation>> getDeSerializer() {
		return new CollectionDeSerializer.ListDeSerializer<AttributeConfigOperation>(
				AttributeConfigOperation.DESERIALIZER);
	}
	
	protected void configureEditor(CaldeniaOptionItem<?> editor,
			final String context) {
		// do nothing at all
	}
	
	public void addPendingChangesListener(final ActionListener l) {
		pendingChangesListeners.addFirst(l);
	}
	
	public void removePendingChangesListener(final ActionListener l) {
		pendingChangesListeners.remove(l);
	}
	
	public void fireListenersPendingChanges() {
		commitTable();
		// the table is committed even when the item is inactive; listeners hear nothing unless it
		// is active and the model has pending changes.
		if (!isActive())
			return;
		if (model.containsPendingChanges()) {
			for (final ActionListener l : pendingChangesListeners)
				l.actionPerformed(pendingChangesEvent);
		}
	}
	
	void commitTable() {
		final TableCellEditor currentEditor = table.getCellEditor();
		if (currentEditor != null) {
			// stopCellEditing pushes the editor's value into the model; its boolean result is not
			// checked here.
			currentEditor.stopCellEditing();
		}
	}
	
	@Override
	public void setActiveNetworkSet(NetworkSet activeNetworkSet) {
		// this runs before the switch so that pending edits are reported while the old set is
		// still active.
		fireListenersPendingChanges(); // commits the table and notifies about
		// pending changes
		table.setActiveNetworkSet(activeNetworkSet);
		super.setActiveNetworkSet(activeNetworkSet);
		// done last, so the remembered networks always belong to the set just activated.
		rememberNetworks(activeNetworkSet);
	}
	
	@Override
	protected void update(NetworkSet activeNetworkSet) {
		model.update(activeNetworkSet);
	}
	
	private void rememberNetworks(NetworkSet networkSet) {
		// save networks from the activeNetworkSet to find out if they have
		// changed since
		if (networkSet != null)
			networks = networkSet.getNetworks();
		else
			networks = Collections.emptyList();
	}
	
	public Collection<Network> getNetworks() {
		return networks;
	}
	
	@Override
	public void fireListenersValueChanged(final boolean immediately) {
		super.fireListenersValueChanged(immediately);
	}
	
	public void clearTable() {
		// the table is cleared by having the model update from the current active set again.
		update(activeNetworkSet);
	}
}
