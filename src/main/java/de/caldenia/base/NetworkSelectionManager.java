/*
 * Tracks how many nodes and edges are selected in the network's Graph2D and tells registered
 * NetworkSelectionListeners when the selection has changed. Three graph listeners feed it: graph
 * structure events, realizer replacement events and selection events. Each handler adjusts the
 * counts and sets a node or edge flag. The graph's PRE_EVENT and POST_EVENT markers, and the
 * public firePreEvent and firePostEvent calls, form nested brackets counted by preEventCount.
 * While a bracket is open, changes only set flags, and the outermost post event sends the batched
 * notification. A change made outside any bracket is sent at once and logged at debug level.
 */
package de.caldenia.base;

import java.util.HashSet;
import java.util.Set;

import org.apache.log4j.Logger;
import org.calderio.graphml.P.EdgeRealizer;
import org.calderio.graphml.P.Graph2D;
import org.calderio.graphml.P.Graph2DEvent;
import org.calderio.graphml.P.Graph2DListener;
import org.calderio.graphml.P.Graph2DSelectionEvent;
import org.calderio.graphml.P.Graph2DSelectionListener;
import org.calderio.graphml.P.NodeRealizer;
import org.calderio.graphml.h.Edge;
import org.calderio.graphml.h.EdgeCursor;
import org.calderio.graphml.h.GraphEvent;
import org.calderio.graphml.h.GraphListener;
import org.calderio.graphml.h.Node;
import org.calderio.graphml.h.NodeList;

public class NetworkSelectionManager implements Graph2DListener, Graph2DSelectionListener, GraphListener {

  private static final Logger logger = Logger.getLogger(NetworkSelectionManager.class);

  /**
   * Depth of open pre/post brackets. Zero means no batch is open, so checkFireSelectionEvent sends
   * the notification immediately.
   */
  private int preEventCount;

  private final Network network;

  private final Set<NetworkSelectionListener> listeners = new HashSet<NetworkSelectionListener>();

  /**
   * Set by any handler that sees a selection change for this element kind. Cleared only in
   * fireSelectionEvent, after all listeners have been told.
   */
  private boolean edgeSelection;
  private boolean nodeSelection;
  /**
   * Running counts seeded in the constructor and afterwards only incremented or decremented by the
   * handlers, never recomputed from the graph.
   */
  private int numberSelectedEdges;
  private int numberSelectedNodes;

  /**
   * These four event objects are created once, and the same instances are passed to listeners on
   * every notification.
   */
  private final NetworkSelectionEvent nodeSelectionEvent;
  private final NetworkSelectionEvent edgeSelectionEvent;
  private final NetworkSelectionEvent preEvent;
  private final NetworkSelectionEvent postEvent;

  NetworkSelectionManager(Network network) {
    this.network = network;


    preEvent = new NetworkSelectionEvent(this.network, NetworkSelectionEvent.SelectionEventType.PRE);
    postEvent = new NetworkSelectionEvent(this.network, NetworkSelectionEvent.SelectionEventType.POST);
    nodeSelectionEvent = new NetworkSelectionEvent(this.network, NetworkSelectionEvent.SelectionEventType.NODE);
    edgeSelectionEvent = new NetworkSelectionEvent(this.network, NetworkSelectionEvent.SelectionEventType.EDGE);
    // The counts are seeded before the listeners are registered below; from then on every reported
    // change adjusts them.
    numberSelectedNodes = network.getGraph2D().selectedNodes().size();
    numberSelectedEdges = network.getGraph2D().selectedEdges().size();
    network.getGraph2D().addGraph2DSelectionListener(this);
    network.getGraph2D().addGraphListener(this);
    network.getGraph2D().addGraph2DListener(this);
  }

  /**
   * Because listeners are kept in a HashSet, a listener that is added twice is still notified only
   * once.
   */
  public void addNetworkSelectionListener(NetworkSelectionListener listener) {
    listeners.add(listener);
  }

