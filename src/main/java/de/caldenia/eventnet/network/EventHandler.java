package de.caldenia.eventnet.network;

import de.caldenia.eventnet.network.events.EdgeEvent;

import java.util.Iterator;
import java.util.LinkedList;

/**
 * Processes edge events in chronological order.
 */
public class EventHandler {

  private static final long serialVersionUID = 1L;

  /**
   * The start time.
   */
  private final long m_startTime;
  /**
   * The iterator for the chronological event list.
   */
  private final Iterator<EdgeEvent> m_eventIterator;
  /**
   * The next event that has not been processed yet, <code>null</code> if there is none.
   */
  private EdgeEvent m_nextEvent;
  /**
   * The network which will be influenced by the events of this Handler
   */
  private final EventNetwork m_net;
  /**
   * The current time relative to the start time.
   */
  private int m_currentTime;
  /**
   * Handler for Events happening before the Net is updated for an event batch.
   */
  private PreNetUpdateHandler m_preUpdateHandler = null;
  /**
   * Handler for Events happening after the Net is updated for an event batch (once per event batch).
   */
  private PostNetUpdateHandler m_postUpdateHandler = null;
  
  /**
   * Creates a new EventHandler and prepares it by feeding the initial events into the
   * EventNetwork. Initial events are all events whose time stamp is smaller than the
   * given start time.
   * @param startTime start time
   * @param events chronologically ordered list of edge events
   * @param net The network which will be changed from the events.
   */
  public EventHandler(long startTime, LinkedList<EdgeEvent> events, EventNetwork net) {
    m_startTime = startTime;
    m_net  = net;
    m_eventIterator = events.iterator();
    // Primes the one-event lookahead. m_nextEvent being null is the only signal that the list is
    // exhausted, so every advance must refill it this way.
    if (m_eventIterator.hasNext()) m_nextEvent = m_eventIterator.next();
    else m_nextEvent = null;
    // Must run after the lookahead is primed. It consumes all events before the start time, so the
    // first interval begins with the first event at or after it.
    prepareNetwork();
    m_currentTime = 0;
  }

  public void setPreNetUpdateHandler(PreNetUpdateHandler preHandler) {
    m_preUpdateHandler = preHandler;
  }
  
  public void setPostNetUpdateHandler(PostNetUpdateHandler postHandler) {
    m_postUpdateHandler = postHandler;
  }
  
  /**
   * 
   * @return true, if the handler has unprocessed events, otherwise false
   */
  public boolean hasUnprocessedEvents() {
    return m_nextEvent != null;
  }
  
  
  /**
   * Fast forwards through empty intervals of the given size. After calling this method the current time is the
   * begin of the next non empty interval.<br>
   * Example: intervalSize is 5 and the old time is 10, the next event happens at time 17. This method proceeds to become time 15 and it returns 1.
   * @param intervalSize The size of the time intervals.
   * @return The number of empty intervals fast forwarded, 0 if there are no more unprocessed events.
   */
  public int proceedToNextNonEmptyInterval(int intervalSize) {
    int emptyIntervals = 0;
    if (hasUnprocessedEvents()) {
      // Event times are made relative to the start and cast to int. Subtracting
      // eventTime%intervalSize floors a non-negative time to its interval start. Example: size 5,
      // event at 17 gives 15.
      int eventTime = (int) (m_nextEvent.getEventTime() - m_startTime);
      //this might be more than 1 or 0 (if there are empty intervals)
      emptyIntervals = (eventTime - eventTime%intervalSize - m_currentTime)/intervalSize;
      //set the new time
      m_currentTime = eventTime - eventTime%intervalSize;
    }
    return emptyIntervals;
  }
  
  /**
   * Acts like {@link #proceedToNextNonEmptyInterval(int)}, but fast forwards at most maxEmptyIntervals intervals.
   * @param intervalSize The size of the time intervals.
   * @param maxEmptyIntervals Limits the max number of empty intervals to fast forward.
   * @return The number of empty intervals fast forwarded, 0 if there are no more unprocessed events.
   */
  public int proceedToNextNonEmptyInterval(int intervalSize, int maxEmptyIntervals) {
    int emptyIntervals = 0;
    if (hasUnprocessedEvents()) {
      int eventTime = (int) (m_nextEvent.getEventTime() - m_startTime);
      //this might be more than 1 or 0 (if there are empty intervals)
      int NoOfIntervals = (eventTime - eventTime%intervalSize - m_currentTime)/intervalSize;
      // If the next event is further away than allowed, time moves exactly maxEmptyIntervals
      // steps. Example: size 5, time 10, event at 37, max 2: four intervals are found, time
      // becomes 20, and 2 is returned.
      if (NoOfIntervals <= maxEmptyIntervals) {
        emptyIntervals = NoOfIntervals;
        //set the new time
        m_currentTime = eventTime - eventTime%intervalSize;
      } else {
        m_currentTime += maxEmptyIntervals * intervalSize;
        emptyIntervals = maxEmptyIntervals;
      }
    }
    return emptyIntervals;
  }
  
