package de.caldenia.io.csv;

import de.caldenia.base.Mediator;
import de.caldenia.io.IOOptions;
import de.caldenia.io.InputHandler;
import de.caldenia.io.InputHandlerFactory;
import de.caldenia.io.OutputHandler;
import de.caldenia.io.OutputHandlerFactory;

/**
 * this class is the assembly point for all CSV dependent IO Options ({@link IOOptions}),
 * {@link InputHandler} and {@link OutputHandler}. It also provides information about supported
 * file formats like the file extensions.
 */
public class CSVIOHandlerFactory implements InputHandlerFactory, OutputHandlerFactory {
  /**
   * Both option objects and the format handler are created lazily in initializeOptions.
   */
  private CSVIOOptions inputOptions;
  private CSVIOOptions outputOptions;
  private CSVFormatHandler csvFormatHandler;

  /**
   * returns a reference to the shared {@link CSVIOOptions} for the input options.
   */
  @Override
  public IOOptions getInputOptions() {
    // initializeOptions assigns both option objects together, so checking either one is enough.
    if (inputOptions == null || outputOptions == null) {
      initializeOptions();
    }
    return inputOptions;
  }

  @Override
  public boolean isInputOptionsEnabled() {
    return true;
  }

  @Override
  public IOOptions getOutputOptions() {
    if (outputOptions == null) {
      initializeOptions();
    }
    // Refreshes the output combo boxes from the active network each time the options are
    // requested.
    outputOptions.setNetwork(Mediator.getInstance().getActiveNetwork());
    return outputOptions;
  }

  @Override
  public boolean isOutputOptionsEnabled() {
    return true;
  }

  @Override
  public String getFileFormatDescription() {
    return "CSV files";
  }

  @Override
  public String getFileFormatID() {
    return "fileType.csvMatrix";
  }

  @Override
  public String[] getFileNameExtensions() {
    return new String[] {"csv", "txt"};
  }

  @Override
  public boolean isLayoutEnabled() {
    return true;
  }

  @Override
  public InputHandler getInputHandler() {
    // The settings snapshot and the factory's option values are both fixed at this call.
    final CSVIOSettings settings = inputOptions.getImmutableSettings();
    return new CSVInputHandler(settings, csvFormatHandler.getCSVFormatFactory(settings.getSelectedFormat(),
        settings.getCommonParameters()));
  }

  @Override
  public OutputHandler getOutputHandler() {
    final CSVIOSettings settings = outputOptions.getImmutableSettings();
    return new CSVOutputHandler(settings, csvFormatHandler.getCSVFormatFactory(settings.getSelectedFormat(),
        settings.getCommonParameters()));
  }

  private CSVPreviewTable getCSVPreviewTable() {
    if (inputOptions == null) {
      initializeOptions();
    }
    return inputOptions.getCSVAdvancedEditor().getCSVPreviewTable();
  }

  /**
   * this method initializes the inputOptions and outputOptions and the shared format handler
   */
  private void initializeOptions() {
    // inputOptions must be assigned before getCSVPreviewTable runs, otherwise that method would
    // call initializeOptions again.
    inputOptions = new CSVIOOptions(this, true);
    outputOptions = new CSVIOOptions(this, false);

    if (csvFormatHandler == null) {
      // A single handler is shared by both editors; it manages the input editor's preview table.
      csvFormatHandler = new CSVFormatHandler(getCSVPreviewTable());
      inputOptions.getCSVAdvancedEditor().setCSVFormatHandler(csvFormatHandler);
      outputOptions.getCSVAdvancedEditor().setCSVFormatHandler(csvFormatHandler);
    }
  }

}
