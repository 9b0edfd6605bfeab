package org.calderio.graphml.hierarchy;

import org.calderio.graphml.h.h;
import org.calderio.graphml.h.p;

/**
 * Package-private, so only types in this package can implement or reference this hierarchy API.
 */
interface Hierarchy {
	// API for hierarchy managment
	void setData(h g);

	public boolean isValid();

	double getScale();

	public boolean isEmpty();

	public void reset();

	public boolean contains(p node);

	public boolean removeNode(p dnode);

	int getDepth(p node);

	int getIndex(p node);

	int getRank(p node);

	int getLevel(p node);
}
