/*
 * Builds the options dialog for importing an event list: a preset chooser, a cell-delimiter and a
 * text-frame choice, and a text area that shows the selected file's contents. getOptionHandler
 * creates a new handler on every call and stores it in the inherited oh field, which the preset
 * listener reads later when the preset changes. getImmutableSettings copies the current delimiters
 * and file name into a fixed snapshot, so a reader holding it is unaffected by later changes to
 * the options.
 */
package de.caldenia.io;

import de.caldenia.base.Network;
import de.caldenia.util.Lang;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.IOException;

import org.calderio.graphml.M.ChoiceOptionItem;
import org.calderio.graphml.M.EditorConstraints;
import org.calderio.graphml.M.OptionHandler;
import org.calderio.graphml.editor.OptionItem;

public class EventListInputOptions extends AbstractIOOptions {

  public static interface EventListInputSettings {

    char getCellDelimiter();

    char getTextFrameDelimiter();

    String getInputFileName();

  }

  /**
   * Its format description is put in front of the dialog title.
   */
  private final EventListInputHandlerFactory handlerFactory;

  public EventListInputOptions(EventListInputHandlerFactory handlerFactory) {
    this.handlerFactory = handlerFactory;
    // Inherited field that getDialogID returns.
    dialogID = "io.eventlist.input";
  }

  public String getInputFileName() {
    // Needs the inherited file field to be set first, for example through setFile.
    return file.getName();
  }

  @Override
  public OptionHandler getOptionHandler() {
    // Each call discards the earlier handler and builds a new one, so items from a previous dialog
    // are not reused.
    oh = new OptionHandler(handlerFactory.getFileFormatDescription() + " " + Lang.getString("io.adjacencyMatrix.format"));
    oh.useSection(Lang.getString("io.adjacencyMatrix.format"));

    // The preset starts at index 0 of PRE_SET_FOR.
    OptionItem presetItem = oh.addChoiceItem(Lang.getString("io.adjacencyMatrix.preset"), PRE_SET_FOR, 0);
    presetItem.addPropertyChangeListener(new PropertyChangeListener() {

      @Override
      public void propertyChange(PropertyChangeEvent event) {
        // Either spreadsheet preset forces ";" as cell delimiter and a double quote as text frame,
        // and any other preset leaves both values unchanged. The items are looked up by their
        // localized labels when the event fires, which works even though they are added after this
        // listener is registered.
        if (event.getNewValue().equals("MS Excel") || event.getNewValue().equals("OpenOffice")) {
          ((ChoiceOptionItem) oh.getItem(Lang.getString("io.adjacencyMatrix.cellDelimiter"))).setValue(";");
          ((ChoiceOptionItem) oh.getItem(Lang.getString("io.adjacencyMatrix.textframe"))).setValue("\"");
        }
      }
    });
    ChoiceOptionItem delimiterItem = oh.addChoiceItem(Lang.getString("io.adjacencyMatrix.cellDelimiter"), CELL_DELIMITERS, 0);
    ChoiceOptionItem textFrameItem = oh.addChoiceItem(Lang.getString("io.adjacencyMatrix.textframe"), TEXTFRAME, 0);

    oh.useSection(Lang.getString("io.adjacencyMatrix.fileView"));

    try {
      // The whole file is loaded into the preview, and a fixed message is shown instead if reading
      // fails.
      oh.addTextArea(getFileAsString());
    } catch (IOException e) {
      oh.addTextArea("Open File failed.");
    }

    EditorConstraints bindings = new EditorConstraints(oh);
    // The two delimiter choices can only be edited while the preset is the user-defined entry.
    EditorConstraints.Condition condition = bindings.valueEquals(presetItem, Lang.getString("io.adjacencyMatrix.preset.userDefined"));
    bindings.enableIf(condition, delimiterItem);
    bindings.enableIf(condition, textFrameItem);

    return oh;
  }

  @Override
  public String getDialogID() {
    return dialogID;
  }

  @Override
  public void setNetwork(Network network) {
  }

  /**
   * The values are read once here, so later edits in the dialog do not reach the returned
   * settings.
   */
  public EventListInputSettings getImmutableSettings() {
    final char textFrameDelimiter = getTextFrameDelimiter();
    final char cellDelimiter = getCellDelimiter();
    final String inputFileName = getInputFileName();
    return new EventListInputSettings() {

      @Override
      public char getTextFrameDelimiter() {
        return textFrameDelimiter;
      }

      @Override
      public String getInputFileName() {
        return inputFileName;
      }

      @Override
      public char getCellDelimiter() {
        return cellDelimiter;
      }
    };
  }
}
