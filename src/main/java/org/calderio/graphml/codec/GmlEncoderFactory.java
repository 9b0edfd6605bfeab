/*
 * Declares a factory that supplies an Encoder for GML output.
 */
package org.calderio.graphml.codec;

public interface GmlEncoderFactory
{
	public Encoder createGMLEncoder();
}
