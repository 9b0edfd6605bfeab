// Stand-in for the missing graph library: switch read by the radial tree layouter; false selects its normal
// behaviour (no early returns).
package org.calderio.graphml.radial;

final class RadialFlags {

  static boolean enabled = false;

  private RadialFlags() {
  }
}
