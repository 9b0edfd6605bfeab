package de.caldenia.gui.tabs.option;

import de.caldenia.collections.NetworkSet;
import de.caldenia.gui.tabs.AbstractCaldeniaOptionItem;
import de.caldenia.gui.tabs.option.xml.CaldeniaOptionItemDeSerializer;

import java.awt.Insets;

import javax.swing.JComponent;
import javax.swing.JTextField;

/**
 * caldenia option item allowing to enter single line text
 */
public class TextOptionItem extends AbstractCaldeniaOptionItem<String> {
  protected final JTextField textField;
  private final boolean mayBeEmpty;

  /**
   * constructs a new text item for text that is non-empty
   */
  public TextOptionItem() {
    this(false);
  }

  /**
   * constructs a new text item
   * 
   * @param mayBeEmpty whether it is valid for the item's text to be empty
   */
  public TextOptionItem(boolean mayBeEmpty) {
    this.mayBeEmpty = mayBeEmpty;
    textField = new JTextField();
    textField.setMargin(new Insets(2, 4, 2, 2));
    // Enter signals that editing stopped, and every document change signals a value change.
    textField.addActionListener(editingStoppedListener);
    textField.getDocument().addDocumentListener(valueChangedListener);
  }

  /**
   * called when the user has modified the text
   */
  protected void textChanged() {
    // override me
  }

  @Override
  protected void fireListenersValueChanged(boolean continuous) {
    // The hook runs before listeners are notified, so subclass updates are visible to them.
    textChanged();
    super.fireListenersValueChanged(continuous);
  }

  @Override
  public JComponent getComponent() {
    return textField;
  }

  @Override
  public String getValue() {
    return textField.getText();
  }

  @Override
  public boolean hasValue(boolean validate) {
    // Empty text fails unless mayBeEmpty is set. Whitespace such as " " counts as non-empty.
    return super.hasValue(validate) && (mayBeEmpty || !getValue().isEmpty());
  }

  @Override
  public boolean setValue(String value) {
    // Any string is accepted, so this always reports success.
    textField.setText(value);
    return true;
  }

  @Override
  public void setActiveNetworkSet(NetworkSet ns) {
    // ignore
  }

  @Override
  public CaldeniaOptionItemDeSerializer<String> getDeSerializer() {
    return CaldeniaOptionItemDeSerializer.TEXT;
  }
}
