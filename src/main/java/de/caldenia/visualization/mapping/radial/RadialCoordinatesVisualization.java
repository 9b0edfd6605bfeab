/*
 * Lays out a network's nodes on a circle by giving each node an angle and radius in two temporary
 * node maps, then writing positions around the origin. doLayout and getLayout both start with
 * init, which creates the maps, removes bends, resets ports and hides self-loops and edges with
 * undefined weight. Both end with cleanUp, which disposes the maps and unhides those elements. The
 * scope picks how angles are found: a fresh circular ordering, sifting the current order, spacing
 * the current order evenly, or keeping the current angles. getLayout only reads the current
 * angular order and moves nothing.
 */
package de.caldenia.visualization.mapping.radial;

import de.caldenia.analysis.Helper4Algorithms;
import de.caldenia.attributes.AttributeInterface;
import de.caldenia.base.Mediator;
import de.caldenia.base.Network;
import de.caldenia.util.Extrema;
import de.caldenia.util.Helper4Graphs;
import de.caldenia.util.UnderlyingUndirectedGraph;
import de.caldenia.visualization.mapping.NodeVisualization;

import java.awt.geom.Point2D;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

import org.apache.log4j.Logger;
import org.calderio.graphml.N.DoubleDataMapAdapter;
import org.calderio.graphml.N.GraphHider;
import org.calderio.graphml.P.Graph2D;
import org.calderio.graphml.h.DataMap;
import org.calderio.graphml.h.Edge;
import org.calderio.graphml.h.EdgeMap;
import org.calderio.graphml.h.Node;
import org.calderio.graphml.h.NodeCursor;
import org.calderio.graphml.h.NodeMap;

/**
 * The layouter/visualiation for radial algorithms.
 */
public class RadialCoordinatesVisualization implements NodeVisualization {
	
	public enum Scope{ COMPLETE, IMPROVE, EQUALIZE, ALIGN };

    @SuppressWarnings("unused")
	private static final Logger logger = Logger.getLogger(RadialCoordinatesVisualization.class);
	private Network net;
	private AttributeInterface<Node> weight;
	private AttributeInterface<Edge> edgeWeight;
	private Scope scope;

	/**
	 * Angle per node in radians, measured from the positive y axis towards the positive x axis, in
	 * the range [0, 2π).
	 */
	private NodeMap nodeAngles;
	private NodeMap nodeRadius;

	@SuppressWarnings("unused")
	private final Set<Node> centralNodes;
	@SuppressWarnings("unused")
	private final Set<Node> outerNodes;
	@SuppressWarnings("unused")
	private Extrema extrema;
	@SuppressWarnings("unused")
	private NodeMap stdNodeWeight;

	/**
	 * Every node map and hider created in init is recorded here so that cleanUp can dispose or
	 * undo all of them.
	 */
	private final List<NodeMap> tmpNodeMaps;
	private final List<GraphHider> allHiders;

	private final Point2D center = new Point2D.Double(0,0);
	
	@SuppressWarnings("unused")
	private final double outerFactor = 0.9;
	
	@SuppressWarnings("unused")
	private final double centralOffset = 60 * Math.PI;
	
	public RadialCoordinatesVisualization(){
		 tmpNodeMaps = new LinkedList<NodeMap>();
		 allHiders = new LinkedList<GraphHider>();
		 centralNodes = new HashSet<Node>();
		 outerNodes = new HashSet<Node>();
		 scope = Scope.COMPLETE;
	}

	@Override
	public void setWeight(AttributeInterface<Node> weight) {
		this.weight = weight;
	}

	public void setEdgeWeight(AttributeInterface<Edge> edgeWeight) {
		this.edgeWeight = edgeWeight;
	}

	@Override
	public void setNetwork(Network net) {
		this.net = net;
	}

	public void setScope(Scope scope){
		this.scope = scope;
	}

	@Override
	public String getName() {
		return "Radial";
	}

	@Override
	public String getLevel() {		
		return "Level.Prominence";
	}

	@Override
	public String getProperty() {
		return "Property.RadialCoord";
	}

	/**
	 * The sort must run before the finally block, because the comparator reads nodeAngles and
	 * cleanUp disposes that map. The returned list is a fixed-size view of the sorted array.
	 */
	public List<Node> getLayout() {
		try{
			init();
			calculateAnglesFromPositions();
			Node[] nodes = net.getGraph2D().getNodeArray();
			Arrays.sort(nodes, new NodeAngleComparator());
			return Arrays.asList(nodes);
		}finally{
			cleanUp();
		}
	}

