/*
 * Turns a CSV event list into a processed event network in a fixed sequence: init reads the rows
 * and resets the per-file state, the setters record which column gives each event component and
 * how time is read, createEdgeEvents builds the time-sorted events and type names, and
 * processEventNetwork rebuilds the network, feeds the events to an EventHandler and fills the
 * result into the network given to init. All state lives in one shared instance, so later steps
 * read what earlier ones left in the fields. Time format, time unit, snapshot interval and the
 * statistics file settings survive init, while columns, events, attributes, weight functions and
 * statistics do not.
 */
package de.caldenia.eventnet;

import com.opencsv.CSVReader;
import com.opencsv.CSVWriterBuilder;
import com.opencsv.ICSVWriter;
import com.opencsv.exceptions.CsvException;

import de.caldenia.base.Network;
import de.caldenia.eventnet.network.EventHandler;
import de.caldenia.eventnet.network.EventNetwork;
import de.caldenia.eventnet.network.PostNetUpdateHandler;
import de.caldenia.eventnet.network.PreNetUpdateHandler;
import de.caldenia.eventnet.network.eventprocessor.EventProcessor;
import de.caldenia.eventnet.network.eventprocessor.EventType;
import de.caldenia.eventnet.network.eventprocessor.Identity;
import de.caldenia.eventnet.network.eventprocessor.WeightFunction;
import de.caldenia.eventnet.network.events.EdgeEvent;
import de.caldenia.eventnet.transformation.statistics.Statistic;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.List;

import org.apache.log4j.Logger;

/**
 * Holds what the Eventnet dialog configures for an event list read from a file: which columns give
 * source, target, time, type and weight of the events, how time is read, the time range and the
 * snapshot interval, the link attributes with their half times and the weight functions by which
 * each event type changes them, and the statistics written into a table. From this it builds the
 * events and the event network, processes the events and fills the result into the network the
 * file was read into.
 */
public class EventnetConfigurationManager {

  private static final Logger logger = Logger.getLogger(EventnetConfigurationManager.class);

  /**
   * Keys of m_componentName2ColumnIndex and, in the order time, source, target, type, weight, the
   * first five headers of the statistics table.
   */
  public static final String EVENT_COMPONENT_NAME_SOURCE = "source";
  public static final String EVENT_COMPONENT_NAME_TARGET = "target";
  public static final String EVENT_COMPONENT_NAME_TIME = "time";
  public static final String EVENT_COMPONENT_NAME_TYPE = "type";
  public static final String EVENT_COMPONENT_NAME_WEIGHT = "weight";

  /**
   * Choice for time, type and weight when the file has no such column: time is the row number, all
   * events have one type, all weights are 1.
   */
  public static final String IMPLIED_COLUMN_LABEL = "<implied>";
  /**
   * The type of all events when no type column is chosen.
   */
  public static final String IMPLIED_EVENT_TYPE = "event";

  /**
   * Patterns offered for SimpleDateFormat; the first is the date format until setDateFormat is
   * called.
   */
  public static final String[] TIME_FORMAT_PROPOSALS = new String[] {"yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd",
      "yyyy-MM-dd'T'HH:mm:ss", "dd.MM.yyyy HH:mm", "dd.MM.yyyy", "MM/dd/yyyy", "yyyyMMddHHmmss"};

  /**
   * Time units for calendar time, with their length in milliseconds.
   */
  private static final String[] TIME_UNITS = new String[] {"seconds", "minutes", "hours", "days", "weeks",
      "milliseconds"};
  /**
   * Parallel to TIME_UNITS: the unit at an index has the length at the same index, so both arrays
   * must keep the same order and length; the first entry, seconds, is the default unit.
   */
  private static final long[] TIME_UNIT_MILLIS = new long[] {1000L, 60000L, 3600000L, 86400000L, 604800000L, 1L};

  public static final String WEIGHT_FUNCTION_IDENTITY = "identity";
  public static final String WEIGHT_FUNCTION_ONE = "one";
  public static final String WEIGHT_FUNCTION_NEGATIVE = "negative";
  public static final String WEIGHT_FUNCTION_NONE = "none";
  /**
   * The weight function of an event type and attribute until the user chooses another.
   */
  public static final String DEFAULT_WEIGHT_FUNCTION = WEIGHT_FUNCTION_IDENTITY;

