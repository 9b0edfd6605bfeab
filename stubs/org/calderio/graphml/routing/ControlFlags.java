// Stand-in for the missing graph library: switch read by the edge router; 0 selects its normal behaviour.
package org.calderio.graphml.routing;

final class ControlFlags {

  static int flag = 0;

  private ControlFlags() {
  }
}