	private void init(){

		tmpNodeMaps.clear();
		allHiders.clear();
		centralNodes.clear();
		outerNodes.clear();

		Graph2D graph = net.getGraph2D();

		nodeAngles = graph.createNodeMap();
		tmpNodeMaps.add(nodeAngles);
		nodeRadius = graph.createNodeMap();
		tmpNodeMaps.add(nodeRadius);
		
		Helper4Graphs.removeAllBends(graph);
		Helper4Graphs.resetAllPorts(graph);

		//hiding 

		allHiders.add(Helper4Algorithms.getUndefinedValueElementHider(edgeWeight));
		allHiders.add(Helper4Algorithms.getSelfLoopHider(graph));

	}

	private void cleanUp(){
		
		// dispose nodemaps 
		
		for(NodeMap nmap: tmpNodeMaps){
			net.getGraph2D().disposeNodeMap(nmap);
		}
		tmpNodeMaps.clear();
		
		// restore all hidden nodes and edges
		for(GraphHider hider: allHiders){
			hider.unhideAll();
		}
		allHiders.clear();
		centralNodes.clear();
		outerNodes.clear();
		
	}

	public void dispose() {
		net = null;
		weight = null;
		edgeWeight = null;
	}

	@Override
	public void doLayout() {
		
		// Any self-loops and undefined-weight edges hidden here stay hidden until cleanUp at the
		// end of this method.
		init();
		
		doCustomLayout(scope);
		doPlaceNodes();
		
		if(Mediator.getInstance().getWindow()!=null){
			Mediator.getInstance().getWindow().doFitContent();
		}
		cleanUp();
	}




	protected void doCustomLayout(Scope scope){
		switch(scope){
		case COMPLETE:{

			// The sequencer receives the wrapped weights, so edges that are unconfirmed and
			// unselected pull their ends together half as strongly.
			BBCircularSequencer seq = new BBCircularSequencer();
			seq.setNetwork(net);
			//reduce the weight of unconfirmed, unselected edges
			seq.setEdgeWeight(new UnconfirmedEdgeWeightWrapper(edgeWeight));
			seq.doLayout();		

			Node[] order=seq.getLayout().toArray(new Node[0]);
			calculateEquidistantAngles(order);
			break;
		}
		case IMPROVE:{

			UnderlyingUndirectedGraph network = new UnderlyingUndirectedGraph(net);
			// Sifting works on an undirected copy of the graph with accumulated edge weights. The
			// current order is therefore mapped to copy nodes, and the result is mapped back to
			// the originals.
			EdgeMap edgW = network.getAccumulatedEdgeWeight(new UnconfirmedEdgeWeightWrapper(edgeWeight));

			calculateAnglesFromPositions();
			Node[] order = net.getGraph2D().getNodeArray();
			Arrays.sort(order, new NodeAngleComparator());

			//map the current order to the undirected copy
			List<Node> initLayout = new LinkedList<Node>();
			for (Node node : order) {
				initLayout.add(network.getCopy(node));
			}

			CircularSifting locOpt = new CircularSiftingSimplified();
			locOpt.setGraph(network.getGraphCopy(), edgW);
			locOpt.setInitalLayout(initLayout);
			locOpt.doLayout();
			List optOrder = locOpt.getLayout();
			locOpt.cleanUp();

			int i=0;
			for (Node node : (List<Node>) optOrder) {
				// The optimized order is spread evenly around the circle; with 4 nodes the angles
				// are 0, π/2, π and 3π/2.
				double angle = (2*Math.PI * i)/optOrder.size();
				nodeAngles.setDouble(network.getOriginal(node), angle);
				i++;
			}


			break;
		}
		case EQUALIZE:{
			calculateAnglesFromPositions();
			Node []order=net.getGraph2D().getNodeArray();
			Arrays.sort(order,new NodeAngleComparator());
			calculateEquidistantAngles(order);
			break;

		}
		case ALIGN:{
			calculateAnglesFromPositions();
			break;

		}
		}
	}

	private void calculateAnglesFromPositions(){
        Graph2D graph = net.getGraph2D();

		NodeCursor nc=graph.nodes();
		while(nc.ok()){
			double theta=0;
			
			// Offsets are taken from the origin center, the same point doPlaceNodes places nodes
			// around.
			double x=graph.getCenterX(nc.node())-center.getX();
			double y=graph.getCenterY(nc.node())-center.getY();
			
			// The branches invert the placement formula x = r·sin θ, y = r·cos θ. For example, (1,
			// -1) gets π/2 + π/4 = 3π/4, and (-1, -1) gets 1.5π - π/4 = 5π/4. A node exactly at
			// the origin gets 0.
			if(x==0 && y>=0) theta=0;
			if(x==0 && y<0) theta=Math.PI;

			if(x>0 && y>=0) theta=(Math.PI/2.0)-Math.atan(y/x);
			if(x>0 && y<0) theta=(Math.PI/2.0)+Math.atan(-y/x);

			if(x<0 && y>=0) theta=(Math.PI*1.5)+Math.atan(y/-x);
			if(x<0 && y<0) theta=(Math.PI*1.5)-Math.atan(-y/-x);
			
			
			nodeAngles.setDouble(nc.node(),theta);
			
			nc.next();
		}
	}

	
	
