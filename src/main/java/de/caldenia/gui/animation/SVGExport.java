package de.caldenia.gui.animation;

import de.caldenia.attributes.AttributeInterface;
import de.caldenia.base.Network;
import de.caldenia.collections.NetworkCollection;
import de.caldenia.gui.IOOptionsDialog;
import de.caldenia.visualization.mapping.BackgroundDrawable;

import java.io.BufferedWriter;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

import org.calderio.graphml.P.Arrow;
import org.calderio.graphml.h.Edge;
import org.calderio.graphml.h.EdgeCursor;
import org.calderio.graphml.h.Node;
import org.calderio.graphml.h.NodeCursor;
import org.calderio.graphml.svg.SVGZWriter;
import org.calderio.graphml.P.Graph2D;
import org.calderio.graphml.Y.SVGIOHandler;
import org.calderio.graphml.P.EdgeRealizer;
import org.calderio.graphml.P.Graph2DView;
import org.calderio.graphml.P.NodeRealizer;
import org.calderio.graphml.P.ShapeNodeRealizer;

/**
 * An Export for {@link NetworkCollection}s to SVG that
 * will be animated so they can be viewed in a Web Browser.
 *
 */
public class SVGExport{

	/**
	 * The SVG IO handler to export the {@link NetworkCollection}.
	 */
	private final SVGIOHandler ioHandler;
	
	/**
	 * The path of the file to be exported.
	 */
	private final File exportFile;
	
	/**
	 * The id attribute to use.
	 */
	private final String idAttribute;
	
	/**
	 * The copy of the collection whose networks will be exported.
	 */
	private NetworkCollection networkCollection;
	
	/**
	 * The informations of a node needed for it's attributes.
	 * [0] = class ("g[number_of_network] [shape]")
	 * [1] = id (n[id])
	 */
	private HashMap<Object, String[]> animationNodeMap;
	
	/**
	 * The informations of an edge needed for it's attributes.
	 * (eventuelly arrows info)
	 */
	private HashMap<Object, String> animationEdgeMap;
	
	/**
	 * The graph combining all networks of <code>networkCollection</code> that will be exported to SVG.
	 */
	private Graph2D aggregatedGraph;
	
	/**
	 * The options of the animation.
	 */
	private AnimationIOOptions animationOptions;
	

	
	/**
	 * Creates a new {@link SVGExport} with a copy of the given {@link NetworkCollection}
	 * @param networkCollection
	 * 			used to export all the {@link Network}s from it to an SVG.
	 * @param idAttribute
	 * 			the id-Attribute which the nodes of the networkCollection have.
	 * @param exportFile
	 * 			the file.
	 */
	public SVGExport(NetworkCollection networkCollection, String idAttribute, File exportFile){
		this.ioHandler = createSVGIOHandler(false);
		createCollectionCopy(networkCollection);
		this.exportFile = exportFile;
		this.idAttribute = idAttribute;
	}
	
	/**
	 * Exports the staged animation to the exportFile when the
	 * {@link IOOptionsDialog} was applied.
	 * @return <code> true</code> if the dialog was applied successfully,
	 * <code> false</code> otherwise.
	 */
	public boolean exportStagedAnimation(){
		// The aggregated graph must exist before the options handler is created for it; the
		// handler's background drawables are then added to the new view.
		createAggregatedGraph();
		Graph2DView optionsHandler = this.ioHandler.createView(this.aggregatedGraph);
		Graph2DView aggrGraphView = new Graph2DView(this.aggregatedGraph);
		for(BackgroundDrawable background : (Collection<BackgroundDrawable>) optionsHandler.getBackgroundDrawables()){
			aggrGraphView.addBackgroundDrawable(background);
		}
		this.animationOptions = new AnimationIOOptions(optionsHandler, aggrGraphView);
		IOOptionsDialog stagedAnimationOptionsDialog = new IOOptionsDialog(this.animationOptions, null);
		// Button 0 applies the dialog. Options are applied and the view set before the export, so
		// the written file uses them.
		if(stagedAnimationOptionsDialog.getPressedButton() == 0){
			this.animationOptions.doApply(null);
			this.aggregatedGraph.setCurrentView(aggrGraphView);
			export();
			return true;
		}else{
			return false;
		}
	}
	
