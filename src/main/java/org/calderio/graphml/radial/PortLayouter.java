package org.calderio.graphml.radial;

import org.calderio.graphml.base.DataAcceptor;
import org.calderio.graphml.base.DataProvider;
import org.calderio.graphml.base.Node2;
import org.calderio.graphml.label.LayoutGraph;

public interface PortLayouter {

    public void initPort(Node2 node, DataAcceptor dataProvider);

    /**
     * siding selects the side on which the returned shape's path is finished.
     */
    public LayoutContext.Shape computePortPlacement(DataProvider nodeLayoutDpKey, DataProvider pathDfKey, LayoutGraph graph, Node2 node, byte siding);

    /**
     * Implementations may return null, as the default one does.
     */
    public PortContext createContext(LayoutContext context, LayoutGraph graph, Node2 node);

}
