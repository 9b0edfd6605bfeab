/*
 * Shows a toolbar with a combo box of scripts and buttons to load, save, record and play them on
 * the active network or on every network. On construction, the combo box is filled with each
 * `.xml` file in the configured script directory and the working directory that parses as a
 * script. The recStop button toggles between record and stop through its action command. Stopping
 * adds the recorded script as a new untitled entry. While recording or playing, the other controls
 * are disabled, and play, play-all and save act on the selected combo box entry.
 */
package de.caldenia.ext.script;

import de.caldenia.base.Mediator;
import de.caldenia.base.Network;
import de.caldenia.ext.AbstractExtension;
import de.caldenia.gui.util.filechooser.FileChooser;
import de.caldenia.gui.util.filechooser.FileChooser.Mode;
import de.caldenia.gui.util.filechooser.FileChooser.Result;
import de.caldenia.gui.util.filechooser.FileChooserFactory;
import de.caldenia.gui.util.filechooser.NewExtensionFileFilter;
import de.caldenia.util.ConfigurationManager;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.regex.Pattern;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JOptionPane;
import javax.swing.JToolBar;

import org.apache.commons.configuration2.ex.ConversionException;
import org.apache.log4j.Logger;

public class ScriptRecorderExtension extends AbstractExtension {

  private static final Logger logger = Logger.getLogger(ScriptRecorderExtension.class);
  /**
   * Configuration key for the directory that file choosers open in and that scripts are loaded
   * from at start; doOpen sets it to the folder of the last opened file.
   */
  private static final String SCRIPT_DIRECTORY = "extension.scriptrecorder.directory";
  private static final String ACTION_RECORD = "record";
  private static final String ACTION_STOP = "stop";
  private static final String LOAD = "load";
  private static final String SAVE = "save";
  private static final String PLAY_ON_ALL = "play on all";
  private static final String ON_ALL = "on all";
  private static final String PLAY = "play";
  private static final String PLAY_ON_ACTIVE = "play on active";
  private static final String CANNOT_LOAD_SCRIPT = "cannot load script";
  private static final String CANNOT_SAVE_SCRIPT = "cannot save script";
  private static final String CANNOT_START_RECORDING = "cannot start recording";
  private static final String CANNOT_PLAY_SCRIPT = "cannot play script";
  private static final String UNTITLED = "untitled";

  /**
   * recStop serves as both record and stop button; its action command, not its label text, decides
   * which handler runs.
   */
  private final JButton load, save, recStop, play, playAll;
  /**
   * The selected entry is the one that play, play-all and save act on.
   */
  private final JComboBox<PlayerItem> script = new JComboBox<PlayerItem>();
  private ScriptRecorder recorder;
  /**
   * Numbers recorded scripts; the post-increment in doStop names the first recording "untitled1",
   * the second "untitled2", and so on.
   */
  private int nextUntitledId = 1;

  public ScriptRecorderExtension(final Mediator mediator) {
    super(mediator);
    recStop = new JButton(ACTION_RECORD);
    recStop.setActionCommand(ACTION_RECORD);
    play = new JButton(PLAY);
    play.setToolTipText(PLAY_ON_ACTIVE);
    // The play buttons and save start disabled; doLoad and doStop enable them once an entry
    // exists.
    play.setEnabled(false);
    playAll = new JButton(ON_ALL);
    playAll.setToolTipText(PLAY_ON_ALL);
    playAll.setEnabled(false);
    load = new JButton(LOAD);
    load.setEnabled(true);
    save = new JButton(SAVE);
    save.setEnabled(false);

    // sets the actions performed by each of the different buttons
    recStop.addActionListener(new ActionListener() {
      @Override
      public void actionPerformed(ActionEvent e) {
        // doRecord and doStop swap the command between ACTION_RECORD and ACTION_STOP, so each
        // click runs the opposite action to the last one.
        switch (e.getActionCommand()) {
          case ACTION_RECORD:
            doRecord(mediator);
            break;
          case ACTION_STOP:
            doStop();
            break;
          default:
            break;
        }
      }
    });

    play.addActionListener(new ActionListener() {
      @Override
      public void actionPerformed(ActionEvent e) {
        doPlay(mediator.getActiveNetwork());
      }
    });

    playAll.addActionListener(new ActionListener() {
      @Override
      public void actionPerformed(ActionEvent e) {
        // Each network is made active before the selected script runs on it, so the script is
        // played on every network in turn.
        for (Network network : mediator.getAllNetworks()) {
          mediator.setActiveNetwork(network);
          doPlay(network);
        }
      }
    });

    load.addActionListener(new ActionListener() {
      @Override
      public void actionPerformed(ActionEvent e) {
        doOpen();
      }
    });

    save.addActionListener(new ActionListener() {
      @Override
      public void actionPerformed(ActionEvent e) {
        doSave();
      }
    });

    // Runs after the buttons are built, because doLoad enables them for each script found.
    initScripts();
  }