	/**
	 * Exports the aggregated graph to a svg file.
	 */
	private void export() {
		// writes the graph to the stream using the SVG IO handler
		SVGAnimation svgExport = new SVGAnimation(this.animationNodeMap, this.animationEdgeMap, this.aggregatedGraph);
		svgExport.setDrawEdgesFirst(true);
		this.ioHandler.setRenderer(svgExport);
		ByteArrayOutputStream stream = new ByteArrayOutputStream();
		try {
			this.ioHandler.write(this.aggregatedGraph, stream);
		} catch (IOException e) {
			e.printStackTrace();
		}
		
		// The SVG is written to memory first so the root tag can be extended before anything
		// reaches the file. A failed write still leads to a file holding whatever was written.
		changeFirstLine(stream);
	}
	
	/**
	 * Creates the <code>aggregatedGraph</code> which will be exported to a svg.
	 */
	private void createAggregatedGraph() {
		
		this.aggregatedGraph = new Graph2D();
		this.animationNodeMap = new HashMap<Object, String[]>();
		this.animationEdgeMap = new HashMap<Object, String>();
		
		// nodeToId is shared by all networks, so nodes with the same id-attribute value get the
		// same "n" id in every network. idNumber keeps counting across networks, and the network
		// index j becomes the class prefix "g0", "g1" and so on.
		HashMap<Object, String> nodeToId = new HashMap<Object, String>();
		int idNumber = 1;
		int j = 0;
		for (Network n : this.networkCollection.getNetworks()) {
			idNumber = createAnimationGraph(this.aggregatedGraph, n, j, nodeToId, idNumber);
			j++;
		}
	}
	
	/**
	 * Changes the first line of the SVG file.
	 */
	private void changeFirstLine(ByteArrayOutputStream stream){
		String writeFirstLine = null;
		// Only the first "<svg" in the output is extended, and its class holds the network count.
		// Controls take precedence over onclick; otherwise the animation starts on load.
		if(this.animationOptions.isControls()){
			writeFirstLine = stream.toString()
					.replaceFirst("<svg", "<svg onload=\"initControls(evt)\" class=\""+this.networkCollection.getNetworkCount()+"\"");
		}else if(this.animationOptions.isOnclick()){
			writeFirstLine = stream.toString().replaceFirst("<svg", "<svg onclick=\"animateWithoutControls(evt, " + this.animationOptions.isOnclick() +
					", " + this.animationOptions.isHighlight() + ", " + this.animationOptions.getSpeed()+ ", " + this.animationOptions.getDelay() +
					")\" onload=\"insertCaldenia()\" class=\""+this.networkCollection.getNetworkCount()+"\"");
		}else{
			writeFirstLine = stream.toString().replaceFirst("<svg", "<svg onload=\"animateWithoutControls(evt, "+this.animationOptions.isOnclick()+", " + 
					this.animationOptions.isHighlight() + ", "+this.animationOptions.getSpeed()+", "+this.animationOptions.getDelay()+")\" class=\""+this.networkCollection.getNetworkCount()+"\"");
		}
	
		PrintWriter writer;
		try {
			String exportPath = this.exportFile.getPath();
			// ".svg" is appended when missing, so "net" becomes "net.svg".
			if(!exportPath.endsWith(".svg")){
				exportPath = exportPath + ".svg";
			}
			writer = new PrintWriter(new BufferedWriter(new FileWriter(exportPath)));
			writer.write(writeFirstLine);
			writer.close();
			stream.close();
		} catch (IOException e) {
			e.printStackTrace();
		} 
	}
	
