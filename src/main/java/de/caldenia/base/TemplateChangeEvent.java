/*
 * Carries a node or edge realizer for a template change and records which kind it is. Any other
 * argument, including null because null fails both instanceof tests, throws
 * IllegalArgumentException.
 */
package de.caldenia.base;
import org.calderio.graphml.P.EdgeRealizer;
import org.calderio.graphml.P.NodeRealizer;

public class TemplateChangeEvent<Realizer> {

  private Realizer realizer;
  private boolean forNodes;

  public TemplateChangeEvent(Realizer r) {
    realizer = r;
    if (r instanceof NodeRealizer) {
      forNodes = true;
    } else if (r instanceof EdgeRealizer) {
      forNodes = false;
    } else {
      throw new IllegalArgumentException(
          "Argument must be either a NodeRealizer or an EdgeRealizer.");
    }
  }

  public boolean isForNodes() {
    return forNodes;
  }

  public Realizer getRealizer() {
    return realizer;
  }

}
