package de.caldenia.ext;

import de.caldenia.attributes.AttributeInterface;
import de.caldenia.attributes.AttributeManager;
import de.caldenia.attributes.AttributeStructure;
import de.caldenia.attributes.AttributeStructureManager;
import de.caldenia.attributes.DummyAttribute;
import de.caldenia.attributes.NetworkAttribute;
import de.caldenia.base.Mediator;
import de.caldenia.base.Network;
import de.caldenia.util.LayoutUtils;

import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.Map;

import org.calderio.graphml.h.Edge;
import org.calderio.graphml.h.Node;
import solnedex.TransportDataType;
import solnedex.SolneDex;
import org.calderio.graphml.P.Graph2D;

/**
 * Static class, tools for creating a new Network from a SolneDex object
 * and a SolneDex object from a Network.
 *
 */

public final class SolneDexConnector {

	//ID of undoable edit
	private static final String NME_ID = "import network from SolneDex";
	
	private SolneDexConnector(){
	}
	
	/**
	 * maps the type of a transport attribute to the matching caldenia attribute type
	 * @param atr
	 * @return
	 */
	private static AttributeStructure.AttributeType getAttributeType(solnedex.Attribute atr)
    {
        AttributeStructure.AttributeType attributeType;
        // valueOf throws IllegalArgumentException for a type name with no TransportDataType
        // constant; the callers catch it and import the attribute as text instead.
        TransportDataType tdt= TransportDataType.valueOf(atr.getType());
        
        switch (tdt) {
	        case doubleValue:
	        	attributeType = (atr.isList() ? AttributeStructure.AttributeType.DecimalList:AttributeStructure.AttributeType.Decimal);
	        	break;
	        case intValue:
	        	attributeType = (atr.isList() ? AttributeStructure.AttributeType.IntegerList:AttributeStructure.AttributeType.Integer);
	            break;
	        case booleanValue:
	        	// Boolean lists map to IntegerList. If setting the values fails, the import falls
	        	// back to a text list.
	        	attributeType = (atr.isList() ? AttributeStructure.AttributeType.IntegerList:AttributeStructure.AttributeType.Binary);
	            break;
	        default:
	        	// stringValue and any other constant not listed above map to text.
	        	attributeType = (atr.isList() ? AttributeStructure.AttributeType.TextList:AttributeStructure.AttributeType.Text);
	        	break;
        }

        return attributeType;
    }
	
	/**
	 * Imports the given node or edge attributes into the specified AttributeManager
	 * @param tGraph Source of the imported attributes
	 * @param net Target network of the imported attributes
	 * @param elements Array of the nodes or edges to import the attributes to
	 * @param manager AttributeManager to hold the new attributes
	 * @param attributes Map of attributes to import
	 */
	private static <T>void readAttributes(SolneDex tGraph, Network net,
			T[] elements, AttributeManager<T> manager,
			Map<solnedex.Attribute, Object[]> attributes) {
		AttributeInterface attr;
		AttributeStructure.AttributeType attributeType;
		for (Map.Entry<solnedex.Attribute, Object[]> pairs : attributes.entrySet()) {
			// The try covers the type lookup, the attribute creation and every set call. An
			// IllegalArgumentException at any element recreates the attribute under the same name
			// as text or text list and writes all values again.
			try{
				attributeType = getAttributeType(pairs.getKey());
				// if successful we can now create the caldenia attribute
				
				attr = (AttributeInterface)manager.createAttribute(pairs.getKey().getName(), attributeType);
				Object[] values = pairs.getValue();
				for (int i = 0; i < elements.length; ++i) {
					// values is read by position, so it must hold at least elements.length entries
					// in the same order as elements. An index error here is not caught.
					attr.set(elements[i], values[i]);
				}
			}catch (IllegalArgumentException e)
			{
				// setting the value failed, so we have to convert it to text
				if (pairs.getKey().isList())
				{
					// create attribute with same name in caldenia but list of strings
					attr = (AttributeInterface)manager.createAttribute(pairs.getKey().getName(),AttributeStructure.AttributeType.TextList);
					// get the values from the solneDex attribute
					Object[] values = pairs.getValue();
					for (int i = 0; i < elements.length; ++i) {
						
						// extract array of strings
						String[] array = convertToStringArray(values[i]);
						//and create the caldenia attribute
						if (array != null)
						{
							// A null collection leaves that element without a value.
							attr.set(elements[i], array);
						}
					}
				}
				else
				{
					// create attribute with same name in caldenia but text
					attr = (AttributeInterface)manager.createAttribute(pairs.getKey().getName(),AttributeStructure.AttributeType.Text);
					// get the values from the solneDex attribute
					Object[] values = pairs.getValue();
					for (int i = 0; i < elements.length; ++i) {
						
						//and create the caldenia attribute
						if (values[i] != null)
						{
							// Null values are left unset. Every other value is stored through
							// toString().
							attr.set(elements[i], values[i].toString());
						}
					}
				}
			}
		}
	}
	
