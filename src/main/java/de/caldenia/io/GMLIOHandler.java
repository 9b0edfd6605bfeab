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

import org.calderio.graphml.P.V;
import org.calderio.graphml.serialization.c;
import org.calderio.graphml.serialization.d;
import org.calderio.graphml.codec.A_2;
import org.calderio.graphml.codec.B;
import org.calderio.graphml.codec.D;
import org.calderio.graphml.codec.E;
import org.calderio.graphml.m.F;
import org.calderio.graphml.codec.a;
import org.calderio.graphml.codec.f;
import org.calderio.graphml.codec.g;
import org.calderio.graphml.codec.i;
import org.calderio.graphml.codec.m;
import org.calderio.graphml.codec.n;
import org.calderio.graphml.codec.o;
import org.calderio.graphml.codec.v;

/**
 * A handler for the GML format.
 */
public class GMLIOHandler implements InputHandler, InputHandlerFactory, OutputHandler, OutputHandlerFactory {

  /** The internal GML io-handler. **/

  private final d handler;
  /**
   * Set by each read; true only when the parsed file carried no coordinates.
   */
  private boolean doLayoutAfterLoading = false;

  /**
   * Static, because the swapped factories are reached through the class c rather than through an
   * instance. All instances must therefore share this one lock so that concurrent reads or writes
   * cannot swap each other's factories.
   */
  private static final Object lock = new Object();

  /**
   * Creates a new GMLIOHandler.
   */
  public GMLIOHandler() {
    handler = new c();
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
      // The factory in place before this call is kept here and handed back to c.a once writing is
      // done.
      g previousEncoderFactory = c.b();
      c.a(new m() {

        @Override
        public E createNodeEncoder(E e) {
          return new ExtendedHierarchyNodeObjectEncoder(net, new B(new CustomNodeRealizerObjectEncoder(new D()), new A_2()), (n) e,
              this);
        }

        // The argument is not used. A fresh n is built and passed to the node, edge and inter-edge
        // factory methods, so all of them share it.
        @Override
        public E createGraphEncoder(E e) {
          n hierarchyEncoder = new n(null);
          hierarchyEncoder.b(new ExtendedGraphObjectEncoder(net, createNodeEncoder(hierarchyEncoder), createEdgeEncoder(hierarchyEncoder)));
          hierarchyEncoder.a(createInterEdgeEncoder(hierarchyEncoder));
          return hierarchyEncoder;
        }

        @Override
        public E createEdgeEncoder(E e) {
          return new ExtendedHierarchyEdgeObjectEncoder(net,
              new org.calderio.graphml.m.d(new f(), new org.calderio.graphml.m.c()), (n) e);
        }

        @Override
        public E createGMLEncoder() {
          // The encoder passes itself to createGraphEncoder, which ignores its argument.
          ExtendedGmlObjectEncoder encoder = new ExtendedGmlObjectEncoder();
          encoder.setGraphEncoder(createGraphEncoder(encoder));
          return encoder;
        }

      });
      handler.write(net.getGraph2D(), stream);
      // Puts back the factory that was in place before this write.
      c.a(previousEncoderFactory);
    }
  }

  @Override
  public void read(InputStream stream, final Network net) throws IOException {
    synchronized (lock) {
      F previousParserFactory = c.a();
      // A one-element array, so the anonymous factory can hand the graph parser it creates back to
      // this method.
      final ExtendedHierarchicGraphParser[] parser = new ExtendedHierarchicGraphParser[1];
      c.a(new a() {

        @Override
        public i.a createGraphParser(V graph, i.a parent) {
          parser[0] = new ExtendedHierarchicGraphParser(net, graph);
          parser[0].addChild("node", (v) createNodeParser(graph, parser[0]));
          parser[0].addChild("edge", (v) createEdgeParser(graph, parser[0]));
          parser[0].addChild("interedge", (v) createInterEdgeParser(graph, parser[0]));
          return parser[0];
        }

        @Override
        public i.a createEdgeParser(V graph, i.a parent) {
          ExtendedHierarchicGraphParser graphParser = (ExtendedHierarchicGraphParser) parent;
          return new ExtendedEdgeParser(net, graph, graphParser.getId2Node(), graphParser.getId2Edge(), graphParser);
        }

        @Override
        public i.a createNodeParser(V graph, i.a parent) {
          o folderParser = (o) parent;
          return new ExtendedHierarchyNodeParser(net, graph, folderParser.getId2Node(), folderParser, this);
        }
      });
      handler.read(net.getGraph2D(), stream);
      // A layout is requested only when the file gave no coordinates for the graph.
      doLayoutAfterLoading = !parser[0].hasCoordinates();
      c.a(previousParserFactory);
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
   * Not part of the implemented interfaces as declared here; always reports success.
   */
  public boolean setInputOptions(Mediator mediator, File file) {
    return true;
  }

  @Override
  public IOOptions getOutputOptions() {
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
    return this;
  }

  /**
   * Returns this instance, so the layout flag read after loading is the one set by the last read
   * on it.
   */
  @Override
  public InputHandler getInputHandler() {
    return this;
  }

}
