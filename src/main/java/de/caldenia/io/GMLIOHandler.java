/*
 * Reads and writes GML by delegating to the library's GMLHandler, after installing custom encoder
 * and parser factories that carry the Network so that its extra node and edge data is written and
 * read. These factories are static state on GMLHandler, so both performWrite and read hold a
 * class-wide lock, swap their factory in, run, and then put the previous factory back. read also
 * records whether the loaded graph had coordinates, and doLayoutAfterLoading reports that flag
 * afterwards. The same instance serves as input handler, output handler and both factories.
 */
package de.caldenia.io;

import de.caldenia.base.Mediator;
import de.caldenia.base.Network;
import de.caldenia.io.gml.CustomNodeRealizerObjectEncoder;
import de.caldenia.io.gml.ExtendedEdgeParser;
import de.caldenia.io.gml.ExtendedGmlObjectEncoder;
import de.caldenia.io.gml.ExtendedGraphObjectEncoder;
import de.caldenia.io.gml.ExtendedHierarchicGraphParser;
import de.caldenia.io.gml.ExtendedHierarchyEdgeObjectEncoder;
import de.caldenia.io.gml.ExtendedHierarchyNodeObjectEncoder;
import de.caldenia.io.gml.ExtendedHierarchyNodeParser;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import org.calderio.graphml.serialization.GMLHandler;
import org.calderio.graphml.serialization.IOHandler;
import org.calderio.graphml.codec.LabelEncoder;
import org.calderio.graphml.codec.NodeGraphicsEncoder;
import org.calderio.graphml.codec.ShapeEncoder;
import org.calderio.graphml.codec.Encoder;
import org.calderio.graphml.codec.ParserFactory;
import org.calderio.graphml.codec.GmlParserFactory;
import org.calderio.graphml.codec.EdgeEncoder;
import org.calderio.graphml.codec.EdgeGmlEncoder;
import org.calderio.graphml.codec.NodeLabelEncoder;
import org.calderio.graphml.codec.GmlEncoderFactory;
import org.calderio.graphml.codec.GmlParser;
import org.calderio.graphml.codec.GraphEncoderFactory;
import org.calderio.graphml.codec.HierarchyEncoder;
import org.calderio.graphml.codec.FolderGraphParser;
import org.calderio.graphml.codec.BaseParser;
import org.calderio.graphml.P.Graph2D;

/**
 * A handler for the GML format.
 */
public class GMLIOHandler implements InputHandler, InputHandlerFactory, OutputHandler, OutputHandlerFactory {

  /** The internal GML io-handler. **/

  private final IOHandler handler;
  /**
   * Set by each read, so it reflects the last file loaded by this instance.
   */
  private boolean doLayoutAfterLoading = false;

  /**
   * Static, so it is shared by all instances and serializes their swaps of GMLHandler's static
   * factories.
   */
  private static final Object lock = new Object();

  /**
   * Creates a new GMLIOHandler.
   */
  public GMLIOHandler() {
    handler = new GMLHandler();
  }

  @Override
  public String getFileFormatDescription() {
    return "GML files";
  }

  @Override
  public String getFileFormatID() {
    return "fileType.gml";
  }

  @Override
  public String[] getFileNameExtensions() {
    return new String[] { "gml" };
  }

  @Override
  public void performWrite(OutputStream stream, final Network net) throws IOException {
    synchronized (lock) {
      // Saved so it can be put back once the write is done.
      GmlEncoderFactory previousEncoderFactory = GMLHandler.getEncoderFactory();
      GMLHandler.setEncoderFactory(new GraphEncoderFactory() {

        @Override
        public Encoder createNodeEncoder(Encoder e) {
          // Wraps shape-aware node graphics and a label encoder. The parent e is cast to
          // HierarchyEncoder, so this must be called with the encoder that createGraphEncoder
          // builds.
          return new ExtendedHierarchyNodeObjectEncoder(net, new NodeGraphicsEncoder(new CustomNodeRealizerObjectEncoder(new ShapeEncoder()), new LabelEncoder()), (HierarchyEncoder) e,
              this);
        }

        @Override
        public Encoder createGraphEncoder(Encoder e) {
          // The hierarchy encoder is created first so the node and edge encoders can receive it as
          // their parent. Its base encoder writes nodes and edges together with the Network's
          // extra data.
          HierarchyEncoder hierarchyEncoder = new HierarchyEncoder(null);
          hierarchyEncoder.setBaseEncoder(new ExtendedGraphObjectEncoder(net, createNodeEncoder(hierarchyEncoder), createEdgeEncoder(hierarchyEncoder)));
          hierarchyEncoder.setInterEdgeEncoder(createInterEdgeEncoder(hierarchyEncoder));
          return hierarchyEncoder;
        }

        @Override
        public Encoder createEdgeEncoder(Encoder e) {
          return new ExtendedHierarchyEdgeObjectEncoder(net,
              new EdgeEncoder(new EdgeGmlEncoder(), new NodeLabelEncoder()), (HierarchyEncoder) e);
        }

        @Override
        public Encoder createGMLEncoder() {
          // The top-level encoder, with the graph encoder nested inside it.
          ExtendedGmlObjectEncoder encoder = new ExtendedGmlObjectEncoder();
          encoder.setGraphEncoder(createGraphEncoder(encoder));
          return encoder;
        }

      });
      // Writes the graph held by the network.
      handler.write(net.getGraph2D(), stream);
      // Puts the earlier factory back for other writers.
      GMLHandler.setEncoderFactory(previousEncoderFactory);
    }
  }

