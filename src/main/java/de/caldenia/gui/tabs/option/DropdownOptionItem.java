/*
 * Combo-box option item over a replaceable list of choices. setItems installs a new model and
 * keeps a copy of the choices, and the XML deserializer uses that copy as the values it may load.
 * Selections are passed to the inherited editingStoppedListener.
 */
package de.caldenia.gui.tabs.option;

import de.caldenia.collections.NetworkSet;
import de.caldenia.gui.tabs.AbstractCaldeniaOptionItem;
import de.caldenia.gui.tabs.option.xml.LimitedUniverseDeSerializer;
import de.caldenia.gui.tabs.option.xml.CaldeniaOptionItemDeSerializer;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Vector;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.ListCellRenderer;

public class DropdownOptionItem<T> extends AbstractCaldeniaOptionItem<T> {

	private final JComboBox<T> comboBox;
	private final boolean isEditable;
	private List<T> possibleItems;

	protected DefaultComboBoxModel<T> model;

	@SafeVarargs
	public DropdownOptionItem(T... items) {
		this(false, items);
	}

	@SafeVarargs
	public DropdownOptionItem(boolean editable, T... items) {
		this.isEditable = editable;
		this.comboBox = new JComboBox<T>();

		// setItems is the only place that assigns model and possibleItems, which getValue and
		// setValue rely on, so it runs before the rest of the setup.
		setItems(items);
		comboBox.setEditable(isEditable);
		comboBox.addActionListener(editingStoppedListener);
		comboBox.setRenderer(getRenderer());
	}

	/**
	 * By default this returns the combo box's current renderer, so the constructor's setRenderer
	 * call changes nothing unless a subclass overrides it.
	 */
	protected ListCellRenderer<? super T> getRenderer() {
		return comboBox.getRenderer();
	}

	@Override
	public JComponent getComponent() {
		return comboBox;
	}

	@Override
	public T getValue() {
		return (T) model.getSelectedItem();
	}

	@Override
	public boolean setValue(T value) {
		// null is always rejected. A non-editable box also rejects a value equal to none of its
		// items, for example "x" when the items are "a" and "b"; an editable box accepts any
		// non-null value.
		if ((value == null) || (!isEditable && (model.getIndexOf(value) == -1))) {
			return false;
		}
		model.setSelectedItem(value);
		return true;
	}

	@Override
	public void setActiveNetworkSet(NetworkSet active) {
	}

	public void setItems(T... items) {
		possibleItems = Arrays.asList(items.clone());
		model = new DefaultComboBoxModel<>(items);
		comboBox.setModel(model);
	}

	public void setItems(List<T> items) {
		possibleItems = new ArrayList<>(items);
		model = new DefaultComboBoxModel<>(new Vector<T>(possibleItems));
		comboBox.setModel(model);
	}

	@Override
	public CaldeniaOptionItemDeSerializer<T> getDeSerializer() {
		return new LimitedUniverseDeSerializer<T>() {
			@Override
			protected Iterable<T> getAllPossibleValues(String universeName) {
				// Reads the field on each call, so the choices from the latest setItems are used,
				// whatever universe name is asked for.
				return possibleItems;
			}
		};
	}

}
