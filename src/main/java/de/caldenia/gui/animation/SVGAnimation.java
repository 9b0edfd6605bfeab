package de.caldenia.gui.animation;

import java.io.IOException;
import java.io.InputStream;
import java.io.StringWriter;
import java.util.HashMap;

import org.apache.commons.io.IOUtils;
import org.calderio.graphml.Y.SVGGraphRenderer;
import org.calderio.graphml.h.Edge;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.calderio.graphml.P.Graph2D;

/**
 * A DOM enhancer which is used to add node and edge information
 * to the SVG file, so we can animate the SVG.
 * For every node and edge which is added to the graph 
 * {@link #nodeAddedToDOM} and
 * {@link #edgeAddedToDOM} are called with
 * their corresponding XML element.
 * 
 */
public class SVGAnimation extends SVGGraphRenderer {

	/**
	 * The informations of a node needed for it's attributes.
	 * [0] = class ("g[number_of_network] [shape]")
	 * [1] = id (n[id])
	 */
	private final HashMap<Object, String[]> animationNodeMap;

	/**
	 * The informations of an edge needed for it's attributes.
	 * (eventuelly arrows info)
	 */
	private final HashMap<Object,String> animationEdgeMap;

	/**
	 * The number of edges in a specific network that will be used to ensure ids are unique.
	 */
	private HashMap<String, Integer> idCounter;
	
	/**
	 * The network of the previously handled edge; the counter is reset when it changes.
	 */
	private String oldNetwork;

	/**
	 * The path to the script for the animation.
	 */
	private final String scriptSource = "/de/caldenia/gui/animation/stagedAnimation.js";

	/**
	 * The graph the {@link SVGAnimation} will act on.
	 */
	private final Graph2D graph;


	/**
	 * Creates a new {@link SVGAnimation} instance.
	 * @param animationNodeMap
	 * 			contains the information about the nodes.
	 * @param animationEdgeMap
	 * 			contains the information about the edges.
	 * @param graph
	 * 			the graph on which the animation will act on.
	 */
	public SVGAnimation(HashMap<Object, String[]> animationNodeMap, HashMap<Object, String> animationEdgeMap, Graph2D graph) {
		this.animationNodeMap = animationNodeMap;
		this.animationEdgeMap = animationEdgeMap;
		this.graph = graph;
		this.idCounter = new HashMap<String, Integer>();
		this.oldNetwork = "g0";
	}


	/**
	 * Executed when the init-tag of the SVG is written.
	 * Writes the JavaScript to the <b>SVG</b> file.
	 */
	@Override
	protected void initializeDOM() {
		addToSVGDefinition(createScript());
	}


	@Override
	protected void nodeAddedToDOM(org.calderio.graphml.h.Node node, Element nodeElement) {
		if(!nodeElement.hasChildNodes()){
			nodeElement.getParentNode().removeChild(nodeElement);
			return;
		}
		String classNames = animationNodeMap.get(node)[0];
		if (classNames.contains("circle")) {
			replaceByEllipse(nodeElement);
			classNames = classNames.replace("circle", "ellipse");
		}	

		// The id joins the network prefix with the node id, with spaces turned into underscores:
		// class "g2 circle unselected" and id "n5" give "y.node.g2.n5". Nodes sharing an id in
		// different networks therefore differ only in the prefix.
		nodeElement.setAttribute("id", "y.node."+animationNodeMap.get(node)[0].split(" ")[0]+"."+animationNodeMap.get(node)[1].replace(' ', '_')+"");
		nodeElement.setAttribute("class", classNames);	
		
		// Nodes of network g0 start visible, all others start transparent.
		if((animationNodeMap.get(node)[0]).contains("g0")){
			nodeElement.setAttribute("opacity", "1");
		}else{
			nodeElement.setAttribute("opacity", "0");
		}
	}

