package de.caldenia.visualization.layout.stress.sparse.sampling;

import de.caldenia.attributes.AttributeInterface;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.LinkedList;

import org.calderio.graphml.h.Edge;
import org.calderio.graphml.h.EdgeCursor;
import org.calderio.graphml.h.Graph;
import org.calderio.graphml.h.Node;
import org.calderio.graphml.h.NodeCursor;
import org.calderio.graphml.h.NodeMap;
import org.calderio.graphml.label.LayoutGraph;

public final class MISFiltration extends AbstractNodeSampler {

	public MISFiltration(boolean useSeed)
	{
		super(useSeed);
	}

	@Override
	protected Node[] calcSamples(int numPivots, LayoutGraph graph, AttributeInterface<Edge> edgeCosts) {
		
		Node[] piv = new Node[numPivots];
		HashSet<Node> nodes = new HashSet<Node>(graph.nodeCount());
		HashSet<Node> queue = new HashSet<Node>(graph.nodeCount() / 2);
		
		double[] distances = new double[graph.nodeCount()];
		boolean[] added = new boolean[graph.nodeCount()];
		
		NodeCursor nc = graph.nodes();
		
		while(nc.ok()) 
		{
			nodes.add(nc.node());
			nc.next();
		}
		
		Node[] nodes2 = graph.getNodeArray();
		
		// Each round keeps the nodes not reached by any search and drops the reached ones. The
		// loop ends once the survivors fit into numPivots or the radius spans every component.
		int maxDistance = 1;
		while(!nodes.isEmpty())
		{
			for(int i = graph.nodeCount(); i > 0; --i)
			{
				// The drawn index is swapped to position i-1, so every node is visited exactly
				// once per round in random order.
				int idx = m_randGen.nextInt(i);
				if(nodes.contains(nodes2[idx]) && !queue.contains(nodes2[idx]))
					runBFS(nodes2[idx], maxDistance, nodes, queue, distances, added);
				Node tmp = nodes2[idx];
				nodes2[idx] = nodes2[i -1];
				nodes2[i -1]= tmp;
			}
			
			maxDistance *= 2;
			
			//just add all nodes that are left because there are less than pivots, or as many as fit
			//once the radius spans every component and no further round can drop a node
			if(nodes.size() - queue.size() <= numPivots || maxDistance > 2 * graph.nodeCount())
			{
				int numFree = numPivots;
				for(Node node : nodes)
				{
					if(!queue.contains(node) && numFree > 0) piv[--numFree] = node;
				}
				
				//fill the remaining slots with randomly chosen nodes of the queue
				int i = 0;
				// The queue is reservoir-sampled: after the first numFree nodes, the k-th node
				// replaces a random slot with probability numFree/k.
				for(Node node : queue)
				{
					if(i < numFree) piv[i++] = node;
					else 
					{
						i++;
						int idx = m_randGen.nextInt(i);
						if(idx < numFree) piv[idx] = node;
					}
				}
				nodes.clear();
			}
			else
			{
				nodes.removeAll(queue);
				queue.clear();
			}
		}
		
		return piv;
	}
	