	/**converts a 
	 * List<Some> obj
	 * to 
	 * String[]
	 * where Some implements a toString() method
	 * 
	 * @param obj
	 * @return
	 */
	private static String[] convertToStringArray(Object obj)
	{
		// null passes this cast unchanged. A value that is not a Collection throws
		// ClassCastException.
		@SuppressWarnings("rawtypes")
		Collection col =(Collection)obj;
		
		String[] array=null;
		
		// create array of strings if col wasn't null
		if (col != null)
		{
			array= new String[col.size()];
			int i=0;
			for (Object o: col)
			{
				// Null entries stay null in the array, in the collection's iteration order.
				array[i++] = o == null?null:o.toString();
			}
		}
		
		
		// Returns null for null input.
		return array;
	}
	
	/**
	 * Imports the network-related attributes of tGraph to the specified network
	 * @param tGraph
	 * @param net
	 */
	private static void readNetworkAttributes(SolneDex tGraph, Network net)
	{
		AttributeStructureManager attrManager = net.getNetworkAttributeManager();
		NetworkAttribute netAttr;
		AttributeStructure.AttributeType attributeType;
		
		//iterate over all network attributes
		for (Map.Entry<solnedex.Attribute, Object> pairs : tGraph.getGraphAttributes().entrySet()) {
			try{
				attributeType = getAttributeType(pairs.getKey());
				// if successful we can now create the caldenia attribute
				netAttr = 
					(NetworkAttribute)attrManager.createAttribute(pairs.getKey().getName(), attributeType);
				Object values = pairs.getValue();
				@SuppressWarnings({ "unchecked", "rawtypes" })
				NetworkAttribute netAttrTemp=netAttr;
				netAttrTemp.set(values);
			}catch (IllegalArgumentException e)
			{
				// setting the value failed, so we have to convert it to text
				if (pairs.getKey().isList())
				{
					// create attribute with same name in caldenia but list of strings
					netAttr = 
							(NetworkAttribute)attrManager.createAttribute(pairs.getKey().getName(), AttributeStructure.AttributeType.TextList);
					// get the values from the solneDex attribute
					Object values = pairs.getValue();
					{
						
						// extract array of strings
						String[] array = convertToStringArray(values);
						//and create the caldenia attribute
						@SuppressWarnings({ "unchecked", "rawtypes" })
						NetworkAttribute netAttrTemp=netAttr;
						// Unlike the node and edge path, set is called even when array is null.
						netAttrTemp.set(array);
					}
				}
				else
				{
					// create attribute with same name in caldenia but text
					netAttr = 
							(NetworkAttribute)attrManager.createAttribute(pairs.getKey().getName(), AttributeStructure.AttributeType.Text);
					// get the values from the solneDex attribute
					Object values = pairs.getValue();
					
					//and create the caldenia attribute
					if (values != null)
					{
						@SuppressWarnings({ "unchecked", "rawtypes" })
						NetworkAttribute netAttrTemp=netAttr;
						netAttrTemp.set(values.toString());
					}
					
				}
			}
		}
	}
	
	
	private static solnedex.Attribute getAttributeDescription(
        AttributeStructure attributeStructure)
    {
        solnedex.Attribute attributeDescription;
        switch (attributeStructure.getType())
        {
            case Text:
                attributeDescription = new solnedex.Attribute(
                    attributeStructure.getName(),
                    TransportDataType.stringValue);
                break;
            case Binary:
                attributeDescription = new solnedex.Attribute(
                    attributeStructure.getName(),
                    TransportDataType.booleanValue);
                break;
            case Decimal:
                attributeDescription = new solnedex.Attribute(
                    attributeStructure.getName(),
                    TransportDataType.doubleValue);
                break;
            case Integer:
                attributeDescription = new solnedex.Attribute(
                    attributeStructure.getName(),
                    TransportDataType.intValue);
                break;
            case DecimalList:
                attributeDescription = new solnedex.Attribute(
                    attributeStructure.getName(),
                    TransportDataType.doubleValue,
                    false, true);
                break;
            case IntegerList:
                attributeDescription = new solnedex.Attribute(
                    attributeStructure.getName(), TransportDataType.intValue,
                    false, true);
                break;
            case TextList:
                attributeDescription = new solnedex.Attribute(
                    attributeStructure.getName(),
                    TransportDataType.stringValue, false, true);
                break;
            case Long:
            	attributeDescription = new solnedex.Attribute(
            			attributeStructure.getName(),
            			"longValue",
            			false,false);
            	break;
            default:
                // If the type string names no TransportDataType constant, importing this attribute
                // again falls back to text.
                attributeDescription = new solnedex.Attribute(
                    attributeStructure.getName(), "unknownValue");
                break;
        }

        return attributeDescription;
    }
	
	
	/** 
	 * Creates a transport graph object from the given network.
	 * Uses the attribute named strID, or else the IDAttribute, for node and edge IDs
	 * @param nw Network to create SolneDex from
	 * @param strID id to use.
	 * @return SolneDex representation of the network.
	 */
	public static SolneDex createSolneDex(Network nw, String strID)
	{
		
		Edge[] visEdges = nw.getGraph2D().getEdgeArray();
		Node[] nodes = nw.getGraph2D().getNodeArray();
		
		String[] nodeIDs = new String[nodes.length];
      
      	//use custom id or default IDattribute?
		AttributeInterface atr = (AttributeInterface)nw.getNodeAttributeManager().getAttribute(strID);
        // Falls back to the ID attribute when no node attribute is named strID.
        if (atr == null)
        	atr=nw.getNodeAttributeManager().getIDAttribute();
        
      
      	//fetch Node IDs
      	int i=0;
		HashSet<String> ids = new HashSet<String>();
        LinkedList<Integer> badNodes = new LinkedList<Integer>();
      	for (Node n : nodes)
      	{
      		// An empty string is the fallback value. Both null and "" mark a node for a new ID.
      		nodeIDs[i] = atr.getString(n, "");
      		ids.add(nodeIDs[i]);
      		if (nodeIDs[i] == null || nodeIDs[i].length() == 0)
        	{
        		// nodes with bad id found
        		// collect them to fix later on
        		badNodes.addLast(i);
        	}
      		i++;
      	}
      	// mapping new ids to nodes
      	Map<Node, String> badMap = new HashMap<Node, String>();
      	//fix nodes with bad ids
      	// NOTE: this code also handles the case 
      	// where there are no node ids at all.
      	if (badNodes.size() > 0)
      	{
      		// Replacement IDs count up from the node count and skip any ID already in use. For
      		// example, nodes "3", "" and "x" give the empty one "4", because "3" is taken.
      		// Generated IDs are not added to ids, but nextID only grows, so two generated IDs
      		// never repeat.
      		int nextID = nodes.length;
      		// assign a new ID to all bad nodes
      		for (int it : badNodes)
      		{
      			String nextIDStr = Integer.toString(nextID++);
      			while(ids.contains(nextIDStr))
      				nextIDStr = Integer.toString(nextID++);
      			// assign id to bad node
      			nodeIDs[it] = nextIDStr;
      			// remember the new id of the node
      			badMap.put(nodes[it],nextIDStr);
      		}
      		
      		// now we're ready to construct edges with wrong nodeID
      	}

      
      
      
      	// Each row is {source node ID, target node ID, edge ID}.
      	String[][] edgeIDs = new String[visEdges.length][3];
      	
      	// investigating edge ids
      	AttributeInterface edgeAtr = (AttributeInterface)nw.getEdgeAttributeManager().getAttribute(strID);
        // Falls back to the ID attribute when no edge attribute is named strID.
        if (edgeAtr == null)
        	edgeAtr = nw.getEdgeAttributeManager().getIDAttribute();
        
      	i=0;
      	// ids now collects only edge IDs, so an edge ID may equal a node ID. badNodes is reused to
      	// hold edge indices.
      	ids.clear();
      	badNodes.clear();
      	for(Edge e : visEdges)
      	{
      		// This reads the node ID attribute again, not nodeIDs. Empty source or target IDs are
      		// resolved through badMap, so edges point at the replacement IDs given above. This
      		// loop must therefore run after the node fix-up.
      		String id = atr.getString(e.source(), "");
      		if (id == null || id.length() == 0)
      		{
      			id = badMap.get(e.source());
      		}
      		edgeIDs[i][0] = id;
      		
      		id =atr.getString(e.target(), "");
      		if (id == null || id.length() == 0)
      		{
      			id = badMap.get(e.target());
      		}
      		edgeIDs[i][1] =id;
      		
      		
      		edgeIDs[i][2] = edgeAtr.getString(e, "");
      		
      		ids.add(edgeIDs[i][2]);
      		
      		if (edgeIDs[i][2] == null || edgeIDs[i][2].length() == 0)
      		{
      			// edge with bad id found
        		// collect them to fix later on
        		badNodes.add(i);
      		}
      		
      		++i;
      		
      	}
      	
      	// fix edges with bad ids
      	if (badNodes.size() > 0)
      	{
      		// Same scheme as for nodes, counting up from the edge count.
      		int nextID = visEdges.length;
      		for (int it : badNodes)
      		{
      			String nextIDStr = Integer.toString(nextID++);
      			while(ids.contains(nextIDStr))
      				nextIDStr = Integer.toString(nextID++);
      			// assign id to bad edge
      			edgeIDs[it][2] = nextIDStr;
      		}
      	}
      
      	
      	SolneDex tGraph = new SolneDex(nodeIDs, edgeIDs);
      	
      	//add graph attribute naming the source application
      	tGraph.addGraphAttribute(
    		new solnedex.Attribute("GRAPH_NAME", 
    			TransportDataType.stringValue, true, false),
    		"caldenia");
      	
      	//fetch default nodeAttributes
      	String nodeIDName = nw.getNodeAttributeManager().getIDAttribute().getName();
      	
      	for(AttributeInterface attr : nw.getNodeAttributeManager().getAttributes())
      	{
      		// The ID attribute and the strID attribute are skipped, because their values already
      		// travel as the node IDs.
      		if(!nodeIDName.equals(attr.getName())
    			&& !strID.equals(attr.getName()))
      		{
      			Object[] values = new Object[nodes.length];
          		int j=0;
          		for(Node n : nodes)
          		{
          			Object nodeAtr = attr.get(n);
          			// Missing node values are replaced by the attribute's default value.
          			if(nodeAtr == null)
          				nodeAtr = attr.getDefaultValue();
          			values[j++] = nodeAtr;
          		}
          		tGraph.addNodeAttribute(getAttributeDescription(attr), values);
      		} 		
      	}
      	//store the directedness of each edge
      	Boolean[] directed = new Boolean[visEdges.length];
      	int j =0;
      	for(Edge e : visEdges)
      	{
      		directed[j++]=nw.isDirected(e);
      	}
      	// The name must match the one createNetwork looks for among the protected edge attributes.
      	tGraph.addEdgeAttribute(
      		new solnedex.Attribute(
      			"directed_transport_attribute", 
      			TransportDataType.booleanValue, 
      			true,  
      			false), 
      		directed);
      	// fetch other edge attributes
      	for(AttributeInterface atrE : nw.getEdgeAttributeManager().getAttributes())
      	{
      		// The edge ID attribute and the strID attribute are skipped, because their values
      		// travel as the third column of edgeIDs.
      		if(!edgeAtr.getName().equals(atrE.getName()) 
            		&& 
            	!strID.equals(atrE.getName()))
            {
             	Object[] values = new Object[visEdges.length];
             	j=0;
             	for(Edge e : visEdges)
             	{
            		values[j++] = atrE.get(e);
             	}
             	tGraph.addEdgeAttribute(getAttributeDescription(atrE), values);
        	}
      	}
      	
        for (NetworkAttribute atrNet : nw.getNetworkAttributeManager().getAttributes()) {
        	{   	
        		// Every network attribute is exported, with none skipped.
        		tGraph.addGraphAttribute(getAttributeDescription(atrNet), atrNet.get());
        	}
        }
        return tGraph;
	}

