package de.caldenia.io.csv;

import de.caldenia.io.csv.format.CSVFormat.CSVFormatInfo;

import java.nio.charset.Charset;

/**
 * An interface representing the user settings from the {@link CSVIODialog} in an immutable form.
 * These settings are used when importing or exporting files in csv format.
 * 
 */
public interface CSVIOSettings {

  /**
   * returns the encoding supplied by the user
   */
  Charset getEncoding();

  /**
   * returns the cell delimiter selected by the user
   */
  char getCellDelimiter();

  /**
   * returns the text frame delimiter selected by the user
   */
  char getTextFrameDelimiter();

  /**
   * returns the merge cell delimiter flag set by the user
   */
  boolean isMergeCellDelimiters();

  /**
   * returns the lines to ignore supplied by the user
   */
  String getIgnoreLines();

  /**
   * returns the format selected by the user
   */
  CSVFormatInfo getSelectedFormat();

  /**
   * returns a {@link CSVCommonParameters} Object which holds some common settings
   */
  public CSVCommonParameters getCommonParameters();

  /**
   * Returns the header flag set by the user. This flag indicates whether the CSV input has a
   * header.
   */
  boolean isHeaderEnabled();


}
