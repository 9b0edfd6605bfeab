/*
 * Empty callbacks, so a subclass overrides only the events it handles.
 */
package de.caldenia.gui.plot;

public class XYModelAdapter implements XYModelListener {

	@Override
	public <T> void onChangeMarker(XYModel<T> m) {
	}
	@Override
	public <T> void onChangeData(XYModel<T> m) {
	}
}
