// Stand-in for the missing graph library: parse context as seen by attribute factories, written
// from its callers.
package org.calderio.graphml.b;

public abstract class b extends org.calderio.graphml.io.b {
}
