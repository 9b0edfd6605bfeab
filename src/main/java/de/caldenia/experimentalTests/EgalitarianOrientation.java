package de.caldenia.experimentalTests;

import de.caldenia.attributes.AttributeInterface;
import de.caldenia.attributes.AttributeStructure;
import de.caldenia.transformation.TransformationAlgorithm;

import java.util.Arrays;
import java.util.Comparator;
import java.util.LinkedList;

import org.calderio.graphml.P.Graph2D;
import org.calderio.graphml.h.Edge;
import org.calderio.graphml.h.EdgeCursor;
import org.calderio.graphml.h.Node;
import org.calderio.graphml.h.NodeCursor;

public class EgalitarianOrientation extends TransformationAlgorithm {

	
	@Override
	protected void doTransformation() {
		LinkedList<Node> souls=new LinkedList<Node>();	//Linked list list which contains alle nodes of a possible path through which a change of direction can be made
		Edge[] inEdges;
		
		Graph2D graph=network.getGraph2D();
		graph.firePreEvent();
		makeDirected();	//ensure that all edges have a direction(random)

		inEdges=new Edge[graph.nodeCount()];
		while(!isElegitarian(graph, souls, inEdges)); //aslong as the graph is not elegitarian we iterate
		// souls is empty here, since isElegitarian only returns after draining it.
		color(graph, souls);
		graph.firePostEvent();
	}
	
	private void color(Graph2D g, LinkedList<Node> souls){
		Node[] sortedNodes=g.getNodeArray();
		Node n;
		// Node indices are used directly into these arrays, so they must lie in 0..N-1.
		boolean[] visited=new boolean[g.nodeCount()], used=new boolean[g.nodeCount()]; 
		n=sortedNodes[0];
		// Only an initial value; every start node below overwrites color.
		int color=n.inDegree();
		final AttributeInterface<Node> level=network.getNodeAttributeManager().createAttribute("R_k", AttributeStructure.AttributeType.Integer);
		final AttributeInterface<Edge> edgeLevel=network.getEdgeAttributeManager().createAttribute("R_k", AttributeStructure.AttributeType.Integer);
		// Edges never reached during colouring keep the value -1.
		edgeLevel.setDefaultValue(-1);
		EdgeCursor edgeIter;
		// Arrays.sort on objects is stable, so nodes with equal values keep their node array
		// order.
		sortDecreasing(sortedNodes);
		for(int t=0; t<g.nodeCount(); t++){
			// visited persists across start nodes, so each node is labelled by the first search
			// that reaches it.
			if(!visited[sortedNodes[t].index()]){
				visited[sortedNodes[t].index()]=true;
				color=sortedNodes[t].inDegree();
				level.setInt(sortedNodes[t],color);
				souls.addFirst(sortedNodes[t]);
				used[sortedNodes[t].index()]=true;
				while(souls.isEmpty()==false){
					n=souls.removeFirst();
					edgeIter=n.inEdges();
					while(edgeIter.ok()){
						if(!visited[edgeIter.edge().source().index()] && !used[edgeIter.edge().source().index()] && edgeIter.edge().source().inDegree()+1>=color){	//we do not need to test whether it is a possible iteration, but we can check if the new nodes outdegree is higher than ours, as we are processing them from higher outdegree to lower outdegree 
							souls.addLast(edgeIter.edge().source());
							level.setInt(edgeIter.edge().source(), color);
							edgeLevel.setInt(edgeIter.edge(), color);
							visited[edgeIter.edge().source().index()]=true;
						}
						used[edgeIter.edge().source().index()]=true;
						edgeIter.next();
					}
				}
				// used is cleared per start node, while visited is not.
				clearMarks(g, used);
			}
		}
	}
	
	private void sortDecreasing(Node[] sortNodes){
		Arrays.sort(sortNodes, new Comparator<Node>(){
			public int compare(Node n1, Node n2) {
				if(n1.inDegree()<n2.inDegree()){
					return 1;	//if the second one has the higher outdegree
				} else if(n1.inDegree()>n2.inDegree()){
					return -1;
				} else {
					return 0;	//naturally both are the same
				}
			}
		});
	}
	
	private void clearMarks(Graph2D g, boolean[] marks){
		for(int t=0; t<g.nodeCount();t++){
			marks[t]=false;
		}
	}
	
	private void makeDirected() {
		EdgeCursor edgeIter;
		edgeIter=network.getGraph2D().edges();
		while(edgeIter.ok()){
			network.setDirected(edgeIter.edge(), true);
			edgeIter.next();
		}
	}
	
	private boolean isElegitarian(Graph2D g, LinkedList<Node> souls, Edge[] inEdges){
		EdgeCursor in;
		boolean elegitarian=true;
		int level;
		Node iterNode, neighbour;
		Edge tmpEdge;
		NodeCursor nodeIter=g.nodes();
		
		while(nodeIter.ok()){
			for(int t=0; t<g.nodeCount(); t++){
				// Each start node needs a fresh record of how nodes were reached; the reset costs
				// O(N) per start node.
				inEdges[t]=null;	//set all values to null, the other way is far to complicated for now, therefore O(n)
			}
			
			level=nodeIter.node().inDegree();
			souls.addFirst(nodeIter.node());	//will be taken from therei a ripple effect path
			while(souls.isEmpty()==false){
				iterNode=souls.removeFirst();	//take one node from the ripple effect
				in=iterNode.outEdges();	//look its incoming edges
				while(in.ok()){
					neighbour=in.edge().target();	//store its neighbour
					// Once a qualifying neighbour is found, the recorded path back to the start
					// node is reversed and this start node's search stops.
					if((neighbour.inDegree()-level)>1){	//signal a possible negative path once we have found a possibility for an path in which we can lower the level one step
						tmpEdge=null;
						souls.clear();	//scrap all so far explored paths
						
						int nodeNumber=neighbour.index();
						// Overwrites any earlier entry for this neighbour so the walk back begins
						// with the edge just found.
						inEdges[neighbour.index()]=in.edge();	//store it in a array
						// The start node never gets an entry (see the equals check below), so the
						// walk ends there.
						while(inEdges[nodeNumber]!=null){	//follow the path and change their direction and save their origin
							tmpEdge=inEdges[nodeNumber];
							nodeNumber=tmpEdge.source().index();
							network.reverseDirection(tmpEdge);
						}
						souls.clear();
						elegitarian=false;
						break;
					}else{	//else put it in our list of iterationnodes and note where we came from
						// Nodes already reached keep their first recorded edge, which also stops
						// revisits.
						if(!neighbour.equals(nodeIter.node()) && inEdges[neighbour.index()]==null){
							inEdges[neighbour.index()]=in.edge();
							souls.addLast(neighbour);
						}
						in.next();
					}
				}
			}
			nodeIter.next();
		}
		
		return elegitarian;
	}

}