  /**
   * Identifier to function, in the order offered to the user; the value for none is null, which
   * createEmptyEventNetwork reads as no reaction, so that attribute stays untouched by the type.
   */
  private static final LinkedHashMap<String, WeightFunction> WEIGHT_FUNCTIONS = new LinkedHashMap<String, WeightFunction>();
  static {
    WEIGHT_FUNCTIONS.put(WEIGHT_FUNCTION_IDENTITY, new Identity());
    // WeightFunction has a single method, so lambdas serve as functions: one adds 1 per event
    // whatever its weight, negative turns a weight of 2 into an increment of -2.
    WEIGHT_FUNCTIONS.put(WEIGHT_FUNCTION_ONE, w -> 1.0);
    WEIGHT_FUNCTIONS.put(WEIGHT_FUNCTION_NEGATIVE, w -> -w);
    WEIGHT_FUNCTIONS.put(WEIGHT_FUNCTION_NONE, null);
  }

  /**
   * Created lazily by getInstance and never replaced; init is what clears the per-file state.
   */
  private static EventnetConfigurationManager instance = null;

  /**
   * The manager shared by the event list import and the Eventnet dialog.
   */
  public static EventnetConfigurationManager getInstance() {
    if (instance == null) {
      instance = new EventnetConfigurationManager();
    }
    return instance;
  }

  // the data read
  private Network m_network;
  private String m_fileName;
  /**
   * Header row of the file; empty until init has read a file with at least one row.
   */
  private String[] m_columnLabels = new String[0];
  /**
   * Data rows without the header; row i is line i + 2 of the file, the number used in warnings.
   */
  private List<String[]> m_rows = new ArrayList<String[]>();

  // the event format
  private final HashMap<String, Integer> m_componentName2ColumnIndex = new HashMap<String, Integer>();
  /**
   * When true, time cells are parsed with m_dateFormat and divided by m_timeUnitMillis; when false
   * they are read as plain numbers.
   */
  private boolean m_timeGivenByCalendar = false;
  private String m_dateFormat = TIME_FORMAT_PROPOSALS[0];
  private long m_timeUnitMillis = TIME_UNIT_MILLIS[0];

  // the events
  private LinkedList<EdgeEvent> m_events = new LinkedList<EdgeEvent>();
  /**
   * Type names of the rows read, in the order first met; they feed the weight function table and
   * the event processor's types.
   */
  private final LinkedHashSet<String> m_eventTypeNames = new LinkedHashSet<String>();
  /**
   * Inclusive bounds of the processed period in event time units; createEdgeEvents resets both to
   * the first and last event time.
   */
  private long m_startTime = 0;
  private long m_endTime = 0;
  /**
   * Length of a time range between snapshots; 0 or less means a single range from start to end.
   */
  private int m_snapshotInterval = 0;

  // the event network
  private final LinkedHashMap<String, Double> m_linkAttribute2HalfTime = new LinkedHashMap<String, Double>();
  /** attribute name -> event type -> weight function identifier */
  private final HashMap<String, HashMap<String, String>> m_weightFunctions = new HashMap<String, HashMap<String, String>>();
  /**
   * Set to null when the events or weight functions change; processEventNetwork always builds a
   * new one.
   */
  private EventNetwork m_eventNetwork;

  // the statistics
  private final LinkedHashMap<String, Statistic> m_statistics = new LinkedHashMap<String, Statistic>();
  private String m_statisticTableOutfileName = null;
  /**
   * A table is written only when this is true and at least one statistic has been added.
   */
  private boolean m_doCreateStatisticTable = false;

