/*
 * Reads and writes a Network as gzipped GraphML by extending the zip GraphML handler with
 * caldenia-specific key handlers and edge and node realizer serializers. The constructor registers
 * fixed handlers per scope: node handlers go to scope 1, edge handlers to 2, and graph-level
 * handlers to 3. Both read and performWrite first call setNetwork, which hands the network to
 * every registered hook and builds one output handler per attribute. They then delegate to the
 * base read or write and finally call setNetwork(null). On an IOException, cleanUp detaches the
 * hooks and the exception is rethrown.
 */
package de.caldenia.io.graphml;

import de.caldenia.attributes.AttributeManager;
import de.caldenia.attributes.AttributeStructure;
import de.caldenia.attributes.DyadAttribute;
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

import org.apache.log4j.Logger;
import org.calderio.graphml.U.PlainNodeRealizerSerializer;
import org.calderio.graphml.U.ZipGraphMLHandler;
import org.calderio.graphml.attributes.AttributeOutputHandler;
import org.calderio.graphml.e.GraphElementAccess;
import org.calderio.graphml.e.KeyOutputHandler;
import org.calderio.graphml.h.Edge;
import org.calderio.graphml.h.Graph;
import org.calderio.graphml.h.Node;

/**
 * One class serves as both handler and factory; the factory methods return a fresh instance, so
 * each read or write gets its own hooks and attribute handlers.
 */
public class ZipGraphMLIOHandler extends ZipGraphMLHandler implements InputHandler, InputHandlerFactory, OutputHandler, OutputHandlerFactory {

	public static final String FILE_EXTENSION = "graphmlz";
	private static Logger logger = Logger.getLogger(ZipGraphMLIOHandler.class);
	/**
	 * Kept in a field because read must call setIDAttribute on it after parsing; the node ID
	 * handler below is kept for the same reason.
	 */
	private final IDAttributeIOHandler<Edge> edgeIDHandler;
	private final IDAttributeIOHandler<Node> nodeIDHandler;
	/**
	 * Output handlers created by setNetwork for the current network's attributes, tracked so the
	 * next setNetwork call can remove exactly these and leave the constructor's fixed handlers in
	 * place.
	 */
	private final LinkedList<KeyOutputHandler> customOutputHandlers;
	/**
	 * Every custom input and output handler that needs the current network; filled only in the
	 * constructor and walked by setNetwork and cleanUp.
	 */
	private final LinkedList<CustomIOHandler> hooks;

	/**
	 * Network being read or written, passed to the graph element factory and provider adapters;
	 * null between operations.
	 */
	private Network network;

	public ZipGraphMLIOHandler() {
		super();
		addNamespace("http://network-tool.example/xmlns", "caldenia");

		customOutputHandlers = new LinkedList<>();
		hooks = new LinkedList<>();
		// One instance serves as both the scope-3 output handler and a default-scope input
		// handler, so it is entered in hooks twice and receives each network twice.
		GraphPropertiesHandler grapPropertiesHandler = new GraphPropertiesHandler();
		addCustomOutputHandler(3, grapPropertiesHandler);
		addCustomInputHandler(grapPropertiesHandler);

		addCustomInputHandler(2, new ConfirmationInputHandler());
		addCustomOutputHandler(2, new ConfirmationOutputHandler());

		addCustomInputHandler(2, new DirectionInputHandler());
		addCustomOutputHandler(2, new DirectionOutputHandler());

		// For output, the ID handlers are wrapped in an AttributeOutputHandler, which is not a
		// hook, so only the input side receives the network.
		nodeIDHandler = new IDAttributeIOHandler.NodeIDAttributeIOHandler();
		addCustomInputHandler(1, nodeIDHandler);
		addSimpleOutputHandler(1, new AttributeOutputHandler(nodeIDHandler));

		edgeIDHandler = new IDAttributeIOHandler.EdgeIDAttributeIOHandler();
		addCustomInputHandler(2, edgeIDHandler);
		addSimpleOutputHandler(2, new AttributeOutputHandler(edgeIDHandler));

		// The node factory goes to the default input list, while the edge factory uses scope 2;
		// the network and dyad factories share scope 3, and the dyad factory refuses keys that
		// lack its prefix.
		addCustomInputHandler(new ExtendedAttributesInputHandler(new NodeAttributeFactory()));
		addCustomInputHandler(2, new ExtendedAttributesInputHandler(new EdgeAttributeFactory()));
		addCustomInputHandler(3, new ExtendedAttributesInputHandler(new NetworkAttributeFactory()));
		addCustomInputHandler(3, new ExtendedAttributesInputHandler(new DyadAttributeFactory()));

		getRealizerSerializerManager().addSerializer(new CaldeniaArcEdgeRealizerSerializer());
		getRealizerSerializerManager().addSerializer(new CaldeniaBezierEdgeRealizerSerializer());
		getRealizerSerializerManager().addSerializer(new CaldeniaPolyLineEdgeRealizerSerializer());
		getRealizerSerializerManager().addSerializer(new CaldeniaQuadCurveEdgeRealizerSerializer());
		getRealizerSerializerManager().addSerializer(new CaldeniaSplineEdgeRealizerSerializer());
		getRealizerSerializerManager().addSerializer(new CaldeniaShapeNodeRealizerSerializer());
		getRealizerSerializerManager().addSerializer(new PlainNodeRealizerSerializer());
		getRealizerSerializerManager().addSerializer(new CaldeniaGroupNodeRealizerSerializer());
	}

	/**
	 * Adds to the base handler's default input list and records the handler as a hook.
	 */
	private void addCustomInputHandler(CustomIOHandler.CustomInputHandler inputHandler) {
		addInputHandler(inputHandler);
		hooks.add(inputHandler);
	}

