/*
 * Holds the R connection used for RSiena and turns a network collection into the RSiena data and
 * effects objects in R. The constructor registers the instance that getInstance hands out.
 * getInstance reconnects through connect and loadLibraries while either flag is false, and it
 * returns null if that still fails. createSienaDataObject must run before calculate or simulate,
 * because it creates the EffectsWrapper they use and opens the effects dialog. All R objects are
 * named after the cleaned project name, which follows the active network collection, so
 * RSienaSimulator finds the same .sienaData and .effects objects.
 */
package de.caldenia.rSiena;

import de.caldenia.base.Mediator;
import de.caldenia.base.Network;
import de.caldenia.collections.NetworkCollection;
import de.caldenia.gui.window.DialogType;
import de.caldenia.rSiena.gui.SienaCard;
import de.caldenia.rSiena.gui.SienaDialog;
import de.caldenia.rconsole.RConnectionHandler;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import javax.swing.JOptionPane;

import org.apache.log4j.Logger;
import org.rosuda.REngine.REXPMismatchException;
import org.rosuda.REngine.REngineException;
import org.rosuda.REngine.Rserve.RConnection;

/**
 * This class controls the connection between caldenia and R.
 * 
 * It initiates the data exchange between caldenia and R as well as the calculation
 * (see also {@link EstimationTask} and {@link EffectsWrapper}).
 * 
 * {@link #loadLibraries()} is used to load Siena into R if it was not loaded
 * before and installs that library if necessary.
 */

public class SienaConnector {

	private static final Logger logger = Logger.getLogger(SienaConnector.class);

	/**
	 * Fetched from RConnectionHandler anew on each connect call, and every R command of this class
	 * goes through it.
	 */
	private RConnection m_rEngine;

	/**
	 * Cached result of the last connect, while isConnected checks the live connection instead.
	 */
	private boolean m_connected;

	/**
	 * Set only by loadLibraries, and true once every required package could be loaded.
	 */
	private boolean m_librariesLoaded;

	private SienaCard m_sienaCard;

	private SienaDialog m_sienaDialog;

	/**
	 * Assigned only in createSienaDataObject, and calculate and simulate dereference it, so they
	 * need that call first.
	 */
	private EffectsWrapper m_effectWrap;

	// used for status output, dialogs and tasks
	private final Mediator m_mediator;

	// stores the active network collection which Siena is applied to
	private NetworkCollection m_activeNetworkCollection;

	// specifies the path of the caldenia project
	private String m_projectPath;

	// specifies the name of the caldenia project
	private String m_projectName;

	// Name of the network to be transferred into R
	public static final String NETWORK_NAME = "network";

	// instance of this class
	private static SienaConnector instance;

	/**
	 * Retries connect whenever the cached flags report a missing connection or missing packages,
	 * which may show error dialogs, and callers get null if the retry fails. instance is set only
	 * in the constructor, so one must have run.
	 */
	public static SienaConnector getInstance() {
		if (!instance.m_connected || !instance.m_librariesLoaded) {
			instance.connect();
		}
		return instance.m_connected && instance.m_librariesLoaded ? instance
				: null;
	}


	/**
	 * The project path starts as the JVM working directory and is later used as the R working
	 * directory and as the plot location.
	 */
	public SienaConnector(Mediator mediator) {
		m_mediator = mediator;
		m_projectPath = new File(System.getProperty("user.dir"))
				.getAbsolutePath();
		// The newest instance replaces any earlier one returned by getInstance.
		instance = this;
	}

