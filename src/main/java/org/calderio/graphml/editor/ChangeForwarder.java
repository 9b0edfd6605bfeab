/*
 * Adapter that hands ordinary and vetoable property change events to the inherited handle methods,
 * passing a false flag for vetoable ones.
 */
package org.calderio.graphml.editor;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.beans.PropertyVetoException;
import java.beans.VetoableChangeListener;

class ChangeForwarder extends PropertyChangeHandler
implements PropertyChangeListener, VetoableChangeListener{

	public ChangeForwarder(Object source) {
		super(source);
	}

	public void propertyChange(PropertyChangeEvent evt) {
		handle(evt);
	}

	public void vetoableChange(PropertyChangeEvent evt) throws PropertyVetoException {
		handle(evt, false);
	}
}