  /**
   * Reads the rows of an event list (the first row holds the column labels) and forgets what was
   * configured for an earlier file. The network is where the processed event network goes.
   */
  public void init(CSVReader csvReader, Network network, String fileName) throws IOException {
    List<String[]> rows;
    // CsvException is wrapped so callers deal only with IOException; on failure no field has been
    // changed yet.
    try {
      rows = csvReader.readAll();
    } catch (CsvException e) {
      throw new IOException("could not read the event list: " + e.getMessage(), e);
    }
    m_network = network;
    m_fileName = fileName;
    // readAll gives a list this method then owns: the header row is taken out of it, so m_rows
    // holds data rows only; an empty file gives no labels and no rows.
    m_columnLabels = rows.isEmpty() ? new String[0] : rows.remove(0);
    m_rows = rows;
    m_componentName2ColumnIndex.clear();
    // until chosen otherwise: source and target are the first two columns, the rest is implied
    m_componentName2ColumnIndex.put(EVENT_COMPONENT_NAME_SOURCE, 0);
    // With three columns this gives 1; with a single column both source and target read column 0.
    m_componentName2ColumnIndex.put(EVENT_COMPONENT_NAME_TARGET, Math.min(1, Math.max(0, m_columnLabels.length - 1)));
    m_events = new LinkedList<EdgeEvent>();
    m_eventTypeNames.clear();
    m_startTime = 0;
    m_endTime = 0;
    m_linkAttribute2HalfTime.clear();
    m_weightFunctions.clear();
    m_eventNetwork = null;
    m_statistics.clear();
  }

  /**
   * @return the labels of the columns of the file
   */
  public String[] getColumnLabels() {
    // A copy, so callers cannot change the labels that setColumnIndex searches.
    return m_columnLabels.clone();
  }

  /**
   * @return the implied choice followed by the labels of the columns of the file
   */
  public String[] getColumnLabelsWithImplied() {
    // The implied choice takes index 0 and the column labels move up by one: labels a, b give
    // <implied>, a, b.
    String[] labels = new String[m_columnLabels.length + 1];
    labels[0] = IMPLIED_COLUMN_LABEL;
    System.arraycopy(m_columnLabels, 0, labels, 1, m_columnLabels.length);
    return labels;
  }

  /**
   * Sets the column (by its label) giving the named event component; the implied label (or an
   * unknown one) removes the column.
   */
  public void setColumnIndex(String componentName, String columnLabel) {
    // With duplicate labels the first matching column wins; a label found in no column, such as
    // the implied one unless a column carries that very label, makes the component implied.
    // Removing source or target this way makes every row fail in createEdgeEvents, since they have
    // no implied value.
    int index = Arrays.asList(m_columnLabels).indexOf(columnLabel);
    if (index < 0) {
      m_componentName2ColumnIndex.remove(componentName);
    } else {
      m_componentName2ColumnIndex.put(componentName, index);
    }
  }

  /**
   * -1 marks a component read from no column; callers test for a negative index to use the implied
   * value.
   */
  private int getColumnIndex(String componentName) {
    Integer index = m_componentName2ColumnIndex.get(componentName);
    return index == null ? -1 : index;
  }

  public void setTimeGivenByCalendar(boolean timeGivenByCalendar) {
    m_timeGivenByCalendar = timeGivenByCalendar;
  }

  public void setDateFormat(String dateFormat) {
    m_dateFormat = dateFormat;
  }

  /**
   * @return the current time written in the date format, or a note that the format is invalid
   */
  public String getDateFormatPreview() {
    // A bad pattern makes the SimpleDateFormat constructor throw IllegalArgumentException and a
    // null one NullPointerException; both become a note instead of an error.
    try {
      return new SimpleDateFormat(m_dateFormat).format(new Date());
    } catch (IllegalArgumentException | NullPointerException e) {
      return "<invalid date pattern>";
    }
  }

  public String[] getTimeUnitProposals() {
    return TIME_UNITS.clone();
  }

  /**
   * Sets the unit calendar times are counted in (one of the proposals); unknown names are ignored.
   */
  public void setTimeUnit(String timeUnit) {
    int index = Arrays.asList(TIME_UNITS).indexOf(timeUnit);
    if (index >= 0) {
      m_timeUnitMillis = TIME_UNIT_MILLIS[index];
    } else {
      logger.warn("unknown time unit: " + timeUnit);
    }
  }

  /**
   * @return the first values of the time column, one a line
   */
  public String getTimePreview() {
    // Without a time column the time is the row number, so there are no cells to show.
    int column = getColumnIndex(EVENT_COMPONENT_NAME_TIME);
    if (column < 0) {
      return "<row number>";
    }
    StringBuilder preview = new StringBuilder();
    // At most the first five rows; a row too short for the time column adds an empty line.
    for (int i = 0; i < Math.min(5, m_rows.size()); i++) {
      String[] row = m_rows.get(i);
      preview.append(column < row.length ? row[column] : "").append('\n');
    }
    return preview.toString();
  }