	private void calculateEquidistantAngles(Node[] nodeArray)
	{
		int numberOfNodes = nodeArray.length;
		// With exactly one central node, that node gets angle 0 and is left out of the count. The
		// other nodes share the full circle in array order, so 5 nodes with one central node step
		// by 2π/4.
		boolean zeroCentered = (centralNodes.size() == 1);
		if (zeroCentered){
			numberOfNodes--;
		}
		double angle = 2.0d*Math.PI/(double)numberOfNodes;
		double currentAngle = 0;
		for (Node node : nodeArray)
		{
			if (zeroCentered && centralNodes.contains(node))
			{
				nodeAngles.setDouble(node, 0);
			}
			else
			{
				nodeAngles.setDouble(node, currentAngle);
				currentAngle += angle;
			}
		}
	}

	private void doPlaceNodes()
	{
		Graph2D graph = net.getGraph2D();

		// The first pass finds the smallest and largest radius and counts the nodes at the
		// smallest one. A new minimum resets the count to 0, and the equality check right after it
		// then counts that node.
		double minRadius = Double.MAX_VALUE;
		double maxRadius = Double.MIN_VALUE;
		int numberMinRadius = 0;


		NodeCursor nc=graph.nodes();
		while(nc.ok()){		
			Node node=nc.node();

			if (node != null)
			{
				double curRadius = nodeRadius.getDouble(node);

				if (curRadius < minRadius)
				{
					minRadius = curRadius;
					numberMinRadius = 0;
				}
				if (curRadius == minRadius)
				{
					numberMinRadius++;
				}
				if (curRadius > maxRadius)
				{
					maxRadius = curRadius;
				}
			}
			nc.next();
		}

		NodeCursor nc2=graph.nodes();
		while(nc2.ok()){

			Node node=nc2.node();

			if (node != null)
			{
				double curRadius = nodeRadius.getDouble(node);
				double curAngle = nodeAngles.getDouble(node);
				// A single node holding the smallest radius is put at the center. If several nodes
				// tie for the minimum, they are all placed on their circle like the other nodes.
				if ((curRadius == minRadius) && (numberMinRadius == 1))
				{
					graph.setCenter(node, center.getX(), center.getY());
				}
				else
				{

					graph.setCenter(
							node,
							curRadius*Math.sin(curAngle) + center.getX(), 
							curRadius*Math.cos(curAngle) + center.getY());			
				}
			}
			nc2.next();
		}

	}

	public boolean canLayout(Mediator m) {
		return true;
	}

	private class NodeAngleComparator implements Comparator<Node>{
		@Override
		public int compare(Node n1, Node n2)
		{
			double n1Angle = nodeAngles.getDouble(n1);
			double n2Angle = nodeAngles.getDouble(n2);
			
			// Orders nodes by ascending angle; equal angles compare as 0, so the sort keeps their
			// previous order.
			int result = 0;
			if (n1Angle>n2Angle) result = 1;
			if (n1Angle == n2Angle) result = 0;
			if (n1Angle < n2Angle) result = -1;
					
			return result;
		}
	}
	/**
	 * Edge weights as seen by the layout: the stored weight, halved for an edge that is neither
	 * confirmed nor selected, so 3.0 becomes 1.5.
	 */
	public static class UnconfirmedEdgeWeightWrapper extends DoubleDataMapAdapter{
		private final double unconfirmedEdgeWeightFactor = 0.5;
		
		private final DataMap map;
		private final Network network;
		
		public UnconfirmedEdgeWeightWrapper(AttributeInterface<Edge> edgeWeight) {
			this.network = edgeWeight.getManager().getNetwork();
			this.map = edgeWeight.getDataMap();
		}

		@Override
		public double getDouble(Object key) {

			double weight = map.getDouble(key);

			if(!network.isConfirmed((Edge) key) && !network.getGraph2D().isSelected((Edge) key)){
				weight *= unconfirmedEdgeWeightFactor;
			}
			return weight;
		}
	}

	
	
}
