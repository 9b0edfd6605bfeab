/*
 * Writes each edge's directed flag as a GraphML edge attribute named caldenia.direction. The base
 * handler takes the name, content type and value from the provider, which reads the current edge
 * from the write context and looks it up in the network set through setNetwork.
 */
package de.caldenia.io.graphml;

import de.caldenia.base.Network;

import org.calderio.graphml.attributes.Attribute2;
import org.calderio.graphml.attributes.AttributeOutputHandler;
import org.calderio.graphml.e.GraphMLWriteContext;

public class DirectionOutputHandler extends AttributeOutputHandler implements CustomIOHandler.CustomOutputHandler {

    public final static String DIRECTION_LABEL = "caldenia.direction";

    private static class DirectionProvider implements Attribute2 {

        private Network network;

        public DirectionProvider() {
        }

        public void setNetwork(Network n) {
            this.network = n;
        }

        @Override
        public int getContentType() {
            return 6;
        }

        @Override
        public String getName() {
            return DIRECTION_LABEL;
        }

        @Override
        public Object getValue(GraphMLWriteContext graphData) {
            // Written as "true" or "false", which the parseBoolean call in DirectionInputHandler
            // reads back unchanged.
            return Boolean.toString(network.isDirected(Helper4GraphMLIO.getEdge(graphData)));
        }
    }

    public DirectionOutputHandler() {
        super(new DirectionProvider());
    }

    @Override
    public void setNetwork(Network network) {
        ((DirectionProvider) this.getAttributeProvider()).setNetwork(network);
    }

}