    /**
	 * Build an unregistered network from a SolneDex.
	 * 
	 * @param tGraph SolneDex containing network information
	 * @param strID custom id attribute name
	 * @return Created network
	 * 
	 */
	public static Network createUnregisteredNetwork(SolneDex tGraph, String strID, Mediator mediator) {
        // The network is filled while still a dummy and is initialized only afterwards.
        Network nw = mediator.createDummyNetwork();
        createNetwork(tGraph,strID,nw);
        nw.initializeNetwork();
        return nw;
	}
	
	/**
	 * Build a network from a SolneDex.
	 * 
	 * @param tGraph SolneDex containing network information
	 * @param strID custom id attribute name
	 * @param dolayout Use default layout?
	 * @return Created network
	 * 
	 */
	public static Network createNetwork(SolneDex tGraph, String strID,
			boolean dolayout) {
        Mediator mediator = Mediator.getInstance();
        Network nw = mediator.createDummyNetwork();
                createNetwork(tGraph, strID, nw);
        nw.initializeNetwork();
        // Registers the new network with the mediator. The window may be null, so mode selection
        // runs only when one exists.
        mediator.setNetwork(nw);
        if (mediator.getWindow() != null) {
            mediator.getWindow().doModeSelect();
        }
        if (dolayout) {
            LayoutUtils.doDefaultLayout(nw);
        }
        return nw;
	}

