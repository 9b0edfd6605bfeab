// Helper of the stand-in grid classes: what rows, columns and sections of a partition grid share: an index, the
// size wishes (minimum size, insets, stretch, fixed) and the computed position and size.
package org.calderio.graphml.grid;

abstract class GridLine {

  private final int index;
  private double computedPosition;
  private double computedWidth;
  private double computedHeight;
  private double minimumWidth;
  private double minimumHeight;
  private double leftInset;
  private double rightInset;
  private double topInset;
  private double bottomInset;
  private double stretch;
  private boolean fixed;

  GridLine(int index) {
    this.index = index;
  }

  public int getIndex() {
    return index;
  }

  public double getComputedPosition() {
    return computedPosition;
  }

  public void setComputedPosition(double position) {
    this.computedPosition = position;
  }

  public double getComputedWidth() {
    return computedWidth;
  }

  public void setComputedWidth(double width) {
    this.computedWidth = width;
  }

  public double getComputedHeight() {
    return computedHeight;
  }

  public void setComputedHeight(double height) {
    this.computedHeight = height;
  }

  public double getMinimumWidth() {
    return minimumWidth;
  }

  public void setMinimumWidth(double width) {
    this.minimumWidth = width;
  }

  public double getMinimumHeight() {
    return minimumHeight;
  }

  public void setMinimumHeight(double height) {
    this.minimumHeight = height;
  }

  public double getLeftInset() {
    return leftInset;
  }

  public void setLeftInset(double inset) {
    this.leftInset = inset;
  }

  public double getRightInset() {
    return rightInset;
  }

  public void setRightInset(double inset) {
    this.rightInset = inset;
  }

  public double getTopInset() {
    return topInset;
  }

  public void setTopInset(double inset) {
    this.topInset = inset;
  }

  public double getBottomInset() {
    return bottomInset;
  }

  public void setBottomInset(double inset) {
    this.bottomInset = inset;
  }

  /** Share of free space this line takes when the grid grows. */
  public double getStretch() {
    return stretch;
  }

  public void setStretch(double stretch) {
    this.stretch = stretch;
  }

  /** Whether the size stays the minimum size. */
  public boolean isFixed() {
    return fixed;
  }

  public void setFixed(boolean fixed) {
    this.fixed = fixed;
  }
}
