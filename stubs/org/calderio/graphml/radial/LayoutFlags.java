// Stand-in for the missing graph library: switches and modes read by the radial layout helpers; the defaults
// select their normal behaviour.
package org.calderio.graphml.radial;

final class LayoutFlags {

  static boolean alternate = false;

  /** How a node shape is built. */
  enum Mode {
    STANDARD
  }

  private LayoutFlags() {
  }
}
