/*
 * Contract for per-node port handling: initializing port data, computing a placement shape for a
 * given siding, and creating a context.
 */
package org.calderio.graphml.radial;

import org.calderio.graphml.base.DataAcceptor;
import org.calderio.graphml.h.DataProvider;
import org.calderio.graphml.h.Node;
import org.calderio.graphml.label.LayoutGraph;

public interface PortLayouter {

    public void initPort(Node node, DataAcceptor dataProvider);

    public LayoutSpec.PortPlacement computePortPlacement(DataProvider nodeLayoutDpKey, DataProvider pathDfKey, LayoutGraph graph, Node node, byte siding);

    /**
     * The default implementation returns null here, so callers must handle a missing context.
     */
    public PortContext createContext(LayoutSpec context, LayoutGraph graph, Node node);

}