  @Override
  public void read(InputStream stream, final Network net) throws IOException {
    synchronized (lock) {
      ParserFactory previousParserFactory = GMLHandler.getParserFactory();
      // A one-element array lets the anonymous factory hand the graph parser it creates back to
      // this method, because a captured local must be effectively final.
      final ExtendedHierarchicGraphParser[] parser = new ExtendedHierarchicGraphParser[1];
      GMLHandler.setParserFactory(new GmlParserFactory() {

        @Override
        public GmlParser.ParseHandler createGraphParser(Graph2D graph, GmlParser.ParseHandler parent) {
          // Each call replaces the stored parser, so the last graph parser created is the one
          // checked below.
          parser[0] = new ExtendedHierarchicGraphParser(net, graph);
          // The children receive parser[0] as their parent, which the edge and node factories
          // cast.
          parser[0].addChild("node", (BaseParser) createNodeParser(graph, parser[0]));
          parser[0].addChild("edge", (BaseParser) createEdgeParser(graph, parser[0]));
          parser[0].addChild("interedge", (BaseParser) createInterEdgeParser(graph, parser[0]));
          return parser[0];
        }

        @Override
        public GmlParser.ParseHandler createEdgeParser(Graph2D graph, GmlParser.ParseHandler parent) {
          // The parent must be an ExtendedHierarchicGraphParser. Its id maps let edges resolve the
          // nodes they refer to.
          ExtendedHierarchicGraphParser graphParser = (ExtendedHierarchicGraphParser) parent;
          return new ExtendedEdgeParser(net, graph, graphParser.getId2Node(), graphParser.getId2Edge(), graphParser);
        }

        @Override
        public GmlParser.ParseHandler createNodeParser(Graph2D graph, GmlParser.ParseHandler parent) {
          // The parent is cast to FolderGraphParser to reach its id-to-node map.
          FolderGraphParser folderParser = (FolderGraphParser) parent;
          return new ExtendedHierarchyNodeParser(net, graph, folderParser.getId2Node(), folderParser, this);
        }
      });
      try {
        handler.read(net.getGraph2D(), stream);
        // Layout is requested when no graph parser was created or the file had no coordinates. For
        // example, a file that has coordinates gives hasCoordinates true, so the flag is false.
        doLayoutAfterLoading = parser[0] == null || !parser[0].hasCoordinates();
      } finally {
        // Runs even when reading throws, so the previous parser factory is restored in every case.
        GMLHandler.setParserFactory(previousParserFactory);
      }
    }
  }

  @Override
  public boolean canWrite() {
    return true;
  }

  @Override
  public boolean canRead() {
    return true;
  }

  @Override
  public boolean isLayoutEnabled() {
    return true;
  }

  /**
   * Accepts any mediator and file and reports success without storing anything.
   */
  public boolean setInputOptions(Mediator mediator, File file) {
    return true;
  }

  @Override
  public IOOptions getOutputOptions() {
    // No output options: it returns null and reports them as disabled.
    return null;
  }

  @Override
  public boolean isOutputOptionsEnabled() {
    return false;
  }

  @Override
  public IOOptions getInputOptions() {
    return null;
  }

  @Override
  public boolean isInputOptionsEnabled() {
    return false;
  }

  @Override
  public boolean doLayoutAfterLoading() {
    return doLayoutAfterLoading;
  }

  @Override
  public void prepareWriteOnEDT(Network network) {
  }

  @Override
  public void cleanupWriteOnEDT(Network network) {
  }

  @Override
  public OutputHandler getOutputHandler() {
    // Returns itself, so input and output share the doLayoutAfterLoading state.
    return this;
  }

  @Override
  public InputHandler getInputHandler() {
    return this;
  }

}
