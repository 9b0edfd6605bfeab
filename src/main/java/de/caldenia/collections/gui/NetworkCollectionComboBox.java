/*
 * Shows the network collections held by the mediator's collection manager in a combo box. Its
 * selection is kept valid by a ListComboBoxModel.
 */
package de.caldenia.collections.gui;

import de.caldenia.base.Mediator;
import de.caldenia.collections.NetworkCollection;

import java.awt.event.ActionListener;

import javax.swing.JComboBox;

/**
 * This is a combo box representing the list of all
 * {@linkplain de.caldenia.collections.NetworkCollection network collections} that
 * are actually managed by a {@linkplain NetworkCollectionManager
 * NetworkCollectionManager}.
 * 
 */
@SuppressWarnings("serial")
public class NetworkCollectionComboBox extends JComboBox {

	private final Mediator med;
	@SuppressWarnings("rawtypes")
	private final ListComboBoxModel model;

	@SuppressWarnings("unchecked")
	public NetworkCollectionComboBox(Mediator med) {
		super();
		// Wraps the manager's list model, so items follow that list and the selection falls back
		// to the first entry when needed.
		model = new ListComboBoxModel<NetworkCollection>(med
				.getNetworkCollectionManager()
				.getNetworkCollectionListModel());
		this.setModel(model);
		this.med = med;
	}

	/**
	 * Casts the model's selection. It is null when no collections exist.
	 */
	@Override
	public NetworkCollection getSelectedItem() {
		return (NetworkCollection) super.getSelectedItem();
	}

	Mediator getMediator() {
		return med;
	}

	/**
	 * Delegated to the model, which fires on every explicit selection and whenever a list change
	 * moves the selection.
	 */
	@SuppressWarnings("unchecked")
	public void addSelectionChangeListener(ActionListener l) {
		model.addSelectionChangeListener(l);
	}

	@SuppressWarnings("unchecked")
	public void removeSelectionChangeListener(ActionListener l) {
		model.removeSelectionChangeListener(l);
	}

}
