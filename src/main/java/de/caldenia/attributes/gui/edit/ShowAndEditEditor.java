package de.caldenia.attributes.gui.edit;

import de.caldenia.attributes.Helper4Attributes;
import de.caldenia.collections.NetworkSet;
import de.caldenia.gui.tabs.AbstractCaldeniaOptionItem;
import de.caldenia.gui.tabs.ValueChangeListener;
import de.caldenia.gui.tabs.CaldeniaOptionItem;
import de.caldenia.gui.tabs.option.DoubleOptionItem;
import de.caldenia.gui.tabs.option.DropdownOptionItem;
import de.caldenia.gui.tabs.option.IntegerOptionItem;
import de.caldenia.gui.tabs.option.ListOptionItem;
import de.caldenia.gui.tabs.option.TextOptionItem;
import de.caldenia.gui.tabs.option.xml.CaldeniaOptionItemDeSerializer;
import de.caldenia.selection.gui.DisplayableAttributeValue;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.List;

import javax.swing.AbstractCellEditor;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.event.PopupMenuEvent;
import javax.swing.event.PopupMenuListener;
import javax.swing.table.TableCellEditor;

public class ShowAndEditEditor extends AbstractCellEditor implements
TableCellEditor {

/**
 * Used both as the tooltip of the inline button and as the label of the button inside the list
 * popups.
 */
private static final String SET_TO_DEFAULT = "set to default value";

private final ListEditButton<String> textListEditor;
private final ListEditButton<Integer> integerListEditor;
private final ListEditButton<Double> decimalListEditor;

private final TextOptionItem textEditor = new TextOptionItem(true);
private final DoubleOptionItem decimalEditor = new DoubleOptionItem(0d,
	1d);
private final IntegerOptionItem integerEditor = new IntegerOptionItem(0);
private final DropdownOptionItem<Boolean> booleanEditor = new DropdownOptionItem<Boolean>(
	new Boolean[] { Boolean.TRUE, Boolean.FALSE });

/**
 * Editor chosen for the current cell; null means the plain text field is used.
 */
private CaldeniaOptionItem<?> editor;

private final JTextField field = new JTextField();

private final JPanel panel = new JPanel(new GridBagLayout());
private final JButton setDefault = new JButton("NA");

private boolean enableSetDefaultCheckbox = false;

/**
 * Reset at the start of each edit; set by the inline NA button or by the popup's default button.
 */
protected boolean isNA;

/**
 * True only while getCellEditorValue reads the editor, so a change event fired by that read does
 * not end editing again.
 */
private boolean valueQueried=false;

public ShowAndEditEditor(final ValueChangeListener valueChangedProxy) {
super();
// Pressing Enter in the fallback field commits the edit.
field.addActionListener(new ActionListener() {
public void actionPerformed(ActionEvent e) {
	stopCellEditing();
}
	});
	
	setDefault.addActionListener(new ActionListener() {

		public void actionPerformed(ActionEvent e) {
			isNA = true;
			stopCellEditing();
		}
	});
	setDefault.setToolTipText(SET_TO_DEFAULT);

	// Each list editor supplies only the option item type used for its elements.
	textListEditor = new ListEditButton<String>() {

		@Override
		protected TextOptionItem createOptionItem() {
			return new TextOptionItem();
		}

	};
	integerListEditor = new ListEditButton<Integer>() {
		@Override
		protected IntegerOptionItem createOptionItem() {
			return new IntegerOptionItem(0);

		}
	};
	decimalListEditor=new ListEditButton<Double>(){
		@Override
		protected DoubleOptionItem createOptionItem() {
			return new DoubleOptionItem(0d,1d);
		}
	};

	// Forwards every change to the outside proxy, if there is one, before deciding whether to stop
	// editing.
	ValueChangeListener internalValueChange = new ValueChangeListener() {

		public void valueChanged(boolean maintainValue) {
			if (valueChangedProxy != null)
				valueChangedProxy.valueChanged(maintainValue);
			//Here we need to distinguish between if the event has been fired
			//because we just "queried" the value (i.e. for display purposes)
			//or if the user has actually changed the value. Depending on that
			//we may or may not want to stop editing upon change.
			if (!maintainValue && !valueQueried)
				stopCellEditing();
		}

	};
	textListEditor.addValueChangeListener(internalValueChange);
	integerListEditor.addValueChangeListener(internalValueChange);
	decimalListEditor.addValueChangeListener(internalValueChange);

	textEditor.addValueChangeListener(internalValueChange);
	integerEditor.addValueChangeListener(internalValueChange);
	decimalEditor.addValueChangeListener(internalValueChange);
	booleanEditor.addValueChangeListener(internalValueChange);

}

/**
 * Sets whether a "set to default" button should be displayed next to
 * simple values.
 */
public void setEnableSetDefaultCheckbox(boolean enable) {
	this.enableSetDefaultCheckbox = enable;
}

/**
 * Returns null for NA, the raw field text when no typed editor is active, and otherwise the
 * editor's value.
 */
public Object getCellEditorValue() {
	if (isNA)
		return null;
	if (editor == null) {
		return field.getText();
	}
	// The try/finally resets valueQueried even if getValue throws, so later user changes still
	// stop editing.
	try {
		valueQueried = true;

		return editor.getValue();
	} finally {
		valueQueried = false;
	}

}

@Override
	public Component getTableCellEditorComponent(JTable table, Object value,
			boolean isSelected, int row, int column) {
// Reset per edit, so an NA click in an earlier cell does not carry over.
isNA = false;
@SuppressWarnings("unchecked")
DisplayableAttributeValue dav = (DisplayableAttributeValue) value;

// List types cannot drop their value through the inline button, because their popup has its own
// default button.
boolean canDropValue = true;
switch (dav.getType()) {
case Binary:
	editor = booleanEditor;
	break;
case Text:
	editor = textEditor;

	break;
case Integer:
	editor = integerEditor;

	break;
case Decimal:
	editor = decimalEditor;

	break;
case TextList:
	editor = textListEditor;
	canDropValue = false;

	break;
case IntegerList:
	editor = integerListEditor;
	canDropValue = false;
	break;
case DecimalList:
		editor = decimalListEditor;
	canDropValue = false;

	break;
default:
	editor = null;
	break;
}
Component editorComponent;
if (editor != null) {
	// A cell that currently holds the default opens with the default value preloaded.
	Object o = dav.isDefault() ? dav.getDefault() : dav.getValue();
	editorComponent = editor.getCellEditor()
			.getTableCellEditorComponent(table, o, isSelected,
					row, column);
} else {
	DisplayableAttributeValue sav = (DisplayableAttributeValue) value;
	// Unknown types are edited as text converted from the current value.
	field.setText(Helper4Attributes.convertToString(sav.getValue()));
	editorComponent = field;
}

// The shared panel is cleared on each use, because it still holds the previous cell's editor.
if (canDropValue && enableSetDefaultCheckbox) {
// do the fancy weird grid bag layout to have editor component
// and set default button on the same row
	panel.removeAll();
	GridBagConstraints gbc = new GridBagConstraints();
	gbc.fill = GridBagConstraints.BOTH;
	gbc.gridy = 0;
	// The editor takes all extra width (weightx 1), while the button keeps its natural width.
	gbc.weightx = 1;
	panel.add(editorComponent, gbc);
	gbc.weightx = 0;
	panel.add(setDefault);
	return panel;
} else {
	return editorComponent;
}
	}
	/**
	 * Gives the preferred height of the text editor; DyadInspectorTable uses it as its row height.
	 */
	public int getHeight() {
		return textEditor.getComponent().getPreferredSize().height;
	
	}

/**
 * For editing list values, we extend the editor by adding a call to
 * set-to-default and display the field as a button, that opens a popup
 * with the list editor.
 */
private abstract class ListEditButton<T> extends
		AbstractCaldeniaOptionItem<List<T>> {

	/**
	 * Pixel gap around the list inside the popup.
	 */
	private static final int COMPONENT_SPACING = 5;
	private JButton button;
	private ListOptionItem<T> list;

	/**
	 * The popup grid puts the list across three columns in row 0; row 1 holds the default button
	 * at column 0 (west) and close at column 2 (east).
	 */
	public ListEditButton() {
		super();
		button = new JButton();
		button.setHorizontalAlignment(SwingConstants.LEADING);

		final JPopupMenu menu = new JPopupMenu();
		menu.setLayout(new GridBagLayout());
		GridBagConstraints gbc = new GridBagConstraints();
		gbc.fill = GridBagConstraints.BOTH;
		gbc.gridy = 0;
		gbc.gridx = 0;
		gbc.weightx = 1.0;
		//Some space around the list
		gbc.insets = new Insets(COMPONENT_SPACING, COMPONENT_SPACING,
				COMPONENT_SPACING, COMPONENT_SPACING);

		gbc.gridwidth = 3;
		list = new ListOptionItem<T>(true) {

			@Override
			protected CaldeniaOptionItem<T> createOptionItem() {
				// Element editors inside the list come from the subclass's createOptionItem.
				return ListEditButton.this.createOptionItem();
			}

		};
		list.setPreferredScrollableViewportSize(new Dimension(400,200));
		gbc.fill = GridBagConstraints.BOTH;
		menu.add(list.getComponent(), gbc);
		gbc.gridwidth = 1;

		gbc.gridy++;
		gbc.gridx = 2;

		gbc.fill = GridBagConstraints.NONE;
		gbc.anchor = GridBagConstraints.EAST;
		JButton close = new JButton("close");
	 	
		menu.add(close, gbc);

		close.addActionListener(new ActionListener() {

			public void actionPerformed(ActionEvent e) {
				menu.setVisible(false);
			}
		});

		gbc.anchor = GridBagConstraints.WEST;
		gbc.gridx = 0;
		final JButton setNA = new JButton(SET_TO_DEFAULT);
		setNA.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				isNA = true;
				menu.setVisible(false);
			}
		});
		menu.add(setNA, gbc);

		button.addActionListener(new ActionListener() {

			public void actionPerformed(ActionEvent e) {
				// The default button's visibility is read from the outer flag each time the popup
				// opens, so it follows the current setting.
				setNA.setVisible(enableSetDefaultCheckbox);
				menu.show(button, 0, button.getHeight());

			}
		});
		// The button's text follows every change to the list.
		list.addValueChangeListener(new ValueChangeListener() {

			public void valueChanged(boolean maintainValue) {
				updateDisplayedValue();
			}

		});

		menu.addPopupMenuListener(new PopupMenuListener() {

			public void popupMenuWillBecomeVisible(PopupMenuEvent e) {
			}

			// Hiding the popup in any way (close, the default button or a click outside) ends
			// editing and commits the list, or null when isNA is set.
			public void popupMenuWillBecomeInvisible(PopupMenuEvent e) {
				stopCellEditing();
			}

			public void popupMenuCanceled(PopupMenuEvent e) {
			}

		});
	}

	public List<T> getValue() {
		return list.getValue();
	}

	protected void updateDisplayedValue() {
		button.setText(Helper4Attributes.convertToString(list.getValue()));

	}

	protected abstract CaldeniaOptionItem<T> createOptionItem();

	@Override
	public JComponent getComponent() {
		return button;
	}

	public void setActiveNetworkSet(NetworkSet set) {
		list.setActiveNetworkSet(set);
	}

	@Override
	public boolean setValue(List<T> value) {
		// Refreshes the button text so the new value shows at once.
		boolean ret = list.setValue(value);
		updateDisplayedValue();
		return ret;
	}

	@SuppressWarnings("unchecked")
	@Override
	public CaldeniaOptionItemDeSerializer<List<T>> getDeSerializer() {
		return list.getDeSerializer();
	}

}
}
