/*
 * Shows total and selected node and edge counts, a temporary status message and a formatted
 * position in a horizontal bar, with sizes and number format taken from the application's resource
 * map. Graph events and network change events each bump a pending counter on a pre event and lower
 * it on a post event, and the counts are re-read from the mediator's active network only once that
 * counter is back at zero, so nested batches refresh once at the end. Selection events refresh
 * only the selected counts, and each status message is cleared by a one-shot Swing timer unless a
 * newer message has replaced it.
 */
package de.caldenia.gui.window;

import de.caldenia.base.Mediator;
import de.caldenia.base.Network;
import de.caldenia.base.NetworkChangeEvent;
import de.caldenia.base.NetworkChangeListener;
import de.caldenia.base.NetworkSelectionEvent;
import de.caldenia.base.NetworkSelectionListener;

import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.text.DecimalFormat;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.Timer;

import org.apache.log4j.Logger;
import org.calderio.graphml.h.GraphEvent;
import org.calderio.graphml.h.GraphListener;
import org.jdesktop.application.ResourceMap;

/**
 * Status bar showing node and edge counts, status messages and a position.
 */
public class CaldeniaStatusBar extends JPanel implements NetworkSelectionListener, GraphListener {
	private static final Logger logger = Logger.getLogger(CaldeniaStatusBar.class);
	private static final long serialVersionUID = 2785993358741969674L;

	// number of graph pre events not yet closed by a post event
	private int graphEventPreCount = 0;

	/**
	 * Pending network pre events, plus a flag meaning a focus change or finished change is waiting
	 * to be shown once no pre event is open.
	 */
	private int networkEventPreCount = 0;
	private boolean networkEventFocusChanged = false;

	/**
	 * Element 0 holds the total count and element 1 the selected count, as written by
	 * updateCountLabels.
	 */
	private int[] nodeCounts;
	private int[] edgeCounts;

	private final JLabel nodeCountNumbers;

	private final JLabel edgeCountNumbers;

	private final JLabel statusLabel;

	private final JLabel positionLabel;

	private final DecimalFormat format;

	/**
	 * Time of the latest setStatus call, read by StatusTimerListener to decide whether its message
	 * is still the newest.
	 */
	private long statusTimeStamp;
	private final Mediator m_mediator;

	private static final int STATUSMESSAGE_DISPLAYTIME = 7000;

	public CaldeniaStatusBar(Mediator mediator) {
		super();
		this.m_mediator = mediator;
		ResourceMap resourceMap = this.m_mediator.getContext().getResourceMap(CaldeniaStatusBar.class);
		int horizontalStrut = resourceMap.getInteger("horisontalStrut");
		String decimalFormat = resourceMap.getString("decimalFormat");
		format = new DecimalFormat(decimalFormat);
		edgeCounts = new int[] { 0, 0 };
		nodeCounts = new int[] { 0, 0 };
		nodeCountNumbers = new JLabel();
		edgeCountNumbers = new JLabel();
		positionLabel = new JLabel();
		statusLabel = new JLabel();
		JLabel nodeCountDesc = new JLabel();
		JLabel edgeCountDesc = new JLabel();
		JPanel countPanel = new JPanel();

		nodeCountDesc.setName("nodeCountDesc");
		edgeCountDesc.setName("edgeCountDesc");
		countPanel.setName("countPanel");
		positionLabel.setName("positionLabel");
		countPanel.setLayout(new BoxLayout(countPanel, BoxLayout.X_AXIS));
		countPanel.add(Box.createHorizontalStrut(horizontalStrut));
		countPanel.add(nodeCountDesc);
		countPanel.add(nodeCountNumbers);
		countPanel.add(Box.createHorizontalStrut(horizontalStrut));
		countPanel.add(edgeCountDesc);
		countPanel.add(edgeCountNumbers);
		setBorder(BorderFactory.createEtchedBorder());
		setLayout(new BoxLayout(this, BoxLayout.X_AXIS));
		add(countPanel);
		add(new Box.Filler(new Dimension(1, 1), new Dimension(100, 10), new Dimension(2000, 10)));
		add(statusLabel);
		add(new Box.Filler(new Dimension(1, 1), new Dimension(100, 10), new Dimension(2000, 10)));
		add(positionLabel);
		add(Box.createHorizontalStrut(horizontalStrut));
		// Injection runs after the components are named, since the resource map matches components
		// by name to set their texts.
		resourceMap.injectComponents(this);
		setPosition(0, 0);
		updateLabelTexts();

		// setup listeners.
		m_mediator.addNetworkChangeListener(new NetworkChangeListener() {
			public void onNetworkChangeEvent(NetworkChangeEvent inE) {
				Network activeNetwork = m_mediator.getActiveNetwork();

				switch (inE.getType()) {
				case PRE:
					networkEventPreCount++;
					break;
				// POST has no break, so after lowering the counter it also runs the FOCUS case and
				// sets the flag.
				case POST:

					networkEventPreCount--;

					// Clamps at zero so an unmatched POST cannot leave the counter negative and
					// block later refreshes.
					if (networkEventPreCount < 0)
						networkEventPreCount = 0;
				case FOCUS:
					networkEventFocusChanged = true;
					break;
				default:
					break;
				}

				// Example: PRE, PRE, POST, POST gives counts 1, 2, 1, 0, and only the last POST
				// both sets the flag and finds zero, so the labels refresh once. Open graph
				// batches are discarded because the counts are fully re-read here.
				if (networkEventPreCount == 0 && networkEventFocusChanged) {
					networkEventFocusChanged = false;
					graphEventPreCount = 0;
					updateCountLabels(activeNetwork);
				}

			}
		});
	}

