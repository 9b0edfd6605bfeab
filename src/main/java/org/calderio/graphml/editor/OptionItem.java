package org.calderio.graphml.editor;

import java.awt.Color;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.beans.PropertyVetoException;
import java.beans.VetoableChangeListener;
import java.util.Collections;
import java.util.List;

import javax.swing.JComponent;

import org.calderio.graphml.util.ConverterRegistry;
import org.calderio.graphml.util.Logger2;

/**
 * The abstract base class for all attribute <em>elements</em>
 * such as integers or strings.
 * Each {@link org.calderio.graphml.editor.OptionItem OptionItem} provides
 * value and related attributes to be edited via {@link org.calderio.graphml.editor.Editor Editor}
 * objects.
 * 
 * <p>
 * Editors are registered with an OptionItem and are informed about changes of its
 * value, its enabled state and its valueUndefined state. Value changes can be
 * canceled by throwing a {@link java.beans.PropertyVetoException PropertyVetoException}
 * from a registered {@link java.beans.VetoableChangeListener VetoableChangeListener}.
 * </p>
 * 
 * <p>
 * An {@link org.calderio.graphml.editor.OptionItem OptionItem} further allows the attachment of attributes.
 * </p>
 * 
 * @see org.calderio.graphml.editor.Editor Editor
 */
public abstract class OptionItem implements PropertyChangeSource, VetoableChangeBroadcaster
{
  /**
   * The color to use when an value is in the item is undefined.
   */
  public static final Color COLOR_UNDEFINED = Color.lightGray;

  /**
   * Marker object for an undefined value; nothing in this class compares against it.
   */
  public static final Object UNDEFINED = "y.option.OptionItem.UNDEFINED";
  
  /**
   * Identifier for a context attribute for an {@link org.calderio.graphml.editor.OptionItem OptionItem}.
   * The data object for the ${@link #getAttribute(String) attribute} associated with this
   * constant will be a string
   * that identifies the context where the {@link org.calderio.graphml.editor.OptionItem OptionItem} can be
   * mapped.
   */
  public static final String ATTRIBUTE_CONTEXT = "OptionItem.context";

  /**
   * Identifier for a group attribute for an {@link org.calderio.graphml.editor.OptionItem OptionItem}.
   * The data object for the ${@link #getAttribute(String) attribute} associated with this
   * constant will be a string
   * that identifies the group association of this {@link org.calderio.graphml.editor.OptionItem OptionItem}.
   */
  public static final String ATTRIBUTE_GROUPS = "OptionItem.groups";

  /**
   * Attribute key, like ATTRIBUTE_CONTEXT, read through getAttribute rather than a bean property
   * name.
   */
  public static final String ATTRIBUTE_LONG_DESCRIPTION = "OptionItem.longDescription";

  /**
   * Name of property to describe whether the item is enabled.
   */
  public static final String PROPERTY_ENABLED = "enabled";

  /**
   * Property name for value changes; DefaultItemEditor also uses it for its vetoable value
   * changes.
   */
  public static final String PROPERTY_VALUE = "value";

  /**
   * Property name fired by setValueUndefined, with Boolean old and new values.
   */
  public static final String PROPERTY_VALUE_UNDEFINED = "valueUndefined";

  /**
   * Property name fired by setClassType.
   */
  public static final String PROPERTY_CLASS_TYPE = "classType";

  /**
   * Name of property to describe the current Tip Text.
   */
  public static final String PROPERTY_TIP_TEXT = "tipText";

  

  /**
   * One Controller shared by all items; getEditor asks it for a new editor on every call.
   */
  private static final Controller editorFactory = new Controller();

  /**
   * Switch read by the editor classes of this package; always false here.
   */
  static boolean loopGuard;

  /**
   * What name does this Option-Item have.
   * @see #getName
   */
  protected String name;

  /**
   * Is the value of this OptionItem undefined.
   * @see #setValueUndefined
   */
  boolean valueUndefined;

