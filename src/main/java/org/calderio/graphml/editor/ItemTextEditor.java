package org.calderio.graphml.editor;

import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.beans.PropertyVetoException;
import java.util.Map;

import javax.swing.JComponent;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.text.Document;
import javax.swing.text.JTextComponent;

import org.calderio.graphml.util.Converter;
import org.calderio.graphml.util.ConverterRegistry;

/**
 * Text editor that keeps the last accepted text in currentText and turns it into a value with the
 * converter, typed as the item's class.
 */
abstract class ItemTextEditor extends AutoCommitEditor {

	private static final class TextChangeListener implements DocumentListener {

		private final ItemTextEditor editor;

		public TextChangeListener(ItemTextEditor editor) {
			this.editor = editor;
		}

		public void changedUpdate(DocumentEvent e) {
			onTextChanged();
		}

		public void insertUpdate(DocumentEvent e) {
			onTextChanged();
		}

		public void removeUpdate(DocumentEvent e) {
			onTextChanged();
		}

		/**
		 * Only non-empty text clears the undefined flag. Emptying the field never sets it again.
		 */
		private void onTextChanged() {
			if ((textLength() > 0)) {
				editor.setValueUndefined(false);
			}
		}

		private int textLength() {
			// Gives -1 when there is no text component, so no change is made.
			return editor.textComponent != null ? editor.textComponent.getText().length() : -1;
		}
	}

	/**
	* The property key used to publish changes of this item's converter.
	*/
	public static final String CONVERTER_PROPERTY = "converter";
	/**
	* The property key used to publish changes of this item's underlying document.
	*/
	public static final String DOCUMENT_PROPERTY = "document";
	Converter converter = null;
	protected JTextComponent textComponent;
	protected boolean valueUndefined;
	String currentText;
	private final DocumentListener documentListener;

	/**
	 * Commits the current text unless the value is undefined or the focus loss
	 * is temporary, then moves the caret to the start of the text.
	 * @param e
	 */
	private void commitOnFocusLost(FocusEvent e) {
		// A temporary focus loss does not commit the text. The caret is reset in every case.
		if (!isValueUndefined() && !e.isTemporary())
			updateValue(textComponent.getText(), false);
		textComponent.setCaretPosition(0);
	}

	static void dispatchFocusLost(ItemTextEditor owner, FocusEvent e) {
		owner.commitOnFocusLost(e);
	}

	static Class loadClass(String s) {
		try {
			return Class.forName(s);
		} catch (ClassNotFoundException classnotfoundexception) {
			throw new NoClassDefFoundError(classnotfoundexception.getMessage());
		}
	}

	/**
	 * Creates a new ItemTextEditor with the data of given item.
	 * 
	 * @param item
	 *          the OptionItem with the data to take over.
	 * @param styles
	 *          optional editor styles, may be null.
	 * @param textComp
	 *          the component used to represent the edited value.
	 */
	protected ItemTextEditor(OptionItem item, Map styles, JTextComponent textComp) {
		super(item);
		// The converter is chosen in this order: a styles entry, then the item attribute, then the
		// registry default.
		if (styles != null) {
			final Object converterStyle = styles.get(StringOptionItem.CONVERTER_OPTION_KEY);
			if (converterStyle instanceof Converter) {
				converter = (Converter) converterStyle;
			}
		}
		if (converter == null) {
			final Object converterAttribute = item.getAttribute(StringOptionItem.CONVERTER_OPTION_KEY);
			if (converterAttribute instanceof Converter) {
				converter = (Converter) converterAttribute;
			} else {
				converter = ConverterRegistry.getDefault();
			}
		}

		boolean sel = false;
		// When styles are given, the item attribute is not read, even if styles lack the key.
		if (styles != null) {
			sel = Boolean.TRUE.equals(styles.get("ItemEditor.selectTextOnFocusGained"));
		} else {
			sel = Boolean.TRUE.equals(item.getAttribute("ItemEditor.selectTextOnFocusGained"));
		}

		textComponent = textComp;
		textComponent.addKeyListener(new KeyAdapter() {
			private final JTextComponent component;
			private final ItemTextEditor editor;
			{
				this.editor = ItemTextEditor.this;
				this.component = textComp;
			}

			public void keyPressed(KeyEvent e) {
				// Only this exact key code and modifier mask commit. store is false because the
				// text is already in the component.
				if ((0xa == e.getKeyCode()) && 2 == e.getModifiers()) {
					editor.updateValue(component.getText(), false);
				}
			}
		});
		// Only one focus-lost handler is installed either way. The select-on-focus listener
		// commits on focus loss too.
		if (sel) {
			SelectOnFocusListener listener = new SelectOnFocusListener();
			textComponent.addFocusListener(listener);
			textComponent.addMouseListener(listener);
		} else {
			textComponent.addFocusListener(new FocusAdapter() {
				private final ItemTextEditor editor;
				{
					editor = ItemTextEditor.this;
				}

				public void focusLost(FocusEvent e) {
					dispatchFocusLost(editor, e);
				}

			});
		}
		// store is true so the component shows the initial value. The document listener is added
		// only afterwards, so this text does not clear the undefined flag.
		updateValue(formatValue(item.getValue()), true);
		// Reset first so the item's undefined flag is applied against a known state.
		valueUndefined = false;
		setValueUndefined(item.isValueUndefined());
		setEnabled(item.isEnabled());
		documentListener = new TextChangeListener(this);
		textComponent.getDocument().addDocumentListener(documentListener);
	}

	/**
	 * Returns the value parsed from the last accepted text.
	 */
	public Object getValue() {
		// Parses currentText on each call, so typing that has not been committed is not returned.
		return parseValue(currentText);
	}

