package de.caldenia.gui.tabs.option;

import de.caldenia.gui.util.filechooser.FileChooser;
import de.caldenia.gui.util.filechooser.FileChooserFactory;

import java.awt.Color;
import java.io.File;

/**
 * caldenia option item for selecting an output file (textfield + save file
 * chooser dialog)
 */
public class OutputFileOptionItem extends FileOptionItem {

  /**
   * creates a new file option item with no description
   * 
   * @param treatmentLabel the treatment label
   * @param initialValue the initial value
   */
  public OutputFileOptionItem(String treatmentLabel, String initialValue) {
    // Delegates unchanged; this class only changes validation and the chooser mode.
    super(treatmentLabel, initialValue);
  }

  /**
   * creates a new file option item with the specified description, treatment
   * label and initial value
   * 
   * @param description the description
   * @param label the treatment label
   * @param value the initial value
   */
  public OutputFileOptionItem(String description, String label, String value) {
    super(description, label, value);
  }

  @Override
  public boolean hasValue(boolean validate) {
    File f = getValue();
    boolean result = true;
    // A null file never counts as a value, even when validation is skipped.
    if (f == null) {
      return false;
    }
    if (!validate) {
      return true;
    }
    // All checks run before returning, so any failing one marks the field red.
    if (f.isDirectory())
      result = false;
    if (f.exists() && !f.canWrite()) {
      result = false;
    }
    // A bare name such as "out.txt" has no parent file and therefore fails validation.
    if (f.getParentFile() == null || !f.getParentFile().isDirectory()) {
      result = false;
    }
    if (!result) {
      textField.setForeground(Color.RED);
    }

    return result;
  }

  @Override
  protected FileChooser createChooser() {
    // The save-mode chooser lets the user name a file that does not exist yet.
    return FileChooserFactory.getChooser(FileChooser.Mode.SAVE, null);
  }

}
