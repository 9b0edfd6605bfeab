/*
 * Provides three console commands, built once into a shared static array indexed by SEND, LOAD and
 * LSIGRAPH. They send the active network to R under a given name, load a named R graph, and list R
 * objects whose class is igraph. Each command gets an Rserve connection from RConnectionHandler,
 * makes sure igraph can be loaded through loadLibs, and reports through the callback's result
 * fields plus failed or done. loadLibs falls back to the blocking InstallDialog when
 * require(igraph) does not succeed.
 */
package de.caldenia.rconsole.commands;

import de.caldenia.base.Mediator;
import de.caldenia.rconsole.RConnectionHandler;
import de.caldenia.rconsole.RHelper;
import de.caldenia.rconsole.generalConsole.ConsoleWriter;

import java.util.LinkedList;

import org.apache.log4j.Logger;
import org.rosuda.REngine.REXP;
import org.rosuda.REngine.REXPMismatchException;
import org.rosuda.REngine.REngineException;
import org.rosuda.REngine.Rserve.RConnection;
import org.rosuda.REngine.Rserve.RserveException;

public class NetworkCMDs {

	private static final Logger logger = Logger.getLogger(NetworkCMDs.class);
	static final String IGRAPH_REP = "http://cran.rakanu.com/";

	/**
	 * Slot indices into m_commands; loadNetMoveCommands fills exactly these three slots.
	 */
	public static final int SEND = 0, LOAD = 1, LSIGRAPH = 2;

	public static VisRCommand<String[]> send() {
		return getNetworkMoveCommand(SEND);
	}

	public static VisRCommand<String> load() {
		return getNetworkMoveCommand(LOAD);
	}

	public static VisRCommand<LinkedList<String>> list() {
		return getNetworkMoveCommand(LSIGRAPH);
	}

	@SuppressWarnings("unchecked")
	public static <T> VisRCommand<T> getNetworkMoveCommand(int cmd) {
		// Built on the first request and then reused, so every caller shares the same command
		// objects.
		if (m_commands == null) {
			m_commands = loadNetMoveCommands();
		}
		return (VisRCommand<T>) m_commands[cmd];
	}

	/**
	 * Null until the first access, then holds the three commands.
	 */
	private static VisRCommand<?>[] m_commands;

	@SuppressWarnings("rawtypes")
	public static VisRCommand<?>[] getNetMoveCommands() {
		if (m_commands == null) {
			m_commands = loadNetMoveCommands();
		}
		return m_commands;
	}

