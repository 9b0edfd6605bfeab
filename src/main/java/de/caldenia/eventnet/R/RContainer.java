package de.caldenia.eventnet.R;

import de.caldenia.eventnet.network.EventHandler;
import de.caldenia.eventnet.network.EventNetwork;
import de.caldenia.eventnet.network.eventprocessor.EventProcessor;
import de.caldenia.eventnet.network.events.EdgeEvent;

import java.io.Serializable;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;

/**
 * This is the super class of all classes which are being used by the R interface to eventnet.
 * It already contains some methods useful for all R interfaces.
 */
public abstract class RContainer implements Serializable{
	
	private static final long serialVersionUID = 1L;

	/** Describes the current state of the container, readable with getStatus(). */
	protected String m_status = "under construction: set all parameters, assemble, then use it.";
	
	protected boolean m_assembled = false;
	private EventProcessor m_eventProcessor;
	protected transient EventNetwork m_network;
	protected transient EventHandler m_eventHandler;
	protected int m_timeRange = -1;
	private long m_startTime = -1;
	private LinkedList<EdgeEvent> m_edgeEvents = null;
	private HashMap<String, Double> m_attributeName2HalfTime;

	/**
	 * Every setter calls this, so any parameter change means assemble() has to be called again
	 * before the container is used.
	 */
	protected void somethingChanged(){
		m_assembled = false;
		m_status = "under construction: set all parameters, assemble, then use it.";
	}
	
	//////////////////////////////////////////////////////////////////////////
	// Setup the needed parameters
	//////////////////////////////////////////////////////////////////////////

	public void setEdgeEvents(LinkedList<EdgeEvent> events){
		m_edgeEvents  = events;
		somethingChanged();
	}

	public void setEventProcessor(EventProcessor processor){
		m_eventProcessor = processor;
		somethingChanged();
	}

	/**
	 * The loop runs over halfTimes, so attributeNames must be at least as long; a repeated name
	 * keeps the last half time given.
	 */
	public void setHalfTimes(String[] attributeNames, double[] halfTimes){
		m_attributeName2HalfTime = new HashMap<String, Double>();
		for(int i=0; i<halfTimes.length; i++){
			m_attributeName2HalfTime.put(attributeNames[i], halfTimes[i]);
		}
		somethingChanged();
	}

	public void setTimeParameters(int timeRange, long startTime){
		m_timeRange = timeRange;
		m_startTime = startTime;
		somethingChanged();
	}
	
	/**
	 * After you have given parameters into the container, you have to build the fields inside it, using this method.
	 * @return true if everything worked fine
	 */
	public boolean assemble(){
		if(m_eventProcessor!=null){
			// The network is built first because assembleEventHandler hands m_network to the
			// EventHandler. m_assembled only becomes true if the subclass hook also succeeds.
			if(assembleNetwork() && assembleEventHandler()){
				m_assembled=assembleHook();
				return m_assembled;
			}
		} else {
			m_status = "assembly failed: set an event processor";
		}
		return false;
	}

	protected abstract boolean assembleHook();

	private boolean assembleEventHandler() {
		// -1 marks both time parameters as unset, so a start time of exactly -1 is also treated as
		// missing.
		if(m_timeRange != -1 && m_startTime != -1){
			if(m_edgeEvents != null){
				boolean right = true;
				for(EdgeEvent event : m_edgeEvents){
					Integer typeID;
					// Every event type must be known to the event processor. The first unknown
					// type stops the check, and its name is put into the status.
					if((typeID = m_eventProcessor.getTypeID(event.getEventType()))==null){
						m_status = "assembly failed: events contain an edge type that is not defined in the event processor. "+ event.getEventType();
						right = false;
						break;
					}
				}
				
				if(right){
					m_eventHandler = new EventHandler(m_startTime, m_edgeEvents, m_network);
				}else {
					return false;
				}
			} else {
				m_status = "assembly failed: set edge events";
				return false;
			}
		} else {
			m_status = "assembly failed: set time range and start time";
			return false;
		}
		return true;
	}

	private boolean assembleNetwork() {
		boolean rightSettings = true;
		String[] attributeNames = m_eventProcessor.getAttributeNames();
		double[] halfTimes = new double[attributeNames.length];
		// Map keys are unique, so equal size plus every attribute name being present means an
		// exact match. A missing name or an extra key fails assembly.
		if(attributeNames.length==m_attributeName2HalfTime.size()){
			for (int i = 0; i < attributeNames.length; i++) {
				if(m_attributeName2HalfTime.containsKey(attributeNames[i])){
					halfTimes[i] = m_attributeName2HalfTime.get(attributeNames[i]);
				} else{
					rightSettings = false;
				}
			}
		}else{
			rightSettings = false;
		}
		
		if(rightSettings){
			// create Network
			HashSet<String> nodeIDs = new HashSet<String>();
			// Nodes are the union of all sources and targets; a node used by several events is
			// added once.
			for (EdgeEvent edgeEvent : m_edgeEvents) {
				nodeIDs.add(edgeEvent.getSource());
				nodeIDs.add(edgeEvent.getTarget());
			}
			m_network = new EventNetwork(m_eventProcessor, attributeNames, halfTimes, nodeIDs);
		} else {
			m_status = "assembly failed: attribute halftimes didn't match the attributes of the event processor.";
			return false;
		}
		return true;
	}
	
	public String getStatus(){
		return m_status;
	}
	/**
	 * @return the array of the Strings of the types (they are returned in the order of their IDs)
	 */
	public String[] getTypeNamesInIDOrder(){
		if(m_eventProcessor!=null){
			return m_eventProcessor.getTypeNamesInIDOrder();
		} else {
			// Without an event processor, an empty array is returned rather than null.
			return new String[0];
		}
	}

	
}
