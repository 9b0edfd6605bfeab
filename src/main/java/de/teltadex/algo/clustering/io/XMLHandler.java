package de.teltadex.algo.clustering.io;

import de.teltadex.algo.clustering.Cluster;
import de.teltadex.algo.clustering.Clustering;
import de.teltadex.algo.graphs.GraphInterpretation;
import de.teltadex.algo.graphs.SimpleGraph;
import de.teltadex.algo.graphs.WeightedGraph;
import de.teltadex.algo.util.ColorProvider;
import org.calderio.graphml.h.Edge;
import org.calderio.graphml.h.EdgeMap;
import org.calderio.graphml.h.Graph;
import org.calderio.graphml.h.Node;
import org.calderio.graphml.h.NodeCursor;
import org.calderio.graphml.h.NodeList;
import org.calderio.graphml.h.NodeMap;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;
import java.util.TreeMap;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;
import org.calderio.graphml.P.Graph2D;
import org.calderio.graphml.P.LineType;

/**
 * Use a SAX Parser to read the XML file
 */
public class XMLHandler extends DefaultHandler {
	
	/** The default graph clustered with the clustering. */
	private Graph graph;
	
	/**
	 * Set only when the graph is a V; graph2d records the same case.
	 */
	private Graph2D graph2D;
	
	private boolean graph2d = false;
	
	/** NodeMap connecting the nodes with their index. */
	private NodeMap index = null;
	
	/** Weights if the GraphInterpretation is a WeightedGraph. */
	private EdgeMap costs = null;		
	
	/** Current Node in the Graph. */
	private Node node; 
	
	/** Start node of an edge. */
	private Node source;
	
	/** End node of an edge. */
	private Node target; 
	
	/** Array of nodes indexed by their integer index, used for the edges. */
	private Node[] nodes = null;
	
	/** List of all the Clusterings created on the graph. */
	private LinkedList<Clustering> clusterings;
	
	/** The GraphInterpretation as simple or weighted graph. */
	private GraphInterpretation gi;
	
	/** Wheather the GraphInterpretation is a WeightedGraph or not. */
	private boolean weighted = false; 
	
	/** Last created node. */
	private Node lastNode = null; 
	
	/** Last created edge. */
	private Edge lastEdge = null; 
	
	/** 
	 * Counter to figure out which clustering a data-element belongs to.
	 * <p>
	 * The part of the XML read is in the current process
	 * of creating the <i>currentClustering</i>'s Clustering.
	 */
	private int currentClustering = 0; 
	
	/** 
	 * The I'th element of this list corresponds to the 
	 * <i>i</i>th clustering. 
	 * <p> 
	 * A NodeMap is read in for each clustering and the 
	 * gotten data is copied into the correct Cluster 
	 * at end of document.
	 */
	private LinkedList<NodeMap> clusters = null;	
	
	/**
	 * Holds the cluster name of each node, one map per clustering, parallel to clusters.
	 */
	private LinkedList<NodeMap> clusterNames = null;
	
	/** Read edge weight into this String. */
	private String writeEdgeWeight = null;
	private String writeNodeLabel = null;
	
	private ColorProvider cp = null;
	
	/**
	 * Initializes the data structure used by the XMLHandler.
	 * 
	 * @param graph the graph data structure for this Clustering
	 */
	public XMLHandler(Graph graph) {
		this.graph = graph;
		if (graph instanceof Graph2D) {
			graph2D = (Graph2D) graph;
			graph2d = true;
		}
		// Maps each created node to the number in its file id.
		this.index = graph.createNodeMap();
		this.cp = new ColorProvider();
	}
	
	/**
	 * @return the first Clustering of this graph  
	 */
	protected Clustering getFirstClustering() {
		return this.clusterings.getFirst();
	}
	
	/**
	 * @return all the Clusterings of this graph  
	 */
	protected LinkedList<Clustering> getClustering() {
		return this.clusterings;
	}