	/**
	 * Same as above, but into the list of the given scope.
	 */
	private void addCustomInputHandler(int scope, CustomIOHandler.CustomInputHandler inputHandler) {
		getInputHandlers(scope).add(inputHandler);
		hooks.add(inputHandler);
	}

	private void addCustomOutputHandler(int scope, CustomIOHandler.CustomOutputHandler outputHandler) {
		getOutputHandlers(scope).add(outputHandler);
		hooks.add(outputHandler);

	}

	/**
	 * Output-only wrappers are not recorded as hooks, so setNetwork never passes the network to
	 * them.
	 */
	@SuppressWarnings("rawtypes")
	private void addSimpleOutputHandler(int scope, AttributeOutputHandler attribute) {
		getOutputHandlers(scope).add(attribute);
	}

	/**
	 * Hooks are updated first, then the previous network's attribute handlers are removed before
	 * the field changes. Passing null stops there, which only detaches. Otherwise one
	 * ExtendedAttributesOutputHandler is added per attribute: node attributes at scope 1, edge
	 * attributes at 2, and network and dyad attributes at 3.
	 */
	protected void setNetwork(Network network) {
		for (CustomIOHandler hook : hooks) {
			hook.setNetwork(network);

		}
		// drop the attribute handlers registered for the previous network
		getOutputHandlers(2).removeAll(customOutputHandlers);
		// All three scopes are purged because customOutputHandlers mixes handlers from every
		// scope.
		getOutputHandlers(1).removeAll(customOutputHandlers);
		getOutputHandlers(3).removeAll(customOutputHandlers);
		customOutputHandlers.clear();

		this.network = network;
		if (network == null) {
			return;
		}

		AttributeManager nodeAttributeManager = network.getNodeAttributeManager();
		AttributeManager edgeAttributeManager = network.getEdgeAttributeManager();
		addAttributeOutputHandlers(1, nodeAttributeManager.getAttributes(),
				nodeAttributeManager.getIDAttribute());
		addAttributeOutputHandlers(2, edgeAttributeManager.getAttributes(),
				edgeAttributeManager.getIDAttribute());
		// Network attributes have no ID attribute, so null means none of them is skipped.
		addAttributeOutputHandlers(3, network.getNetworkAttributeManager().getAttributes(), null);

		for (AttributeStructure dyadAttribute : network.getDyadAttributeManager().getAttributes()) {
			// Dyad attributes use DyadAttributeProvider, which writes the whole matrix under a
			// prefixed key; the cast requires the dyad manager to hold only DyadAttribute
			// instances.
			ExtendedAttributesOutputHandler handler = new ExtendedAttributesOutputHandler(new DyadAttributeProvider(
					(DyadAttribute) dyadAttribute));
			getOutputHandlers(3).add(handler);
			customOutputHandlers.add(handler);
		}
	}

	@Override
	protected org.calderio.graphml.io.GraphFactory createGraphElementFactory(Graph dataElement) {
		// The adapter receives the current network field, so setNetwork must run before parsing
		// starts, which read does.
		return new CaldeniaGraphElementFactoryAdapter(network, super.createGraphElementFactory(dataElement));
	}

	@Override
	protected GraphElementAccess createGraphElementProvider(Graph data) {
		return new CaldeniaGraphElementProviderAdapter(network, super.createGraphElementProvider(data));
	}

	private <AttrType extends AttributeStructure> void addAttributeOutputHandlers(int scope,
			Collection<AttrType> attributes, IDAttribute<?> idAttribute) {
		for (AttributeStructure attr : attributes) {
			// The ID attribute is compared by identity and skipped because the ID output handlers
			// registered in the constructor already write it.
			if (attr != idAttribute) {
				ExtendedAttributesOutputHandler handler = new ExtendedAttributesOutputHandler(
						new ExtendedAttributeProvider<>(attr));
				getOutputHandlers(scope).add(handler);
				customOutputHandlers.add(handler);
			}
		}
	}

	/**
	 * Failure path: detaches every hook from the network.
	 */
	protected void cleanUp() {
		for (CustomIOHandler hook : hooks) {
			hook.setNetwork(null);
		}
	}

	@Override
	public void performWrite(OutputStream output, Network network) throws IOException {
		try {
			setNetwork(network);
			write(network.getGraph2D(), output);
			setNetwork(null);
		} catch (IOException e) {
			logger.debug("", e);
			cleanUp();
			throw e;
		}
	}

	@Override
	public void read(InputStream input, Network network) throws IOException {
		try {
			setNetwork(network);
			read(network.getGraph2D(), input);
			// IDs are set only after the whole document is parsed, while the hooks still hold the
			// network; the scheduled dyad matrices depend on this step.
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
		return "GraphML (gzipped)";
	}

	@Override
	public String getFileFormatID() {
		return "fileType.graphML";
	}

	@Override
	public String[] getFileNameExtensions() {
		// Only the graphmlz extension is offered.
		return new String[] { FILE_EXTENSION };
	}

	@Override
	public boolean isLayoutEnabled() {
		return true;
	}

	@Override
	public IOOptions getOutputOptions() {
		// Null options match isOutputOptionsEnabled returning false; the input options work the
		// same way.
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
	public InputHandler getInputHandler() {
		return new ZipGraphMLIOHandler();
	}

	@Override
	public OutputHandler getOutputHandler() {
		return new ZipGraphMLIOHandler();
	}

	@Override
	public void prepareWriteOnEDT(Network n) {
	}

	@Override
	public void cleanupWriteOnEDT(Network n) {
	}

}