	/**
	 * Replaces a circle by two ellipses with rx = ry = r. The filled one without stroke replaces
	 * the first group's circle. The unfilled outline goes into the fourth, third or second group,
	 * whichever exists first.
	 */
	private void replaceByEllipse(Element nodeElement) {
		Element newElement = nodeElement.getOwnerDocument().createElement("ellipse");
		Element newElement2 = nodeElement.getOwnerDocument().createElement("ellipse");

		NodeList pathList = nodeElement.getElementsByTagName("g");
		Element kidsG = (Element) (pathList.item(0)).getFirstChild();
		if (kidsG.getTagName() == "circle") {		
			String r = kidsG.getAttributeNS(null, "r");
			String cx = kidsG.getAttributeNS(null, "cx");
			String cy = kidsG.getAttributeNS(null, "cy");

			newElement.setAttributeNS(null, "ry", r);
			newElement.setAttributeNS(null, "rx", r);
			newElement.setAttributeNS(null, "cx", cx);
			newElement.setAttributeNS(null, "cy", cy);
			newElement.setAttributeNS(null, "stroke", "none");

			newElement2.setAttributeNS(null, "ry", r);
			newElement2.setAttributeNS(null, "rx", r);
			newElement2.setAttributeNS(null, "cx", cx);
			newElement2.setAttributeNS(null, "cy", cy);
			newElement2.setAttributeNS(null, "fill", "none");

			pathList.item(0).replaceChild(newElement, kidsG);
		}

		if (pathList.item(3) != null) {	
			Element kidsG2 = (Element)(pathList.item(3)).getFirstChild();
			(pathList.item(3)).replaceChild(newElement2, kidsG2);
		} else if (pathList.item(2) != null) {
			Element kidsG2 = (Element) (pathList.item(2)).getFirstChild();
			// If the third group starts with a text element, its second child is replaced instead.
			if (kidsG2.getTagName() == "text") {
				kidsG2 = (Element) (pathList.item(2)).getChildNodes().item(1);
			}
			(pathList.item(2)).replaceChild(newElement2, kidsG2);
		}else if (pathList.item(1) != null) {			
			Element node = (Element)pathList.item(1);
			if(node.getElementsByTagName("circle").getLength() == 1){
				Element b = (Element) node.getElementsByTagName("circle").item(0);

				String d = b.getAttributeNS(null, "d");
				String r = b.getAttributeNS(null, "r");
				String cx = b.getAttributeNS(null, "cx");
				String cy = b.getAttributeNS(null, "cy");
				String strokeWidth = b.getAttributeNS(null, "stroke-width");
				String strokeVar = b.getAttributeNS(null, "stroke");

				newElement2.setAttributeNS(null, "d", d);
				newElement2.setAttributeNS(null, "ry", r);
				newElement2.setAttributeNS(null, "rx", r);
				newElement2.setAttributeNS(null, "cx", cx);
				newElement2.setAttributeNS(null, "cy", cy);
				newElement2.setAttributeNS(null, "stroke-width", strokeWidth);
				newElement2.setAttributeNS(null, "stroke", strokeVar);
				newElement2.setAttributeNS(null, "fill", "none");

				node.replaceChild(newElement2, node.getElementsByTagName("circle").item(0));
			}
		}
	}


