package de.caldenia.rconsole.gui;

import de.caldenia.base.Mediator;
import de.caldenia.rconsole.RConnectionHandler;
import de.caldenia.rconsole.RHelper;
import de.caldenia.rconsole.commands.CommandCallBack;
import de.caldenia.rconsole.commands.NetworkCMDs;
import de.caldenia.rconsole.commands.VisRCommand;
import de.caldenia.rconsole.generalConsole.Console;
import de.caldenia.rconsole.generalConsole.ConsoleWriter;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.HashMap;
import java.util.LinkedList;

import javax.swing.JOptionPane;

/**
 * Singleton that dispatches "caldenia: " commands and R expressions. It writes results through
 * styled ConsoleWriters and notifies command listeners.
 */
public class RConsole {

  /*
   * commandListeners: gets notified if a command (from other sources like the
   * R-command-line or a button) is executed
   */
  LinkedList<ActionListener> m_commandListeners;

  /**
   * @param acL
   */
  public void addCommandListener(ActionListener acL) {
    m_commandListeners.add(acL);
  }

  /*
   * a feedback between getInput and setInput
   */
  private String feedback;

  /**
   * @param mediator
   * @param networkName
   * @param loadedCaldeniaName
   */
  public void loadSelectedNetworkFromR(final Mediator mediator, final String networkName,
      final CommandCallBack<String> loadedCaldeniaName) {
    // A null callback is replaced by a no-op, so executeCMD always gets one.
    CommandCallBack<String> callBack = loadedCaldeniaName;
    if (callBack == null) {
      callBack = new CommandCallBack<String>() {
        @Override
        public void done() {

        }

        @Override
        public void failed() {

        }
      };
    }

    // Echoes the equivalent console command before running it.
    m_visCmdWriter.write(getStringRep(NetworkCMDs.getNetworkMoveCommand(1), new String[] { networkName }));

    NetworkCMDs.load().executeCMD(mediator, new String[] { networkName }, callBack, m_errorWriter, m_warningWriter);
  }

  /**
   * @param mediator
   * @param rVNetwork
   */
  public void sendActiveNetworkToR(final Mediator mediator, final String rVNetwork) {
    // no name specified or existing variable must not be overwritten
    if ((rVNetwork.length() == 0) || nameExists(mediator, rVNetwork)) {
    } else {

      // Reached only for a non-empty name that is either unused or confirmed for overwrite. An
      // empty name is ignored silently.
      m_visCmdWriter.write(getStringRep(NetworkCMDs.getNetworkMoveCommand(0), new String[] { rVNetwork }));
      NetworkCMDs.send().executeCMD(mediator, new String[] { rVNetwork }, new CommandCallBack<String[]>() {

        @Override
        public void done() {
          m_rOutWriter.write(returnString);
          fireCommandExecuted("send active network");
        }

        @Override
        public void failed() {
          m_errorWriter.write("ERROR: no network name specified");

        }
      }, m_errorWriter, m_warningWriter);
    }
  }

  /**
   * 
   * @param mediator
   * @param callBack
   */
  public void getRNetworkList(final Mediator mediator,
      final CommandCallBack<LinkedList<String>> callBack) {
    NetworkCMDs.list().executeCMD(mediator, new String[] {}, callBack, m_errorWriter, m_warningWriter);
  }

  /**
   * @param acL
   */
  public void removeCommandListener(ActionListener acL) {
    m_commandListeners.remove(acL);
  }

  /**
   * @param rVC
   */
  private void fireCommandExecuted(String rVC) {
    // Each listener gets an event with id 0, and the command text as its action command.
    for (ActionListener acL : m_commandListeners) {
      acL.actionPerformed(new ActionEvent(this, 0, rVC));
    }
  }

  private static RConsole instance = null;

  public static RConsole getInstance() {
    if (instance == null) {
      instance = new RConsole();
    }
    return instance;
  }

  private final HashMap<String, VisRCommand<?>> m_Commands;

  /**
   * The trailing space matters. setInput splits on single spaces, so getStringRep output parses
   * back as long as no argument contains a space.
   */
  private static final String CMD_PREFIX = "caldenia: ";

  /**
   * 
   * @param rcmd
   * @param args
   * @return the console representation of the command
   */
  public static String getStringRep(VisRCommand<?> rcmd, String[] args) {
    // For example, a command named "n" with args {"a", "b"} gives "caldenia: n a b".
    String rep = CMD_PREFIX + rcmd.getCMD_name();
    for (String s : args) {
      rep += " " + s;
    }
    return rep;
  }

  /*
   * ConsoleWriter objects
   */
  final ConsoleWriter m_rOutWriter;
  private final ConsoleWriter m_errorWriter;
  private final ConsoleWriter m_warningWriter;
  private final ConsoleWriter m_visCmdWriter;

  /**
   * Constructing the writers registers their styles in the shared consoles. Commands are keyed by
   * name, so a repeated name keeps the last one.
   */
  private RConsole() {
    m_commandListeners = new LinkedList<ActionListener>();

    m_Commands = new HashMap<String, VisRCommand<?>>();
    for (VisRCommand<?> vic : NetworkCMDs.getNetMoveCommands()) {
      m_Commands.put(vic.getCMD_name(), vic);
    }

    m_visCmdWriter = new ConsoleWriter(new Console.ConsoleType[] { Console.ConsoleType.ALL, Console.ConsoleType.CALDENIA },
        "caldeniaInput", new Color(41, 128, 222));
    m_rOutWriter = new ConsoleWriter(new Console.ConsoleType[] { Console.ConsoleType.ALL }, "output", new Color(20, 107, 47));

    m_errorWriter = new ConsoleWriter(new Console.ConsoleType[] { Console.ConsoleType.ALL }, "errors", Color.RED);
    m_warningWriter = new ConsoleWriter(new Console.ConsoleType[] { Console.ConsoleType.ALL }, "warning", Color.getHSBColor(
        17, 213, 120));
  }

