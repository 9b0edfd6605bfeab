package org.calderio.graphml.editor;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.beans.PropertyVetoException;
import java.lang.ref.WeakReference;

import javax.swing.JComponent;

import org.calderio.graphml.util.Converter;
import org.calderio.graphml.util.ConverterRegistry;

/**
 * A default item editor with support for
 * {@link EnumOptionItem}s. It keeps its own copy of the item's value,
 * enabled and valueUndefined state. No editor-component will be generated.
 *
 */
class DefaultItemEditor extends AutoCommitEditor implements ItemEditor
{

  /**
   * Local copy of the item's value; it stays null when the item's value was undefined at
   * construction.
   */
  private Object value;

  private boolean enabledState;

  private boolean valueUndefinedState;

  /**
   * Converter used to convert String values to the item's class type.
   *
   * @see #setValue(java.lang.Object)
   */
  private final Converter converter = ConverterRegistry.getDefault();

  /**
   * Create a new Editor for the item provided and take over the
   * item's current value, enabled and valueUndefined state.
   */
  DefaultItemEditor(OptionItem oitem)
  {
    super(oitem);

    // An undefined item value is not copied.
    if (!oitem.isValueUndefined()) {
      // set the value to be initialy equal to the items value.
      value = oitem.getValue();
    }
    enabledState = oitem.isEnabled();

    valueUndefinedState = oitem.isValueUndefined();
  }

  /**
   * Query the current value of this Editor.
   */
  public Object getValue()
  {
    return value;
  }

  /**
   * Changes this editors current value.
   * <p>
   * String values that don't fit the item's class type are converted first;
   * if that fails, the value stays unchanged. Other incompatible values
   * cause an IllegalArgumentException.
   * </p>
   * @param newValue the new value
   */
  public void setValue(Object newValue)
  {
    // A String for a non-String class type is parsed into the item's class type. Any parse failure
    // returns early, so it also skips the setValueUndefined(false) below.
    if (newValue instanceof String && !isCompatible(newValue.getClass())) {
      // value-conversion.
      try {
        newValue = converter.parse((String) newValue, item.getClassType());
      } catch (Exception ex) {
        // this leaves the editor in its previous 'value' state.
        return;
      }
    } else if (newValue != null && !isCompatible(newValue.getClass())) {
      // An incompatible value that is not a String is rejected; null always passes.
      throw new IllegalArgumentException("argument type mismatch");
    }

    final Object oldValue = value;
    if (Equality.differs(oldValue, newValue)) {
      try {
        // On a veto, neither the value nor the undefined state changes.
        fireVetoableChange(PROPERTY_VALUE, oldValue, newValue);
      } catch (PropertyVetoException pvex) {
        return;
      }
      value = newValue;
      // Published after the assignment, so listeners already see the new value through getValue.
      publishValueChange(oldValue, value);
    }
    // Runs even when the value is equal, so setting any accepted value marks it as defined.
    setValueUndefined(false);

  }

  public boolean isEnabledFlag()
  {
    return isEnabled();
  }

  public boolean isEnabled()
  {
    return enabledState;
  }

  public void setEnabled(boolean enabled)
  {
    if (enabledState != enabled) {
      boolean oldState = enabledState;
      enabledState = enabled;
      publishEnabledChange(oldState, enabledState);
    }

  }

  /////////////// undefined value section ///////////////////

  public boolean isValueUndefined()
  {
    return valueUndefinedState;
  }

  /**
   * @see #isValueUndefined
   */
  public void setValueUndefined(boolean undefined)
  {
    boolean oldState = valueUndefinedState;
    if (oldState != undefined) {
      valueUndefinedState = undefined;
      publishValueUndefinedChange(oldState, undefined);
    }
  }

  /**
   * @throws UnsupportedOperationException
   */
  public JComponent getComponent()
  {
    // This editor only holds state and has no component.
    throw new UnsupportedOperationException();
  }

