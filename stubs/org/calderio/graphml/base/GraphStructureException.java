// Stand-in for the missing graph library: thrown when a graph lacks the structure an algorithm
// needs, written from its callers.
package org.calderio.graphml.base;

public class GraphStructureException extends RuntimeException {
  public GraphStructureException(String message) {
    super(message);
  }
}
