/*
 * Contract for objects that let listeners register and unregister to veto property changes.
 */
package org.calderio.graphml.editor;

import java.beans.VetoableChangeListener;

public interface VetoableChangeBroadcaster {
	void addVetoableChangeListener(VetoableChangeListener listener);
	void removeVetoableChangeListener(VetoableChangeListener listener);
}
