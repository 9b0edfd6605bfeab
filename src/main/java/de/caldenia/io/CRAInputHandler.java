/*
 * Imports a centering resonance analysis file into a Network. The first comma-separated line gives
 * the node count and network-wide values, which become network attributes. Exactly that many
 * further lines are then read, one per node, each giving frequency, influence and label followed
 * by pairs of target index and multiplicity. Each pair becomes an undirected edge, deduplicated by
 * unordered node pair. The reader is closed by try-with-resources whether read ends normally or by
 * exception.
 */
package de.caldenia.io;

import de.caldenia.attributes.AttributeInterface;
import de.caldenia.attributes.AttributeStructure.AttributeType;
import de.caldenia.attributes.NetworkAttribute;
import de.caldenia.base.Network;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;

import org.calderio.graphml.h.Edge;
import org.calderio.graphml.h.Node;

public class CRAInputHandler implements InputHandler, InputHandlerFactory {
  public static final String FREQUENCY = "frequency";

  /**
   * INFLUENCE is used as the name of both a network attribute and a node attribute.
   */
  public static final String INFLUENCE = "influence";
  public static final String INFLUENCE_DESC = "imported from cra file betweeness";

  public static final String CRA_VERSION = "cra version";

  public static final String LABEL = "label";

  public static final String DENSITY = "density";
  public static final String DENSITY_DESC = "imported from cra file density";

  public static final String CO_OCCURENCE = "co-occurence";
  public static final String CO_OCCURENCE_DESC = "imported from cra file edge multiplicity";

  @Override
  public boolean canRead() {
    return true;
  }

  @Override
  public IOOptions getInputOptions() {
    // No input options exist, and isInputOptionsEnabled reports false to match.
    return null;
  }

  @Override
  public boolean isInputOptionsEnabled() {
    return false;
  }