  /**
   * Is this OptionItem enabled.
   * @see #setEnabled
   */
  boolean enabled;

  /**
   * List of editors and editor listeners, created lazily.
   */
  private EditorList editorList;

  /**
   * Provide every OptionItem with a simple propertyChangeSupport.
   */
  private final PropertyChangeHandler changeSupport;

  /**
   * A tool tip text for this OptionItem.
   * @see #setTipText
   */
  private String tipText;

  /**
   * Type used to format and parse string values. When null, getStringValue returns null for
   * non-null values and setStringValue ignores its input.
   */
  private Class classType;

  /**
   * Create a new OptionItem-implementation without a class type.
   */
  protected OptionItem()
  {
    // The cast picks the Class constructor, since a bare null would match both the Class and the
    // String constructors.
    this((Class)null);
  }

  /**
   * Create a new OptionItem-implementation based on the clas-object provided.
   * @param classType the type of the content, ie a class.
   */
  protected OptionItem(Class classType)
  {
    // The name defaults to the empty string, not null.
    this(classType, "");
  }

  /**
   * Create a new OptionItem-implementation with the name provided.
   * @param name the name of this option-item.
   */
  protected OptionItem(final String name)
  {
    this(null, name);
  }

  /**
   * Create a new OptionItem-implementation based on the clas-object provided, and the name
   * provided.
   * @param classType the type of the content, ie a class
   * @param name the name of this option item.
   */
  protected OptionItem(Class classType, final String name)
  {
    this.classType = classType;
    this.name = name;

    //by default an item is enabled.
    this.enabled = true;
    // Editors and editor listeners get a list only when the first one is added; every use below
    // checks for null first.
    this.editorList = null; // lazy creation

    // Must be created before the setAttribute call below, which stores the attribute in this
    // handler.
    changeSupport = new PropertyChangeHandler(this);
    
    //setting property to automatically update editors. 
    setAttribute("ItemEditor.autoAdopt", Boolean.TRUE);
  }

  /**
   * Sets the value type of this <code>OptionItem</code>.
   * @param classType the value type of this <code>OptionItem</code> or <code>null</code>
   * if no specific classType can be applied to this <code>OptionItem</code>.
   * @see #getClassType()
   */
  protected void setClassType(Class classType)   {
    final Class oldClassType = this.classType;
    // Fire only on an actual change, so listeners never see events that change nothing.
    if (Equality.differs(oldClassType, classType)) {
      this.classType = classType;
      firePropertyChange(PROPERTY_CLASS_TYPE, oldClassType, classType);
    }
  }


  /**
   * Gets the value type of this <code>OptionItem</code>
   * @return the class type associated with this <code>OptionItem</code> or <code>null</code>, if
   * no specific classType can be applied to this <code>OptionItem</code>.
   */
  public Class getClassType() {
    return classType;
  }

  /**
   * Get the name of this OptionItem.
   */
  public String getName()
  {
    return name;
  }

  /**
   * Change the tooltip text provided for this item.
   */
  public void setTipText(final String tip)
  {
    final String oldTipText = tipText;
    if (Equality.differs(oldTipText, tip)) {
      this.tipText = tip;
      firePropertyChange(PROPERTY_TIP_TEXT, oldTipText, tip);
    }
  }

  /**
   * Get the tooltip text provided for this item.
   */
  public String getTipText()
  {
    return tipText;
  }

  /**
   * Is this item enabled (to change/edit).
   */
  public boolean isEnabled()
  {
    return enabled;
  }

  /**
   * change whether this item is enabled.
   */
  public void setEnabled(boolean enabled)
  {
    final boolean oldEnabled = this.enabled;
    if (oldEnabled != enabled) {
      this.enabled = enabled;
      // Property listeners are told before the registered editors.
      firePropertyChange(PROPERTY_ENABLED, Equality.toBoolean(oldEnabled), Equality.toBoolean(enabled));
      
      publishEnabled(enabled);
    }
  }

