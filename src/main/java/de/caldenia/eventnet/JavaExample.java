/*
 * Reads semicolon-separated page, user and revision files from an input directory, builds an event
 * network whose nodes are page and user names, and replays the revisions year by year. The
 * constructor runs all of it in order: it loads both id-to-name maps, parses revisions into edge
 * events, builds the network from all node names, tags each node with a type, and then steps the
 * event handler through calendar years. Revision parsing also records the earliest timestamp,
 * which fixes the first year. As the post-update handler, this class writes a GraphML file after
 * each step.
 */
package de.caldenia.eventnet;

import de.caldenia.eventnet.helper.Pair;
import de.caldenia.eventnet.network.EventHandler;
import de.caldenia.eventnet.network.EventNetwork;
import de.caldenia.eventnet.network.PostNetUpdateHandler;
import de.caldenia.eventnet.network.eventprocessor.EventProcessor;
import de.caldenia.eventnet.network.eventprocessor.EventType;
import de.caldenia.eventnet.network.eventprocessor.Identity;
import de.caldenia.eventnet.network.events.EdgeEvent;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.StringTokenizer;

public class JavaExample implements PostNetUpdateHandler {

	final String EVENT_TYPE = "edit";
	final double EVENT_WEIGHT = 1.0;
	final String ATTRIBUTE = "editstrength";
	final double HALF_TIME = 1.0d;

	/**
	 * Earliest revision time in seconds, lowered by getEdgeEvents; the constructor reads it only
	 * after parsing the revisions.
	 */
	private long lowestTimestamp = Long.MAX_VALUE;

	private final EventNetwork net;


	private final String indirName;
	private final String outdirName;

	/**
	 * Both paths are joined to file names by plain concatenation, so each directory argument needs
	 * a trailing separator.
	 */
	public static void main(String[] args) throws IOException {
		if (args.length < 2) {
			System.out.println("usage: java de.caldenia.eventnet.JavaExample <indirectory> " +
					"<outdirectory>");
			System.exit(1);
		}

		new JavaExample(args[0], args[1]);
	}

	public JavaExample(String indir, String outdir) throws IOException {
		this.indirName = indir;
		this.outdirName = outdir;

		EventType edit = new EventType(EVENT_TYPE);
		edit.addAttributeReaction(ATTRIBUTE, new Identity());
		EventProcessor processor = new EventProcessor(
				new EventType[] { edit });

		/*
		 * first read in user and page names
		 */
		final HashMap<Integer, String> pageIds = getId2Name("SocialNetworkContentPageID2Name.csv");
		final HashMap<Integer, String> userIds = getId2Name("SocialNetworkContentUserID2Name.csv");

		// Must run after both maps are loaded, because only rows whose user and page ids are in
		// them become events.
		LinkedList<EdgeEvent> events = getEdgeEvents("SocialNetworkContentRevisions.csv", userIds, pageIds);

		// get all node names, they are needed before initiating attribute values and before
		// adding them to the EventNetwork later
		HashSet<String> nodeNames = new HashSet<String>();
		nodeNames.addAll(pageIds.values());		// all pages are needed
		nodeNames.addAll(userIds.values());		// all users are needed

		net = new EventNetwork(
				processor,
				new String[] { ATTRIBUTE },						// names of the attributes
				new double[] { HALF_TIME }, 							// all attribute halftimes
				nodeNames);

		LinkedList<Pair<String, String>> values = new LinkedList<Pair<String, String>>();		// lets input data with addNodeValues()

		for (String pageName : pageIds.values()) {
			values.add(new Pair<String, String>(pageName, "page"));
		}
		net.addNodeValues("type", values);	// add "page" nodes

		values.clear();	// refill with users
		for (String userName : userIds.values()) {
			values.add(new Pair<String, String>(userName, "user"));
		}
		net.addNodeValues("type", values);	// add "user" nodes

		// Rounds the earliest event down to midnight on January 1 of its year in local time, so
		// every range starts on a year boundary.
		GregorianCalendar cal = new GregorianCalendar();
		cal.setTimeInMillis(lowestTimestamp*1000);
		GregorianCalendar parseTime = new GregorianCalendar(cal.get(Calendar.YEAR), 0, 1);
		final long firstTime = parseTime.getTimeInMillis()/1000;
		EventHandler eventHandler = new EventHandler(
				firstTime,
				events,
				net);

		eventHandler.setPostNetUpdateHandler(this);		// the network is written out after each processed year

		// Each pass covers one calendar year, so the range is 31536000 seconds, or 31622400 in a
		// leap year.
		while (eventHandler.hasUnprocessedEvents()) {
			final long start = parseTime.getTimeInMillis()/1000;
			parseTime.add(Calendar.YEAR, 1);
			final long end = parseTime.getTimeInMillis()/1000;

			eventHandler.processNextTimeRange((int) (end - start));
		}
	}

