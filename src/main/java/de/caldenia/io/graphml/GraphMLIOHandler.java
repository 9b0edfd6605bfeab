/*
 * Reads and writes a Network as GraphML, and acts as its own input and output handler factory. The
 * constructor registers fixed handlers for graph properties, edge confirmation and direction, node
 * and edge IDs, extended attribute input and realizer serializers, and collects those that need
 * the network in hooks. Each read or write first calls setNetwork, which binds every hook and
 * builds per-attribute writers from the network's attribute managers. It then runs the inherited
 * read or write and ends with setNetwork(null). The element factory and provider are wrapped with
 * the network field, so it must be set before parsing or writing.
 */
package de.caldenia.io.graphml;

import com.opencsv.ICSVParser;
import com.opencsv.RFC4180ParserBuilder;

import de.caldenia.attributes.AttributeManager;
import de.caldenia.attributes.AttributeStructure;
import de.caldenia.attributes.DyadAttribute;
import de.caldenia.attributes.DyadAttributeManager;
import de.caldenia.attributes.IDAttribute;
import de.caldenia.base.Network;
import de.caldenia.io.IOOptions;
import de.caldenia.io.InputHandler;
import de.caldenia.io.InputHandlerFactory;
import de.caldenia.io.OutputHandler;
import de.caldenia.io.OutputHandlerFactory;
import de.caldenia.io.graphml.attributes.DyadAttributeFactory;
import de.caldenia.io.graphml.attributes.DyadAttributeProvider;
import de.caldenia.io.graphml.attributes.EdgeAttributeFactory;
import de.caldenia.io.graphml.attributes.ExtendedAttributeProvider;
import de.caldenia.io.graphml.attributes.ExtendedAttributesInputHandler;
import de.caldenia.io.graphml.attributes.ExtendedAttributesOutputHandler;
import de.caldenia.io.graphml.attributes.IDAttributeIOHandler;
import de.caldenia.io.graphml.attributes.NetworkAttributeFactory;
import de.caldenia.io.graphml.attributes.NodeAttributeFactory;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Collection;
import java.util.LinkedList;
import java.util.function.Supplier;

import org.apache.log4j.Logger;
import org.calderio.graphml.U.GraphMLHandler;
import org.calderio.graphml.U.PlainNodeRealizerSerializer;
import org.calderio.graphml.attributes.AttributeOutputHandler;
import org.calderio.graphml.e.GraphElementAccess;
import org.calderio.graphml.e.KeyOutputHandler;
import org.calderio.graphml.h.Edge;
import org.calderio.graphml.h.Graph;
import org.calderio.graphml.h.Node;

