/*
 * Editable combo box whose text is the option value and whose drop-down list comes from a
 * HistoryManager. A private wrapper model keeps this item's own selection but shares the manager's
 * entries and list listeners, so several items may show one history. Values enter the history only
 * through addCurrentValueToHistory.
 */
package de.caldenia.gui.tabs.option;

import de.caldenia.analysis.gui.tab.SimpleComboBoxModel;
import de.caldenia.collections.NetworkSet;
import de.caldenia.gui.tabs.AbstractCaldeniaOptionItem;
import de.caldenia.gui.tabs.option.xml.CaldeniaOptionItemDeSerializer;

import java.awt.Component;

import javax.swing.ComboBoxModel;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JTextField;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.event.ListDataListener;
import javax.swing.text.JTextComponent;

public class HistoryOptionItem extends AbstractCaldeniaOptionItem<String> {

	protected final JComboBox comboBox;
	private final HistoryManager history;

	/**
	 * Hook for subclasses, called on every insert, remove or attribute change in the editor's
	 * text. It is wired only when the editor component is a JTextField.
	 */
	protected void textChanged(final JTextComponent jTextComponent) {
	}
	
	public HistoryOptionItem(final HistoryManager history) {
		this.history = history;
		this.comboBox = new JComboBox(new WrapperComboBoxModel(history));
		comboBox.setEditable(true);
		comboBox.addActionListener(editingStoppedListener);
		final Component editorComp = comboBox.getEditor()
				.getEditorComponent();
		if (editorComp instanceof JTextField) {
			final JTextField tf = (JTextField) editorComp;
			tf.getDocument().addDocumentListener(new DocumentListener() {
				
				@Override
				public void removeUpdate(DocumentEvent e) {
					textChanged(tf);
				}
				
				@Override
				public void insertUpdate(DocumentEvent e) {
					textChanged(tf);
				}
				
				@Override
				public void changedUpdate(DocumentEvent e) {
					textChanged(tf);
				}
			});
		}
	}

	@Override
	public void setActiveNetworkSet(NetworkSet networks) {
	}

	@Override
	public JComponent getComponent() {
		return comboBox;
	}

	@Override
	public String getValue() {
		String val = (String) comboBox.getSelectedItem();
		return val;
	}

	@Override
	public boolean setValue(String value) {
		comboBox.setSelectedItem(value);
		return true;
	}

	@Override
	public boolean hasValue(boolean showError) {
		// Needs both the inherited check and non-empty text.
		return super.hasValue(showError) && !getValue().isEmpty();
	}

	/**
	 * Adds the current value of this combo box to the history management.
	 */
	public void addCurrentValueToHistory() {
		history.addItem(this.getValue());
	}

	public static class HistoryManager extends SimpleComboBoxModel<String> {

		private final int histSize;

		public HistoryManager(final int histSize) {
			this.histSize = histSize;
		}

		/**
		 * Moves the item to the front after removing an entry equal to it, then drops the last
		 * entry once the size limit is exceeded. With a limit of 3 and [a, b, c], adding d gives
		 * [d, a, b], and adding b gives [b, a, c].
		 */
		private void addItem(final String item) {
			items.remove(item);
			items.add(0, item);
			if (items.size() > histSize) {
				items.remove(items.size() - 1);
			}
			fireContentsChanged();
		}

		/**
		 * Declared again here so code in this package, such as the wrapper model, can call it
		 * despite its protected access in the superclass.
		 */
		@Override
		protected void fireContentsChanged() {
			super.fireContentsChanged();
		}
	}

	private class WrapperComboBoxModel implements ComboBoxModel<String> {

		private final HistoryManager history;

		private Object selectedItem;

		public WrapperComboBoxModel(final HistoryManager history) {
			this.history = history;
		}

		@Override
		public void addListDataListener(final ListDataListener l) {
			history.addListDataListener(l);
		}

		@Override
		public String getElementAt(final int index) {
			return history.getElementAt(index);
		}

		@Override
		public int getSize() {
			return history.getSize();
		}

		@Override
		public void removeListDataListener(final ListDataListener l) {
			history.removeListDataListener(l);
		}

		@Override
		public Object getSelectedItem() {
			return selectedItem;
		}

		/**
		 * Firing on the shared history notifies every listener registered with it, including other
		 * items' combo boxes; the entries themselves stay the same.
		 */
		@Override
		public void setSelectedItem(final Object anItem) {
			selectedItem = anItem;
			history.fireContentsChanged();
		}

	}

	@Override
	public CaldeniaOptionItemDeSerializer<String> getDeSerializer() {
		return CaldeniaOptionItemDeSerializer.TEXT;
	}
	
}
