/*
 * Supplies the description, extensions and options for event list files, and creates a new
 * EventListInputHandler on each request from one shared options object.
 */
package de.caldenia.io;

/**
 * Factory to create suitable Handler and GUI components for reading event lists.
 */
public class EventListInputHandlerFactory implements InputHandlerFactory {
  /**
   * Kept for the factory's whole lifetime, so choices made in the options dialog carry over to
   * later handlers.
   */
  private final EventListInputOptions inputOptions;
  
  public EventListInputHandlerFactory() {
    inputOptions = new EventListInputOptions(this);
  }

  @Override
  public String getFileFormatDescription() {
    return "event list files";
  }

  @Override
  public String getFileFormatID() {
    return "fileType.csvEventList";
  }

  @Override
  public String[] getFileNameExtensions() {
    return new String[] {"csv", "txt"};
  }

  @Override
  public boolean isLayoutEnabled() {
    return false;
  }

  @Override
  public InputHandler getInputHandler() {
    // Each handler receives the settings that getImmutableSettings returns at the moment of this
    // call.
    return new EventListInputHandler(inputOptions.getImmutableSettings());
  }

  @Override
  public IOOptions getInputOptions() {
    return inputOptions;
  }

  @Override
  public boolean isInputOptionsEnabled() {
    return true;
  }

}