	/**
	 * loads the network commands from caldeniaR
	 */
	@SuppressWarnings("rawtypes")
	private static VisRCommand<?>[] loadNetMoveCommands() {
		VisRCommand[] commands = new VisRCommand[3];

		// send Network:
		commands[SEND] = new VisRCommand<String[]>() {
			@Override
			public void executeCMD(Mediator med, String[] args, CommandCallBack<? super String[]> returnPlace, ConsoleWriter writer,
					ConsoleWriter errWriter) {
				// script: (sends the active caldenia-Net to R)
				if (args.length == 1) {
					// The single argument is the name the network gets in R.
					String RName = args[0];

					if (med.getActiveNetwork() != null) {

						RConnection RC = RConnectionHandler.getRConnection();

						if (RC == null) {
							writer.write("ERROR: Rconnection could not be established try again or change settings.");
							returnPlace.failed();
							return;
						}

						// load needed libraries:
						loadLibs(med, RC);

						// send Network
						try {
							// Set before the transfer, which receives the callback itself; reset
							// to an empty string if the transfer throws.
							returnPlace.returnString = "done";
							RHelper.transferNetwork(med, RName, med.getActiveNetwork(), RC, writer, errWriter, returnPlace);
						} catch (REngineException e) {
							e.printStackTrace();
							returnPlace.returnString = "";
							returnPlace.failed();
						}
					} else {
						writer.write("ERROR: there is no active network to transmit");
						returnPlace.failed();
					}
				} else {
					writer.write("ERROR: missing first parameter (r_NetName)");
					returnPlace.failed();
				}
			}

			@Override
			public String getCMD_name() {
				// TODO test
				return "sendActiveNet";
			}
		};

		// loads an igraph from r:
		commands[LOAD] = new VisRCommand<String>() {
			@Override
			public void executeCMD(Mediator med, String[] args, CommandCallBack<? super String> returnPlace, ConsoleWriter writer,
					ConsoleWriter errWriter) {

				// script: (loads an igraph from r)
				if (args.length == 1) {
					String igraphName = args[0];

					// Without a connection, getRConnection is called to set one up, but failure
					// and empty results are still reported, so nothing is loaded on this run.
					if (!RConnectionHandler.isConnected()) {
						errWriter.write("WARNING: Stopped loading. No active connection to R could be found. A new connection will be established.");
						RConnectionHandler.getRConnection();
						returnPlace.returnString = "";
						returnPlace.returnObject = "";
						returnPlace.failed();
						return;
					}

					RConnection RC = RConnectionHandler.getRConnection();

					if (RC == null) {
						writer.write("ERROR: Rconnection could not be established try again or change settings.");
						returnPlace.failed();
						return;
					}

					// load needed libraries:
					loadLibs(med, RC);

					// load network
					returnPlace.returnString = "done";
					// Results are filled in before loadNetwork, which is handed the callback.
					returnPlace.returnObject = "Network " + igraphName + " loaded";
					RHelper.loadNetwork(med, RC, igraphName, writer, errWriter, returnPlace);

				} else {
					writer.write("ERROR: missing first parameter (r_NetName)");
					returnPlace.failed();
				}

			}

			@Override
			public String getCMD_name() {
				return "loadNet";
			}
		};

		// lists loaded igraph from r
		commands[LSIGRAPH] = new VisRCommand<LinkedList<String>>() {
			@Override
			public void executeCMD(Mediator med, String[] args, CommandCallBack<? super LinkedList<String>> returnPlace, ConsoleWriter writer, ConsoleWriter errWriter) {
				RConnection RC = RConnectionHandler.getRConnection();

				if (RC == null) {
					writer.write("ERROR: Rconnection could not be established try again or change settings.");
					returnPlace.failed();
					return;
				}

				// load needed libraries:
				loadLibs(med, RC);

				// script: (lists all igraphs loaded from r)
				String script = "ls()[which(unlist(lapply(ls(), function(x) class(get(x))[[1]]))==\"igraph\")]";
				String graphs = "";
				LinkedList<String> netnames = null;
				REXP result;
				try {
					result = RC.parseAndEval(script);
					netnames = new LinkedList<String>();
					if (result.asStrings().length > 0) {
						for (String s : result.asStrings()) {
							netnames.add(s);
							graphs += "\"" + s + "\" ";
						}
					}

				} catch (REngineException e) {
					writer.write("something went wrong");
					returnPlace.failed();
					e.printStackTrace();
					return;
				} catch (REXPMismatchException e) {
					writer.write("something went wrong");
					returnPlace.failed();
					e.printStackTrace();
					return;
				}

				// done is called only here, after the names were read without an exception.
				returnPlace.returnString = graphs;
				returnPlace.returnObject = netnames;
				returnPlace.done();
			}

			@Override
			public String getCMD_name() {
				// TODO test
				return "lsIGraph";
			}
		};
		return commands;
	}

	/**
	 * loads the libraries needed for caldeniaR.
	 */
	public static boolean loadLibs(Mediator VisoR, RConnection RC) {
		// Without a connection nothing is tried and false is returned.
		if (RC == null)
			return false;
		// load needed libraries:
		REXP test = null;
		try {
			// first try: (if igraph & Rserve are already installed)
			try {
				// An RserveException leads to one retry; if that fails too, test stays null and
				// control falls through to the install dialog.
				test = RC.eval("require(igraph)");
			} catch (RserveException e) {
				try {
					test = RC.eval("require(igraph)");
				} catch (RserveException e1) {
				}
			}
			// second try (if igraph is already installed)
			if ((test != null) && (test.asInteger() == 1)) {
				// nothing just continue
				return true;
			}

			// Blocks until the user closes the modal dialog.
			new InstallDialog(VisoR.getMainFrame(), "igraph");
			// third try (after installation)
			try {
				// After the dialog, true is returned whenever the require call is evaluated
				// without an exception, whatever R answers; a second RserveException reaches the
				// outer catch and yields false.
				test = RC.eval("require(igraph)");
				return true;
			} catch (RserveException e) {
				test = RC.eval("require(igraph)");
				return true;
			}

		} catch (REXPMismatchException e) {
			// Errors are only logged; the method then returns false.
			logger.error("required R library could not be loaded/installed: " + e.getMessage());
		} catch (RserveException e) {
			logger.error("required R library could not be loaded/installed: " + e.getMessage());
		}

		return false;
	}

}
