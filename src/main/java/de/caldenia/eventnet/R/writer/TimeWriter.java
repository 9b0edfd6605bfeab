package de.caldenia.eventnet.R.writer;

import de.caldenia.eventnet.network.EventNetwork;
import de.caldenia.eventnet.network.events.EdgeEvent;

import java.io.Serializable;
import java.util.Arrays;
import java.util.List;

/**
 * With this writer you can force it to write a network, everytime a predefined time is reached.
 * To activate it you can set a long-array with times. The networks will be outputed when the time in the event
 * log file reaches the time in the long-array. The writer is written in such a way that it doesn't change any events.
 * Therefore, it's not dependent on other eventwriters.
 * 
 * Ensure, that the timerange is big enough. Otherwise it won't reach the last time, since the time is only processed at
 * the start of the next timerange.
 */
public class TimeWriter extends NetworkWriter implements Serializable {
	private static final long serialVersionUID = 1L;

	private long[] m_writeTimes = new long[0];
	private int m_timeIndex = 0;

	public void setWriteTimes(long[] writeTimes){
		m_writeTimes = writeTimes;
		// The caller's array is sorted in place. Sorted order lets one index walk through the
		// times.
		Arrays.sort(m_writeTimes);
	}

	@Override
	public void writeOption(EventNetwork network, List<EdgeEvent> nextChange,
			EdgeEvent lastChange, int eventsRead) {
		// Once every write time has been reached, nothing more is written.
		if(m_writeTimes.length>0 && m_timeIndex<m_writeTimes.length){
			long time;
			if(lastChange!=null){
				time = lastChange.getEventTime();
			}else{
				// A null lastChange means every remaining write time counts as passed.
				time = Long.MAX_VALUE;
			}
			// Writes once for each time strictly before the last event time. Example: times
			// {5,10,20}, event time 12 writes two networks and leaves the index at 2.
			while(m_timeIndex<m_writeTimes.length && m_writeTimes[m_timeIndex]<time){
				writeNetwork(network, true);
				m_timeIndex++;
			}
		}
	}
	
	
}
