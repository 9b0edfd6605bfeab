/*
 * Writes a two-node network with one directed link through the SVG handler, with SVGAnimation as
 * its renderer, and searches the output text. The link must carry a marker-end reference built
 * from the classes given for it and its ends, and the embedded script must define each of the
 * named window functions.
 */
package de.caldenia.gui.animation;

import static org.junit.Assert.assertTrue;

import de.caldenia.base.Network;
import de.caldenia.base.SimpleMediator;

import java.io.ByteArrayOutputStream;
import java.util.HashMap;

import org.calderio.graphml.h.Edge;
import org.calderio.graphml.h.Node;
import org.junit.Test;
import org.calderio.graphml.P.Graph2D;
import org.calderio.graphml.Y.SVGIOHandler;

public class SVGAnimationTest {

  @Test
  public void directedLinkIsWrittenWithAnArrowMarker() throws Exception {
    Network network = new SimpleMediator(new String[0]).createNetwork();
    Graph2D graph = network.getGraph2D();
    Node u = graph.createNode();
    Node v = graph.createNode();
    graph.setCenter(v, 200, 100);
    Edge link = network.createEdge(u, v, true);
    // the node and link classes as the SVG export gives them for a directed link of network g0
    HashMap<Object, String[]> nodes = new HashMap<Object, String[]>();
    nodes.put(u, new String[] { "g0 rectangle unselected", "n1" });
    nodes.put(v, new String[] { "g0 rectangle unselected", "n2" });
    HashMap<Object, String> links = new HashMap<Object, String>();
    links.put(link, "directed n2 none none unselected");

    // The maps give each node its class string plus an id and the link its class string; the
    // expected marker reference combines the network name g0 with the node ids n1 and n2 of the
    // link's ends.
    SVGAnimation animation = new SVGAnimation(nodes, links, graph);
    animation.setDrawEdgesFirst(true);
    SVGIOHandler handler = new SVGIOHandler();
    handler.setRenderer(animation);
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    handler.write(graph, out);

    assertTrue(out.toString().contains("marker-end=\"url(#dir.y.edge.g0.1.n1-n2)\""));
    // the embedded script defines the functions that SVGExport's root attributes call
    for (String f : new String[] { "initControls", "animateWithoutControls", "insertCaldenia" }) {
      assertTrue(f, out.toString().contains("window." + f + " = function"));
    }
  }
}
