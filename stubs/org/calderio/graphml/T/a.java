// Stand-in for the missing graph library: the serialized state of a javax.swing.ImageIcon written
// with serialVersionUID -962022720109015502L, read as org.calderio.graphml.S.a reads the other one;
// its caller (serialization.ImageIconClassResolver) names a class for each of the two UIDs.
package org.calderio.graphml.T;

public class a extends org.calderio.graphml.S.a {

	private static final long serialVersionUID = -962022720109015502L;
}