  /**
   * Builds the events from the rows, ordered by time (rows of equal time keep their order). Rows
   * that cannot be read are left out and logged. The start and end time become the first and last
   * event time.
   */
  public void createEdgeEvents() {
    int source = getColumnIndex(EVENT_COMPONENT_NAME_SOURCE);
    int target = getColumnIndex(EVENT_COMPONENT_NAME_TARGET);
    int time = getColumnIndex(EVENT_COMPONENT_NAME_TIME);
    int type = getColumnIndex(EVENT_COMPONENT_NAME_TYPE);
    int weight = getColumnIndex(EVENT_COMPONENT_NAME_WEIGHT);
    // One SimpleDateFormat for all rows, created only for calendar time; with numeric time it
    // stays null and selects the numeric branch below.
    SimpleDateFormat dateFormat = m_timeGivenByCalendar ? new SimpleDateFormat(m_dateFormat) : null;

    ArrayList<EdgeEvent> events = new ArrayList<EdgeEvent>();
    m_eventTypeNames.clear();
    int skipped = 0;
    for (int i = 0; i < m_rows.size(); i++) {
      String[] row = m_rows.get(i);
      try {
        long t;
        // Row number as time: the first data row gets time 0, the next 1, and so on.
        if (time < 0) {
          t = i;
        } else if (dateFormat != null) {
          // Milliseconds since the epoch divided by the unit with integer division, so parts of a
          // unit are dropped: a parse giving 9000000 ms with hours (3600000 ms) yields 2.
          t = dateFormat.parse(row[time].trim()).getTime() / m_timeUnitMillis;
        } else {
          // Numeric time is rounded to a whole unit: 3.6 becomes 4 and 2.5 becomes 3.
          t = Math.round(Double.parseDouble(row[time].trim()));
        }
        String typeName = type < 0 ? IMPLIED_EVENT_TYPE : row[type].trim();
        double w = weight < 0 ? 1.0 : Double.parseDouble(row[weight].trim());
        // Source and target have no implied value; a row too short for a column throws
        // ArrayIndexOutOfBoundsException, which, like an unparsable number, is caught below and
        // skips only that row.
        String src = row[source].trim();
        String tgt = row[target].trim();
        // Blank names are treated like unreadable rows, so no node gets an empty name.
        if (src.isEmpty() || tgt.isEmpty()) {
          throw new IllegalArgumentException("empty node name");
        }
        events.add(new EdgeEvent(src, tgt, t, typeName, w, true, ""));
        // The type is recorded only after its event was added, so types of skipped rows never
        // reach the weight function table.
        m_eventTypeNames.add(typeName);
      } catch (ParseException | RuntimeException e) {
        skipped++;
        logger.warn("event list row " + (i + 2) + " left out: " + e.getMessage());
      }
    }
    if (skipped > 0) {
      logger.error(skipped + " of " + m_rows.size() + " rows could not be read as events");
    }
    // stable: events of equal time keep the order of the file
    events.sort((a, b) -> Long.compare(a.getEventTime(), b.getEventTime()));
    // getFirst and getLast here and in the time getters rely on this list staying sorted by time.
    m_events = new LinkedList<EdgeEvent>(events);
    // Overwrites any start and end time set earlier, so they must be set again after events are
    // rebuilt.
    m_startTime = getStartTimeProposal();
    m_endTime = getEndTimeProposal();
    m_eventNetwork = null;
  }

  public int getNumberOfEvents() {
    return m_events.size();
  }

  /**
   * @return the time from the first to the last event
   */
  public long getTotalTimeSpan() {
    // Relies on m_events being sorted by time, as createEdgeEvents leaves it.
    return m_events.isEmpty() ? 0 : m_events.getLast().getEventTime() - m_events.getFirst().getEventTime();
  }

  public long getStartTimeProposal() {
    return m_events.isEmpty() ? 0 : m_events.getFirst().getEventTime();
  }

  public long getEndTimeProposal() {
    return m_events.isEmpty() ? 0 : m_events.getLast().getEventTime();
  }

  public String getStartTimeInfo() {
    return m_events.isEmpty() ? "no events" : "first event: " + getStartTimeProposal();
  }

