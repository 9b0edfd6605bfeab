/*
 * Callbacks a model invokes on its registered listeners, such as marker changes.
 */
package de.caldenia.gui.plot;

import java.util.EventListener;

public interface XYModelListener extends EventListener {
	
	<T> void onChangeMarker(XYModel<T> m);
	<T> void onChangeData(XYModel<T> m);  
	
}
