package de.caldenia.eventnet.R.writer;

import de.caldenia.eventnet.network.EventNetwork;
import de.caldenia.eventnet.network.events.EdgeEvent;

import java.io.Serializable;
import java.util.List;

/**
 * This writer writes networks depending on the number of changed edges
 * Default is, that it doesn't write at all and you can set an interval of events after which it writes.
 * If there are too many events in one timeslot depending on the size of the interval,
 * you can have more than one network per timeslot
 *
 */
public class EventCountWriter extends NetworkWriter implements Serializable {
	private static final long serialVersionUID = 1L;
	/**
	 * The default interval is so large that, without setWriteInterval, this writer practically
	 * never writes.
	 */
	private int m_intervalSize = Integer.MAX_VALUE;
	private int  m_eventsInInterval = 0;
	
	/**
	 * If you set several times, it will just use the last valid one
	 * @param intSize if this number is 0 or less, it is ignored and the previous interval is kept
	 */
	public void setWriteInterval(int intSize){
		if(intSize>0){
			m_intervalSize = intSize;
		}
	}

	@Override
	public void writeOption(EventNetwork network, List<EdgeEvent> nextChange,
			EdgeEvent lastChange, int eventsRead) {
		// A null nextChange marks the end of a time slot. The counter is reset there, so leftover
		// events never carry into the next slot.
		if(nextChange == null){
			// now it's finished reading a timeslot
			m_eventsInInterval = 0;
		} else {
			// evaluate and write if the size is exceeded
			m_eventsInInterval += nextChange.size();
			// Example: interval 10, counter 7, 25 new events gives 32. Three networks are written
			// and 2 remain.
			while(m_eventsInInterval >= m_intervalSize){
				writeNetwork(network, true);
				m_eventsInInterval -= m_intervalSize;
			}
		}
	}

}