  public String getEndTimeInfo() {
    return m_events.isEmpty() ? "no events" : "last event: " + getEndTimeProposal();
  }

  public void setStartTime(long startTime) {
    m_startTime = startTime;
  }

  public void setEndTime(long endTime) {
    m_endTime = endTime;
  }

  /**
   * @return the number of events from start to end time (both included)
   */
  public int getNumberOfEventsWithinStartEndTime() {
    int count = 0;
    for (EdgeEvent event : m_events) {
      if (event.getEventTime() >= m_startTime && event.getEventTime() <= m_endTime) {
        count++;
      }
    }
    return count;
  }

  public long getTimeSpanWithinStartEndTime() {
    // An end before the start gives a negative difference, clamped to 0.
    return Math.max(0, m_endTime - m_startTime);
  }

  /**
   * @param snapshotInterval the time units between two snapshots; 0 or less for one snapshot at
   *          the end
   */
  public void setSnapshotInterval(int snapshotInterval) {
    m_snapshotInterval = snapshotInterval;
  }

  private int getTimeRange() {
    // Plus one because both bounds count: start 0 and end 9 cover 10 time units. The range is the
    // interval but never longer than the whole span; without an interval it is the whole span.
    long span = getTimeSpanWithinStartEndTime() + 1;
    return (int) (m_snapshotInterval > 0 ? Math.min(m_snapshotInterval, span) : span);
  }

  /**
   * @return the number of time ranges from start to end time, after each of which a snapshot is
   *         taken
   */
  public int getNumberOfSnapshots() {
    long span = getTimeSpanWithinStartEndTime() + 1;
    int range = getTimeRange();
    // Ceiling division: span 10 with interval 4 gives (10 + 3) / 4 = 3 ranges; with interval 0 or
    // 20 the range equals the span and the result is 1.
    return (int) ((span + range - 1) / range);
  }

  /**
   * Adds a link (edge) attribute, or changes its half time.
   * 
   * @param halfTime the time after which a value has decayed to half; 0 or less for no decay
   */
  public void addLinkAttribute(String attributeName, double halfTime) {
    if (attributeName == null || attributeName.trim().isEmpty()) {
      throw new IllegalArgumentException("no attribute name given");
    }
    // Names are trimmed here and in removeLinkAttribute, so " a " and "a" are one attribute;
    // adding an existing name keeps its place in the order and replaces only the half time.
    m_linkAttribute2HalfTime.put(attributeName.trim(), halfTime);
  }

  public void removeLinkAttribute(String attributeName) {
    m_linkAttribute2HalfTime.remove(attributeName == null ? null : attributeName.trim());
  }

  public String[] getAttributeNames() {
    return m_linkAttribute2HalfTime.keySet().toArray(new String[m_linkAttribute2HalfTime.size()]);
  }

  public String[] getEventTypeNames() {
    // Filled only by createEdgeEvents, so empty until events have been built.
    return m_eventTypeNames.toArray(new String[m_eventTypeNames.size()]);
  }

  public String[] getWeightFunctionIdentifiers() {
    return WEIGHT_FUNCTIONS.keySet().toArray(new String[WEIGHT_FUNCTIONS.size()]);
  }

  /**
   * Sets how events of the given type change the given attribute.
   */
  public void setWeightFunction(String attributeName, String eventTypeName, String functionID) {
    // An unknown identifier is logged and leaves the earlier choice in place.
    if (!WEIGHT_FUNCTIONS.containsKey(functionID)) {
      logger.error("unknown weight function: " + functionID);
      return;
    }
    // Choices stay stored after their attribute is removed; createEmptyEventNetwork asks only for
    // current attributes, so such entries have no effect.
    m_weightFunctions.computeIfAbsent(attributeName, a -> new HashMap<String, String>()).put(eventTypeName, functionID);
    m_eventNetwork = null;
  }

  private String getWeightFunction(String attributeName, String eventTypeName) {
    HashMap<String, String> type2function = m_weightFunctions.get(attributeName);
    String id = type2function == null ? null : type2function.get(eventTypeName);
    // With no choice made the pair gets identity, the same default the weight function table
    // shows.
    return id == null ? DEFAULT_WEIGHT_FUNCTION : id;
  }