  public void removeNetworkSelectionListener(NetworkSelectionListener listener) {
    listeners.remove(listener);
  }

  /**
   * Called at the end of each counting handler. Inside a bracket it does nothing, and the pending
   * flags are sent when the outermost post event arrives.
   */
  private void checkFireSelectionEvent() {
    if (preEventCount == 0) {
      // The new exception only supplies a stack trace for the debug log. It is not thrown.
      logger.debug("graph selection outside pre / post events!", new IllegalStateException());
      fireSelectionEvent();
    }
  }

  public void onGraphEvent(GraphEvent e) {
    Graph2D g = (Graph2D) e.getGraph();
    // Events from any other graph are ignored.
    if (g != network.getGraph2D()) {
      return;
    }
    // Only the counting cases break out to checkFireSelectionEvent. The PRE_EVENT, POST_EVENT and
    // default cases return early.
    switch (e.getType()) {
      case GraphEvent.NODE_CREATION:
      case GraphEvent.NODE_REINSERTION:
        NodeRealizer nl1 = g.getRealizer((Node) e.getData());
        if (nl1 != null && nl1.isSelected()) {
          ++numberSelectedNodes;
          nodeSelection = true;
        }
        break;
      case GraphEvent.EDGE_CREATION:
      case GraphEvent.EDGE_REINSERTION:
        EdgeRealizer er1 = g.getRealizer((Edge) e.getData());
        if (er1 != null && er1.isSelected()) {
          ++numberSelectedEdges;
          edgeSelection = true;
        }
        break;
      case GraphEvent.POST_NODE_REMOVAL:
        NodeRealizer nl2 = g.getRealizer((Node) e.getData());
        if (nl2 != null && nl2.isSelected()) {
          --numberSelectedNodes;
          nodeSelection = true;
        }
        break;
      case GraphEvent.POST_EDGE_REMOVAL:
        EdgeRealizer er2 = g.getRealizer((Edge) e.getData());
        if (er2 != null && er2.isSelected()) {
          --numberSelectedEdges;
          edgeSelection = true;
        }
        break;
      case GraphEvent.SUBGRAPH_INSERTION:
        NodeList created = (NodeList) e.getData();
        // Edges are reached through the out-edges of each node in the list, so each edge is
        // visited once, through its source node.
        for (Node n : (Iterable<Node>) created) {
          NodeRealizer nl = g.getRealizer(n);
          if (nl != null && nl.isSelected()) {
            ++numberSelectedNodes;
            nodeSelection = true;
          }
          EdgeCursor ec = n.outEdges();
          while (ec.ok()) {
            EdgeRealizer er = g.getRealizer(ec.edge());
            if (er != null && er.isSelected()) {
              ++numberSelectedEdges;
              edgeSelection = true;
            }
            ec.next();
          }
        }
        break;
      case GraphEvent.SUBGRAPH_REMOVAL:
        if (e.getGraph() == network.getGraph2D()) {
          NodeList deleted = (NodeList) e.getData();
          for (Node n : (Iterable<Node>) deleted) {
            NodeRealizer nl = g.getRealizer(n);
            if (nl != null && nl.isSelected()) {
              --numberSelectedNodes;
              nodeSelection = true;
            }
            EdgeCursor ec = n.outEdges();
            while (ec.ok()) {
              EdgeRealizer er = g.getRealizer(ec.edge());
              if (er != null && er.isSelected()) {
                --numberSelectedEdges;
                edgeSelection = true;
              }
              ec.next();
            }
          }
        }
        break;
      // The graph's own batch markers drive the same bracket counter as firePreEvent and
      // firePostEvent.
      case GraphEvent.PRE_EVENT:
        firePreEvent();
        return;
      case GraphEvent.POST_EVENT:
        firePostEvent();
        return;
      default:
        return;
    }
    checkFireSelectionEvent();
  }