public class GraphMLIOHandler extends GraphMLHandler implements InputHandler, InputHandlerFactory, OutputHandler,
        OutputHandlerFactory {

    public static final String FILE_EXTENSION = "graphml";
    public static final String FILE_EXTENSION_GZIP = "graphmlz";


    /**
     * Each get builds a new RFC 4180 parser that splits on commas and quotes with double quotes;
     * LEGACY_CSV_PARSER differs only in using a space as the quote character.
     */
    public static final Supplier<ICSVParser> CSV_PARSER = () -> new RFC4180ParserBuilder().withSeparator(',').withQuoteChar('"').build();
    public static final Supplier<ICSVParser> LEGACY_CSV_PARSER = () -> new RFC4180ParserBuilder().withSeparator(',').withQuoteChar(' ').build();

    private static Logger logger = Logger.getLogger(GraphMLIOHandler.class);

    /**
     * These are kept as fields, not only in hooks, because read must call setIDAttribute on them
     * after parsing.
     */
    private final IDAttributeIOHandler<Edge> edgeIDHandler;
    private final IDAttributeIOHandler<Node> nodeIDHandler;
    /**
     * Holds the writers built in setNetwork for the current network's attributes. They are tracked
     * so the next setNetwork call removes exactly these from the scope lists and keeps the fixed
     * ones from the constructor.
     */
    private final LinkedList<KeyOutputHandler> customOutputHandlers;
    /**
     * Holds each handler registered through the addCustom methods, which setNetwork and cleanUp
     * walk. The ID output wrappers are not in it, but the ID input handlers they wrap are.
     */
    private final LinkedList<CustomIOHandler> hooks;
    private Network network;

    // scopes used below: 1 = nodes, 2 = edges, 3 = graph
    public GraphMLIOHandler() {
        super();

        // add namespaces
        addNamespace("http://caldenia.info/xmlns", "caldenia");

        customOutputHandlers = new LinkedList<KeyOutputHandler>();

        hooks = new LinkedList<CustomIOHandler>();

        // add graph properties handlers
        GraphPropertiesHandler graphPropertiesHandler = new GraphPropertiesHandler();
        // The same object writes at graph scope and also reads. It goes into the general input
        // list without a scope because its own acceptKey admits only graph-scope keys.
        this.addCustomOutputHandler(3, graphPropertiesHandler);
        this.addCustomInputHandler(graphPropertiesHandler);

        // handle edge confirmation
        this.addCustomInputHandler(2, new ConfirmationInputHandler());
        this.addCustomOutputHandler(2, new ConfirmationOutputHandler());

        // handle edge direction
        this.addCustomInputHandler(2, new DirectionInputHandler());
        this.addCustomOutputHandler(2, new DirectionOutputHandler());

        // add caldenia id data
        nodeIDHandler = new IDAttributeIOHandler.NodeIDAttributeIOHandler();
        // The node ID handler reads at node scope and, wrapped in an AttributeOutputHandler, also
        // writes at node scope, so one object serves both directions.
        this.addCustomInputHandler(1, nodeIDHandler);
        final AttributeOutputHandler nodeProvider = new AttributeOutputHandler(nodeIDHandler);
        this.addSimpleOutputHandler(1, nodeProvider);
        // The same pairing is made for edges at scope 2.
        edgeIDHandler = new IDAttributeIOHandler.EdgeIDAttributeIOHandler();
        this.addCustomInputHandler(2, edgeIDHandler);
        this.addSimpleOutputHandler(2, new AttributeOutputHandler(edgeIDHandler));

        // add extended attribute mgmt data
        // nodes
        this.addCustomInputHandler(new ExtendedAttributesInputHandler(new NodeAttributeFactory()));
        // edges
        this.addCustomInputHandler(2, new ExtendedAttributesInputHandler(new EdgeAttributeFactory()));
        // network
        this.addCustomInputHandler(3, new ExtendedAttributesInputHandler(new NetworkAttributeFactory()));
        // dyads
        this.addCustomInputHandler(3, new ExtendedAttributesInputHandler(new DyadAttributeFactory()));

        // register edge realizer serializers
        this.getRealizerSerializerManager().addSerializer(new CaldeniaArcEdgeRealizerSerializer());
        this.getRealizerSerializerManager().addSerializer(new CaldeniaBezierEdgeRealizerSerializer());
        this.getRealizerSerializerManager().addSerializer(new CaldeniaPolyLineEdgeRealizerSerializer());
        this.getRealizerSerializerManager().addSerializer(new CaldeniaQuadCurveEdgeRealizerSerializer());
        this.getRealizerSerializerManager().addSerializer(new CaldeniaSplineEdgeRealizerSerializer());

        // register node realizer serializers
        this.getRealizerSerializerManager().addSerializer(new CaldeniaShapeNodeRealizerSerializer());
        this.getRealizerSerializerManager().addSerializer(new PlainNodeRealizerSerializer());
        this.getRealizerSerializerManager().addSerializer(new CaldeniaGroupNodeRealizerSerializer());
    }

    private void addCustomInputHandler(CustomIOHandler.CustomInputHandler handler) {
        this.addInputHandler(handler);
        hooks.add(handler);
    }

    /**
     * Registers a reader for one scope only (1 nodes, 2 edges, 3 graph) and records it as a hook.
     */
    private void addCustomInputHandler(int forClass, CustomIOHandler.CustomInputHandler handler) {
        this.getInputHandlers(forClass).add(handler);
        hooks.add(handler);
    }

    private void addCustomOutputHandler(int forClass, CustomIOHandler.CustomOutputHandler handler) {
        this.getOutputHandlers(forClass).add(handler);
        hooks.add(handler);
    }

    /**
     * Adds a writer that never receives the network directly, so it is not recorded in hooks.
     */
    private void addSimpleOutputHandler(int forClass, AttributeOutputHandler handler) {
        this.getOutputHandlers(forClass).add(handler);
    }

    /**
     * Rebinds all hooks to a network; passing null unbinds them and leaves only the fixed handlers
     * registered.
     */
    protected void setNetwork(Network network) {
        for (CustomIOHandler hook : hooks) {
            hook.setNetwork(network);
        }
        // The previous call's per-attribute writers are removed from all three scopes first, so
        // they do not pile up. Without this, a network with two node attributes would gain two
        // more node writers on each write.
        getOutputHandlers(2).removeAll(customOutputHandlers);
        getOutputHandlers(1).removeAll(customOutputHandlers);
        getOutputHandlers(3).removeAll(customOutputHandlers);
        customOutputHandlers.clear();
        this.network = network;

        if (network == null) {
            return;
        }

        AttributeManager amn = network.getNodeAttributeManager();
        AttributeManager ame = network.getEdgeAttributeManager();
        DyadAttributeManager amd = network.getDyadAttributeManager();

        // The node and edge ID attributes are skipped because the ID output wrappers already write
        // them. The network scope passes null, so none of its attributes is treated as an ID.
        addAttributeOutputHandlers(1, amn.getAttributes(), amn.getIDAttribute());
        addAttributeOutputHandlers(2, ame.getAttributes(), ame.getIDAttribute());
        addAttributeOutputHandlers(3, network.getNetworkAttributeManager().getAttributes(), null);

        // Dyad attributes are written at graph scope, each through a DyadAttributeProvider. An
        // entry that is not a DyadAttribute would make the cast throw ClassCastException.
        for (AttributeStructure attribute : amd.getAttributes()) {
            ExtendedAttributesOutputHandler handler = new ExtendedAttributesOutputHandler(
                    new DyadAttributeProvider((DyadAttribute) attribute));
            this.getOutputHandlers(3).add(handler);
            customOutputHandlers.add(handler);
        }

    }

    @Override
    protected org.calderio.graphml.io.GraphFactory createGraphElementFactory(Graph graph) {
        return new CaldeniaGraphElementFactoryAdapter(network, super.createGraphElementFactory(graph));
    }


    @Override
    protected GraphElementAccess createGraphElementProvider(Graph graph) {
        return new CaldeniaGraphElementProviderAdapter(network, super.createGraphElementProvider(graph));
    }

    private <AttrType extends AttributeStructure> void addAttributeOutputHandlers(int forClass,
            Collection<AttrType> attributes, IDAttribute<?> id) {
        // The comparison is by identity, so only the manager's own ID attribute instance is
        // skipped.
        for (AttributeStructure attribute : attributes) {
            if (attribute == id) {
                continue;
            }
            ExtendedAttributesOutputHandler handler = new ExtendedAttributesOutputHandler(
                    new ExtendedAttributeProvider(attribute));
            getOutputHandlers(forClass).add(handler);
            customOutputHandlers.add(handler);
        }
    }

    /**
     * Unbinds the hooks after a failed read or write. Unlike setNetwork(null), it leaves that
     * call's per-attribute writers registered until the next setNetwork.
     */
    protected void cleanUp() {
        for (CustomIOHandler hook : hooks) {
            hook.setNetwork(null);
        }
    }

    @Override
    public void performWrite(OutputStream os, Network network) throws IOException {
        try {
            // setNetwork comes first so the hooks and per-attribute writers are bound when write
            // runs; the trailing setNetwork(null) drops the network reference afterwards.
            setNetwork(network);
            write(network.getGraph2D(), os);
            setNetwork(null);
        } catch (IOException e) {
            logger.debug("", e);
            cleanUp();
            throw e;
        }
    }

    @Override
    public void read(InputStream is, Network network) throws IOException {
        try {
            setNetwork(network);
            read(network.getGraph2D(), is);
            // These run after the whole graph is parsed and before setNetwork(null), so the ID
            // handlers, which are hooks, still hold the network.
            nodeIDHandler.setIDAttribute();
            edgeIDHandler.setIDAttribute();
            setNetwork(null);
        } catch (IOException e) {
            logger.error("failed to read network", e);
            cleanUp();
            throw e;
        }
    }

    @Override
    public String getFileFormatDescription() {
        return "GraphML files";
    }

    @Override
    public String getFileFormatID() {
        return "fileType.graphML";
    }

    @Override
    public String[] getFileNameExtensions() {
        return new String[] { FILE_EXTENSION };
    }

    @Override
    public boolean isLayoutEnabled() {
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
        return false;
    }

    @Override
    public void cleanupWriteOnEDT(Network network) {

    }

    @Override
    public void prepareWriteOnEDT(Network network) {

    }

    @Override
    public InputHandler getInputHandler() {
        // Returning a fresh instance each time keeps each caller's network field and handler lists
        // separate.
        return new GraphMLIOHandler();
    }

    @Override
    public OutputHandler getOutputHandler() {
        return new GraphMLIOHandler();
    }
}
