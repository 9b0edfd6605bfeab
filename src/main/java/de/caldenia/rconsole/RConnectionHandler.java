/*
 * Keeps one static RConnection to an Rserve server and hands it out through getRConnection. A
 * connection that fails a "1+1" round-trip is replaced, and listeners are notified. Creating a
 * connection can launch Rserve through the R command resolved by getRCMD, wait for the process,
 * then retry connecting. On failure it opens an install dialog and tries once more. Process checks
 * and kills use tasklist/taskkill on Windows and ps/pkill elsewhere. A shutdown hook registered on
 * the first getRConnection call closes the connection.
 */
package de.caldenia.rconsole;

import de.caldenia.base.Mediator;
import de.caldenia.base.OperatingSystem;
import de.caldenia.rconsole.commands.InstallDialog;
import de.caldenia.rconsole.gui.RSendReceiveComponent;
import de.caldenia.util.ConfigurationManager;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.LinkedList;

import javax.swing.JOptionPane;

import org.apache.commons.configuration2.Configuration;
import org.apache.log4j.Logger;
import org.rosuda.REngine.REngineException;
import org.rosuda.REngine.Rserve.RConnection;
import org.rosuda.REngine.Rserve.RserveException;

/**
 * this class handles the R connection and initialization
 */
public class RConnectionHandler {
	/**
	 * Used as a dialog title and as the prefix of the IOException message.
	 */
	private static final String R_CONNECT_ERROR = "unable to connect to R: ";
	private static final Logger logger = Logger.getLogger(RConnectionHandler.class);

	/**
	 * Keys looked up in the ConfigurationManager configuration.
	 */
	public static final String R_PROGRAM_PATH = "path to R (if not in path)";
	public static final String USE_R_PATH = "use R in system path";
	public static final String USE_RSERVE = "use Rserve (windows)";
	public static final String DONT_START_RSERVE = "<html>use external R instance:</html>";
	public static final String RSERVER = "servername or ip";
	public static final String RPORT = "port";
	public static final String CUSTOM_LIBLOC = "library path (NULL uses system path)";

	/**
	 * Null before the first getRConnection call, after shutdownRConnection and whenever creation
	 * failed.
	 */
	private static RConnection m_rEngine = null;

	/**
	 * Notified only when an existing connection is found dead, not on the first connect.
	 */
	private static LinkedList<RReconnectionListener> m_reconListeners = new LinkedList<RReconnectionListener>();

	private static boolean shutdownHookAdded = false;

	/**
	 * delivers an RConnection.
	 * 
	 * @return RConnection
	 */
	public static RConnection getRConnection() {
		// isConnected evaluates an expression in R, so every call costs one round-trip.
		if (null != m_rEngine && isConnected()) {
			return m_rEngine;
		} else if (null != m_rEngine) {
			JOptionPane
					.showMessageDialog(
							null,
							"Not connected with R.\nNew connection will be set up but current R workspace can not be reloaded.",
							"R-connection error", JOptionPane.ERROR_MESSAGE);
			for (RReconnectionListener l : m_reconListeners) {
				l.reconnectionEvent();
			}
		}
		// May be null when both attempts failed, in which case callers receive null.
		m_rEngine = createRConnection();
		RSendReceiveComponent.updateConnectionState();

		// Registered once per JVM. At exit Rserve is killed only when DONT_START_RSERVE is not set,
		// default not set.
		if (!shutdownHookAdded) {
			Runtime.getRuntime().addShutdownHook(new Thread(new Runnable() {
				@Override
				public void run() {
					RConnectionHandler.shutdownRConnection(!ConfigurationManager.getConfig().getBoolean(DONT_START_RSERVE, false));
				}
			}));
			shutdownHookAdded = true;
		}
		return m_rEngine;
	}