	@Override
	protected void edgeAddedToDOM(Edge edge, Element edgeElement) {
		// Empty edge elements get the fixed id "empty" and return before any id counting.
		if (!edgeElement.hasChildNodes()) {
			edgeElement.setAttribute("id","empty");
			return;
		}
		//skip edges whose source node has no animation information
		if(animationNodeMap.get(edge.source()) == null){
			return;
		}
		graph.getRealizer(edge);

		String arrows =animationEdgeMap.get(edge); 
		String[] arrowArr = arrows.split(" ");
		String idName = animationNodeMap.get(edge.source())[0].split(" ")[0];
		// Counter key, built without the underscore replacement. The first edge between two nodes
		// gets index 1 and later ones 2, 3 and so on, so a second edge n1 to n2 in g0 gets
		// "y.edge.g0.2.n1-n2".
		String idComplStart = "y.edge."+idName+"."+animationNodeMap.get(edge.source())[1]+"-"+animationNodeMap.get(edge.target())[1];
		String idComplStart1 = "y.edge."+idName+".1."+animationNodeMap.get(edge.source())[1].replace(' ', '_')+"-"+animationNodeMap.get(edge.target())[1].replace(' ', '_');
		
		// Counts are kept only for the current network, so ids stay unique only while the edges of
		// one network arrive one after the other.
		if(!idName.equals(oldNetwork)) {
			oldNetwork = idName;
			idCounter = new HashMap<String, Integer>();
		}
		
		Integer count;
		if((count = idCounter.get(idComplStart)) == null){
			idCounter.put(idComplStart, 1);
		}else{
			idComplStart1 = "y.edge."+idName+"."+(++count)+"."+animationNodeMap.get(edge.source())[1].replace(' ', '_')+"-"+animationNodeMap.get(edge.target())[1].replace(' ', '_');
			idCounter.put(idComplStart, count);
		}
		
		edgeElement.setAttribute("id",idComplStart1);
		edgeElement.setAttribute("class", "e."+(animationNodeMap.get(edge.source())[0].split(" ")[0])+" "+arrows);
		
		if((animationNodeMap.get(edge.source())[0]).contains("g0")){
			edgeElement.setAttribute("opacity", "1");
		}else{
			edgeElement.setAttribute("opacity", "0");
		}

		// arrowArr[0] is the direction flag, [1] and [3] are node ids and [2] is the unconfirmed
		// flag. Equal ids at [1] and [3] mean both marks point to the same node, so one DOUBLE
		// marker replaces them.
		if (arrowArr[0].equals("directed") || arrowArr[2].equals("unconfirmed")) {
			NodeList pathList = edgeElement.getElementsByTagName("g");
			System.out.println(pathList.getLength());
			if(pathList.item(1).getNodeType() == Node.ELEMENT_NODE){
				Element fillPathArw;
				Element pathLineF = (Element) pathList.item(0);
				Element pathLine = (Element) pathLineF.getFirstChild();

				//make opacity instead of unvisible stroke when adding whiteArrows
				pathLineF.setAttributeNS(null, "opacity", pathLineF.getAttributeNS(null, "stroke-opacity"));
				((Element) pathList.item(0)).setAttributeNS(null, "stroke-opacity", "");

				String strokeWidth = ((Element) pathList.item(0)).getAttributeNS(null, "stroke-width");
				// A missing stroke-width is read as 1 when sizing the marker.
				if(strokeWidth == null || strokeWidth == ""){
					strokeWidth = "1";
				}		
				double strokeWidthD = Double.parseDouble(strokeWidth);

				Element fillPathArw2 = (Element) pathList.item(1);
				if (arrowArr[1].equals(arrowArr[3])) {
					fillPathArw = de.caldenia.gui.animation.Marker.createArrow(Marker.ArrowType.DOUBLE, fillPathArw2, strokeWidthD, idComplStart1);
					pathLine.setAttributeNS(null, "marker-end", "url(#dir."+idComplStart1+")");
					if(pathList.item(3) != null){
						// getElementsByTagName returns a live list, so the fourth group is removed
						// before the third to keep both indices valid.
						edgeElement.removeChild(pathList.item(3));
					}
					if(pathList.item(2) != null){
						edgeElement.removeChild(pathList.item(2));
					}
					// The drawn arrowhead group goes once its fill has been copied into the
					// marker; from here on the marker draws the arrow.
					edgeElement.removeChild(fillPathArw2);
					edgeElement.appendChild(fillPathArw);

				} 
				else {
					if (arrowArr[0].equals("directed")) {
						fillPathArw = de.caldenia.gui.animation.Marker.createArrow(Marker.ArrowType.DIRECTED, fillPathArw2, strokeWidthD, idComplStart1);
						pathLine.setAttributeNS(null, "marker-end", "url(#dir."+idComplStart1+")");
						edgeElement.appendChild(fillPathArw);
					}
					if (arrowArr[2].equals("unconfirmed")) {
						fillPathArw = de.caldenia.gui.animation.Marker.createArrow(Marker.ArrowType.UNCONFIRMED, fillPathArw2, strokeWidthD, idComplStart1);
						pathLine.setAttributeNS(null, "marker-start", "url(#unc."+idComplStart1+")");
						edgeElement.appendChild(fillPathArw);
					}
					if(pathList.item(3) != null){
						edgeElement.removeChild(pathList.item(3));
					}
					if(pathList.item(2) != null){
						edgeElement.removeChild(pathList.item(2));
					}
					edgeElement.removeChild(fillPathArw2);	
				}
			}
		}

	}

	/**
	 * Reads and creates the script element from the JavaScript
	 * file which content is needed for the animation.
	 * 
	 * @return Element that represents the Script in the SVG
	 */
	private Element createScript(){
		Element scriptElement = createElement("script");
		scriptElement.setAttribute("type", "text/ecmascript");

		//creating a string of the script
		try {
			StringWriter writer = new StringWriter();
			InputStream in = SVGAnimation.class.getResource(
					scriptSource).openStream();
			IOUtils.copy(in, writer);
			in.close();
			String script = writer.toString();
			scriptElement.appendChild(createCDATASection(script));
		} catch (IOException e) {
			e.printStackTrace();
		}

		return scriptElement;
	}

}
