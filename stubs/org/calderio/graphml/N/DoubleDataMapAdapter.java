// Stand-in for the missing graph library: base for data maps that answer getDouble only,
// written from its callers, which override getDouble.
package org.calderio.graphml.N;

public class DoubleDataMapAdapter extends DataMapAdapter {
}