	/**
	 * Sets the textComponent's current value and commits it immediately.
	 */
	public void setValue(Object value) {
		updateValue(formatValue(value), true);
	}

	/**
	 * Set a new model for the text view.
	 * @param doc the text document to install in this view.
	 */
	public void setDocument(Document doc) {
		final Document oldDocument = textComponent.getDocument();
		// The listener is detached before the swap and attached again only after the text is
		// copied in. The copied text passes through the new document's insert filtering.
		if (Equality.differ(oldDocument, doc)) {
			oldDocument.removeDocumentListener(documentListener);
			String text = textComponent.getText();
			textComponent.setDocument(doc);
			firePropertyChange(DOCUMENT_PROPERTY, oldDocument, doc);
			textComponent.setText(text);
			doc.addDocumentListener(documentListener);
		}
	}

	/**
	 * Returns whether the text comonent is enabled or not.
	 */
	public boolean isEnabled() {
		return textComponent.isEnabled();
	}

	/**
	 * Enables or disables the text component.
	 */
	public void setEnabled(boolean b) {
		boolean enabled = textComponent.isEnabled();
		// An enabled change is published only when the state actually changes.
		if (enabled != b) {
			textComponent.setEnabled(b);
			publishEnabledChange(enabled, b);
		}
	}

	/**
	 * Returns whether editor's value is undefined.
	 * 
	 * @see #setValueUndefined
	 */
	public boolean isValueUndefined() {
		return valueUndefined;
	}

	/**
	 * Returns the <code>textComponent</code> as editor component.
	 */
	public JComponent getComponent() {
		return textComponent;
	}

	/**
	 * Utility method that parses and commits new value.
	 * 
	 * @param text
	 *          the new value of the text component.
	 * @param store
	 *          also writes the text back to the text component if true.
	 */
	void updateValue(String text, boolean store) {
		String oldText = currentText;
		// Nothing happens unless the text differs from the last accepted one.
		if (Equality.differ(oldText, text)) {
			boolean error = false;
			Object oldValue = null;
			Object newValue = null;
			try {
				oldValue = parseValue(oldText);
				newValue = parseValue(text);
			} catch (Exception ex) {
				error = true;
			}
			if (error) {
				textComponent.setText(oldText);
				return;
			}
			try {
				fireVetoableChange(PROPERTY_VALUE, oldValue, newValue);
			} catch (PropertyVetoException pve) {
				// A veto also restores the old text. currentText is updated only after both checks
				// pass.
				textComponent.setText(oldText);
				return;
			}
			currentText = text;
			if (store)
				textComponent.setText(currentText);
			publishValueChange(oldValue, newValue);
		}
	}

	/**
	 * Strings pass through unconverted. A null value is converted as Object, and that class is
	 * cached in objectClass.
	 */
	private String formatValue(Object value) {
		if (value instanceof String)
			return (String) value;
		Converter c = converter != null ? converter : ConverterRegistry.getDefault();
		Class clas;
		if (value != null)
			clas = value.getClass();
		else if (objectClass != null)
			clas = objectClass;
		else
			clas = objectClass = loadClass("java.lang.Object");
		return c.convertToString(value, clas);
	}

	private Object parseValue(String text) {
		final Converter c = converter != null ? converter : ConverterRegistry.getDefault();
		// Always converts to the item's class type, whatever the converter would infer.
		return c.convertFromString(text, optionItem.getClassType());
	}

	/**
	 * Falls back to 5 when the attribute is absent or not an Integer. In pop-up mode the pop-up
	 * attribute wins when it is set.
	 */
	static int getColumns(OptionItem item, Map styles) {
		Object value = item.getAttribute(TextAreaOptionItem.COLUMNS_ATTRIBUTE);
		if (styles != null && asBoolean(styles.get(FlagKeys.IS_POP_UP))) {
			Object popUpValue = item.getAttribute(TextAreaOptionItem.POP_UP_COLUMNS_ATTRIBUTE);
			if (popUpValue != null)
				value = popUpValue;
		}
		return (value instanceof Integer) ? ((Integer) value).intValue() : 5;
	}

	static int getRows(OptionItem item, Map styles) {
		Object value = item.getAttribute(TextAreaOptionItem.ROWS_ATTRIBUTE);
		if (styles != null && asBoolean(styles.get(FlagKeys.IS_POP_UP))) {
			Object popUpValue = item.getAttribute(TextAreaOptionItem.POP_UP_ROWS_ATTRIBUTE);
			if (popUpValue != null)
				value = popUpValue;
		}
		return (value instanceof Integer) ? ((Integer) value).intValue() : 5;
	}

	/**
	 * Only a Boolean TRUE gives true. null and any other type give false.
	 */
	private static boolean asBoolean(Object obj) {
		try {
			if (obj == null)
				return false;
			if (!(obj instanceof Boolean))
				return false;
			return ((Boolean) obj).booleanValue();
		} catch (Exception ex) {
			System.err.println("WARNING: YUtil.getBool cannot convert to boolean");
		}
		return false;
	}


	static Class objectClass;

	/**
	 * Sets the textComponent's selection to the entire text if the component gets
	 * focus.
	 */
	private class SelectOnFocusListener extends MouseAdapter implements FocusListener {
		private final ItemTextEditor owner;
		private boolean mouseDown = false;

		public SelectOnFocusListener() {
			owner = ItemTextEditor.this;
		}

		public void focusGained(FocusEvent e) {
			if (!mouseDown) {
				owner.textComponent.selectAll();
			}
			mouseDown = false;
		}

		public void focusLost(FocusEvent e) {
			dispatchFocusLost(owner, e);
		}

		public void mousePressed(MouseEvent e) {
			mouseDown = true;
		}
	}
}