  /**
   * Builds the event network (without any event processed yet): one node per source or target,
   * the link attributes with their half times, and an event processor whose types change the
   * attributes by their weight functions.
   */
  public void createEmptyEventNetwork() {
    String[] attributeNames = getAttributeNames();
    double[] halfTimes = new double[attributeNames.length];
    for (int i = 0; i < attributeNames.length; i++) {
      // Never null, since addLinkAttribute stores a primitive for every name; halfTimes lines up
      // index by index with attributeNames.
      halfTimes[i] = m_linkAttribute2HalfTime.get(attributeNames[i]);
    }
    String[] typeNames = getEventTypeNames();
    EventType[] types = new EventType[typeNames.length];
    for (int i = 0; i < typeNames.length; i++) {
      types[i] = new EventType(typeNames[i]);
      for (String attributeName : attributeNames) {
        // A choice of none yields null here, so the type gets no reaction for this attribute and
        // its events leave it unchanged.
        WeightFunction function = WEIGHT_FUNCTIONS.get(getWeightFunction(attributeName, typeNames[i]));
        if (function != null) {
          types[i].addAttributeReaction(attributeName, function);
        }
      }
    }
    // Nodes in the order first met over the time-sorted events, each name once even when it is
    // both source and target.
    LinkedHashSet<String> nodeNames = new LinkedHashSet<String>();
    // All events take part, also those after the end time, so every node exists whatever period is
    // chosen.
    for (EdgeEvent event : m_events) {
      nodeNames.add(event.getSource());
      nodeNames.add(event.getTarget());
    }
    m_eventNetwork = new EventNetwork(new EventProcessor(types), attributeNames, halfTimes, nodeNames);
  }

  public void addStatistic(String statName, Statistic statistic) {
    m_statistics.put(statName, statistic);
  }

  public void removeStatistic(String statName) {
    m_statistics.remove(statName);
  }

  public String getStatisticTableOutfileName() {
    return m_statisticTableOutfileName;
  }

  public void setStatisticTableOutfileName(String statisticTableOutfileName) {
    m_statisticTableOutfileName = statisticTableOutfileName;
  }

  public void setDoCreateStatisticTable(boolean doCreateStatisticTable) {
    m_doCreateStatisticTable = doCreateStatisticTable;
  }

