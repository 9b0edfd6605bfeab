/*
 * Turns graph, selection and attribute notifications from one Network into a smaller set of
 * callbacks for NetworkEventListener objects. Each source feeds its own helper, and each helper
 * keeps a nesting depth driven by paired pre/post notifications. Changes reported while the depth
 * is above zero are only marked, and one notification goes out when the outermost post brings the
 * depth back down. The proxy attaches its helpers to the network when the first listener is added
 * and detaches them when the last one is removed. checkForInvalidStartingEventState forces the
 * listed helpers back to depth zero and flushes anything they were holding.
 */
package de.caldenia.base;

import de.caldenia.attributes.AttributeStructure;
import de.caldenia.attributes.AttributeStructure.AttributeScope;
import de.caldenia.attributes.AttributeStructureEvent;
import de.caldenia.attributes.AttributeStructureListener;
import de.caldenia.attributes.AttributeStructureManager;
import de.caldenia.attributes.AttributeValueEvent;
import de.caldenia.attributes.AttributeValueListener;
import de.caldenia.attributes.AttributeValueManager;
import de.caldenia.attributes.NetworkAttribute;
import de.caldenia.gui.window.CaldeniaWindow;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.apache.log4j.Logger;
import org.calderio.graphml.h.GraphEvent;
import org.calderio.graphml.h.GraphListener;

public class NetworkEventProxy {
	
	private static Logger logger = Logger.getLogger(CaldeniaWindow.class);
	public static  String COUNTER_WRONG_MESSAGE = "Event depth counter is not zero. \nProbably a post event was missing in a previously used algorithm.";
	
	/**
	 * The structure listener is registered once per entry, so it receives exactly these seven
	 * event types from each manager.
	 */
	private static final AttributeStructureEvent.Type[] HANDLED_ATTRIBUTE_STRUCTURE_EVENT_TYPES = { AttributeStructureEvent.Type.POST_CREATION,
		AttributeStructureEvent.Type.PRE_REMOVAL, AttributeStructureEvent.Type.POST_TYPE_CHANGE, AttributeStructureEvent.Type.POST_DESC_CHANGE,
		AttributeStructureEvent.Type.POST_DEFAULT_CHANGE, AttributeStructureEvent.Type.PRE, AttributeStructureEvent.Type.POST };
	
	/**
	 * Registers the single value listener, then the same structure listener once for each handled
	 * type; unregisterAttributeListeners must mirror this.
	 */
	private static void registerAttributeListeners(AttributeValueManager<?, ?> avm, AttributeValueListener vl, AttributeStructureListener sl) {
		avm.addAttributeValueListener(vl);
		for (AttributeStructureEvent.Type type : HANDLED_ATTRIBUTE_STRUCTURE_EVENT_TYPES) {
			avm.addAttributeStructureListener(sl, type);
		}
	}
	
	/**
	 * The network-level manager only takes structure listeners here, so network scope has no value
	 * helper.
	 */
	private static void registerAttributeListenersN(AttributeStructureManager<NetworkAttribute> avm, AttributeStructureListener sl) {
		for (AttributeStructureEvent.Type type : HANDLED_ATTRIBUTE_STRUCTURE_EVENT_TYPES) {
			avm.addAttributeStructureListener(sl, type);
		}
	}
	
	private static void unregisterAttributeListeners(AttributeValueManager<?, ?> avm, AttributeValueListener vl, AttributeStructureListener sl) {
		avm.removeAttributeValueListener(vl);
		for (AttributeStructureEvent.Type type : HANDLED_ATTRIBUTE_STRUCTURE_EVENT_TYPES) {
			avm.removeAttributeStructureListener(sl, type);
		}
	}
	
	private static void unregisterAttributeListenersN(AttributeStructureManager<NetworkAttribute> avm, AttributeStructureListener sl) {
		for (AttributeStructureEvent.Type type : HANDLED_ATTRIBUTE_STRUCTURE_EVENT_TYPES) {
			avm.removeAttributeStructureListener(sl, type);
		}
	}
	
	private final Network network;
	