	private final String getCountText(int[] array) {
		// Renders " total/selected", for example {12, 3} becomes " 12/3".
		return (new StringBuffer()).append(" ").append(array[0]).append("/").append(array[1]).toString();
	}

	private void updateLabelTexts() {
		nodeCountNumbers.setText(getCountText(nodeCounts));
		edgeCountNumbers.setText(getCountText(edgeCounts));
	}

	/**
	 * Display message for a limited amount of time (dependent on a constant).
	 * After that time the message on the statusbar is cleared.
	 * 
	 * @param message
	 */
	public void setStatus(String message) {
		statusLabel.setText(message);
		logger.info(message);
		this.statusTimeStamp = System.currentTimeMillis();
		// Each call starts its own timer, so earlier timers still fire. Set A at 0 ms and B at
		// 3000 ms: A's timer fires near 7000 ms, finds B too recent and leaves it, and B's timer
		// clears it afterwards.
		Timer timer = new Timer(STATUSMESSAGE_DISPLAYTIME, new StatusTimerListener(statusLabel));
		timer.setRepeats(false);
		timer.start();
	}

	/**
	 * Respond to graph change events.
	 * 
	 */
	public void onGraphEvent(GraphEvent inK) {

		Network network = m_mediator.getActiveNetwork();

		// A null event skips the counting but can still refresh the counts below.
		if (inK != null) {
			switch (inK.getType()) {
			case 12: // pre event
				graphEventPreCount++;
				break;
			case 13: // post event
				graphEventPreCount--;
				graphEventPreCount = Math.max(graphEventPreCount, 0);
				break;
			default:
				break;
			}
		}

		// Counts are read only when no pre event is open, so the labels skip every intermediate
		// state of a batch.
		if (graphEventPreCount == 0)
			updateCountLabels(network);
	}

	protected void updateCountLabels(Network network) {

		if (network != null) {
			nodeCounts[0] = network.nodeCount();
			edgeCounts[0] = network.edgeCount();
			nodeCounts[1] = network.getNumberOfSelectedNodes();
			edgeCounts[1] = network.getNumberOfSelectedEdges();
		} else {
			// New arrays replace the old ones when there is no active network, so both labels show
			// " 0/0".
			nodeCounts = new int[] { 0, 0 };
			edgeCounts = new int[] { 0, 0 };
		}
		updateLabelTexts();
	}

	@Override
	public void onNetworkSelectionEvent(NetworkSelectionEvent inE) {

		if (inE != null) {
			// Only POST selection events are handled, and a null event is treated like POST.
			if (inE.getType() != NetworkSelectionEvent.SelectionEventType.POST)
				return;
		}

		Network network = m_mediator.getActiveNetwork();

		if (network == null) {
			nodeCounts = new int[] { 0, 0 };
			edgeCounts = new int[] { 0, 0 };
		} else {
			// Only the selected counts are refreshed; the totals keep their last values.
			nodeCounts[1] = network.getNumberOfSelectedNodes();
			edgeCounts[1] = network.getNumberOfSelectedEdges();
		}

		// Resets the graph batch counter so a batch left open cannot keep later graph events from
		// refreshing.
		graphEventPreCount = 0;
		updateLabelTexts();

	}

	/**
	 * Set the position to show in the status bar.
	 * 
	 * @param x
	 * @param y
	 */
	public void setPosition(double x, double y) {
		positionLabel.setText("(" + format.format(x) + ", " + format.format(y) + ")");
		repaint();
	}

	/**
	 * This is called after setStatus(String) is called. It makes sure the status bar is cleared after
	 * a given number of milliseconds.
	 */
	private class StatusTimerListener implements ActionListener {
		private final JLabel label;

		public StatusTimerListener(JLabel label) {
			this.label = label;
		}

		public void actionPerformed(ActionEvent event) {
			// Compares against the latest timestamp rather than this timer's start, so only the
			// timer of the newest message clears the label.
			if (System.currentTimeMillis() > statusTimeStamp + STATUSMESSAGE_DISPLAYTIME) {
				label.setText("");
			}
		}
	}
}