  /**
   * The chooser starts in the configured script directory and is limited to XML files; in save
   * mode it also adjusts the file's extension and asks before overwriting an existing file.
   */
  private FileChooser setupChooser(final Mode mode) {
    final FileChooser chooser =
        FileChooserFactory.getChooser(mode, ConfigurationManager.getString(SCRIPT_DIRECTORY));
    final NewExtensionFileFilter filter = new NewExtensionFileFilter("XML files", "xml");
    chooser.addChoosableFileFilter(filter);
    chooser.setFileFilter(filter);
    if (mode == Mode.SAVE) {
      chooser.setAdjustExtensionOnApproval(true);
      chooser.setConfirmOverwritingOnApproval(true);
    }
    return chooser;
  }

  /**
   * Scans the configured directory first, then the working directory, unless both resolve to the
   * same absolute path, so the same scripts are not listed twice. A ConversionException while
   * reading the setting is treated like an unset directory.
   */
  private void initScripts() {
    String dir = null;
    try {
      dir = ConfigurationManager.getString(SCRIPT_DIRECTORY);
    } catch (final ConversionException e) {
      // that is ok
    }
    if (dir != null) {
      // listFiles returns null when the path is not a readable directory, hence the check.
      final File[] files = new File(dir).listFiles();
      if (files != null) {
        addScripts(files);
      }
    }

    final File def = new File(".");
    // only if the paths are not equal,
    if (dir == null || !def.getAbsolutePath().equals(new File(dir).getAbsolutePath())) {
      // use the default location:
      final File[] files = def.listFiles();
      if (files != null) {
        addScripts(files);
      }
    }
  }

  private void addScripts(final File[] files) {
    for (final File file : files) {
      // The match is case-sensitive on ".xml"; files that cannot be opened or parsed are skipped
      // silently here, whereas doOpen reports them.
      if (file.getName().endsWith(".xml")) {
        try {
          doLoad(file);
        } catch (FileNotFoundException | InvalidScriptException e) {
          // do nothing, we simply do not add that invalid script.
        }
      }
    }
  }

  private void error(final String message, final Exception e) {
    // The dialog body is the exception's message and its title is the given text; the same text is
    // logged along with the exception.
    JOptionPane.showMessageDialog(mediator.getWindow(), e.getMessage(), message,
        JOptionPane.ERROR_MESSAGE);
    logger.error(message, e);
  }

  private void addScript(final PlayerItem script) {
    this.script.addItem(script);
    // Selecting the new entry makes a freshly loaded or recorded script the one that is played or
    // saved next.
    this.script.setSelectedItem(script);
  }

  private void doOpen() {
    try {
      final FileChooser chooser = setupChooser(Mode.OPEN);
      final Result res = chooser.showDialog(mediator.getWindow());
      if (res != Result.APPROVE) {
        return;
      }
      final File f = chooser.getSelectedFile();
      final String filePath = f.getParent();
      if (filePath != null) {
        // The folder is stored before loading, so the setting changes even when the chosen file
        // then fails to load.
        ConfigurationManager.setProperty(SCRIPT_DIRECTORY, filePath);
      }
      doLoad(f);
    } catch (InvalidScriptException | FileNotFoundException e) {
      error(CANNOT_LOAD_SCRIPT, e);
    }
  }

  private void doLoad(final File f) throws InvalidScriptException, FileNotFoundException {
    // The player parses the stream here; an invalid script throws before any entry is added or any
    // button changes.
    final ScriptPlayer player = new ScriptPlayer(mediator, new FileInputStream(f));
    // add the script to the JComboBox
    addScript(new PlayerItem(f.getName(), player));
    play.setEnabled(true);
    playAll.setEnabled(true);
    load.setEnabled(true);
    save.setEnabled(true);
  }