	private final List<NetworkEventListener> listeners = new ArrayList<NetworkEventListener>();
	private final AttributeValueEventHelper nodeValuesHelper = new AttributeValueEventHelper(AttributeScope.NODE);
	private final AttributeValueEventHelper edgeValuesHelper = new AttributeValueEventHelper(AttributeScope.EDGE);
	private final AttributeValueEventHelper dyadValuesHelper = new AttributeValueEventHelper(AttributeScope.DYAD);
	private final AttributeStructureEventHelper nodeStructureHelper = new AttributeStructureEventHelper(AttributeScope.NODE);
	private final AttributeStructureEventHelper edgeStructureHelper = new AttributeStructureEventHelper(AttributeScope.EDGE);
	private final AttributeStructureEventHelper dyadStructureHelper = new AttributeStructureEventHelper(AttributeScope.DYAD);
	private final AttributeStructureEventHelper networkStructureHelper = new AttributeStructureEventHelper(AttributeScope.NETWORK); 
	private final SelectionEventHelper selectionHelper = new SelectionEventHelper();
	private final GraphEventHelper graphHelper = new GraphEventHelper();

	NetworkEventProxy(Network n) {
		network = n;
	}
	
	private void registerToNetwork() {
		network.getGraph2D().addGraphListener(graphHelper);
		network.getSelectionManager().addNetworkSelectionListener(selectionHelper);
		registerAttributeListeners(network.getNodeAttributeManager(), nodeValuesHelper, nodeStructureHelper);
		registerAttributeListeners(network.getEdgeAttributeManager(), edgeValuesHelper, edgeStructureHelper);
		registerAttributeListeners(network.getDyadAttributeManager(), dyadValuesHelper, dyadStructureHelper);
		registerAttributeListenersN(network.getNetworkAttributeManager(), networkStructureHelper);
	}
	
	private void deregisterFromNetwork() {
		network.getGraph2D().removeGraphListener(graphHelper);
		network.getSelectionManager().removeNetworkSelectionListener(selectionHelper);
		unregisterAttributeListeners(network.getNodeAttributeManager(), nodeValuesHelper, nodeStructureHelper);
		unregisterAttributeListeners(network.getEdgeAttributeManager(), edgeValuesHelper, edgeStructureHelper);
		unregisterAttributeListeners(network.getDyadAttributeManager(), dyadValuesHelper, dyadStructureHelper);
		unregisterAttributeListenersN(network.getNetworkAttributeManager(), networkStructureHelper);
	}
	
	/**
	 * The helpers are attached only while at least one listener is present, so registration
	 * happens only on the empty-to-one transition.
	 */
	public void addNetworkEventListener(NetworkEventListener listener) {
		if (listeners.isEmpty()) {
			registerToNetwork();
		}
		listeners.add(listener);
	}
	
	/**
	 * Removing the last listener detaches every helper, which stops all event tracking until a
	 * listener is added again.
	 */
	public void removeNetworkEventListener(NetworkEventListener listener) {
		listeners.remove(listener);
		if (listeners.isEmpty()) {
			deregisterFromNetwork();
		}
	}
	
	/**
	 * A structure change also reports a value change with a null name, which tells listeners that
	 * values of any attribute in that scope may differ.
	 */
	protected void fireListenersAttributeStructureChanged(AttributeScope scope) {
		for (NetworkEventListener l : listeners) {
			l.attributeStructureChanged(network, scope);
		}
		fireListenersAttributeValuesChanged(scope, null);
	}
	
	protected void fireListenersAttributeValuesChanged(AttributeScope scope, String name) {
		for (NetworkEventListener l : listeners) {
			l.attributeValuesChanged(network, scope, name);
		}
	}
	
	protected void fireListenersSelectionChanged(AttributeScope scope) {
		for (NetworkEventListener l : listeners) {
			l.selectionChanged(network, scope);
		}
	}
	
	protected void fireListenersItemsChanged(AttributeScope scope) {
		for (NetworkEventListener l : listeners) {
			l.itemsChanged(network, scope);
		}
	}
	
