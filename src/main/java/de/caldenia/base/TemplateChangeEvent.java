package de.caldenia.base;

import org.calderio.graphml.P.O;
import org.calderio.graphml.P.bO;

public class TemplateChangeEvent<Realizer> {

  private Realizer realizer;
  private boolean forNodes;

  public TemplateChangeEvent(Realizer r) {
    realizer = r;
    // The type parameter named Realizer is unconstrained, so the node/edge choice is made from the
    // runtime type.
    if (r instanceof bO) {
      forNodes = true;
    } else if (r instanceof O) {
      forNodes = false;
    } else {
      // Anything other than a bO or an O, including null, is rejected.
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
