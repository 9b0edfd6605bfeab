// Stand-in for the missing graph library: data provider keys a layout reads from the graph, written from its callers.
package org.calderio.graphml.label;

public final class LayoutDataKeys {

  /** get(edge): group id of the edges sharing their source end. */
  public static final Object SOURCE_GROUP_KEY = "org.calderio.graphml.label.LayoutDataKeys.SOURCE_GROUP_KEY";
  /** get(edge): group id of the edges sharing their target end. */
  public static final Object TARGET_GROUP_KEY = "org.calderio.graphml.label.LayoutDataKeys.TARGET_GROUP_KEY";
  /** get(edge): the node that counts as source of the edge. */
  public static final Object SOURCE_NODE_KEY = "org.calderio.graphml.label.LayoutDataKeys.SOURCE_NODE_KEY";
  /** get(edge): the node that counts as target of the edge. */
  public static final Object TARGET_NODE_KEY = "org.calderio.graphml.label.LayoutDataKeys.TARGET_NODE_KEY";
  /** get(edge): port wishes (PortData) at the source end. */
  public static final Object SOURCE_PORTS = "org.calderio.graphml.label.LayoutDataKeys.SOURCE_PORTS";
  /** get(edge): port wishes (PortData) at the target end. */
  public static final Object TARGET_PORTS = "org.calderio.graphml.label.LayoutDataKeys.TARGET_PORTS";
  /** get(edge): the port (PortData) fixed at the source end. */
  public static final Object SOURCE_PORT = "org.calderio.graphml.label.LayoutDataKeys.SOURCE_PORT";
  /** get(edge): the port (PortData) fixed at the target end. */
  public static final Object TARGET_PORT = "org.calderio.graphml.label.LayoutDataKeys.TARGET_PORT";

  private LayoutDataKeys() {
  }
}