	/**
	 * Nesting counter shared by all helpers. For example, pre, pre, a change, then post leaves the
	 * depth at 1 and only marks the change; the second post brings it to 0 and calls fireEvent
	 * once.
	 */
	private static abstract class EventHelper {
		private boolean hasChanges;
		private int eventDepth;
		protected final void pre() {
			eventDepth++;
		}
		protected final void post() {
			eventDepth--;
			// Uses <= so that an unmatched post, with the depth below zero, still flushes pending
			// changes and resets the counter to 0. Without pending changes, a negative depth is
			// left as it is.
			if (eventDepth <= 0) {
				if (hasChanges) {
					eventDepth = 0;
					fireEvent();
					hasChanges = false;
				}
			}
		}
		/**
		 * Outside any pre/post bracket the event goes out at once; inside one it is deferred until
		 * post.
		 */
		protected final void registerChanges() {
			if (eventDepth != 0) {
				hasChanges = true;
			} else {
				fireEvent();
			}
		}
		protected abstract void fireEvent();
		
		public int getEventDepth(){
			return eventDepth;
		}
		
		public boolean hasZeroEventDepth(){
			if(eventDepth == 0)
				return true;
			
			return false;
		}
		
	}
	
	/**
	 * Forces each listed helper back to depth 0 and flushes its held changes. For depth -1,
	 * registerChanges only marks changes, then post takes the depth to -2, sees pending changes,
	 * resets it to 0 and fires. For depth 2, two post calls bring it to 0 and fire once. Returns
	 * false only when a helper is still not at 0 afterwards.
	 */
	public boolean checkForInvalidStartingEventState(){
	
		List<EventHelper> helperList = new ArrayList<EventHelper>();
		
		helperList.add(nodeValuesHelper);
		helperList.add(edgeValuesHelper);
		helperList.add(dyadValuesHelper);
		
		helperList.add(nodeStructureHelper);
		helperList.add(edgeStructureHelper);
		helperList.add(dyadStructureHelper);
		
		helperList.add(selectionHelper);
		helperList.add(graphHelper);
		
		
		for(EventHelper helper : helperList){
			if(helper.getEventDepth() < 0){
				// Marking changes first makes the following post fire and reset the depth, because
				// a post with no pending changes would leave a negative depth in place.
				helper.registerChanges();//apply
				logger.error(MessageFormat.format("event counter for {0} is {1}",helper, helper.getEventDepth()));			
				helper.post();//return to 0
			}else
				if(helper.getEventDepth() > 0){
					helper.registerChanges();
					
					//post until event depth reaches 0
					while(helper.getEventDepth() != 0){
						logger.error(MessageFormat.format("event counter for {0} is {1}",helper, helper.getEventDepth()));
						helper.post();
					}
				}	
			if(!helper.hasZeroEventDepth()){
				logger.error(new IllegalStateException(COUNTER_WRONG_MESSAGE));
				return false;
			}
		}
		return true;
	}
	
	/**
	 * Collects the names of changed attributes within one scope, so a bracketed batch reports each
	 * name once.
	 */
	private final class AttributeValueEventHelper extends EventHelper implements AttributeValueListener {
		private final Set<String> names = new HashSet<String>();
		private boolean allNames;
		private final AttributeScope scope;
		private AttributeValueEventHelper(AttributeScope s) {
			scope = s;
		}
		/**
		 * Sets allNames so the next fireEvent sends a single null-name notification instead of one
		 * per collected name.
		 */
		protected void registerAllChanges() {
			allNames = true;
			registerChanges();
		}
		@Override
		protected void fireEvent() {
			if (allNames) {
				fireListenersAttributeValuesChanged(scope, null);				
			} else {
				for (String name : names) {
					fireListenersAttributeValuesChanged(scope, name);	
				}
			}
			// Both the flag and the name set are cleared after firing, so the next batch starts
			// empty.
			allNames = false;
			names.clear();
		}
		@Override
		public void onAttributeValueEvent(AttributeValueEvent e) {
			switch (e.getType()) {
			case PRE:
				pre();
				break;
			case POST:
				post();
				break;
			case VALUE:
				names.add(e.getAttribute().getName());
				registerChanges();
				break;
			}
		}
	}
	
