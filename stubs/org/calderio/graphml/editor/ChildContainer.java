// Stand-in for the missing graph library: editor that relays the changes of its child editors, written from its callers.
package org.calderio.graphml.editor;

import java.beans.PropertyChangeListener;
import java.beans.VetoableChangeListener;

/**
 * A composite editor whose listeners hear the property and vetoable changes of its children.
 */
interface ChildContainer {
  void addChildPropertyChangeListener(PropertyChangeListener l);

  void removeChildPropertyChangeListener(PropertyChangeListener l);

  void addChildVetoableChangeListener(VetoableChangeListener l);

  void removeChildVetoableChangeListener(VetoableChangeListener l);
}
