// Stand-in for the missing graph library: descriptor of a row (grid.L), written from its callers (which only pass
// it on).
package org.calderio.graphml.grid;

public class af {
}
