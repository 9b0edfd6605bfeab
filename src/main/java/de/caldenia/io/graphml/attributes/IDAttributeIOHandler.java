/*
 * Reads and writes the integer id of each node or edge as a GraphML attribute. setNetwork creates
 * a DataMap on the network's graph, and createAttribute fills it with each element's parsed id
 * while reading. setIDAttribute then copies the map into the manager's ID attribute, so it has to
 * run after setNetwork and after parsing. On output, getValue reads the id from idAttribute and
 * writes it as decimal text. The two nested subclasses supply the manager and the map kind for
 * nodes and for edges.
 */
package de.caldenia.io.graphml.attributes;

import de.caldenia.attributes.AttributeManager;
import de.caldenia.attributes.IDAttribute;
import de.caldenia.base.Network;
import de.caldenia.io.graphml.CustomIOHandler;
import de.caldenia.io.graphml.Helper4GraphMLIO;
import org.calderio.graphml.attributes.AttributeInputHandler;
import org.calderio.graphml.attributes.AttributeValueFactory;
import org.calderio.graphml.e.GraphMLWriteContext;
import org.calderio.graphml.h.DataMap;
import org.calderio.graphml.h.Edge;
import org.calderio.graphml.h.EdgeMap;
import org.calderio.graphml.h.Node;
import org.calderio.graphml.h.NodeMap;
import org.calderio.graphml.attributes.Attribute2;
import org.calderio.graphml.P.Graph2D;

public abstract class IDAttributeIOHandler<GraphItem> extends
		AttributeInputHandler implements CustomIOHandler,
		CustomIOHandler.CustomInputHandler, AttributeValueFactory, Attribute2 {

	public static final String NODE_ID_LABEL = "caldenia.nodeID";
	public static final String EDGE_ID_LABEL = "caldenia.edgeID";

	/**
	 * Taken from the manager in setNetwork and reset to null when the network is null; getValue
	 * reads ids from it.
	 */
	private IDAttribute<GraphItem> idAttribute;

	/**
	 * Holds the ids parsed for the current network's graph; it is disposed and recreated on each
	 * setNetwork.
	 */
	protected DataMap map;
	protected Network network;

	/**
	 * Being private, this constructor can only be called by the nested subclasses. Registering
	 * itself as the attribute factory routes parsed values to createAttribute.
	 */
	private IDAttributeIOHandler(String name, int contentType) {
		super(name, null, contentType);
		setAttributeFactory(this);
	}

	@Override
	public void setNetwork(Network network) {
		// The old map is disposed while this.network still points to the old network, so this step
		// must come before the network is replaced.
		if (map != null) {
			disposeMap(this.network.getGraph2D());
			this.map = null;
		}
		this.idAttribute = null;
		this.network = network;
		// A null network leaves both map and idAttribute null.
		if (network != null) {
			this.idAttribute = getManager().getIDAttribute();
			this.map = createMap(this.network.getGraph2D());
		}

	}

	/**
	 * this method is to be called when the id attribute is created. it
	 * populates the id attribute with the content of the map created in {@link
	 * #setNetwork(Network)}. make sure that {@link #setNetwork(Network)} has
	 * been called.
	 */
	public void setIDAttribute() {
		getManager().getIDAttribute().setFrom(map);
	}

	abstract protected AttributeManager<GraphItem> getManager();

	abstract protected DataMap createMap(Graph2D graph2d);

	abstract protected void disposeMap(Graph2D graph2d);

	@Override
	public void defineAttribute(String id, int forAttributeType, int col) {
		// no-op
	}

	@Override
	public int getContentType() {
		return 1;
	}

	@Override
	public String getName() {
		return name;
	}

	@Override
	public Object getValue(GraphMLWriteContext context) {
		Object object = Helper4GraphMLIO.getGraphElement(context);
		int index = idAttribute.getInt((GraphItem) object);
		// An element whose stored id is 42 is written as "42".
		return Integer.toString(index);
	}

	@Override
	public void createAttribute(org.calderio.graphml.io.ParserContext context, String id, String value) {
		Object object = Helper4GraphMLIO.getGraphElement(context);
		// Integer.parseInt throws NumberFormatException for a value that is not a decimal integer.
		map.setInt(object, Integer.parseInt(value));
	}

	public static class NodeIDAttributeIOHandler extends
			IDAttributeIOHandler<Node> {

		public NodeIDAttributeIOHandler() {
			super(IDAttributeIOHandler.NODE_ID_LABEL, 1);
		}

		@Override
		protected AttributeManager<Node> getManager() {
			return network.getNodeAttributeManager();
		}

		@Override
		protected NodeMap createMap(Graph2D graph2d) {
			return graph2d.createNodeMap();
		}

		@Override
		protected void disposeMap(Graph2D graph2d) {
			graph2d.disposeNodeMap((NodeMap) map);
		}

	}

	public static class EdgeIDAttributeIOHandler extends
			IDAttributeIOHandler<Edge> {

		public EdgeIDAttributeIOHandler() {
			super(EDGE_ID_LABEL, 2);
		}

		@Override
		protected AttributeManager<Edge> getManager() {
			return network.getEdgeAttributeManager();
		}

		@Override
		protected EdgeMap createMap(Graph2D graph2d) {
			return graph2d.createEdgeMap();
		}

		@Override
		protected void disposeMap(Graph2D graph2d) {
			graph2d.disposeEdgeMap((EdgeMap) map);
		}
	}

}