  @Override
  public void read(InputStream in, Network net) throws IOException {
    try (BufferedReader reader = Helper4IO.createBufferedStreamReader(in)) {
      // Any previous content of the network is discarded before parsing starts.
      net.clear();

      String line = reader.readLine();

      // Of these header fields, only indexes 0, 1 and 4 and, when present, 6 are used below.
      String[] words = line.split(","); //netsize,density,tot w-density,avg w-distance,w-betweenness,ind-centrality,version-number

      //add some network attributes
      net.getNetworkAttributeManager().createAttribute(INFLUENCE, AttributeType.Decimal);
      net.getNetworkAttributeManager().getAttribute(INFLUENCE).set(Double.parseDouble(words[4]));
      net.getNetworkAttributeManager().getAttribute(INFLUENCE).setDescription("imported from cra file");
      net.getNetworkAttributeManager().createAttribute(DENSITY, AttributeType.Decimal);
      net.getNetworkAttributeManager().getAttribute(DENSITY).set(Double.parseDouble(words[1]));
      net.getNetworkAttributeManager().getAttribute(DENSITY).setDescription(DENSITY_DESC);
      net.getNetworkAttributeManager().createAttribute(CRA_VERSION, AttributeType.Text);
      // A header with fewer than seven fields carries no version, so the version is stored as
      // "unknown".
      if(words.length>= 7)
        net.getNetworkAttributeManager().getAttribute(CRA_VERSION).set(words[6]);
      else
        net.getNetworkAttributeManager().getAttribute(CRA_VERSION).set("unknown");


      //create some basic nodes
      int netsize = Integer.parseInt(words[0]);
      // A negative size is rejected before the array is allocated. A size of zero gives a network
      // with attributes but no nodes, and no further lines are read.
      if (netsize < 0) {
        throw new IOException("invalid network size in cra file: " + netsize);
      }
      // node[i] holds the node of the i-th node line, so the zero-based edge targets index
      // straight into it.
      Node[] node = new Node[netsize];
      for(int i=0;i<netsize;i++)
        node[i] = net.getGraph2D().createNode();

      //create some node attributes
      net.getNodeAttributeManager().createAttribute(FREQUENCY, AttributeType.Integer);
      net.getNodeAttributeManager().createAttribute(INFLUENCE, AttributeType.Decimal);
      ((AttributeInterface) net.getNodeAttributeManager().getAttribute(INFLUENCE)).setDescription(INFLUENCE_DESC);
      net.getNodeAttributeManager().createAttribute(LABEL, AttributeType.Text);
      net.getNodeAttributeManager().setLabelAttribute(LABEL);

      net.getEdgeAttributeManager().createAttribute(CO_OCCURENCE, AttributeType.Integer);
      ((AttributeInterface)net.getEdgeAttributeManager().getAttribute(CO_OCCURENCE)).setDescription(CO_OCCURENCE_DESC);

      //add attributes to the nodes
      class CraEdge {
        int source,target;
        int multiplicity;
        /**
         * The key ignores direction: source 5 with target 2 and source 2 with target 5 both give
         * "2-5", so each unordered pair is stored only once.
         */
        String hashKey() {
          if(source<target)return source+"-"+target;
          else       return target+"-"+source;
        }
        @Override
        public String toString() {return source+"->"+target+" "+multiplicity;}
      }
      // Maps each pair key to the first edge read for that pair.
      HashMap<String,CraEdge> edges = new HashMap<>();
      for(int i=0;i<netsize;i++) {
        line = reader.readLine();
        if (line == null) {
          throw new IOException("unexpected end of cra file, expected " + netsize + " node lines");
        }
        // Node line fields are 0 frequency, 3 influence and 5 label, then from index 6 onward
        // alternating target index and multiplicity.
        words = line.split(",");
        ((AttributeInterface)net.getNodeAttributeManager().getAttribute(FREQUENCY)).set(node[i],words[0]);
        ((AttributeInterface)net.getNodeAttributeManager().getAttribute(INFLUENCE)).set(node[i],Double.parseDouble(words[3]));
        ((AttributeInterface)net.getNodeAttributeManager().getAttribute(LABEL)).set(node[i],words[5]);
        // Example: a line of 11 fields gives (11-6)/2 = 2 pairs, and an odd trailing field is
        // dropped by the integer division.
        int konnections = (words.length - 6) / 2;
        for(int k = 0; k < konnections; k++) {
          int tar = Integer.parseInt(words[6+k*2]); // zero based
          // Targets must lie in [0, netsize), so they match a created node.
          if (tar < 0 || tar >= netsize) {
            throw new IOException("invalid edge target in cra file: " + tar);
          }
          int freq = Integer.parseInt(words[6+k*2+1]);
          CraEdge e = new CraEdge();
          e.source = i;
          e.target = tar;
          e.multiplicity = freq;
          // When a pair is seen again, the first edge is kept and the new one is skipped. A
          // differing multiplicity is additionally reported on standard error.
          if(edges.containsKey(e.hashKey())) {
            System.out.println("doubly def edge, existing: "+edges.get(e.hashKey())+"    new: "+e+"  IGNORING NEW!");
            if(edges.get(e.hashKey()).multiplicity!=e.multiplicity)
              System.err.println("MULTIPLICITY MISSMATCH OF DOUBLY DEF EDGE: "+edges.get(e.hashKey())+"   "+e);
            continue;
          }
          edges.put(e.hashKey(),e);
          // The edge runs from the current node to the target. A target equal to i gives a
          // self-loop.
          Edge edge = net.getGraph2D().createEdge(node[i],node[tar]);
          net.setDirected(edge,false);
          net.setConfirmation(edge,3);
          ((AttributeInterface)net.getEdgeAttributeManager().getAttribute(CO_OCCURENCE)).set(edge,freq);
        }
      }
    }
  }

  @Override
  public String getFileFormatDescription() {
    return "centering resonance analysis files";
  }

  @Override
  public String getFileFormatID() {
    return "Filetype.CenteringResonanceAnalysisGraph";
  }

  @Override
  public String[] getFileNameExtensions() {
    return new String[] {"cra"};
  }

  @Override
  public boolean isLayoutEnabled() {
    // Layout is neither offered nor run after loading.
    return false;
  }

  @Override
  public boolean doLayoutAfterLoading() {
    return false;
  }

  @Override
  public InputHandler getInputHandler() {
    // The handler has no instance fields, so the factory hands out this instance itself.
    return this;
  }

}