	private void runBFS(Node source, int maxDistance, HashSet<Node> nodes, HashSet<Node> queue, double[] distances, boolean[] added)
	{
		Arrays.fill(distances, 0);
		Arrays.fill(added, false);
		
		LinkedList<Node> bfsQueue = new LinkedList<Node>();
		bfsQueue.add(source);
		// The source is marked but never queued, so it survives the round.
		added[source.index()] = true;	//breadth-first search limited to maxDistance
		while(!bfsQueue.isEmpty())
		{
			Node newNode = bfsQueue.removeFirst();
			double distance = distances[newNode.index()];
			// Nodes at maxDistance are not expanded, which limits the search to maxDistance hops.
			if(distance == maxDistance) continue;
			
			NodeCursor nc = newNode.neighbors();
			while(nc.ok())
			{
				if(!added[nc.node().index()])
				{
					// Nodes dropped in earlier rounds are still traversed but are never queued
					// again.
					if(nodes.contains(nc.node())) queue.add(nc.node());
					added[nc.node().index()] = true;
					distances[nc.node().index()] = distance + 1;
					bfsQueue.addLast(nc.node());
				}
				nc.next();
			}
		}

	}
	
	
	//partition the graph randomly
	//choose random nodes as pivots and remove nodes with distance 1 and add an edge to all nodes of distance 2
	private void calcFiltration(int numPivots, Graph copy, Node[] piv, NodeMap nm)
	{
		//0 -> undefined
		//-1 -> removed
		//1 -> chosen pivot
		int[] remove = new int[copy.nodeCount()];
		
		int numPiv = 0;
		
		Node[] remainingNodes = copy.getNodeArray();
		for(int i = copy.nodeCount(); i > 0; --i)
		{
			int idx = m_randGen.nextInt(i);
			Node node = remainingNodes[idx];
			
			if(remove[node.index()] != -1) 
			{
				++numPiv;
				remove[node.index()] = 1;
				NodeCursor nc = node.neighbors();
				while(nc.ok())
				{
					remove[nc.node().index()] = -1;
					nc.next();
				}
			}
			remainingNodes[idx] = remainingNodes[i-1];
			remainingNodes[i-1] = node;
		}
		sortNodes(remove, remainingNodes);
		
		// if there are too many nodes chosen for the next level all further nodes get removed
		// but their neighbors get an edge between them as if the graph remained a partition graph    
		if(numPiv <= numPivots)
		{
			fillSamples(numPivots, 
					copy,
					piv, 
					remove, 
					remainingNodes, 
					numPiv,
					nm);
			copy.clear();
		}
		else
		{
			//there are too much nodes so the graph gets also reduced with the removed nodes
			HashSet<Pair> tmp = new HashSet<Pair>();
			ArrayList<Node> neighbors = new ArrayList<Node>();
			
			for(int i = remainingNodes.length - numPiv -1; i >= 0; --i)
			{
				NodeCursor nc = remainingNodes[i].neighbors();

				//introduce new edges
				while(nc.ok())
				{
					if(remove[nc.node().index()] == 1) neighbors.add(nc.node());
					nc.next();
				}
				
				for(int j = neighbors.size() -1; j > 0; --j)
				{
					for(int k = j-1; k >= 0; --k)
					{
						tmp.add(new Pair(neighbors.get(j), neighbors.get(k)));
					}
				}
				neighbors.clear();
			}

			for(Pair pair : tmp)
			{
				copy.createEdge(pair.n1, pair.n2);
			}
			
			//Disconnect all nodes not being reachable anymore
			//Disconnect must be called afterwards. Otherwise the edges will be removed again
			for(int i = remainingNodes.length - numPiv -1; i >= 0; --i)
			{
				copy.removeNode(remainingNodes[i]);
			}

			if(copy.nodeCount() != numPiv) throw new RuntimeException("graph has " + copy.nodeCount() + " instead of "+ numPiv + " nodes remaining");
		}
	}
	
	private void fillSamples(int numNodes, Graph copy, Node[] piv,
			int[] remove, Node[] remainingNodes, int numPiv, NodeMap nm) {
		//fill the pivots with the remaining nodes
		int idx = 0;
		
		int numFill = copy.nodeCount() - numPiv;
		numPiv = numNodes - numPiv;
		while(idx < numPiv) 
		{
			piv[idx] = remainingNodes[idx];
			++idx;
		}
		while(idx < numFill)
		{
			int tmp = m_randGen.nextInt(idx+1);
			if(tmp < numPiv)
				piv[tmp] = remainingNodes[idx];
			++idx;
		}
		while(idx < copy.nodeCount())
		{
			piv[numPiv++] = remainingNodes[idx++];
		}
		
		for(int i = 0; i < numNodes; ++i)
		{
			piv[i] = (Node)nm.get(piv[i]);
		}
	}
	
	private void sortNodes(int[] removed, Node[] nodes)
	{
		int i = 0;
		int j = nodes.length-1;
		while(i < j)
		{
			while(i < j && removed[nodes[i].index()] == -1) i++;
			while(i < j && removed[nodes[j].index()] == 1) j--;
			if(i < j)
			{
				Node tmp = nodes[i];
				nodes[i] = nodes[j];
				nodes[j] = tmp;
			}
		}
	}
	
	//copies the current graph
	private NodeMap copyGraph(LayoutGraph source, Graph copy)
	{
		boolean graphCopied = false;
		NodeMap srcCopy = null;
		NodeMap tarCopy = null;
		source.firePreEvent();
		try
		{
			tarCopy = copy.createNodeMap();
			srcCopy = source.createNodeMap();
			
			NodeCursor nc = source.nodes();
			while(nc.ok())
			{
				Node newNode = copy.createNode();
				tarCopy.set(newNode,  nc.node());
				srcCopy.set(nc.node(), newNode);
				nc.next();
			}
			
			EdgeCursor ec = source.edges();
			while(ec.ok())
			{
				copy.createEdge(	  (Node)srcCopy.get(ec.edge().source()), (Node)srcCopy.get(ec.edge().target()));
				ec.next();
			}
			graphCopied = true;
			return tarCopy;
		}
		finally
		{
			if(!graphCopied)
			{ 
				if(tarCopy != null)
					copy.disposeNodeMap(tarCopy);
			}
			if(srcCopy != null)
				source.disposeNodeMap(srcCopy);
			source.firePostEvent();
		}
	}
	
	private class Pair
	{
		final Node n1, n2;
		
		Pair(Node a, Node b)
		{
			if(a.index() < b.index())
			{
				n1 = a; n2 = b;
			}
			else {
				n1 = b; n2 = a;
			}
		}
		
		@Override
		public int hashCode()
		{
			return n1.hashCode() * n2.hashCode();
		}
		
		@Override
		public boolean equals(Object obj) 
		{
			Pair pair = (Pair) obj;
			return n1.equals(pair.n1) && n2.equals(pair.n2);
		}
	}
}
