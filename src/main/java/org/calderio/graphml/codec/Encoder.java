package org.calderio.graphml.codec;

import java.io.IOException;

/**
 * Classes implementing this interface should be able
 * to write an object aspect into the stream
 * provided by a GmlWriter.
 */
public interface Encoder {

  /**
   * Encodes object and writes the results
   * to w.
   * @param obj an instance of the class for which
   * this Encoder was created.
   * @param w the GmlWriter that knows how to write encoded data.
   */
  public void encode(Object obj,GmlWriter w) throws IOException;

}