	/**
	 * Any matching structure change in its scope is reported as one structure change, which also
	 * sends a null-name value change through fireListenersAttributeStructureChanged.
	 */
	private final class AttributeStructureEventHelper extends EventHelper implements AttributeStructureListener {
		private final AttributeScope scope;
		private AttributeStructureEventHelper(AttributeScope s) {
			scope = s;
		}
		@Override
		protected void fireEvent() {
			fireListenersAttributeStructureChanged(scope);			
		}
		@Override
		public void onAttributeStructureEvent(AttributeStructureEvent<? extends AttributeStructure> e) {
			switch (e.getType()) {
			case PRE:
				pre();
				break;
			case POST:
				post();
				break;
			case POST_DESC_CHANGE:
			case POST_CREATION:
			case PRE_REMOVAL:
			case POST_TYPE_CHANGE:
				registerChanges();
				break;
			// A change of default value is treated as a change to every value of that scope and
			// goes to the matching value helper. NETWORK scope matches no case, so nothing happens
			// there.
			case POST_DEFAULT_CHANGE:
				switch (scope) {
				case NODE:
					nodeValuesHelper.registerAllChanges();
					break;
				case EDGE:
					edgeValuesHelper.registerAllChanges();
					break;
				case DYAD:
					dyadValuesHelper.registerAllChanges();
					break;
				}
				break;
			}
			
		}
	}

	/**
	 * Records whether node and/or edge selection changed during a batch, and sends at most one
	 * notification per kind.
	 */
	private class SelectionEventHelper extends EventHelper implements NetworkSelectionListener {
		private boolean nodeChanges;
		private boolean edgeChanges;
		@Override
		protected void fireEvent() {
			if (nodeChanges) {
				fireListenersSelectionChanged(AttributeScope.NODE);
			}
			if (edgeChanges) {
				fireListenersSelectionChanged(AttributeScope.EDGE);
			}
			nodeChanges = false;
			edgeChanges = false;
		}
		@Override
		public void onNetworkSelectionEvent(NetworkSelectionEvent e) {
			switch (e.getType()) {
			case PRE:
				// selectionHelper is the instance registered with the selection manager, so these
				// calls move this helper's own counter.
				selectionHelper.pre();
				break;
			case POST:
				selectionHelper.post();
				break;
			case NODE:
				nodeChanges = true;
				registerChanges();
				break;
			case EDGE:
				edgeChanges = true;
				registerChanges();
				break;
			}
			
		}
		
	}
	
	/**
	 * Turns graph notifications into item changes. Node changes also mark all node and dyad values
	 * as changed, and edge changes mark all edge values.
	 */
	private class GraphEventHelper extends EventHelper implements GraphListener {
		
		private boolean edgeChanges;
		private boolean nodeChanges;

		@Override
		protected void fireEvent() {
			if (nodeChanges) {
				// Each value helper fires right away if its own depth is 0; otherwise it holds the
				// all-names flag until its own post.
				nodeValuesHelper.registerAllChanges();
				dyadValuesHelper.registerAllChanges();
				fireListenersItemsChanged(AttributeScope.NODE);
				fireListenersItemsChanged(AttributeScope.DYAD);
			}
			if (edgeChanges) {
				edgeValuesHelper.registerAllChanges();
				fireListenersItemsChanged(AttributeScope.EDGE);
			}
			nodeChanges = false;
			edgeChanges = false;
		}

		@Override
		public void onGraphEvent(GraphEvent e) {
			// graph event type codes
			switch (e.getType()) {
			case 0:
			case 3:
			case 6:
				nodeChanges = true;
				registerChanges();
				break;
			case 1:
			case 5:
			case 7:
				edgeChanges = true;
				registerChanges();
				break;
			case 8:
			case 9:
				edgeChanges = true;
				registerChanges();
				break;
			case 10:
			case 11:
				nodeChanges = true;
				edgeChanges = true;
				registerChanges();
				break;
			case 12:
				pre();
				break;
			case 13:
				post();
				break;
			}
		}
		
	}
	
	/**
	 * Callbacks carry the source network and the affected scope. In attributeValuesChanged, a null
	 * name means all attributes of that scope.
	 */
	public interface NetworkEventListener {
		
		public void attributeStructureChanged(Network network, AttributeScope scope);
		
		public void itemsChanged(Network network, AttributeScope scope);
		
		public void attributeValuesChanged(Network network, AttributeScope scope, String name);
		
		public void selectionChanged(Network network, AttributeScope scope);

	}
	

}
