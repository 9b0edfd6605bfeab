/*
 * Declares registration of property change listeners for all properties or for one named property;
 * OptionItem implements it, and the enum editor's listener unregisters itself through it once its
 * editor is collected.
 */
package org.calderio.graphml.editor;

import java.beans.PropertyChangeListener;

/**
 * A simple interface to extract property change events.
 * 
 */
public interface PropertyChangeSource
{
  void addPropertyChangeListener(PropertyChangeListener l);

  void removePropertyChangeListener(PropertyChangeListener l);

  void addPropertyChangeListener(String propertyName,
                                 PropertyChangeListener l);

  void removePropertyChangeListener(String propertyName,
                                    PropertyChangeListener l);
}