	/**
	 * Does nothing unless an Rserve process is seen; with killRserve false, only the client
	 * connection is closed.
	 */
	public static void shutdownRConnection(boolean killRserve) {
		try {
			if (isProcessRunning("Rserve")) {
				try {
					if (null != m_rEngine) {
						// shutdown() asks the server to stop and needs the still-open connection,
						// so it comes before close().
						if(killRserve)
							m_rEngine.shutdown();
						m_rEngine.close();
						m_rEngine = null;
					}
				} catch (REngineException e) {
					logger.error("problem with Rserve shutdown: " + e.getMessage(), e);
				}
				// The process kill runs even when no connection object is held, as long as a
				// process is listed.
				if (killRserve)
					killProcessRunning("Rserve");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static void addReconnectionListener(RReconnectionListener listener) {
		m_reconListeners.add(listener);
	}

	/**
	 * returns true, if there exist a (working) Rconnection
	 */
	public static boolean isConnected() {
		if (null != m_rEngine) {
			try {
				// Any exception, whether a closed socket or an R error, makes the connection count
				// as not working.
				m_rEngine.parseAndEval("1+1").asInteger();
				return true;
			} catch (Exception e) {
				return false;
			}
		} else
			return false;
	}

	/**
	 * Two attempts in total: after the first fails, the install dialog for Rserve and igraph is
	 * opened, and a second failure returns null after an error message.
	 */
	private static RConnection createRConnection() {
		try {
			return tryCreate();
		} catch (Exception ex) {
			new InstallDialog(Mediator.getInstance().getMainFrame(), "Rserve,igraph");
			try {
				return tryCreate();
			} catch (Exception e) {
				// unable to connect to R
				JOptionPane
						.showMessageDialog(
								null,
								"<html>caldenia is unable to connect to R.<br>Please check the \"R - connection\"-tab in the options.<p> If you configured for manual start of R, make sure that R is started.<br>If this is your first connection attempt, please try to reconnect.</html>",
								"R - unable to connect", JOptionPane.ERROR_MESSAGE);
				return null;
			}
		}
	}

	/**
	 * Starts R with Rserve from a fixed Windows path and echoes its standard output, then its
	 * error output.
	 */
	public static void main(String[] args) {
		String command = "\"C:\\Program Files\\R\\R-3.0.1\\bin\\R\" --slave -e library(Rserve);Rserve(args='--vanilla')";
		try {
			Process process = Runtime.getRuntime().exec(command);
			BufferedReader standardOutput = new BufferedReader(new InputStreamReader(process.getInputStream()));

			String a = "";
			while (null != (a = standardOutput.readLine()))
				System.out.println(a);

			standardOutput = new BufferedReader(new InputStreamReader(process.getErrorStream()));
			System.out.println("-- err");
			a = "";
			while (null != (a = standardOutput.readLine()))
				System.out.println(a);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public static String getRCMD(boolean isSilent) {
		Configuration config = ConfigurationManager.getConfig();
		String dirString = config.getString(R_PROGRAM_PATH);
		// A missing setting stays null, while an empty one becomes "." so the working directory is
		// used.
		if (null == dirString || dirString.isEmpty())
			if (null == dirString) {
				dirString = null;
			} else {
				dirString = ".";
			}
		boolean isPathSet = config.getBoolean(USE_R_PATH, true);
		boolean isWindows = Mediator.whichOS() == OperatingSystem.WINDOWS;
		// On Windows with the system path option, the registry lookup replaces any configured
		// directory.
		if (isPathSet && isWindows)
			dirString = RegQuery.getRBinPath();
		File dir = (dirString == null) ? null : new File(dirString);

		String r = "R";
		// Plain "R" is kept, so the executable is found through the system path.
		if (isPathSet && (!isWindows || dir == null)) {

		} else if (null == dir || !dir.exists()) {
			if (!isSilent)
				JOptionPane.showMessageDialog(null, "There is no directory \"" + dir + "\".", R_CONNECT_ERROR,
						JOptionPane.ERROR_MESSAGE);
			// null signals an unusable directory; a dialog is shown unless isSilent.
			return null;
		} else {
			r = "\"" + dir.getAbsolutePath() + System.getProperty("file.separator") + "R" + "\"";
		}
		return r;
	}

	/**
	 * Launches Rserve only when manual start is off and no Rserve process is listed; otherwise it
	 * connects once without probing, and errors propagate.
	 */
	private static RConnection tryCreate() throws RserveNotFoundException, IOException, InterruptedException,
			RserveException {
		logger.info("connecting to R");
		Configuration config = ConfigurationManager.getConfig();
		boolean isManualStart = config.getBoolean(DONT_START_RSERVE, false);
		if (!isManualStart && !isProcessRunning("Rserve")) {
			// The port comes from the configuration, defaulting to 6311, the same value used for
			// connecting below.
			String command = RConnectionHandler.getRCMD(false) + " --slave -e library(Rserve);Rserve(port=" + config.getInt(RPORT, 6311) + ",args='--vanilla')";
			Process process = Runtime.getRuntime().exec(command);
			if (Mediator.whichOS() != OperatingSystem.WINDOWS) {
				process.waitFor();
			} else {
				// wait for a maximum of 5 seconds until Rserve is running
				long time = System.currentTimeMillis();
				// Polls every 100 ms for at most 5 seconds.
				while (((System.currentTimeMillis() - time) < 5000) && !isProcessRunning("Rserve")) {
					Thread.sleep(100);
				}
				if (!isProcessRunning("Rserve"))
					throw new RserveNotFoundException();
			}
			// Up to 10 attempts 100 ms apart, about one second. It then throws an IOException.
			int c = 10;
			while (--c >= 0) {
				try {
					RConnection connect = new RConnection(config.getString(RSERVER, "localhost"), config.getInt(RPORT, 6311));
					connect.parseAndEval("1+1").asInteger();
					logger.info("connected to R");
					return connect;
				} catch (Exception e) {
					// ignored, try again
				}
				Thread.sleep(100);
			}
			throw new IOException(R_CONNECT_ERROR + "no connection to Rserve after 10 attempts");
		} else // Rserve is already running (or was started manually)
			return new RConnection(config.getString(RSERVER, "localhost"), config.getInt(RPORT, 6311));
	}

	public static boolean isProcessRunning(String name) throws IOException {
		Process process;
		if (Mediator.whichOS() == OperatingSystem.WINDOWS) {
			process = Runtime.getRuntime().exec("tasklist");
		} else {
			process = Runtime.getRuntime().exec("ps -e");
		}
		BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()));
		String line;
		while ((line = reader.readLine()) != null) {
			// && binds tighter than ||: on Windows a name anywhere in the line matches, elsewhere
			// the line must end with the name.
			if (Mediator.whichOS() == OperatingSystem.WINDOWS && line.contains(name) || line.endsWith(name))
				return true;
		}
		return false;
	}

	/**
	 * Issues the kill command without waiting for it to finish; on Windows it forces termination
	 * of name + ".exe".
	 */
	public static void killProcessRunning(String name) throws IOException {
		if (Mediator.whichOS() == OperatingSystem.WINDOWS) {
			Runtime.getRuntime().exec("taskkill /F /IM " + name + ".exe");
		} else {
			Runtime.getRuntime().exec("pkill " + name);
		}
	}

}
