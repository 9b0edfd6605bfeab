// Stand-in for the missing graph library: property/vetoable change support with attributes, written from its callers.
package org.calderio.graphml.editor;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.beans.PropertyVetoException;
import java.beans.VetoableChangeListener;
import java.beans.VetoableChangeSupport;
import java.util.HashMap;
import java.util.Map;

/**
 * Keeps the property and vetoable change listeners and the attributes of a source object and
 * fires events in its name. Setting an attribute fires a change under the attribute key.
 */
class PropertyChangeHandler {

  private final PropertyChangeSupport changes;
  private final VetoableChangeSupport vetoes;
  private Map<String, Object> attributes;

  PropertyChangeHandler(Object source) {
    this.changes = new PropertyChangeSupport(source);
    this.vetoes = new VetoableChangeSupport(source);
  }

  public Object getAttribute(String key) {
    return attributes == null ? null : attributes.get(key);
  }

  public void setAttribute(String key, Object value) {
    if (attributes == null) {
      attributes = new HashMap<>();
    }
    Object old = attributes.put(key, value);
    fireChange(key, old, value);
  }

  public void removeAttribute(String key) {
    if (attributes != null && attributes.containsKey(key)) {
      Object old = attributes.remove(key);
      fireChange(key, old, null);
    }
  }

  public void addPropertyChangeListener(PropertyChangeListener l) {
    changes.addPropertyChangeListener(l);
  }

  public void removePropertyChangeListener(PropertyChangeListener l) {
    changes.removePropertyChangeListener(l);
  }

  public void addPropertyChangeListener(String name, PropertyChangeListener l) {
    changes.addPropertyChangeListener(name, l);
  }

  public void removePropertyChangeListener(String name, PropertyChangeListener l) {
    changes.removePropertyChangeListener(name, l);
  }

  public void addVetoableChangeListener(VetoableChangeListener l) {
    vetoes.addVetoableChangeListener(l);
  }

  public void removeVetoableChangeListener(VetoableChangeListener l) {
    vetoes.removeVetoableChangeListener(l);
  }

  public void addVetoableChangeListener(String name, VetoableChangeListener l) {
    vetoes.addVetoableChangeListener(name, l);
  }

  public void removeVetoableChangeListener(String name, VetoableChangeListener l) {
    vetoes.removeVetoableChangeListener(name, l);
  }

  public void addVetoableListener(String name, VetoableChangeListener l) {
    vetoes.addVetoableChangeListener(name, l);
  }

  public void removeVetoableListener(String name, VetoableChangeListener l) {
    vetoes.removeVetoableChangeListener(name, l);
  }

  public void fireChange(String name, Object oldValue, Object newValue) {
    changes.firePropertyChange(name, oldValue, newValue);
  }

  public void fireChange(PropertyChangeEvent event) {
    changes.firePropertyChange(event);
  }

  public void fireVetoChange(String name, Object oldValue, Object newValue) throws PropertyVetoException {
    vetoes.fireVetoableChange(name, oldValue, newValue);
  }

  public void fireVetoChange(PropertyChangeEvent event) throws PropertyVetoException {
    vetoes.fireVetoableChange(event);
  }

  /** Passes an event of another source on to this handler's listeners. */
  protected void handle(PropertyChangeEvent event) {
    fireChange(event);
  }

  /** Passes an event on, as plain change if plain is true, else as vetoable change. */
  protected void handle(PropertyChangeEvent event, boolean plain) throws PropertyVetoException {
    if (plain) {
      fireChange(event);
    } else {
      fireVetoChange(event);
    }
  }
}
