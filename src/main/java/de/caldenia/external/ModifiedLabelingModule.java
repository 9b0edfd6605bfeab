/*
 * Extends EdgeLabelingModule; its one override returns the superclass's option handler unchanged.
 */
package de.caldenia.external;

import org.calderio.graphml.L.EdgeLabelingModule;
import org.calderio.graphml.M.OptionHandler;

public class ModifiedLabelingModule extends EdgeLabelingModule {
	@Override
	public OptionHandler getOptionHandler() {
		return super.getOptionHandler();
	}
}
