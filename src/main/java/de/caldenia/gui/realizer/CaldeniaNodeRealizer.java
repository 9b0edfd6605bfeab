package de.caldenia.gui.realizer;

/**
 * Marks the program's own node realizers: they use CaldeniaNodeLabels and tell the group node
 * they belong to when their bounds change.
 */
public interface CaldeniaNodeRealizer {

}