  public void onGraph2DEvent(Graph2DEvent e) {
    // When a node or edge gets a new realizer, the selected state can differ between the old and
    // new realizer. A null realizer counts as unselected. For example, if the old realizer was
    // selected and the new one is not, the count drops by one and the flag is set.
    if ("realizer".equals(e.getPropertyName())) {
      if (e.getSubject() instanceof Node) {
        NodeRealizer old = (NodeRealizer) e.getOldValue();
        NodeRealizer n = (NodeRealizer) e.getNewValue();
        boolean prevSelected = false;
        if (old != null) {
          prevSelected = old.isSelected();
        }
        boolean currentSelected = false;
        if (n != null) {
          currentSelected = n.isSelected();
        }
        if (prevSelected != currentSelected) {
          nodeSelection = true;
          if (currentSelected) {
            ++numberSelectedNodes;
          } else {
            --numberSelectedNodes;
          }
        }
      } else if (e.getSubject() instanceof Edge) {
        EdgeRealizer old = (EdgeRealizer) e.getOldValue();
        EdgeRealizer n = (EdgeRealizer) e.getNewValue();
        boolean prevSelected = false;
        if (old != null) {
          prevSelected = old.isSelected();
        }
        boolean currentSelected = false;
        if (n != null) {
          currentSelected = n.isSelected();
        }
        if (prevSelected != currentSelected) {
          edgeSelection = true;
          if (currentSelected) {
            ++numberSelectedEdges;
          } else {
            --numberSelectedEdges;
          }
        }
      }
      // Runs for every realizer event, even when nothing changed. fireSelectionEvent sends nothing
      // while both flags are clear.
      checkFireSelectionEvent();
    }
  }

  public void onGraph2DSelectionEvent(Graph2DSelectionEvent e) {
    // The state is read from the graph after the change: selected adds one and unselected
    // subtracts one. The node and edge checks are independent, so one event can update both.
    if (e.isNodeSelection()) {
      nodeSelection = true;
      if (e.getGraph().isSelected((Node) e.getSubject())) {
        ++numberSelectedNodes;
      } else {
        --numberSelectedNodes;
      }
    }
    if (e.isEdgeSelection()) {
      edgeSelection = true;
      if (e.getGraph().isSelected((Edge) e.getSubject())) {
        ++numberSelectedEdges;
      } else {
        --numberSelectedEdges;
      }
    }
    checkFireSelectionEvent();
  }

  /**
   * Public so that callers can group several changes into one notification. Each call must be
   * matched by a firePostEvent call.
   */
  public void firePreEvent() {
    ++preEventCount;
  }

  public void firePostEvent() {
    --preEventCount;
    // An unmatched post event clamps the counter to zero and logs the fact, so the counter never
    // goes negative.
    if (preEventCount < 0) {
      preEventCount = 0;
      logger.debug("too many post events", new IllegalStateException());
    }
    // Only the outermost post event sends the notification. For example, pre, pre, a change, then
    // post leaves the depth at 1 and sends nothing; the second post brings it to 0 and sends it.
    if (preEventCount == 0) {
      fireSelectionEvent();
    }
  }

  private void fireSelectionEvent() {
    // Listeners receive PRE, then NODE if nodes changed, then EDGE if edges changed, then POST. If
    // a listener throws, the flags are not cleared.
    if (nodeSelection || edgeSelection) {
      fireEvent(preEvent);
      if (nodeSelection) {
        fireEvent(nodeSelectionEvent);
      }
      if (edgeSelection) {
        fireEvent(edgeSelectionEvent);
      }
      fireEvent(postEvent);
      edgeSelection = false;
      nodeSelection = false;
    }
  }

  private void fireEvent(NetworkSelectionEvent event) {
    // HashSet iteration order is unspecified, so listeners must not rely on the order in which
    // they are called.
    for (NetworkSelectionListener l : listeners) {
      l.onNetworkSelectionEvent(event);
    }
  }

  public int getNumberOfSelectedEdges() {
    return numberSelectedEdges;
  }

  public int getNumberOfSelectedNodes() {
    return numberSelectedNodes;
  }
}