	@Override
	public void startDocument() throws SAXException {
		super.startDocument();
		// Created here, so getClustering() returns null until parsing starts.
		this.clusters = new LinkedList<NodeMap>();
		this.clusterNames = new LinkedList<NodeMap>();
		this.clusterings = new LinkedList<Clustering>();		
	}
	
	@Override
	public void startElement(String namespaceURI, String sName, String qName, Attributes attrs) {
		if (qName.equals("node"))
			createNode(attrs);
		else if (qName.equals("key"))
			keyHandler(attrs);
		else if (qName.equals("data"))
			dataHandler(attrs);
		else if (qName.equals("edge"))
			createEdge(attrs);
		else if (qName.equals("y:EdgeLabel"))
			this.writeEdgeWeight = "";
		else if (qName.equals("y:Fill")) 
			setColor(attrs);
		else if (qName.equals("y:BorderStyle")) 
			setBorderColor(attrs);
		else if (qName.equals("y:Geometry")) 
			setLocation(attrs);
		else if (qName.equals("y:NodeLabel")) 
			this.writeNodeLabel = "";
		else 
			System.out.println(sName); 
	}
	
	@Override
	public void endElement(String namespaceURI, String sName, String qName) {
		if ( qName.equals("y:EdgeLabel") ) {
			// Needs a "d1" key read earlier so costs exists. The weight goes to the most recently
			// created edge.
			costs.setDouble(lastEdge, Double.parseDouble(writeEdgeWeight));
			writeEdgeWeight = null; 
		}
		if ( qName.equals("y:NodeLabel") ) {
			if (graph2d)
				graph2D.setLabelText(lastNode, writeNodeLabel);
			writeNodeLabel = null; 
		}
	}

	private void setBorderColor(Attributes attrs) {
		if (graph2d) {
			// Takes the third attribute as the color "#rrggbb"; substring(1) drops the '#'.
			String hex = attrs.getValue(2).substring(1);
			this.graph2D.getRealizer(this.node).setLineColor(this.cp.hexToColor(hex));
			this.graph2D.getRealizer(this.node).setLineType(LineType.LINE_5);
		}
	}

	private void setColor(Attributes attrs) {
		if (graph2d) {
			String hex = attrs.getValue(0).substring(1);
			this.graph2D.getRealizer(this.node).setFillColor(this.cp.hexToColor(hex));
		}
	}

	private void setLocation(Attributes attrs) {
		if (graph2d) {
			// Positions the most recently created node.
			graph2D.setCenter(this.lastNode, Double.parseDouble(attrs.getValue(0)),
					Double.parseDouble(attrs.getValue(1)));
		}
	}

	/** Setup the NodeMaps for clusters and edge costs.
	 * 
	 * @param attrs Tag attributes 
	 * e.g. <key id="cC" for="node" type="int"/>
	 */
	private void keyHandler(Attributes attrs) { 
		// An id shorter than 2 characters throws. Each "cl" key adds one clustering's pair of
		// maps; "nameOfCluster" keys add nothing.
		if ( ( attrs.getValue(0)).substring(0,2).equals("cl") ) {
			this.clusters.add(this.graph.createNodeMap());
			this.clusterNames.add(this.graph.createNodeMap());
		} else if( ( attrs.getValue(0) ).equals("d1")){
			this.costs = this.graph.createEdgeMap(); 
			this.weighted = true; 
		}
	}
	
	/** Set the NodeMap-entry of a node for the active cluster 
	 * or add a label.
	 * 
	 * @param attrs Tag attributes
	 * e.g. <data key="clC" cluster="3"/>
	 */
	private void dataHandler(Attributes attrs) { 
		// The counter advances after each clustering's data, so a "na" entry is stored under the
		// clustering whose data comes next.
		if ( (attrs.getValue(0) ).substring(0,2).equals("cl") ) {
			this.clusters.get(this.currentClustering).setInt(this.lastNode, Integer.parseInt(attrs.getValue(1)) );
			this.currentClustering++; 
		}
		if ( (attrs.getValue(0) ).substring(0,2).equals("na") )
			this.clusterNames.get(this.currentClustering).set(this.lastNode, attrs.getValue(1));
	}
	