  private void doSave() {
    final FileChooser chooser = setupChooser(Mode.SAVE);
    final Result res = chooser.showDialog(mediator.getWindow());
    if (res != Result.APPROVE) {
      return;
    }

    try {
      final File f = chooser.getSelectedFile();
      // Writes the selected entry's script to the chosen file.
      final PlayerItem item = (PlayerItem) script.getSelectedItem();
      item.getPlayer().getScript().writeTo(new FileOutputStream(f));
      // An untitled entry is replaced by reloading the saved file, so it takes the file's name;
      // for example "untitled2" saved as run.xml becomes "run.xml". Other entries stay as they
      // are.
      if (item.getName().startsWith(UNTITLED)) {
        script.removeItem(item);
        doLoad(f);
      }
    } catch (final IOException | InvalidScriptException e) {
      error(CANNOT_SAVE_SCRIPT, e);
    }
  }

  /**
   * A new recorder is built for each recording; the combo box and the other buttons stay disabled
   * until doStop, so the selection cannot change mid-recording.
   */
  private void doRecord(final Mediator mediator) {
    try {
      // starts recording
      recorder = new ScriptRecorder(mediator);
      recorder.setActive(true);
      // changes the components of the menu to the recording-time designs
      script.setEnabled(false);
      recStop.setText(ACTION_STOP);
      recStop.setActionCommand(ACTION_STOP);
      load.setEnabled(false);
      save.setEnabled(false);
      play.setEnabled(false);
      playAll.setEnabled(false);
    } catch (final InvalidScriptException e) {
      error(CANNOT_START_RECORDING, e);
    }
  }

  /**
   * Restores the normal controls and turns the finished recording into a new entry, which
   * addScript then selects.
   */
  private void doStop() {
    // changes the components of the menu to the normal designs
    script.setEnabled(true);
    recStop.setText(ACTION_RECORD);
    recStop.setActionCommand(ACTION_RECORD);
    load.setEnabled(true);
    save.setEnabled(true);
    play.setEnabled(true);
    playAll.setEnabled(true);

    // stops recording
    recorder.setActive(false);
    final Script script = recorder.getScript();
    ScriptRecorderExtension.this.addScript(new PlayerItem(UNTITLED + nextUntitledId++,
        new ScriptPlayer(script)));
  }

  /**
   * Every control, including recStop, is disabled for the run; the finally block re-enables them
   * whether the script finishes or throws InvalidScriptException.
   */
  private void doPlay(final Network n) {
    // while the repeatable recording is being played, the components
    // in the menu will be disabled
    script.setEnabled(false);
    recStop.setEnabled(false);
    load.setEnabled(false);
    save.setEnabled(false);
    play.setEnabled(false);
    playAll.setEnabled(false);
    try {
      // An entry without a player is skipped, and the controls are still restored.
      if (((PlayerItem) script.getSelectedItem()).getPlayer() != null) {
        ((PlayerItem) script.getSelectedItem()).getPlayer().runScript(n);
      }
    } catch (InvalidScriptException e) {
      error(CANNOT_PLAY_SCRIPT, e);
    } finally {
      // after the repeatable recording has been played the components in the
      // menu will
      // be enabled again
      script.setEnabled(true);
      recStop.setEnabled(true);
      load.setEnabled(true);
      save.setEnabled(true);
      play.setEnabled(true);
      playAll.setEnabled(true);
    }
  }

  @Override
  public void addToolbarIcons(final JToolBar toolbar) {
    toolbar.addSeparator();
    toolbar.add(script);
    toolbar.add(load);
    toolbar.add(save);
    toolbar.add(recStop);
    toolbar.add(play);
    toolbar.add(playAll);
  }

  @Override
  public String getID() {
    return "scriptrecorder";
  }

  @Override
  public String getFriendlyName() {
    return "script recorder (demo)";
  }

  @Override
  public String getRequiredCaldeniaVersion() {
    // The running version is quoted as a regex literal, so only that exact version string matches.
    return Pattern.quote(ConfigurationManager.getCaldeniaVersion());
  }

  /**
   * Pairs a display name with its player; toString supplies the text the combo box shows.
   */
  private static class PlayerItem {
    final String name;
    final ScriptPlayer player;

    public PlayerItem(final String name, final ScriptPlayer player) {
      this.name = name;
      this.player = player;
    }

    public String getName() {
      return name;
    }

    public ScriptPlayer getPlayer() {
      return player;
    }

    @Override
    public String toString() {
      return name;
    }

  }
}