  /**
   * Whether the name of this item should be shown. The default implementation
   * returns true.
   */
  public boolean wantsVisibleName()
  {
    return true;
  }

  /**
   * Mirror this value to a string expression.
   */
  public String getStringValue()
  {
    // A null value is written as the marker "<null/>", which setStringValue turns back into null.
    if (getValue() == null) {
      return "<null/>";
    }

    if (classType != null) {
      try {
        // A value the registry cannot format gives null, the same result as having no class type.
        return ConverterRegistry.getDefault().format(getValue(), classType);
      } catch (IllegalArgumentException iaex) {
        return null;
      }
    } 
    return null;
  }

  /**
   * Set this item to accept the string value provided.
   *
   * This default implementation will parse the string value into
   * an object of the type returned in {@link #getClassType()}.
   * @param stringValue the string-representation of the value to set
   */
  public void setStringValue(final String stringValue)
  {
    // Inverse of the marker written by getStringValue for a null value.
    if ("<null/>".equals(stringValue)) {
      setValue(null);
      return;
    }

    if (classType != null) {
      Object converted;
      try {
        converted = ConverterRegistry.getDefault().parse(stringValue, classType);
        // setValue is inside the try, so an IllegalArgumentException from either parsing or
        // setValue is logged and swallowed, and the value stays unchanged.
        setValue(converted);
      } catch (IllegalArgumentException iaex) {
        Logger2.log((Object) iaex);
        return;
      }
    } 
  }

  /**
   * Provide a reference to a new editor to edit the
   * contents of this OptionItem.
   */
  public JComponent getEditor()
  {
    // Each call builds a new editor and returns only its component.
    return editorFactory.createEditor(this).getComponent();
  }

  /**
   * Provide a reference to a new editor to edit the
   * contents of this OptionItem. This default implementation ignores
   * the arguments and returns {@link #getEditor()}.
   *
   * @param localizer Serves translation of strings
   * @param languageKey The language key to extract
   */
  public JComponent getEditor(Localizer localizer, String languageKey) {
    return getEditor();
  }

  /**
   * Should a editor auto-adopt the new value
   * that originates in this OptionItem? The default implementation unconditionally
   * returns true.
   */
  public boolean adoptEditorValue()
  {
    return true;
  }

  /**
   * Reset this item to it's default value.
   */
  public abstract void resetValue();

  /**
   * Evaluate editors owned by this item. Should return true if the value
   * of the editor appears to be valid to this OptionItem and can be
   * used to commit the changes to. The default implementation returns true.
   */
  public boolean checkEditorValue()
  {
    return true;
  }

  /**
   * Check whether this item does not have a value.
   *
   * @return true, if this instance is unable to provide a valid,
   * usable value.
   */
  public boolean isValueUndefined()
  {
    return valueUndefined;
  }

  /**
   * Set whether this {@link org.calderio.graphml.editor.OptionItem OptionItem} does have a usable value.
   */
  public void setValueUndefined(boolean newUndefined)
  {
    boolean oldUndefined = valueUndefined;
    if (oldUndefined != newUndefined) {
      valueUndefined = newUndefined;
      // Property listeners are told before the registered editors.
      firePropertyChange(PROPERTY_VALUE_UNDEFINED, Equality.toBoolean(oldUndefined), Equality.toBoolean(newUndefined));
      publishValueUndefined(newUndefined);
    }
  }

  /**
   * Get an implementation based attributeKey/value-pair-attribute. There are several define
   * constants for this.
   * @param attributeKey the attribute to retrieve.
   * @return the attribute-object associated with the given key.
   */
  public Object getAttribute(String attributeKey)
  {
    return changeSupport.getAttribute(attributeKey);
  }

  /**
   * remove an implementation based attributeKey/value-pair-attribute. There are several define
   * constants for this.
   * @param attributeKey the attribute to remove.
   */
  public void removeAttribute(String attributeKey)
  {
    changeSupport.removeAttribute(attributeKey);
  }