  /**
   * Processes the next events whose timestamp is within the range [start of this interval, start of this interval + interval size[.
   * @param intervalSize The size of the time intervals.
   */
  public void processNextTimeRange(int intervalSize) {
    LinkedList<EdgeEvent> nextEventBatch = new LinkedList<EdgeEvent>();

    // The interval is half-open, so an event at exactly nextEnd stays in the lookahead for the
    // next call.
    int nextEnd = m_currentTime + intervalSize;
    
    while(hasUnprocessedEvents() && (m_nextEvent.getEventTime() - m_startTime < nextEnd)) {
      nextEventBatch.add(m_nextEvent);
      if (m_eventIterator.hasNext()) m_nextEvent = m_eventIterator.next();
      else m_nextEvent = null;
    }
    // Also runs for an empty batch, so the network and handlers are told about every interval,
    // including empty ones.
    process(nextEventBatch);
    // Time advances only after processing, so the batch is applied and reported at the interval's
    // start time.
    m_currentTime = nextEnd;
  }

  
  /**
   * Processes the next count many Events. The time is set to the time of the first event of each event batch.<br>
   * Example:<br>
   * 1st,2nd,3rd have time 10, 4th and 5th have time 15.<br>
   * --> processNextEvents(4,true) processes the first 4 events in one batch and sets time to 10.<br>
   * --> processNextEvents(4,false) processes the first 4 events one by one, sets time to 10 for the first three and 15 for the last event.<br>
   * @param count The maximum number of events to process.
   * @param speedup If this is true, the algorithm will combine every 'count' many events into one event batch.
   * If false, it will never combine more than 1 event into one event batch.
   */
  public void processNextEvents(int count, boolean speedup) {
    if(speedup) {
      LinkedList<EdgeEvent> nextEventBatch = new LinkedList<EdgeEvent>();
      if (hasUnprocessedEvents()) {
        // The whole batch is stamped with the first event's time, even when later events in it
        // happen later.
        m_currentTime = (int) (m_nextEvent.getEventTime() - m_startTime);
      }
      int numEventsProcessed = 0;
      while(hasUnprocessedEvents() && (numEventsProcessed < count)) {
        nextEventBatch.add(m_nextEvent);
        if (m_eventIterator.hasNext()) m_nextEvent = m_eventIterator.next();
        else m_nextEvent = null;
        numEventsProcessed++;
      }
      // With count <= 0 an empty batch is still processed.
      process(nextEventBatch);
    } else {
      int numEventsProcessed = 0;
      // Each event becomes its own batch at its own time. With count <= 0 nothing is processed.
      while(hasUnprocessedEvents() && (numEventsProcessed < count)) {
        LinkedList<EdgeEvent> nextEventBatch = new LinkedList<EdgeEvent>();
        m_currentTime = (int) (m_nextEvent.getEventTime() - m_startTime);
        nextEventBatch.add(m_nextEvent);
        if (m_eventIterator.hasNext()) m_nextEvent = m_eventIterator.next();
        else m_nextEvent = null;
        numEventsProcessed++;
        // The lookahead has already moved on, so handlers see the event after this one as
        // nextEvent.
        process(nextEventBatch);
      }
    }
  }
  
  /**
   * Updates the network with the given event bunch, informing the pre/postUpdateHandlers.
   * @param nextEventBatch Events that will be applied on the EventNetwork this handles.
   */
  private void process(LinkedList<EdgeEvent> nextEventBatch) {
    // Handlers get the lookahead event (null when none remain), the relative time, and the
    // absolute time as relative time plus start.
    if (m_preUpdateHandler != null) m_preUpdateHandler.preUpdate(nextEventBatch, m_nextEvent, m_currentTime, m_currentTime + m_startTime);
    m_net.processEvents(nextEventBatch, m_currentTime);
    if (m_postUpdateHandler != null) m_postUpdateHandler.postUpdate(nextEventBatch, m_nextEvent, m_currentTime, m_currentTime + m_startTime);
  }
  
  /**
   * Feeds the initial events, i.e. all events with timestamp t < startTime into the
   * newly created EventNetwork.
   */
  private void prepareNetwork() {
    LinkedList<EdgeEvent> initialEvents = new LinkedList<EdgeEvent>();
    // The comparison is strict: an event at exactly the start time is the first regular event, at
    // relative time 0.
    while (hasUnprocessedEvents() && (m_nextEvent.getEventTime() < m_startTime)) {
      initialEvents.add(m_nextEvent);
      if (m_eventIterator.hasNext()) m_nextEvent = m_eventIterator.next();
      else m_nextEvent = null;
    }
    // All initial events are applied at time 0, so no decay happens between them. An empty list
    // never reaches the network.
    if (initialEvents.size() > 0) m_net.processEvents(initialEvents, 0);
  }
}