	private void loadLibraries() {
		final String[] libs = {
				"xtable", "snow", "network", "rlecuyer", "RSiena" };

		m_mediator.getWindow().setStatus("check/installing libraries");

		// Appended to install.packages calls, it supplies the repos argument and the closing
		// parenthesis.
		String repos = " repos='https://cran.r-project.org')";
		boolean ok = true;
		String notInstalledLibs = "";

		// load xtable & loop through other libraries
		try {

			// xtable is required once up front with its result and errors ignored, and the loop
			// below requires it again and decides success.
			JRIhelper.isTrue(m_rEngine.parseAndEval("require(" + libs[0]
					+ ")"));

		} catch (REngineException | REXPMismatchException e) {
			// Do nothing
		}

		for (String lib : libs) {
			boolean noLibrary = false;
			try {
				// In R, require returns FALSE for a missing package instead of failing, so a
				// missing package is installed from CRAN and required again. Only the second
				// result counts.
				noLibrary = !JRIhelper.isTrue(m_rEngine
						.parseAndEval("require(" + lib + ")"));
				if (noLibrary) {
					m_rEngine
							.parseAndEval("install.packages('" + lib + "', "
									+ repos);
					logger.error("installing " + lib
							+ "... (this might take some time)");
					noLibrary = !JRIhelper.isTrue(m_rEngine
							.parseAndEval("require(" + lib + ")"));
				}
			} catch (REngineException | REXPMismatchException e) {
				// Any R error counts the package as missing.
				noLibrary = true;
				logger.error("error while requiring " + lib + ": "	+ e.getMessage());
			}
			if (noLibrary) {
				// ok doubles as a first-entry flag, so failed names are joined with commas. For
				// example, failing snow and rlecuyer gives snow, rlecuyer.
				if (ok) {
					ok = false;
				} else {
					notInstalledLibs += ", ";
				}
				notInstalledLibs += lib;
			}
		}
		// One failed package clears both flags, so the next getInstance or connect tries the whole
		// setup again.
		if (!ok) {
			m_librariesLoaded = false;
			m_connected = false;
			m_mediator.getWindow().setStatus("could not establish R connection");

			JOptionPane.showMessageDialog(null, "Error: Packages "
					+ notInstalledLibs + " could not be installed.",
					"R error", JOptionPane.ERROR_MESSAGE);
			return;
		}
		m_librariesLoaded = true;
		m_mediator.getWindow().setStatus("R connection established");
	}

	public boolean librariesLoaded() {
		return m_librariesLoaded;
	}