  /**
   * Set an implementation based attributeKey/value-pair-attribute. There are several define
   * constants for this.
   */
  public void setAttribute(String attributeKey, Object newValue)
  {
    changeSupport.setAttribute(attributeKey, newValue);
  }

  /**
   * Provides a string based id of the type of this item.
   * @return an string based id that should be used by implementing classes.
   */
  public abstract String getType();

  /**
   * get the value of this OptionItem.
   * @return the value represented by this OptionItem.
   */
  public abstract Object getValue();

  /**
   * set the value of this OptionItem.
   * @param objNewValue this value will be stored in the OptionItem.
   */
  public abstract void setValue(Object objNewValue);

  // <editor-fold defaultstate="collapsed" desc="Event publish methods for internal bookkeeping">
  /**
   * Utility method to publish to the editors of this OptionItem
   * that a value has been set.
   * @param value the value that has been set. Can be null if value is
   * unavailable.
   */
  protected void publishValue(Object value)
  {
    publishEvent(new ValueEvent(value));
  }



 /**
   * Utility method to publish to the editors of this OptionItem
   * that a value becomes undefined.
   * @param valueUndefined the new value of the valueUndefined property.
   */
  protected void publishValueUndefined(boolean valueUndefined)
  {
    publishEvent(new UndefinedEvent(valueUndefined));
  }

  /**
   * Utility method to publish to the editors of this OptionItem
   * that the enabled state of this item has changed.
   * @param enabled true if this OptionItem is enabled
   */
  protected void publishEnabled(boolean enabled)
  {
    publishEvent(new EnabledEvent(enabled));
  }
  // </editor-fold>
  
  /**
   * register a new Editor
   * @param editor an Editor to create a reference to.
   * @return the given editor
   */
  public Editor addEditor(Editor editor)
  {
    if (editorList == null) {
      // Created on the first registration; the same list also holds editor listeners.
      editorList = new EditorList(this,1);
    }
    editorList.addEditor(editor);

    return editor;
  }

  /**
   * remove the Editor
   * @param editor the Editor to remove
   */
  public void removeEditor(Editor editor)
  {
    if (editorList == null) {
      return;
    }
    editorList.removeEditor(editor);
  }

  /**
   * Get the list of all Editors registered with this OptionItem.
   * @return A list of registered Editors, empty if there are none.
   */
  public List getEditors()
  {
    if (editorList == null) {
      // The shared immutable empty list, so callers must not add to the result.
      return Collections.EMPTY_LIST;
    
    }
    return editorList.getEditors();
  }

  /**
   * Register a new EditorListener.
   */
  public void addEditorListener(BaseEditor.EditorListener listener)
  {
    if (editorList == null) {
      editorList = new EditorList(this,1);
    }
    editorList.addListener(listener);
  }

  /**
   * Unregister the EditorListener.
   */
  public void removeEditorListener(BaseEditor.EditorListener listener)
  {
    if (editorList == null) {
      return;
    }
    editorList.removeListener(listener);
  }

  /**
   * Utility method published the given event to the editor-list managed by this OptionItem.
   * @param event the editor-event to publish
   */
  void publishEvent(EditorEvent event)
  {
    // Without any editor or listener registered there is nobody to notify.
    if (editorList != null) {
      editorList.dispatch(event);
    }
  }

  /**
   * Adds the given PropertyChangeListener to this {@link org.calderio.graphml.editor.OptionItem OptionItem}.
   */
  public void addPropertyChangeListener(PropertyChangeListener listener){
    changeSupport.addPropertyChangeListener(listener);
  }


  /**
   * Removes the given PropertyChangeListener from this {@link org.calderio.graphml.editor.OptionItem OptionItem}.
   */
  public void removePropertyChangeListener(PropertyChangeListener listener)
  {
    changeSupport.removePropertyChangeListener(listener);
  }

  /**
   * Adds the given PropertyChangeListener for the given property name to this
   * {@link org.calderio.graphml.editor.OptionItem OptionItem}.
   */
  public void addPropertyChangeListener(String attributeKey,
                                        PropertyChangeListener listener)
  {
    changeSupport.addPropertyChangeListener(attributeKey, listener);
  }