	/**
	 * Sets the {@link #networkCollection} of this {@link SVGExport}
	 * to a copy of the given {@link NetworkCollection}.
	 * 
	 * @param networkCollection
	 * 			the {@link #networkCollection} which will be copied.
	 */
	private void createCollectionCopy(NetworkCollection networkCollection){
		this.networkCollection = new NetworkCollection("export");

		for(Network n: networkCollection.getNetworks()){
			try {
				this.networkCollection.addNetwork(n.createDummyCopy());
			} catch (NetworkCollection.CollectionConditionsNotFulfilledException e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Creates a new SVG IO handler.
	 * @param zipped
	 * 			<code>true</code> if the zipped SVG IO handler should be used.
	 * @return new SVG IO handler.
	 */
	private SVGIOHandler createSVGIOHandler(boolean zipped){
		return zipped ? new SVGZWriter() : new SVGIOHandler();
	}
	

	/**
	 * Copies the nodes and edges of a network into a graph where more than one network
	 * can be included for the animation.
	 * 
	 * @param graph
	 * 			the graph on which the changes will proceed.
	 * @param network
	 * 			to be included.
	 * @param nr
	 * 			the number of the network, used as prefix of the node classes.
	 * @param nodeToId
	 * 			the ids already given to the values of the id attribute.
	 * @param idNumber
	 * 			the number of the next new id.
	 * @return the number of the next new id.
	 */
	private int createAnimationGraph(Graph2D graph, Network network, int nr, Map<Object, String> nodeToId, int idNumber){
		//maps original nodes and edges to their copies and back
		HashMap<Object, Object> memory = new HashMap<Object, Object>();

		//copy all nodes
		AttributeInterface a = (AttributeInterface) network.getNodeAttributeManager().getAttribute(this.idAttribute);
		NodeCursor nc1 = network.getGraph2D().nodes();
		while(nc1.ok()){
			Node nodes = nc1.node();
			Node copy = graph.createNode();

			String[] nodeClass = new String[2];
			ShapeNodeRealizer realizer = (ShapeNodeRealizer)network.getGraph2D().getRealizer(nodes);	
			String nodeShape = "g"+nr;
			switch (realizer.getShapeType()) {
			case 2:
				// Equal height and width yields the class "circle", which SVGAnimation later swaps
				// for ellipse elements. Shape types not listed leave only the network prefix.
				if(realizer.getHeight() != realizer.getWidth()){
					nodeShape += " ellipse";
				}else{
					nodeShape += " circle";
				}
				break;
			case 0:
				nodeShape += " rectangle";
				break;
			case 1:
				nodeShape += " rectangle";
				break;
			case 3:
				nodeShape += " parallelogram";
				break;
			case 7:
				nodeShape += " octagon";
				break;
			case 8:
				nodeShape += " diamond";
				break;
			case 4:
				nodeShape += " hexagon";
				break;
			case 5:
				nodeShape += " triangle";
				break;
			case 9:
				nodeShape += " trapezoid";
				break;
			case 10:
				nodeShape += " trapezoid2";
				break;
			case 6:
				nodeShape += " 3Drectangle";
				break;	
			}
			realizer.setSelected(false);
			nodeClass[0] = (realizer.isSelected()) ? nodeShape + " selected" : nodeShape + " unselected";


			// The first node seen with a given id-attribute value takes the next number: values
			// "A", "B", "A" with idNumber 1 give n1, n2, n1 and leave idNumber at 3.
			String nodeID = nodeToId.get(a.get(nodes));
			if(nodeID == null){
				nodeID = "n"+idNumber;
				idNumber++;
				nodeToId.put(a.get(nodes), nodeID);
			}
			nodeClass[1] = nodeID;

			//register the copy and copy realizer, size and center
			this.animationNodeMap.put(copy, nodeClass);
			// memory maps both ways, original to copy and copy to original, for nodes and later
			// for edges. Edges look up their end nodes' copies here, so every node is copied
			// before the first edge.
			memory.put(nodes, copy);
			memory.put(copy, nodes);

			graph.setRealizer(copy, network.getGraph2D().getRealizer(nodes).createCopy());
			graph.setSize(copy, network.getGraph2D().getSize(nodes));
			graph.setCenter(copy, network.getGraph2D().getCenter(nodes));

			nc1.next();
		}

		//copy all edges
		EdgeCursor ec1 = network.getGraph2D().edges();
		while(ec1.ok()){
			Edge edges = ec1.edge();
			Edge copy;
			
			EdgeRealizer edgeR = network.getGraph2D().getRealizer(edges);
			edgeR.setSelected(false);
			String arrows = null;
			
			
			// An edge whose path has empty bounds is copied through a scratch graph, with its two
			// end nodes shrunk to size 0 and hidden. Those new end nodes then join the aggregated
			// graph next to the regular copies.
			if((edgeR.getPath().getBounds().getHeight() <= 0 && (edgeR.getPath().getBounds().getWidth() <= 0))){
 			//copy source and target too
 				Graph2DView optionsHandler = new Graph2DView();
				Graph2D newCopyGraph = new Graph2D();
 				optionsHandler.setGraph2D(newCopyGraph);
				Node source = edges.target().createCopy(newCopyGraph);
				Node target = edges.source().createCopy(newCopyGraph);
				NodeRealizer nodeLayA = newCopyGraph.getRealizer(source);
				NodeRealizer nodeLayB = newCopyGraph.getRealizer(target);
				nodeLayB.setSize(0, 0);
				nodeLayB.setVisible(false);
				nodeLayB.repaint();
				nodeLayA.setSize(0, 0);
				nodeLayA.setVisible(false);
				nodeLayA.repaint();
				
				optionsHandler.updateView();
 				Edge edgeCopy = edges.createCopy(newCopyGraph, target, source);
 				Node copySource = graph.createNode();
 				graph.setRealizer(copySource, newCopyGraph.getRealizer(source));
 				graph.setSize(copySource, newCopyGraph.getSize(source));
 				graph.setCenter(copySource, newCopyGraph.getCenter(source));
 				Node copyTarget = graph.createNode();
 				graph.setRealizer(copyTarget, newCopyGraph.getRealizer(target));
 				graph.setSize(copyTarget, newCopyGraph.getSize(target));
 				graph.setCenter(copyTarget, newCopyGraph.getCenter(target));
 				copy = graph.createEdge(copyTarget, copySource, newCopyGraph.getRealizer(edgeCopy));
 				
 				Node copyNodeSource = (Node) memory.get(edges.source());
 				Node copyNodeTarget = (Node) memory.get(edges.target());
 				// The extra end nodes share the entries of the copied end nodes, so they get the
 				// same class and id.
 				this.animationNodeMap.put(copy.source(), this.animationNodeMap.get(copyNodeSource));
 				this.animationNodeMap.put(copy.target(), this.animationNodeMap.get(copyNodeTarget));
 			}else{
 				copy = graph.createEdge((Node) memory.get(edges.source()), (Node) memory.get(edges.target()), network.getGraph2D().getRealizer(edges).createCopy());
			}

			
			// The edge class string reads "<direction> <id> <unconfirmed flag> <id>
			// <selected|unselected>", for example "directed n3 none none unselected" for a
			// directed, confirmed edge.
			String arrowsWithTarget = "";
			if(network.isDirected(edges)){
				String arrowsString = "directed";			
				
				String nodeID = nodeToId.get(a.get(edges.target()));
				if(nodeID == null){
					nodeID = "n"+idNumber;
					idNumber++;
					nodeToId.put(a.get(edges.target()), nodeID);
				}
				
				arrowsWithTarget = arrowsString+" "+nodeID;
			}else{
				arrowsWithTarget = "none none";
			}

			String connectedArrows = null;
			if(network.isUnconfirmed(edges)){
				connectedArrows = arrowsWithTarget+" unconfirmed ";
				if(edgeR.getSourceArrow() != Arrow.NONE){
					
					String nodeID = nodeToId.get(a.get(edges.source()));
					if(nodeID == null){
						nodeID = "n"+idNumber;
						idNumber++;
						nodeToId.put(a.get(edges.target()), nodeID);
					}
					
					connectedArrows = connectedArrows+nodeID;
				}else{
					
					// Without a source arrow, a directed edge repeats the id from its direction
					// part, which makes SVGAnimation draw one DOUBLE marker.
					String nodeID = nodeToId.get(a.get(edges.target()));
					if(nodeID == null){
						nodeID = "n"+idNumber;
						idNumber++;
						nodeToId.put(a.get(edges.target()), nodeID);
					}
					
					connectedArrows = connectedArrows+nodeID;
				}

			}else{
				connectedArrows = arrowsWithTarget+" none none";
			}
			
			arrows = (edgeR.isSelected()) ? connectedArrows + " selected" : connectedArrows + " unselected";

			this.animationEdgeMap.put(copy, arrows);

			memory.put(edges, copy);
			memory.put(copy, edges);
			
			ec1.next();
		}
		
		return idNumber;
	}
	

}
