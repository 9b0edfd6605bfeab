package de.caldenia.eventnet.R.writer;

import de.caldenia.eventnet.network.EventNetwork;
import de.caldenia.eventnet.network.events.EdgeEvent;

import java.io.Serializable;
import java.util.List;

/**
 * This class writes a network file after processing all events.
 * So there will be exactly one network written.
 *
 */
public class FinishedWriter extends NetworkWriter implements Serializable {
	private static final long serialVersionUID = 1L;

	@Override
	public void writeOption(EventNetwork network, List<EdgeEvent> nextChange, EdgeEvent lastChange, int eventsRead) {
		// Only the call with a null lastChange writes; every other call is ignored.
		if(lastChange == null){
			// this is written if the last time slot is finished
			writeNetwork(network, true);
		}
	}

}