  /**
   * Removes the given PropertyChangeListener for the given property name from this
   * {@link org.calderio.graphml.editor.OptionItem OptionItem}.
   */
  public void removePropertyChangeListener(String attributeKey,
                                           PropertyChangeListener listener)
  {
    changeSupport.removePropertyChangeListener(attributeKey, listener);
  }

  /**
   * fire a change event.
   * @param key the name of the property to associate with this event
   * @param before the "old" value of the property
   * @param after the new value of the property
   */
  protected void firePropertyChange(String key, Object before, Object after)
  {
    changeSupport.fireChange(key, before, after);
  }

  protected void firePropertyChange(PropertyChangeEvent event)
  {
    changeSupport.fireChange(event);
  }

  /**
   * Adds the given VetoableChangeListener to this {@link org.calderio.graphml.editor.OptionItem OptionItem}.
   *
   */
  public void addVetoableChangeListener( VetoableChangeListener listener){
    changeSupport.addVetoableChangeListener(listener);
  }

  /**
   * removes the given VetoableChangeListener from this {@link org.calderio.graphml.editor.OptionItem OptionItem}.
   */  
  public void  removeVetoableChangeListener( VetoableChangeListener listener)
  {
    changeSupport.removeVetoableChangeListener(listener);
  }

  /**
   * Adds the given VetoableChangeListener for the given property to this
   * {@link org.calderio.graphml.editor.OptionItem OptionItem}.
   */  
  public void  addVetoableChangeListener(String attributeKey, VetoableChangeListener listener)
  {
    changeSupport.addVetoableListener(attributeKey,listener);
  }

  /**
   * removes the given VetoableChangeListener for the given property from this {@link org.calderio.graphml.editor.OptionItem OptionItem}.
   */  
  public void  removeVetoableChangeListener(String attributeKey, VetoableChangeListener listener){
    changeSupport.removeVetoableListener(attributeKey, listener);
  }

  /**
   * Throw a vetoableChange to all listeners. If one of the listeners issues a veto,
   * this method throw it on to the caller.
   */
  protected void fireVetoableChange(String key, Object before, Object after) throws PropertyVetoException{
    changeSupport.fireVetoChange(key, before, after);
  }
  
  /**
   * Throw a vetoableChange to all listeners. If one of the listeners issues a veto,
   * this method throw it on to the caller.
   */
  protected void fireVetoableChange(PropertyChangeEvent event) throws PropertyVetoException{
    changeSupport.fireVetoChange(event);
  }
  
  // Events dispatched to the registered editors. Each is only applied
  // to an editor that is in auto-adopt mode.
  private static final class ValueEvent  extends EditorEvent {
    private Object value;
    public ValueEvent(Object value){
      this.value = value;
    }

    public void apply(Editor editor) {
      if(editor.isAutoAdopt()){
        editor.setValue(value);
      }
    }
  }

  private static final class EnabledEvent  extends EditorEvent {
    private boolean enabledValue;
    public EnabledEvent(boolean value){
      this.enabledValue = value;
    }

    public void apply(Editor editor) {
      if(editor.isAutoAdopt()){
        editor.setEnabled(enabledValue);
      }
    }
  }

  private static final class UndefinedEvent extends EditorEvent {
    private boolean undefinedValue;
    public UndefinedEvent(boolean value){
      this.undefinedValue = value;
    }

    public void apply(Editor editor) {
      if(editor.isAutoAdopt()){
        editor.setValueUndefined(undefinedValue);
      }
    }
  }
  
  /**
   * Adapts the list's dispatch callback: every entry is cast to Editor, so a BaseEditor that is
   * not an Editor causes a ClassCastException.
   */
  static abstract class EditorEvent implements EditorList.Listener   {
    public void dispatch(BaseEditor editor) {
      apply((Editor)editor);
    }

    public abstract void apply(Editor editor);
  }

}