  /**
   * Processes the events up to the end time (those before the start time as initial events), one
   * time range of the snapshot interval after the other, or without an interval each event at its
   * own time. If wanted, the statistics are written for
   * every event from the start time on, as the network was just before the event's time range.
   * With a snapshot interval, the network after each time range but the last becomes a network of
   * its own; the network at the end goes into the network the file was read into.
   * 
   * @return whether everything worked; the reason of a failure is logged
   */
  public boolean processEventNetwork() {
    if (m_network == null) {
      logger.error("no event list has been read");
      return false;
    }
    if (m_events.isEmpty()) {
      // Builds events only if none exist yet; that also resets start and end time to the first and
      // last event.
      createEdgeEvents();
    }
    if (m_events.isEmpty()) {
      logger.error("there are no events (check the columns chosen for source, target, time, type and weight)");
      return false;
    }
    if (m_endTime < m_startTime) {
      logger.error("the end time is before the start time");
      return false;
    }
    // a fresh network each time, so processing twice does not count the events twice
    createEmptyEventNetwork();
    final EventNetwork net = m_eventNetwork;

    LinkedList<EdgeEvent> events = new LinkedList<EdgeEvent>();
    for (EdgeEvent event : m_events) {
      // Events after the end time are dropped; all earlier ones, also those before the start time,
      // go to the handler.
      if (event.getEventTime() <= m_endTime) {
        events.add(event);
      }
    }
    ICSVWriter statisticWriter = null;
    try {
      // Without any statistic no file is opened even if a table was asked for.
      if (m_doCreateStatisticTable && !m_statistics.isEmpty()) {
        if (m_statisticTableOutfileName == null || m_statisticTableOutfileName.trim().isEmpty()) {
          logger.error("no file given for the statistics table");
          return false;
        }
        // Opened before processing, so a bad path fails before any event is processed; the table
        // is written as UTF-8.
        Writer out = new OutputStreamWriter(new FileOutputStream(m_statisticTableOutfileName), StandardCharsets.UTF_8);
        statisticWriter = new CSVWriterBuilder(out).build();
        // The five event components in fixed order, then the statistic names in insertion order;
        // each row below must keep the same order.
        ArrayList<String> header = new ArrayList<String>(Arrays.asList(EVENT_COMPONENT_NAME_TIME,
            EVENT_COMPONENT_NAME_SOURCE, EVENT_COMPONENT_NAME_TARGET, EVENT_COMPONENT_NAME_TYPE,
            EVENT_COMPONENT_NAME_WEIGHT));
        header.addAll(m_statistics.keySet());
        statisticWriter.writeNext(header.toArray(new String[header.size()]));
      }
      EventHandler handler = new EventHandler(m_startTime, events, net);
      if (statisticWriter != null) {
        final ICSVWriter writer = statisticWriter;
        // Taken from the same map as the header names and in the same order, so column 5 + i holds
        // statistic i.
        final ArrayList<Statistic> statistics = new ArrayList<Statistic>(m_statistics.values());
        handler.setPreNetUpdateHandler(new PreNetUpdateHandler() {
          @Override
          public void preUpdate(List<EdgeEvent> newEvents, EdgeEvent nextEvent, int time, long startTime) {
            for (EdgeEvent event : newEvents) {
              String[] row = new String[5 + statistics.size()];
              row[0] = Long.toString(event.getEventTime());
              row[1] = event.getSource();
              row[2] = event.getTarget();
              row[3] = event.getEventType();
              row[4] = Double.toString(event.getEventWeight());
              for (int i = 0; i < statistics.size(); i++) {
                // One value per event and statistic, computed for the event's pair at the
                // handler's time value from the network as it stands when preUpdate is called.
                row[5 + i] = Double.toString(statistics.get(i).getValue(event.getSource(), event.getTarget(), time, net));
              }
              writer.writeNext(row);
            }
          }
        });
      }
      // Computed once for the whole run; it matters only when there is a snapshot interval.
      final int timeRange = getTimeRange();
      if (m_snapshotInterval > 0) {
        // every time range but the last gives a network of its own; the last goes into m_network
        handler.setPostNetUpdateHandler(new PostNetUpdateHandler() {
          @Override
          public void postUpdate(List<EdgeEvent> newEvents, EdgeEvent nextEvent, int time, long startTime) {
            // No snapshot after the last range: when no event remains up to the end time, the
            // final state goes into m_network instead. The name carries the end of the range, e.g.
            // calls (10) for a startTime of 0 and a range of 10.
            if (nextEvent != null && nextEvent.getEventTime() <= m_endTime) {
              net.createCaldeniaNetwork(true, getNetworkName() + " (" + (startTime + timeRange) + ")");
            }
          }
        });
      }
      while (handler.hasUnprocessedEvents()) {
        if (m_snapshotInterval > 0) {
          handler.processNextTimeRange(timeRange);
        } else {
          // each event at its own time
          handler.processNextEvents(1, false);
        }
      }
      // Closed here so the success message follows the flushed rows; null keeps the finally block
      // from closing it a second time.
      if (statisticWriter != null) {
        statisticWriter.close();
        statisticWriter = null;
        logger.info("statistics table written to " + m_statisticTableOutfileName);
      }
    } catch (IOException e) {
      logger.error("could not write the statistics table: " + e.getMessage(), e);
      return false;
    } finally {
      // Reached with the file still open only after an exception; a failure to close is ignored,
      // since an error is already being reported.
      if (statisticWriter != null) {
        try {
          statisticWriter.close();
        } catch (IOException e) {
          // already failed
        }
      }
    }
    // Only reached when processing and writing succeeded; the final state always goes into the
    // network given to init.
    net.fillIntoGivenCaldeniaNetwork(true, m_network, getNetworkName());
    return true;
  }

  private String getNetworkName() {
    // A missing file name gives a fixed network name.
    if (m_fileName == null || m_fileName.isEmpty()) {
      return "event network";
    }
    String name = new java.io.File(m_fileName).getName();
    int dot = name.lastIndexOf('.');
    // Drops only the last extension: calls.csv gives calls and a.b.csv gives a.b; a name whose
    // only dot comes first, such as .events, stays whole.
    return dot > 0 ? name.substring(0, dot) : name;
  }
}
