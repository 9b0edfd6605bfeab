package de.caldenia.selection.filter;

import de.caldenia.selection.ComplexSelectionFilter;

import org.calderio.graphml.h.Edge;

/**
 * filters edges by one of three reference types
 */
public class EdgeConfirmationFilter extends ComplexSelectionFilter<Edge> {
  /**
   * The three flags are combined with OR: an edge passes if its confirmation value matches any
   * flag that is set. With all three false, nothing passes.
   */
  private final boolean matchSender;
  private final boolean matchBoth;
  private final boolean matchReceiver;

  
  /**
   * constructor 
   * @param sender true if edges where the sender nodes is confirmed should be selected
   * @param receiver true if edges where the receiver nodes is confirmed should be selected
   * @param both true if edges where both nodes are confirmed should be selected
   */
  public EdgeConfirmationFilter(boolean sender, boolean both, boolean receiver) {
    // Arguments come in the order sender, both, receiver, which differs from the order of the
    // javadoc tags above.
    matchSender = sender;
    matchBoth = both;
    matchReceiver = receiver;
  }

  @Override
  public boolean accept(Edge edge) {
    // Only the values 3, 1 and 2 can pass, tied to the both, sender and receiver flags in that
    // order. Any other value is rejected.
    int confirm = network.getConfirmation(edge);
    if(matchBoth && confirm == 3){
      return true;
    }
    if(matchSender && confirm == 1){
      return true;
    }
    if(matchReceiver && confirm == 2){
      return true;
    }
    return false;
  }

  
  /**
   * true if edges where both nodes are confirmed should be selected
   * @return
   */
  public boolean isMatchBoth() {
    return matchBoth;
  }

  
  /**
   * true if edges where the receiver nodes is confirmed should be selected
   * @return
   */
  public boolean isMatchReceiver() {
    return matchReceiver;
  }

  
  /**
   * true if edges where the sender nodes is confirmed should be selected
   * @return
   */
  public boolean isMatchSender() {
    return matchSender;
  }

}
