/*
 * Presents an existing ListModel as a ComboBoxModel. Element access and list data listeners go
 * straight to the wrapped model, while this class adds a selected item and its own ActionListener
 * selection listeners. A data listener attached in the constructor re-checks the selection after
 * every change to the wrapped list, so the selection never points to an item that has left it.
 */
package de.caldenia.collections.gui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.List;

import javax.swing.ComboBoxModel;
import javax.swing.ListModel;
import javax.swing.event.ListDataEvent;
import javax.swing.event.ListDataListener;

/**
 * Simple generic combo box model acting on an existing list model.
 * 
 */
public class ListComboBoxModel<T> implements ComboBoxModel<T> {

	private Object selectedItem;
	private final ListModel<T> model;
	private final List<ActionListener> listeners = new ArrayList<ActionListener>();

	/**
	 * One shared event, with id 0 and no command, is sent to every selection listener for every
	 * change.
	 */
	private final ActionEvent event = new ActionEvent(this, 0, null);

	public ListComboBoxModel(ListModel<T> model) {
		super();
		this.model = model;
		// Field initializers run before the constructor body, so dataListener is already set here
		// even though it is declared further down.
		model.addListDataListener(this.dataListener);
	}

	@Override
	public T getElementAt(int index) {
		return model.getElementAt(index);
	}

	@Override
	public int getSize() {
		return model.getSize();
	}

	@Override
	public Object getSelectedItem() {
		return selectedItem;
	}

	/**
	 * Accepts any object without checking it against the list, and notifies listeners even when
	 * the value is unchanged.
	 */
	@Override
	public void setSelectedItem(Object obj) {
		this.selectedItem = obj;
		fireSelectionChanged();
	}

	@Override
	public void addListDataListener(ListDataListener l) {
		// Listeners registered here receive the wrapped model's own events, not events from this
		// model.
		model.addListDataListener(l);
	}

	@Override
	public void removeListDataListener(ListDataListener l) {
		model.removeListDataListener(l);
	}

	private final ListDataListener dataListener = new ListDataListener() {

		@Override
		public void contentsChanged(ListDataEvent e) {
			updateSelection();
		}

		@Override
		public void intervalAdded(ListDataEvent e) {
			updateSelection();
		}

		@Override
		public void intervalRemoved(ListDataEvent e) {
			updateSelection();
		}
	};

	/**
	 * Example: with items [A, B, C] and B selected, removing B moves the selection to A and fires.
	 * If B is still present, the method returns silently. An empty list always sets null and
	 * fires.
	 */
	private void updateSelection() {
		if (model.getSize() == 0) {
			selectedItem = null;
			fireSelectionChanged();
			return;
		}
		if (selectedItem != null) {
			for (int i = 0; i < model.getSize(); i++) {
				if (selectedItem.equals(model.getElementAt(i))) {
					return;
				}
			}
		}
		selectedItem = model.getElementAt(0);
		fireSelectionChanged();
	}

	public void addSelectionChangeListener(ActionListener l) {
		listeners.add(l);
	}

	public void removeSelectionChangeListener(ActionListener l) {
		listeners.remove(l);
	}

	private void fireSelectionChanged() {
		for (ActionListener l : listeners) {
			l.actionPerformed(event);
		}
	}

}
