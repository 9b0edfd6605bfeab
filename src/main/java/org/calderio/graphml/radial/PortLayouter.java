package org.calderio.graphml.radial;

import org.calderio.graphml.base.DataAcceptor;
import org.calderio.graphml.h.c;
import org.calderio.graphml.h.p;
import org.calderio.graphml.label.Q;

public interface PortLayouter {

    public void initPort(p node, DataAcceptor dataProvider);

    /**
     * siding selects the side on which the returned shape's path is finished.
     */
    public LayoutSpec.PortPlacement computePortPlacement(c nodeLayoutDpKey, c pathDfKey, Q graph, p node, byte siding);

    /**
     * Implementations may return null, as the default one does.
     */
    public PortContext createContext(LayoutSpec context, Q graph, p node);

}
