/*
 * Per-node port state that writes offsets into three acceptors and can be reset.
 */
package org.calderio.graphml.radial;

import org.calderio.graphml.base.DataAcceptor;

public abstract interface PortContext {

    public abstract void applyOffsets(DataAcceptor dpKeyLeftRight, DataAcceptor dpKeyTopBottom, DataAcceptor dpKeyOffsets);

    public abstract void reset();

}