	public boolean createSienaDataObject(NetworkCollection nc,
			LinkedList<String> varCovars, LinkedList<String> catCovars,
			LinkedList<String> beh, LinkedList<String> varCovarsNotCentered, 
			 LinkedList<String> catCovarsNotCentered, String auxDepName,
			String auxIndName) {

		// Reconnects and re-checks the packages on every call, so the flags below reflect the
		// current state.
		connect();
		if (m_connected && m_librariesLoaded) {

			List<Network> networks = nc.getNetworks();

			// check if network collection has more than one network and nodes
			if (networks.size() > 1 && (networks.get(0).nodeCount() > 0)) {

				try {
					// The path is converted to forward slashes and set as the R working directory,
					// so files written by R, such as the report, land in the project folder.
					setRWorkingDir(m_projectPath);
				} catch (Exception e1) {
					JOptionPane
							.showMessageDialog(
									null,
									"Could not set working directory in R.\n"
											+ m_projectPath,
									"R error", JOptionPane.ERROR_MESSAGE);
					e1.printStackTrace();
					return false;
				}

				// siena data object in R
				String dataObject = getCleanedProjectName()+".sienaData" + " <- sienaDataCreate(";
				// Empty defaults keep all six entries of namesCombined present even when a
				// covariate kind is not used.
				String[][] catCovarNames = new String[0][0];
				String[][] varCovarNames = new String[0][0];
				String[][] behNames = new String[0][0];
				String[][] catCovarNamesNotCentered = new String[0][0];
				String[][] varCovarNamesNotCentered = new String[0][0];

				String[][] networkNames = new String[2][1]; // [0][0] name of the network object in R; [1][0] network name
				networkNames[1][0] = NETWORK_NAME;

				// createRNetworks builds the dependent network object in R and returns its R name,
				// which becomes the first argument of sienaDataCreate.
				networkNames[0][0] = DataTransmitter.createRNetworks(networks, auxDepName, auxIndName, m_rEngine);
				dataObject += networkNames[0][0];

				// Each creator returns the R names of the objects it built in row 0, and each name
				// is appended as a further argument, giving for example X.sienaData <-
				// sienaDataCreate(net,beh1,cov1).
				if (beh.size() > 0) {
					behNames = DataTransmitter.createRBehavior(networks, beh, m_rEngine);
					for (String behName : behNames[0]) {
						dataObject += "," + behName;
					}

				}

				// Constant covariates are taken from the first network only, while changing
				// covariates use all networks, and the boolean argument selects centering.
				if (catCovars.size() > 0) {
					catCovarNames = DataTransmitter.createConstRCovar(
							networks.get(0), catCovars, true, m_rEngine);
					for (String catCovarName : catCovarNames[0]) {
						dataObject += "," + catCovarName;
					}
				}
				if (varCovars.size() > 0) {
					varCovarNames = DataTransmitter.createVarRCovar(networks,
							varCovars, true, m_rEngine);
					for (String varCovarName : varCovarNames[0]) {
						dataObject += "," + varCovarName;
					}
				}
				if (catCovarsNotCentered.size() > 0) {
					catCovarNamesNotCentered = DataTransmitter
							.createConstRCovar(networks.get(0),
									catCovarsNotCentered, false, m_rEngine);
					for (String catCovarName : catCovarNamesNotCentered[0]) {
						dataObject += "," + catCovarName;
					}
				}
				if (varCovarsNotCentered.size() > 0) {
					varCovarNamesNotCentered = DataTransmitter.createVarRCovar(
							networks, varCovarsNotCentered, false, m_rEngine);
					for (String varCovarName : varCovarNamesNotCentered[0]) {
						dataObject += "," + varCovarName;
					}
				}
				dataObject += ")";
				
				try{
				// A failed sienaDataCreate ends the call, because the effects object is built from
				// it.
				m_rEngine.parseAndEval(dataObject);
				} catch (REXPMismatchException | REngineException e) {
					JOptionPane.showMessageDialog(null,
							"Could not create a RSiena data object.",
							"R error", JOptionPane.ERROR_MESSAGE);
					logger.error(e);
					return false;
				}
				
				// create an effects object in R
				try{
				String effectsObject = getCleanedProjectName()+".effects" + " <- getEffects(" + getCleanedProjectName()+".sienaData)";
				m_rEngine.parseAndEval(effectsObject);
				} catch (REXPMismatchException | REngineException e) {
					JOptionPane.showMessageDialog(null,
							"Could not create effects object in RSiena.", "R error",
							JOptionPane.ERROR_MESSAGE);
					logger.error(e);
					return false;
				}

				try{
				// A failed report is shown to the user but is not fatal, and the call goes on to
				// the dialog.
				m_rEngine.parseAndEval("print01Report("+getCleanedProjectName()+".sienaData, "+ getCleanedProjectName()+".effects, modelname = '"	+ getCleanedProjectName()+ "')");
				} catch (REngineException | REXPMismatchException e) {
					JOptionPane.showMessageDialog(null,
							"Could not print project report.", "R error",
							JOptionPane.ERROR_MESSAGE);
					logger.error(e);
				}
				
				// show the dialog and load the effects from R
				if (isConnected()) {
					DialogType.RSIENA.showDialog(m_mediator.getWindow());
					m_sienaDialog = (SienaDialog) DialogType.RSIENA.getDialog();
					m_sienaDialog.setConnector(this);

					// The order matters: EffectsWrapper receives network, changing, constant and
					// behaviour names, then the uncentered changing and constant names.
					String[][][] namesCombined = {
							networkNames, varCovarNames, catCovarNames,
							behNames, varCovarNamesNotCentered,
							catCovarNamesNotCentered };
					try {
					
					m_effectWrap = new EffectsWrapper(getCleanedProjectName()+".effects",
							namesCombined, m_rEngine
					);
					m_effectWrap.loadEffectsFromR();

					// Effects loaded from the R effects object go to the dialog, and either R
					// error closes the dialog again and returns false.
					m_sienaDialog.setEffects(m_effectWrap.getCopyOfEffects());
					} catch (REXPMismatchException e) {
						JOptionPane.showMessageDialog(null,
								"Could not get effects object from RSiena.", "R error",
								JOptionPane.ERROR_MESSAGE);
						logger.error(e);
						m_sienaDialog.dispose();
						return false;
					} catch (REngineException e) {
						JOptionPane.showMessageDialog(null,
								"Could not get effects object from RSiena.", "R error",
								JOptionPane.ERROR_MESSAGE);
						logger.error(e);
						m_sienaDialog.dispose();
						return false;
					}

					return true;
				}
				JOptionPane.showMessageDialog(null,
						"R connection interrupted.", "R error",
						JOptionPane.ERROR_MESSAGE);
				return false;

			} else {
				if (networks.size() <= 1) {
					JOptionPane
							.showMessageDialog(
									null,
									" For unsing RSiena, active network collection must consist of more than one network.",
									"data format error",
									JOptionPane.ERROR_MESSAGE);
					return false;
				} else {
					if (networks.get(0).nodeCount() == 0) {
						JOptionPane
								.showMessageDialog(
										null,
										" For unsing RSiena, networks must contain at least one node.",
										"data format error",
										JOptionPane.ERROR_MESSAGE);
						return false;
					}
				}
				return false;

			}

		} else if (!m_connected) {

			JOptionPane
					.showMessageDialog(
							null,
							"Could not connect with R. \nMake sure that R and JRI are installed correctly.",
							"R-Connection Error", JOptionPane.ERROR_MESSAGE);
			return false;
		} else {
			JOptionPane.showMessageDialog(null,
					"Error: Some packages could not be installed.", "R error",
					JOptionPane.ERROR_MESSAGE);
			return false;
		}
	}

