/*
 * Keeps numbered groups of actors, stored as Siena ids, for later visualization. Creating an
 * instance makes it the one getInstance returns. Each add call takes either the selected nodes or
 * all nodes of the active network, but only when that network belongs to the active Siena
 * collection; otherwise it shows an error dialog.
 */
package de.caldenia.rSiena.modelfit;

import de.caldenia.base.Mediator;
import de.caldenia.base.Network;
import de.caldenia.collections.NetworkCollection;
import de.caldenia.rSiena.DataTransmitter;
import de.caldenia.rSiena.SienaConnector;

import java.util.ArrayList;
import java.util.HashMap;

import javax.swing.JOptionPane;

import org.apache.log4j.Logger;
import org.calderio.graphml.h.NodeCursor;

/**
 * Singleton NodeGroupsManager. This class manages node groups for
 * visualization.
 */
public class NodeGroupsManager {

	private static final Logger logger = Logger.getLogger(NodeGroupsManager.class);

	private HashMap<Integer, ArrayList<Integer>> actorGroups;

	/**
	 * Set by the constructor; getInstance returns null until one is built, and the newest instance
	 * replaces any earlier one.
	 */
	private static NodeGroupsManager instance;

	private int counter; // name groups in ascending order

	public static NodeGroupsManager getInstance() {
		return instance;
	}

	public NodeGroupsManager() {
		instance = this;
		actorGroups = new HashMap<Integer, ArrayList<Integer>>();
		counter = 0;
	}

	/**
	 * adds a group of (selected) nodes.
	 */
	public void addGroup() {
		// Incremented before the check, so a rejected add still uses up a number: after groups 1
		// and 2, a failed add followed by a good one stores the group under key 4.
		counter++;
		Network active = Mediator.getInstance().getActiveNetwork();
		NetworkCollection nc = SienaConnector.getInstance().getActiveNetworkCollection();
		if (nc != null && nc.contains(active)) {
			ArrayList<Integer> group = new ArrayList<Integer>();
			// With nothing selected, an empty list is still stored under the new key.
			NodeCursor nodeCursor = Mediator.getInstance().getActiveNetwork().getGraph2D().selectedNodes();
			while (nodeCursor.ok()) {
				group.add(DataTransmitter.getSienaId(active, nodeCursor.node()));
				nodeCursor.next();
			}
			actorGroups.put(counter, group);
		} else {
			JOptionPane.showMessageDialog(null,
					"Active network must be contained in active network collection.",
					"Error", JOptionPane.ERROR_MESSAGE);
		}
	}

	/**
	 * adds a group with all nodes.
	 */
	public void addAllNodes() {
		counter++;
		Network active = Mediator.getInstance().getActiveNetwork();
		NetworkCollection nc = SienaConnector.getInstance().getActiveNetworkCollection();
		if (nc != null && nc.contains(active)) {
			ArrayList<Integer> group = new ArrayList<Integer>();
			NodeCursor nodeCursor = Mediator.getInstance().getActiveNetwork().getGraph2D().nodes();
			while (nodeCursor.ok()) {
				group.add(DataTransmitter.getSienaId(active, nodeCursor.node()));
				nodeCursor.next();
			}
			actorGroups.put(counter, group);
		} else {
			JOptionPane.showMessageDialog(null,
					"Active network must be contained in active network collection.",
					"Error", JOptionPane.ERROR_MESSAGE);
		}
	}


	/**
	 * deletes all groups and sets the counter back to zero
	 */
	public void reset() {
		// A new map replaces the old one instead of clearing it, so a map obtained earlier from
		// getActorGroups keeps its groups.
		this.actorGroups = new HashMap<Integer, ArrayList<Integer>>();
		counter = 0;
	}

	/**
	 * returns hash map with all node groups
	 * @return HashMap<Integer, ArrayList<Integer>>
	 */
	public HashMap<Integer, ArrayList<Integer>> getActorGroups() {
		// Returns the live map, so callers' changes show up here.
		return actorGroups;
	}



}