	@Override
	public void postUpdate(List<EdgeEvent> events, EdgeEvent lastProcessed, int indexOfZero, long time) {
		// The handler passes time in seconds; the file is named after its year, as outdir plus the
		// year plus ".graphml".
		GregorianCalendar cal = new GregorianCalendar();
		cal.setTimeInMillis(time*1000);
		System.out.println(cal.getTime());
		net.writeNetworkToDisc(true, outdirName + cal.get(Calendar.YEAR) + ".graphml");
	}

	private LinkedList<EdgeEvent> getEdgeEvents(String filename, HashMap<Integer, String> userIds, 
			HashMap<Integer, String> pageIds) throws IOException {

		BufferedReader input = new BufferedReader(new FileReader(indirName + filename));
		LinkedList<EdgeEvent> eventList = new LinkedList<EdgeEvent>();

		input.readLine();		// skip colnames
		String line;
		while ((line = input.readLine()) != null) {
			// Quotes and semicolons both delimit, so quoted fields come out bare; StringTokenizer
			// skips empty fields, which would shift the columns.
			StringTokenizer st = new StringTokenizer(line, "\";");
			int pageId = Integer.valueOf(st.nextToken());
			String userString = st.nextToken();
			// The third column is divided by 1000, turning milliseconds into the seconds used
			// everywhere else.
			long timestamp = Long.valueOf(st.nextToken())/1000;
			if (timestamp < lowestTimestamp)
				lowestTimestamp = timestamp;
			String empty = st.nextToken();
			// Only rows whose fourth token is "0" become events, and the user id is parsed only
			// for those rows.
			if (empty.equals("0")) {
				int userId = Integer.valueOf(userString);
				if (userIds.containsKey(userId) && pageIds.containsKey(pageId))		// ensure valid ids
					eventList.add(new EdgeEvent(
							userIds.get(userId),
							pageIds.get(pageId),
							timestamp,
							EVENT_TYPE,
							EVENT_WEIGHT,
							true,
							""));
				else
					System.out.println("invalid event");
			}
		}
		return eventList;
	}

	private HashMap<Integer, String> getId2Name(String filename) throws IOException {
		HashMap<Integer, String> map = new HashMap<Integer, String>();
		BufferedReader input = new BufferedReader(new FileReader(indirName + filename));

		input.readLine();		// skip colnames
		String line;
		while ((line = input.readLine()) != null) {
			StringTokenizer st = new StringTokenizer(line, "\";");
			// The first column is the id and the second the cleaned name; a repeated id keeps the
			// last name read.
			map.put(Integer.valueOf(st.nextToken()), filter(st.nextToken()));
		}
		return map;
	}

	// replaces non-alphanumeric characters with spaces
	private String filter(String uncheckedStr) {
		final char[] uncheckedChars = uncheckedStr.toCharArray();
		final int length = uncheckedStr.length();

		// Keeps only ASCII letters and digits and keeps the length, so "Main_Page" becomes "Main
		// Page".
		for (int i = 0; i < length; i++) {
			final char c = uncheckedChars[i];
			if ((c < 'A' || c > 'Z') && (c < 'a' || c > 'z') && (c < '0' || c > '9'))
				uncheckedChars[i] = ' ';
		}
		return String.valueOf(uncheckedChars);
	}
}
