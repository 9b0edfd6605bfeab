/*
 * OTHER covers any system outside the four named families.
 */
package de.caldenia.base;

/**
 * The operating system families told apart by Mediator.whichOS().
 */
public enum OperatingSystem {
  WINDOWS,
  MAC,
  LINUX,
  SOLARIS,
  OTHER
}