	/**
	 * Each backslash becomes a slash, so R does not read it as an escape. For example,
	 * C:\data\proj becomes C:/data/proj, and that converted path is returned.
	 */
	private String setRWorkingDir(String path) throws REngineException, REXPMismatchException {
		String slashApplied = path;
		String rCmd = "";
		for (int i = 0; i < slashApplied.length(); i++) {
			if (slashApplied.charAt(i) == '\\') {
				rCmd += '/';
			} else {
				rCmd += slashApplied.charAt(i);
			}

		}
		m_rEngine.parseAndEval("setwd('" + escapeRString(rCmd) + "')"); // sets the R working directory using "/" as separator
		return rCmd;
	}

	private static String escapeRString(String value) {
		return value.replace("\\", "\\\\").replace("\"", "\\\"").replace("'", "\\'");
	}

	/**
	 * Applies the given effects settings and, if that succeeds, creates the
	 * specified model in RSiena and starts an {@link EstimationTask}.
	 */
	public void calculate(Mediator m, ArrayList<Effect> effs, int subiters,
			int iters, boolean stdInits, boolean useChains, boolean completeCond) {
		// A model is built and a task queued only when changeEffects accepts the edited effects.
		if (m_effectWrap.changeEffects(effs)) {
			// stdInits maps to useStdInits and completeCond maps to maxlike, written as R logical
			// literals.
			String stdInit = "FALSE";
			String maxLike = "FALSE";
			if (stdInits) {
				stdInit = "TRUE";
			}
			if (completeCond) {
				maxLike = "TRUE";
			}

			try {
				m_rEngine.parseAndEval(getCleanedProjectName()+".model <- sienaModelCreate(projname = \""
						+ escapeRString(getProjectName())
						+ "\", useStdInits = "
						+ stdInit
						+ ", n3 = " + iters + ", nsub = "
						+ subiters+ ",maxlike = "+maxLike+")");	
			} catch (REngineException | REXPMismatchException e) {
				JOptionPane.showMessageDialog(null,
						"Could not create specified model in RSiena.",
						"R error", JOptionPane.ERROR_MESSAGE);
				logger.error(e);
			}
			// The task is queued even when model creation failed, right after the error dialog.
			m.getTaskManager().addTask(
					new EstimationTask(m, this, useChains,
							completeCond, iters));

		}

	}

	/**
	 * Applies the given effects settings and, if that succeeds, starts a
	 * {@link SimulationTask}.
	 */
	public void simulate(Mediator m, ArrayList<Effect> effs, int iters,
			boolean initials, boolean dependencies) {
		// No R model is created here, and the SimulationTask receives the iteration count and both
		// flags.
		if (m_effectWrap.changeEffects(effs)) {
			m.getTaskManager().addTask(
					new SimulationTask(m, this, iters, initials,
							dependencies));
		}

	}

