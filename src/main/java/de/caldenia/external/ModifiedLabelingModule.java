package de.caldenia.external;

import org.calderio.graphml.M.N;

public class ModifiedLabelingModule extends org.calderio.graphml.L.a {
	@Override
	public N getOptionHandler() {
		// Returns the inherited option handler unchanged.
		return super.getOptionHandler();
	}
}
