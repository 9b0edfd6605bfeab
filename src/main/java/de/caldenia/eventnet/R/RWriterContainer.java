package de.caldenia.eventnet.R;

import de.caldenia.eventnet.R.writer.NetworkWriter;
import de.caldenia.eventnet.network.PostNetUpdateHandler;
import de.caldenia.eventnet.network.events.EdgeEvent;

import java.util.List;

/**
 * You can use this class to use the de.caldenia.eventnet API via R. It's a container to access
 * the "EventNetwork" as in command-line mode.
 * You can take already parsed edges. You can also set the event processor
 * you want to use and adjust the halftime for the attributes. There's a method to activate the 
 * event processing with timeranges on networks, which are written on the fly with given NetworkWriters
 *
 */
public class RWriterContainer extends RContainer implements PostNetUpdateHandler{
	private static final long serialVersionUID = 1L;

	NetworkWriter[] m_writers;

	/* (non-Javadoc)
	 * @see de.caldenia.eventnet.R.RContainer#assembleHook()
	 */
	@Override
	protected boolean assembleHook() {
		// Registering itself here is what makes the handler call postUpdate after each network
		// update, which drives the writers.
		m_eventHandler.setPostNetUpdateHandler(this);
		m_status = "assembly successfull: start with executeNetworkWriting";
		return true;
	}
	
	/**
	 * This method starts processing the events, writing networks with the given NetworkWriters.
	 * The events are the ones given to the container by setEdgeEvents.
	 * The writers will write into the destinations set on each of the given NetworkWriters.
	 * If you want several writers writing to the same internal network, put them in one array
	 * @param writers
	 */
	public void executeNetworkWriting(NetworkWriter[] writers) {
		if(m_assembled){
			// The writers must be stored before processing starts, because postUpdate loops over
			// them during processing.
			m_writers = writers;
			
			// now process the events
			while(m_eventHandler.hasUnprocessedEvents()){
				// Each call advances by one time range; the loop ends once the handler reports
				// that no events are left.
				m_eventHandler.processNextTimeRange(m_timeRange);
			}
			
			m_status = "wrote networks";
			// The events are now used up, so another run needs a fresh assemble().
			m_assembled = false;
		} else {
			m_status = "first assemble the container";
		}
	}
	

	@Override
	public void postUpdate(List<EdgeEvent> nextChange, EdgeEvent lastChange, int eventsRead, long period) {
		// All writers see the same network, called in array order.
		for (NetworkWriter writer : m_writers) {
			writer.writeOption(m_network, nextChange, lastChange, eventsRead);
		}
	}
	
}
