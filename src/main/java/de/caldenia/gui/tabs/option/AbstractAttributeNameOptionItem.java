/*
 * Keeps a text option's entered name checked against attribute names drawn from the active network
 * set, showing an alert background, a bold font and a warning tooltip when the name is already
 * taken. Subclasses supply the names through getAttributeNames. The cache is refilled when the
 * network set is swapped or its attribute structure changes in this item's scope, and every edit
 * or programmatic set rechecks the text. init must run before any check, because the check reads
 * the saved font and background.
 */
package de.caldenia.gui.tabs.option;

import de.caldenia.attributes.AttributeStructure.AttributeScope;
import de.caldenia.base.Network;
import de.caldenia.base.NetworkSetEventListener;
import de.caldenia.collections.NetworkSet;

import java.awt.Color;
import java.awt.Font;
import java.util.HashSet;
import java.util.Set;

import org.apache.log4j.Logger;

public abstract class AbstractAttributeNameOptionItem extends TextOptionItem implements NetworkSetEventListener {
  private static final Logger logger = Logger.getLogger(AbstractAttributeNameOptionItem.class);
  /**
   * Only structure changes in this scope trigger a refresh of the cached names.
   */
  protected final AttributeScope scope;

  public AbstractAttributeNameOptionItem(AttributeScope scope) {
    super();
    this.scope = scope;
  }

  protected NetworkSet activeNetworkSet;
  /**
   * Cache of names counted as taken; it is always cleared and refilled as a whole, never updated
   * one name at a time.
   */
  private final HashSet<String> m_attributeNames = new HashSet<String>();

  private Color m_originalBackground;

  private final Color m_alertColor = new Color(0xF8, 0x59, 0x4F);
  private Font m_originalFont;

  protected void init() {
    // Saved so the non-conflict branch can restore the field's look; checkValue derives the bold
    // font from m_originalFont, so a check before init fails on a null font.
    this.m_originalBackground = this.textField.getBackground();
    this.m_originalFont = this.textField.getFont();
  }

  @Override
  protected void textChanged() {
    // Recheck before the superclass handles the change, so the highlight already matches the new
    // text.
    this.checkValue(this.getValue());
    super.textChanged();
  }

  @Override
  public boolean setValue(String text) {
    final boolean ret = super.setValue(text);
    this.checkValue(text);
    return ret;
  }

  private void checkValue(String name) {
    logger.trace(this.m_attributeNames);
    if (this.isConflicting(name)) {
      this.textField.setBackground(this.m_alertColor);
      this.textField.setFont(this.m_originalFont.deriveFont(Font.BOLD));
      this.textField.setToolTipText(this.getWarningText());
      logger.trace("value: " + name + " -> collision");
    } else {
      this.textField.setBackground(this.m_originalBackground);
      this.textField.setFont(this.m_originalFont);
      this.textField.setToolTipText(null);
      logger.trace("value: " + name + " -> pass");
    }

  }

  /**
   * Checks whether the given object name should trigger a conflict warning. This is the case, if
   * the given name is already in use for an attribute. Subclasses may override this method to
   * implement more detailed, context sensitive checking.
   * 
   * @param name
   *          The name entered into this option item.
   * @return <code>true</code> iff name is already used as an attribute name in the current network
   *         set.
   */
  protected boolean isConflicting(String name) {
    return this.m_attributeNames.contains(name);
  }

  protected String getWarningText() {
    return "an attribute with this name already exists and will be overwritten";
  }

  @Override
  public void setActiveNetworkSet(NetworkSet networkSet) {
    super.setActiveNetworkSet(networkSet);
    this.m_attributeNames.clear();
    logger.trace("network update to: " + networkSet);
    // Move the listener from the previous set to the new one, so only one set notifies this item.
    if (this.activeNetworkSet != null) {
      this.activeNetworkSet.removeNetworkSetEventListener(this);
    }
    this.activeNetworkSet = networkSet;
    if (this.activeNetworkSet != null) {
      this.activeNetworkSet.addNetworkSetEventListener(this);
    }
    // With no network set the cache stays empty and the highlight is left as it was.
    if (networkSet == null) {
      return;
    }
    this.getAttributeNames(networkSet, this.m_attributeNames);
    this.checkValue(this.textField.getText());
  }

  protected abstract void getAttributeNames(NetworkSet networkSet, Set<String> existingSet);

  public void checkValue() {
    // Calling with the same set re-registers the listener, rebuilds the cache and rechecks the
    // field text.
    this.setActiveNetworkSet(this.activeNetworkSet);
  }

  @Override
  public void attributeStructureChanged(NetworkSet networkSet, Network network, AttributeScope attributeScope) {
    if (attributeScope != this.scope) {
      return;
    }
    this.m_attributeNames.clear();
    this.getAttributeNames(networkSet, this.m_attributeNames);
    this.checkValue();
  }

  @Override
  public void attributeValuesChanged(NetworkSet networkSet, Network network, AttributeScope attributeScope, String attributeName) {
    // nothing to do here
  }

  @Override
  public void selectionChanged(NetworkSet networkSet, Network network, AttributeScope attributeScope) {
    // nothing to do here
  }

}