	/** Creates a new node and sets active 
	 * node to this new node for further
	 * tracking. 
	 * 
	 * @param attrs Tag attributes
	 * e.g. <node id="n12">
	 */
	private void createNode(Attributes attrs) {
		// "n12" gives 12.
		int ident = Integer.parseInt( (attrs.getValue(0)).substring(1));
		this.node = this.graph.createNode();
		this.index.setInt(this.node, ident);
		this.lastNode = this.node;
		// Each node's data elements are counted from the first clustering again.
		this.currentClustering = 0;
	}
	
	/** Creates a new edge and sets active 
	 * edge to this new edge for further
	 * tracking. 
	 * 
	 * @param attrs Tag attributes
	 * e.g. <edge id="e3" source="n2" target="n3">
	 */
	private void createEdge(Attributes attrs) { 
		// Built once, at the first edge, so every node must precede the edges. Ids must lie in
		// 0..nodeCount-1, or the array index fails.
		if ( this.graph.edgeCount() == 0 ) {
			this.nodes = new Node[this.graph.nodeCount()];
			NodeCursor ncNodes = this.graph.nodes();
			while ( ncNodes.ok() ) {	
				this.node = ncNodes.node(); 
				this.nodes[this.index.getInt(this.node)] = this.node;
				ncNodes.next();
			}
		}
		this.source = this.nodes[Integer.parseInt( attrs.getValue(1).substring(1)) ];
		this.target = this.nodes[Integer.parseInt( attrs.getValue(2).substring(1)) ];
		this.lastEdge = this.graph.createEdge(source, target);
	}
	
	/**
	 * Builds the Clusterings from the data read once the end of the
	 * XML file is reached.
	 */
	@Override
	public void endDocument() throws SAXException {
		super.endDocument();
		if ( this.weighted )
			this.gi = new WeightedGraph(graph, costs);
		else
			this.gi = new SimpleGraph(graph);
		for (int clus = 0; clus < this.clusters.size(); clus++) {
			Clustering cluster = new Clustering(this.graph, this.gi);
			// The TreeMap keeps cluster indices sorted for the creation loop below.
			TreeMap<Integer, NodeList> members = new TreeMap<Integer, NodeList>();
			HashMap<Integer, String> labels = new HashMap<Integer, String>();
			NodeCursor nodes = this.graph.nodes();
			while (nodes.ok()) {
				Integer clusterName = this.clusters.get(clus).getInt(nodes.node());
				NodeList nodeL = members.get(clusterName);
				if (nodeL == null) {
					nodeL = new NodeList();
					members.put(clusterName, nodeL);
				}
				nodeL.add(nodes.node());
				// The last member read decides the cluster's label, even when its name is null.
				labels.put(clusterName, (String) this.clusterNames.get(clus).get(nodes.node()));
				nodes.next();
			}
			// create the clusters in the order of their indices
			for (Map.Entry<Integer, NodeList> entry : members.entrySet()) {
				Cluster next = cluster.newCluster(entry.getValue().nodes());
				String label = labels.get(entry.getKey());
				if ( label != null ) 
					next.setLabel(label);
			}
			this.clusterings.addLast(cluster);
		}
	}

	@Override
	public void characters(char[] buf, int offset, int len) {
		// Appends each chunk, since SAX may split one text across several calls.
		if ( this.writeEdgeWeight != null )
			for ( int i=offset; i<offset+len; i++ )
				this.writeEdgeWeight += buf[i];
		// Label text is collected only for a V graph.
		if ( this.writeNodeLabel != null && this.graph2D != null )
			for ( int i=offset; i<offset+len; i++ )
				this.writeNodeLabel += buf[i];
		
	}
}