  /**
   * 
   * @param mediator
   * @param cmd
   */
  public void setInput(final Mediator mediator, final String cmd) {

    // no libs, no connection?
    if (!NetworkCMDs.loadLibs(mediator, RConnectionHandler.getRConnection())) {
      // Without libraries or a connection, nothing is evaluated.
      m_errorWriter.write("no connection available");
      return;
    }

    if (cmd.startsWith(CMD_PREFIX)) {
      // For example, "caldenia: n a b" gives ["caldenia:", "n", "a", "b"], so the name is parts[1] and
      // the arguments start at index 2. Consecutive spaces yield empty arguments.
      final String[] parts = cmd.split(" ");
      if (m_Commands.containsKey(parts[1])) {
        final String[] cmdArgs = new String[parts.length - 2];
        for (int i = 2; i < parts.length; i++) {
          cmdArgs[i - 2] = parts[i];
        }
        m_Commands.get(parts[1]).executeCMD(mediator, cmdArgs, new CommandCallBack<Object>() {

          @Override
          public void done() {
            m_rOutWriter.write(returnString);
            fireCommandExecuted(cmd);
          }

          @Override
          public void failed() {

          }
        }, m_errorWriter, m_warningWriter);
      } else {
        m_errorWriter.write("unknown VisR command");
      }

    } else {
      /*
       * check if this R-command is an assignment, i.e. if 'cmd' matches
       * "\A(\s)*(\S)+(\s)*<-.*"
       */

      if (cmd.matches("\\A(\\s)*(\\S)+(\\s)*<-.*")) {
        // Assignments are evaluated without printing, so no output is written, but listeners still
        // fire.
        RHelper.returningEval(cmd, RConnectionHandler.getRConnection(), false, m_errorWriter);
        fireCommandExecuted(cmd);
      } else {
        // A null result means there is nothing to show.
        final String output = RHelper.returningEval(cmd, RConnectionHandler.getRConnection(), true, m_errorWriter);
        if (output != null) {
          m_rOutWriter.write(output);
        }
        fireCommandExecuted(cmd);
      }

    }
  }

  /**
   * 
   * @param mediator
   * @param cmd
   */
  public void getInput(final Mediator mediator, final String cmd) {

    // Cleared first, so a failed or silent command leaves feedback empty rather than holding a
    // previous result.
    feedback = "";

    // no libs, no connection?
    if (!NetworkCMDs.loadLibs(mediator, RConnectionHandler.getRConnection())) {
      m_errorWriter.write("no connection available");
    } else {
      if (cmd.startsWith(CMD_PREFIX)) {
        final String[] parts = cmd.split(" ");
        if (m_Commands.containsKey(parts[1])) {
          final String[] cmdArgs = new String[parts.length - 2];
          for (int i = 2; i < parts.length; i++) {
            cmdArgs[i - 2] = parts[i];
          }
          m_Commands.get(parts[1]).executeCMD(mediator, cmdArgs, new CommandCallBack<Object>() {

            @Override
            public void done() {
              // Unlike setInput, the result is stored in feedback instead of being written to the
              // console.
              feedback = returnString;
              fireCommandExecuted(cmd);
            }

            @Override
            public void failed() {

            }
          }, m_errorWriter, m_warningWriter);
        } else {
          m_errorWriter.write("unknown VisR command");
        }

      } else {
        /*
         * check if this R-command is an assignment, i.e. if 'cmd' matches
         * "\A(\s)*(\S)+(\s)*<-.*"
         */

        if (cmd.matches("\\A(\\s)*(\\S)+(\\s)*<-.*")) {
          RHelper.returningEval(cmd, RConnectionHandler.getRConnection(), false, m_errorWriter);
          fireCommandExecuted(cmd);
        } else {
          final String output = RHelper.returningEval(cmd, RConnectionHandler.getRConnection(), true, m_errorWriter);
          if (output != null) {
            feedback = output;
          }
          fireCommandExecuted(cmd);
        }

      }
    }

  }

  /**
   * 
   * @param mediator
   * @param name
   * @return true if the name exists and must not be overwritten
   */
  private boolean nameExists(final Mediator mediator, final String name) {
    // "character(0)" is how R prints an empty character vector, meaning the workspace has no
    // variables.
    getInput(mediator, "ls()");
    if ("character(0)".equals(feedback)) {
      return false;
    }

    // This is a substring test on the printed listing. A name contained in a longer variable name
    // also triggers the dialog.
    if (feedback.contains(name)) {
      final int answer = JOptionPane.showConfirmDialog(null, "There already exists an variable/network\n"
          + "with the given name \"" + name + "\".\nDo you want to overwrite it?", "overwrite existing variable?",
          JOptionPane.YES_NO_OPTION);

      // Only an explicit "No" blocks sending. "Yes" or closing the dialog allows the overwrite.
      if (answer == JOptionPane.NO_OPTION) {
        return true;
      } else {
        return false;
      }
    }

    return false;
  }

}
