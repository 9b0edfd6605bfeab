// Stand-in for the missing graph library: switch read by the partition grid layouter; 0 selects its normal behaviour.
package org.calderio.graphml.grid;

final class Flags {

  static int variant = 0;

  private Flags() {
  }
}