	/**
	 * Actually runs the estimation command in R and returns the list with the
	 * effects if everything went fine.
	 */
	public List<Effect> estimateResults(boolean useAlteredEffects,
			boolean checkChainsers) throws SienaDisplayableException {

		// Results go to .ans, or to .chainsans when chains are checked, the same name
		// RSienaSimulator uses for chain sampling, and either one is overwritten.
		String answerName = getInstance().getCleanedProjectName()+".ans";
		try {
			if (checkChainsers) {
				answerName = getInstance().getCleanedProjectName()+".chainsans";
			}
			
			if (Mediator.DEVEL_MODE) {
				m_rEngine.parseAndEval(answerName +
						 " <- siena07(" +
						 getCleanedProjectName()+".model" +
						 ", batch = TRUE, " + 
						 "data="+getCleanedProjectName()+".sienaData" +
						 ", effects="+getCleanedProjectName()+".effects" +
						 ", returnDeps=TRUE)");
			} else {
				m_rEngine.parseAndEval(answerName+" <- siena07("+getCleanedProjectName()+".model, batch = TRUE, data="+getCleanedProjectName()+".sienaData, effects="+getCleanedProjectName()+".effects, returnDeps=TRUE)");				
			}
			
			// The estimates go into the effects, which are returned for the dialog.
			AnswerParser.parseAnswer(answerName, m_effectWrap, m_rEngine, getCleanedProjectName() + "." + NETWORK_NAME);
			return m_effectWrap.getCopyOfEffects();
		} catch (REngineException | REXPMismatchException e) {
			// Any R failure, in siena07 or in parsing the answer, surfaces with this one message.
			throw new SienaDisplayableException("Estimation did not converge.", e);
			}	
		
	}

	/**
	 * Shows a dialog whenever no connection is found, and the packages are checked only when
	 * connected.
	 */
	private void connect() {
		m_rEngine = RConnectionHandler.getRConnection();
		// Needs both a non-null connection and RConnectionHandler reporting a live connection.
		m_connected = m_rEngine != null && RConnectionHandler.isConnected();
		if (m_connected) {
			loadLibraries();
		} else {
			JOptionPane
					.showMessageDialog(
							null,
							"Could not connect with R.\nMake sure that R installed correctly\nand that its path is configured in the caldenia options.",
							"R-Connection Error", JOptionPane.ERROR_MESSAGE);
		}

	}

	public boolean isConnected() {
		return m_rEngine != null && RConnectionHandler.isConnected();
	}

	public EffectsWrapper getEffectsWrapper() {
		return m_effectWrap;
	}

	/**
	 * Builds an R name from the project name. Spaces become underscores, other characters besides
	 * letters, digits, dot and underscore become dots, and a name not starting with a letter gets
	 * a V prefix. For example, 3 waves-A becomes V3_waves.A.
	 */
	public String getCleanedProjectName() {
		String cleanName =getProjectName().replace(" ", "_"); // replace white spaces by "_"
																	
		if (!cleanName.matches("[\\p{Alnum}\\p{Digit}._]*")) { // replace remaining special characters by "."
			
			cleanName = cleanName.replaceAll("[^\\p{Alnum}\\p{Digit}._]", ".");
		}
		// R variable names must start with a letter
		if (!(cleanName.substring(0, 1)).matches("[\\p{Alnum}]") || cleanName.substring(0, 1).matches("[\\p{Digit}]")){
			cleanName = "V" + cleanName;
		}

		return cleanName;
	}

	/**
	 * Registers a {@link SienaCard} at this connector.
	 */
	public void registerSienaCard(SienaCard card) {
		m_sienaCard = card;
	}

	public SienaCard getSienaCard() {
		return m_sienaCard;
	}

	/**
	 * sets the active Network collection and changes the project name
	 * accordingly
	 * 
	 * @param activeNetworkCollection
	 */
	public void setActiveNetworkCollection(NetworkCollection activeNetworkCollection) {
		// Changing the collection renames the project and therefore every R object name built from
		// it.
		this.m_activeNetworkCollection = activeNetworkCollection;
		m_projectName=activeNetworkCollection.getName();
	}

	public NetworkCollection getActiveNetworkCollection() {
		return m_activeNetworkCollection;
	}

	public String getProjectPath() {
		return m_projectPath;
	}

	public void setProjectPath(String projectPath) {
		this.m_projectPath = projectPath;
	}

	public String getProjectName() {
		return m_projectName;
	}

	public void setProjectName(String projectName) {
		this.m_projectName = projectName;
	}

	public SienaDialog getSienaDialog() {
		return m_sienaDialog;
	}
}