    public static void createNetwork(SolneDex tGraph, String strID, Network nw) {
        // create undo hooks
        nw.fireNetworkModificationPreEvent(NME_ID);
        try
        {
	        // create graph with nodes
	        Graph2D visGraph = nw.getGraph2D();
	        // If a node ID appears twice, the later node replaces the earlier one here, and edges
	        // attach to that later node.
	        Map<String, Node> nodeMap = new HashMap<String, Node>();
	        Node[] nodes = new Node[tGraph.getNodeIDs().length];
	        // create the id attribute anyway
	        DummyAttribute stracc = nw.getNodeAttributeManager()
	                .createDummyAttribute();
	        int i=0;
	        for(String nodeID : tGraph.getNodeIDs())
	        {
	            Node n = visGraph.createNode();
	            nodeMap.put(nodeID, n);
	            stracc.set(n, nodeID);
	            nodes[i++] = n;
	        }
	        nw.getNodeAttributeManager().createAttribute(strID, AttributeStructure.AttributeType.Text, null, stracc);
	        // release the temporary attribute
	        stracc.dispose();
	        // create edges
	        AttributeInterface edgeAttribute = (AttributeInterface)nw.getEdgeAttributeManager()
	                .createAttribute(strID, AttributeStructure.AttributeType.Text);
	        Edge[] edges = new Edge[tGraph.getEdges().length];
	        // get information wheter edge is directed
	        Object[] directedArray = null;
	        // check for directed transport property
	        for (Map.Entry<solnedex.Attribute, Object[]> edgeAttribPair : tGraph
	                .getProtectedEdgeAttributes().entrySet()) {
	            // If several protected attributes share this name, the last one wins.
	            if (edgeAttribPair.getKey().getName().equals("directed_transport_attribute"))
	            {
	                directedArray = edgeAttribPair.getValue();
	            }
	        }
	        
	        i=0;
	        for(String[] edgeID: tGraph.getEdges())
	        {
	            Edge e = visGraph.createEdge(nodeMap.get(edgeID[0]),
	                    nodeMap.get(edgeID[1]));
	            edgeAttribute.set(e, edgeID[2]);
	            // handle directedness if directedArray exists
	            if (directedArray != null) {
	                // directedArray is read by edge position, and each entry must be a non-null
	                // Boolean for the unboxing to succeed.
	                if ((Boolean) directedArray[i]) {
	                    nw.setDirected(e, true);
	                } else {
	                    nw.setDirected(e, false);
	                }
	            }
	            edges[i++] = e;
	        }
	
	        // now that we have the graph, assign node/edge/network attributes
	        // fetch all node attributes
	        readAttributes(tGraph, nw, nodes, nw.getNodeAttributeManager(),
	                tGraph.getNodeAttributes());
	
	        // fetch all edge attributes
	        readAttributes(tGraph, nw, edges, nw.getEdgeAttributeManager(),
	                tGraph.getEdgeAttributes());
	
	        // fetch all graph attributes
	        readNetworkAttributes(tGraph, nw);
        }
        finally
        {
        	nw.fireNetworkModificationPostEvent(NME_ID);
        }
    }
}