  /**
   * @return false
   */
  public boolean isAutoCommit2()
  {
    return false;
  }

  /**
   * @return true
   */
  public boolean isAdopting()
  {
    return true;
  }

  /**
   * Get the name of the value this editor conceptually edits. Invokes
   * {@link org.calderio.graphml.editor.OptionItem#getName()
   * OptionItem.getName()}
   * on the OptionItem passed to the constructor.
   */
  public String getItemName()
  {
    return item.getName();
  }

  /**
   * Query an attribute from the OptionItem edited by this Editor.
   */
  public Object getAttribute(String attribute)
  {
    return item.getAttribute(attribute);
  }

  /**
   * Preliminary, simple-and-fast type checks.
   * @param clazz the class to check
   * @return true, if the class given is compatible, ie. if a value with
   *  this class would be accepted by the OptionItem this editor wraps
   */
  boolean isCompatible(Class clazz)
  {
    // Without a class type, every class is accepted.
    Class own = item.getClassType();
    if (own == null) {
      return true;
    }

    // Values arrive boxed, so primitive types are mapped to their wrappers first; e.g. int.class
    // then accepts Integer.
    if (own.isPrimitive()) {
      if (boolean.class.equals(own)) {
        own = booleanClass != null ? booleanClass
            : (booleanClass = loadClass("java.lang.Boolean"));
      }
      if (int.class.equals(own)) {
        own = integerClass != null ? integerClass
            : (integerClass = loadClass("java.lang.Integer"));
      }
      if (double.class.equals(own)) {
        own = doubleClass != null ? doubleClass
            : (doubleClass = loadClass("java.lang.Double"));
      }
      if (byte.class.equals(own)) {
        own = byteClass != null ? byteClass
            : (byteClass = loadClass("java.lang.Byte"));
      }
      if (short.class.equals(own)) {
        own = shortClass != null ? shortClass : (shortClass = loadClass("java.lang.Short"));
      }
      if (long.class.equals(own)) {
        own = longClass != null ? longClass : (longClass = loadClass("java.lang.Long"));
      }
      if (float.class.equals(own)) {
        own = floatClass != null ? floatClass : (floatClass = loadClass("java.lang.Float"));
      }
    }
    // Subclasses of the class type are accepted too.
    return own.isAssignableFrom(clazz);
  }

  // private class cache for boxed primitives
  static Class booleanClass;
  static Class integerClass;
  static Class doubleClass;
  static Class byteClass;
  static Class shortClass;
  static Class longClass;
  static Class floatClass;


  // end of boxed primitives

  /**
   * Create a default ItemEditor based on the type of the
   * OptionItem provided. If the OptionItem provided is an
   * {@link org.calderio.graphml.editor.EnumOptionItem EnumOptionItem}
   * this method will create an enum-capable Editor.
   *
   * @param oitem the option-item to wrap up.
   */
  static DefaultItemEditor wrap(OptionItem oitem)
  {
    // Enum items get an editor that also tracks the enum values.
    if (oitem instanceof EnumOptionItem) {
      return new EnumItemEditor((EnumOptionItem) oitem);
    }

    return new DefaultItemEditor(oitem);
  }
  static Class loadClass(String name){
	  try {
		return Class.forName(name);
	} catch (ClassNotFoundException e) {
		throw new NoClassDefFoundError(e.getMessage());
	}
  }

