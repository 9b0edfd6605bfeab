/*
 * Options object for CSV import or export that keeps its values in a CSVEditor and forwards most
 * getters and setters to it. getCommonParameters and getImmutableSettings gather the current
 * state, the latter into a CSVIOSettings whose values are fixed when it is built. The forInput
 * flag decides which editor is created, whether ignore lines are read, and which dialog ID is
 * returned.
 */
package de.caldenia.io.csv;

import de.caldenia.base.Network;
import de.caldenia.io.csv.format.CSVFormat.CSVFormatInfo;

import java.nio.charset.Charset;

/**
 * CSVIOOptions holds various useful information for exporting or importing attributes.
 * 
 */
public class CSVIOOptions extends CSVAbstractIOOptions<CSVEditor> {

  /**
   * Taken from getEditor once the superclass holds the editor built in the constructor call, and
   * used by the delegating methods below.
   */
  private final CSVEditor editor;

  public CSVIOOptions(CSVIOHandlerFactory factory, boolean forInput) {
    // The editor is created inline in the super call because no instance field can be set before
    // super returns.
    super(forInput, "csvFile", new CSVEditor(forInput, factory));
    this.editor = getEditor();
  }

  @Override
  public void setNetwork(Network n) {
    editor.setNetwork(n);
  }

  public CSVEditor getCSVAdvancedEditor() {
    return editor;
  }

  public boolean isRowLabelsEnabled() {
    return editor.isRowLabelsEnabled();
  }

  public void setRowLabelsEnabled(boolean enabled) {
    editor.setRowLabelsEnabled(enabled);
  }

  public boolean isHeaderEnabled() {
    return editor.isHeaderEnabled();
  }

  public void setHeaderEnabled(boolean enabled) {
    editor.setHeaderEnabled(enabled);
  }

  boolean isDirectedEdges() {
    return editor.isDirectedEdges();
  }

  public void setDirectedEdges(boolean directedEdges) {
    editor.setDirectedEdges(directedEdges);
  }

  public CSVFormatInfo getSelectedFormat() {
    return editor.getSelectedFormat();
  }

  /**
   * Builds a new CSVCommonParameters on each call from the current option values.
   */
  public CSVCommonParameters getCommonParameters() {
    return new CSVCommonParameters(isRowLabelsEnabled(), isDirectedEdges(),
        isMergeCellDelimiters(), editor.getCellDelimiter(), editor.getTextframeDelimiter(), editor.getEncoding());
  }

  public CSVIOSettings getImmutableSettings() {
    // Every value is read once here and captured by the anonymous class, so later edits in the
    // dialog do not change the returned settings.
    final boolean isMergeCellDel = isMergeCellDelimiters();
    final boolean isHeaderEnabl = isHeaderEnabled();
    final char textFrameDelimiter = getTextFrameDelimiter();
    final CSVFormatInfo format = getSelectedFormat();
    final boolean isForInput = this.isForInput;
    // Ignore lines are only read for input; for output the value stays null and getIgnoreLines
    // throws instead of returning it.
    final String ignoreLines = isForInput ? getIgnoreLines() : null;
    final Charset encoding = getEncoding();
    final CSVCommonParameters params = getCommonParameters();
    final char cellDelimiter = getCellDelimiter();

    return new CSVIOSettings() {
      @Override
      public boolean isMergeCellDelimiters() {
        return isMergeCellDel;
      }
      
      @Override
      public boolean isHeaderEnabled() {
        return isHeaderEnabl;
      }

      @Override
      public char getTextFrameDelimiter() {
        return textFrameDelimiter;
      }
      
      @Override
      public CSVFormatInfo getSelectedFormat() {
        return format;
      }
      
      @Override
      public String getIgnoreLines() {
        if(!isForInput) {
          throw new IllegalStateException("This IOHandler is for output only");
        }
        return ignoreLines;
      }
      
      @Override
      public Charset getEncoding() {
        return encoding;
      }
      
      @Override
      public CSVCommonParameters getCommonParameters() {
        return params;
      }

      @Override
      public char getCellDelimiter() {
        return cellDelimiter;
      }
    };
  }

  @Override
  public String getDialogID() {
    return isForInput ? "io.adjacencyMatrix.in" : "io.adjacencyMatrix.out";
  }
}
