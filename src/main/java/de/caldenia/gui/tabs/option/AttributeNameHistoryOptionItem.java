/*
 * Colours a combo-box editor and its drop-down entries red and bold when the name is already one
 * of the attribute names gathered from the active network set. setActiveNetworkSet moves the
 * listener registration to the new set, refills m_attributeNames through the subclass's
 * getAttributeNames and rechecks the current value. attributeStructureChanged repeats that call,
 * so the name set follows structural changes. textChanged rechecks on each edit, and the cell
 * renderer applies the same check to every list entry. Subclasses may change what counts as a
 * conflict and which warning is shown.
 */
package de.caldenia.gui.tabs.option;

import de.caldenia.attributes.AttributeStructure;
import de.caldenia.base.Network;
import de.caldenia.base.NetworkSetEventListener;
import de.caldenia.collections.NetworkSet;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.util.HashSet;

import javax.swing.DefaultListCellRenderer;
import javax.swing.JList;
import javax.swing.text.JTextComponent;

import org.apache.log4j.Logger;

public abstract class AttributeNameHistoryOptionItem extends HistoryOptionItem implements NetworkSetEventListener{

  
  private static final String WARNING_MSG = "an attribute with this name already exists";
  
  private static final Logger logger = Logger.getLogger(AttributeNameHistoryOptionItem.class);

  /**
   * Kept here so the next call knows which set to unregister from.
   */
  private NetworkSet activeNetworkSet;
  
  /**
   * Cleared and refilled on every network-set change. It stays empty while no set is active, so no
   * name conflicts then.
   */
  private final HashSet<String> m_attributeNames = new HashSet<String>();
  
  private final Color m_originalBackground;
  private final Color m_alertColor = new Color(248,89,79);

  private final Font m_originalFont;
  

  public AttributeNameHistoryOptionItem(HistoryManager m) {
      super(m);
      // Captured once at construction so checkValue can restore the look after an alert has ended.
      m_originalBackground = comboBox.getBackground();
      m_originalFont = comboBox.getFont();
      comboBox.setRenderer(new CollisionCellRenderer());
    }
  
  @Override
  protected final void textChanged(JTextComponent c) {
    super.textChanged(c);
    checkValue(c.getText(),c,true);
  }
  
  
  
  @Override
  public final void setActiveNetworkSet(NetworkSet networkSet) {
    super.setActiveNetworkSet(networkSet);
    // Cleared before the null check, so switching to no set leaves no names behind.
    m_attributeNames.clear();
    logger.trace("network update to: " + networkSet);
    // The old set is unregistered first so its events no longer reach this item.
    if (activeNetworkSet != null)
      activeNetworkSet.removeNetworkSetEventListener(this);
    activeNetworkSet = networkSet;
    if (activeNetworkSet == null)
      return;
    activeNetworkSet.addNetworkSetEventListener(this);
    getAttributeNames(networkSet, m_attributeNames);
    // Recheck against the new names so the editor's colour is right without waiting for a
    // keystroke.
    checkValue(getValue(),comboBox.getEditor().getEditorComponent(),true);
  }
  
  /**
   * Returns true on a conflict. setText is false when the renderer calls this, so painting list
   * entries never changes the combo box's tooltip.
   */
  private boolean checkValue(String value, Component c, boolean setText) {
    logger.trace(m_attributeNames);
    if (isConflicting(value, m_attributeNames) ){
      c.setBackground(m_alertColor);
      // Derived from the saved original font, so repeated alerts do not pile bold onto bold.
      c.setFont(m_originalFont.deriveFont(Font.BOLD));
      if(setText)
        comboBox.setToolTipText(getWarningText());
      logger.trace("value: "+value + " -> collision" );
      return true;
    } else {
      c.setBackground(m_originalBackground);
      c.setFont(m_originalFont);
      if(setText)
        comboBox.setToolTipText(null);
      logger.trace("value: "+value + " -> pass");
    }
    return false;
  }
  
  /**
   * The default is exact, case-sensitive membership, so "Age" does not conflict with "age".
   */
  protected boolean isConflicting(String value, HashSet<String> names) {
  	return names.contains(value);
  }
  
  public boolean isConflicting(String value) {
  	return isConflicting(value, m_attributeNames);
  }
  
  protected String getWarningText() {
  	return WARNING_MSG;
  }
  
  
  @Override
  public final void attributeStructureChanged(NetworkSet ns, Network n, AttributeStructure.AttributeScope scope) {
    // A structural change rebuilds the name set by rerunning setActiveNetworkSet on the same set,
    // which removes and re-adds the listener.
    setActiveNetworkSet(ns);
  }
  
  
  @Override
  public final void attributeValuesChanged(NetworkSet ns, Network n, AttributeStructure.AttributeScope scope, String string) {
  }
  
  
  @Override
  public final void selectionChanged(NetworkSet ns, Network n, AttributeStructure.AttributeScope scope) {
  }
  
  
  /**
   * Implementations add into the given set, which the caller has already cleared.
   */
  protected abstract void getAttributeNames(NetworkSet networkSet, HashSet<String> names);
  
  
  private final class CollisionCellRenderer 
      extends DefaultListCellRenderer {
    
    public Component getListCellRendererComponent(JList l, Object value, int index, boolean iss, boolean chf) {
      Component c = super.getListCellRendererComponent(l,value,index,iss,chf);
      // The warning tooltip appears only on an entry that both conflicts and is selected.
      if(checkValue(String.valueOf(value),c,false) && iss) {
        setToolTipText(getWarningText());
      } else {
        setToolTipText(null);
      }
      return c;
    }
  }
}