  /**
   * An Editor for EnumOptionItems. It keeps its own list of enum values
   * and follows changes of the item's enum values.
   */
  private static final class EnumItemEditor extends DefaultItemEditor
      implements EnumEditor
  {
    private EnumValues valueList;

    EnumItemEditor(EnumOptionItem optionItem)
    {
      super(optionItem);
      // The editor keeps its own copy of the values; later item changes arrive only through the
      // listener.
      valueList = new EnumValues(optionItem.getEnumValues());
      // the listener registers itself with the item
      new EnumValuesListener(this);
    }

    public void setValueUndefined(boolean valueUndefined)
    {
      // The value also counts as undefined when it is not among the current enum values.
      super.setValueUndefined(valueUndefined
          || valueList.indexOf(getValue()) < 0);
    }

    public void commitValue()
    {
      // When the enum values differ, the values, the undefined state and the enabled state are
      // pushed to the item together, instead of the plain value commit.
      if (Equality.differs(getEnumValues(),
          ((EnumEditor) item).getEnumValues()))
      {
        ((EnumOptionItem) item)
            .setEnumValues(getEnumValues(), getValue());
        item.setValueUndefined(isValueUndefined());
        item.setEnabled(isEnabled());
      } else {
        super.commitValue();
      }
    }

    public void adoptItemValue()
    {
      // take over the item's enum values before its value
      Object[] newValues = ((EnumEditor) item).getEnumValues();
      // Enum values are taken over first, so the value adopted afterwards is checked against the
      // new list.
      if (Equality.differs(getEnumValues(), newValues)) {
        setEnumValues(newValues);
      }

      super.adoptItemValue();
    }

    public void resetValue()
    {
      // Default enum values are restored first, so the reset value is checked against them.
      Object[] newValues = ((EnumOptionItem) item).getDefaultEnumValues();
      if (Equality.differs(getEnumValues(), newValues)) {
        setEnumValues(newValues);
      }
      super.resetValue();
    }

    public Object[] getEnumValues() {
      return valueList.toArray();
    }

    public void setEnumValues(Object[] values) {
      // Captured before the list changes, so it can be handed to the item along with the new
      // values.
      Object value = getValue();
      final Object[] oldValues = valueList.toArray();
      if(Equality.differs(oldValues, values)){
        valueList.setValues(values);
        firePropertyChange("enum", oldValues, values);
        // The check against the item's values stops the item's own enum event from causing another
        // write back.
        if(isAutoCommit() && Equality.differs(values, ((EnumEditor)item).getEnumValues())){
          ((EnumOptionItem)item).setEnumValues(values, value);
        }
        // After a list change, a value that is no longer listed becomes undefined.
        setValueUndefined(valueList.indexOf(value) < 0);
      }
    }

    /**
     * This type of editor accepts all kinds of values.
     * @param clazz the class to be compatible with
     * @return true, always!
     */    
    boolean isCompatible(Class clazz) {
      // Any class is accepted; membership in the enum values is checked through setValueUndefined
      // instead.
      return true;
    }

    /**
     * A weakly referencing listener for enum value changes of the item.
     */
    private static final class EnumValuesListener implements PropertyChangeListener
    {
      private static final String enumProperty = EnumOptionItem.PROPERTY_ENUM;

      private final WeakReference ownerRef;

      EnumValuesListener(EnumItemEditor owner)
      {
        // Weak reference, so the item's listener registration does not keep the editor alive.
        this.ownerRef = new WeakReference(owner);
        owner.item.addPropertyChangeListener(enumProperty, this);
      }

      public void propertyChange(PropertyChangeEvent event)
      {
        EnumItemEditor owner = (EnumItemEditor) ownerRef.get();

        // the editor has been garbage collected
        if(owner == null){
          // Once the editor is gone, the listener removes itself on the first event it receives.
          Object source = event.getSource();
          if(!(source instanceof PropertyChangeSource)) return;
          ((PropertyChangeSource) source).removePropertyChangeListener(enumProperty, this);
          return;
        }
        applyNewValues(owner ,event);
      }
      private void applyNewValues(EnumItemEditor owner, PropertyChangeEvent event){
        // Only auto-adopting editors follow the item. Setting the value again recomputes its
        // undefined state against the new list.
        if(owner.isAutoAdopt()){
          //backup item value
          Object value = owner.item.getValue();
          //set new values
          owner.setEnumValues((Object[])event.getNewValue());
          //set value again.
          owner.setValue(value);
        }

      }
    }
  }

}
