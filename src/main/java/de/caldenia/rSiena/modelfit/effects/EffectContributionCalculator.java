/*
 * Reads the estimated parameters, the included effect names and the first observation of the first
 * dependent network from the R workspace of the current project, and works out for every actor how
 * strongly each non-rate effect shapes its next tie change. Statistics are counted on the observed
 * network and again after each single toggle of an outgoing tie. The differences feed a
 * multinomial logit, and the full model is compared with each model that leaves one effect out.
 * The result is plotted in R and returned, so the project's R objects must exist before the call.
 */
package de.caldenia.rSiena.modelfit.effects;

import de.caldenia.rSiena.SienaConnector;
import de.caldenia.rSiena.modelfit.RSienaStatisticsCounter;

import java.io.File;
import java.util.ArrayList;

import org.apache.log4j.Logger;
import org.rosuda.REngine.REXPDouble;
import org.rosuda.REngine.REXPMismatchException;
import org.rosuda.REngine.REXPString;
import org.rosuda.REngine.REngineException;
import org.rosuda.REngine.Rserve.RConnection;

/**
 * How much each evaluation effect of the estimated (chains) model contributes to the actors'
 * choices in the first observed network. For an actor the choice is among changing one of its
 * outgoing ties or nothing, with probabilities proportional to exp(sum_k theta_k * change of the
 * effect statistic). The contribution of effect k is the Kullback-Leibler divergence (an entropy)
 * between these probabilities and those of the model without effect k, divided by the sum over all
 * effects. The contributions are plotted by R into a PDF file.
 */
public class EffectContributionCalculator {

	private static final Logger logger = Logger.getLogger(EffectContributionCalculator.class);

	private final RConnection m_rCon;

	public EffectContributionCalculator(RConnection rCon) {
		m_rCon = rCon;
	}

	/**
	 * Computes the contributions for the model answer "&lt;project&gt;.chainsans" and writes the
	 * plot to "&lt;project&gt;.contributions.pdf" in the given directory.
	 * 
	 * @param path the directory of the plot
	 * @param perActor one stacked bar per actor instead of one bar per effect (mean over actors)
	 * @param legend whether the plot gets a legend of the effects
	 * @return the relative contributions [actor][effect]
	 */
	public double[][] plotEntropyContributions(String path, boolean perActor, boolean legend)
			throws REngineException, REXPMismatchException {
		String name = SienaConnector.getInstance().getCleanedProjectName();
		double[] theta = m_rCon.parseAndEval(name + ".chainsans$theta").asDoubles();
		String[] shortNames = m_rCon.parseAndEval(name + ".effects$shortName[" + name + ".effects$include]").asStrings();
		double[][] matrix = m_rCon.parseAndEval(name + ".sienaData$depvars[[1]][,,1]").asDoubleMatrix();

		// the evaluation effects and their parameters (theta holds the rates as well)
		ArrayList<String> effects = new ArrayList<String>();
		ArrayList<Double> parameters = new ArrayList<Double>();
		// Parameters and names are paired by position, and the loop stops at the shorter array;
		// every name containing Rate is skipped, so five names with two rate effects give three
		// evaluation effects.
		for (int k = 0; k < shortNames.length && k < theta.length; k++) {
			if (!shortNames[k].contains("Rate")) {
				effects.add(shortNames[k]);
				parameters.add(theta[k]);
			}
		}
		String[] effectNames = effects.toArray(new String[effects.size()]);
		int n = matrix.length;
		int[][] adj = new int[n][n];
		for (int i = 0; i < n; i++) {
			for (int j = 0; j < n; j++) {
				// structural values 10/11 count as 0/1, missing values as no tie
				double v = matrix[i][j];
				adj[i][j] = (v == 1 || v == 11) ? 1 : 0;
			}
		}

		double[][] contributions = new double[n][effectNames.length];
		for (int i = 0; i < n; i++) {
			// Statistics of actor i on the unchanged network, the baseline for every toggle below.
			double[] before = new RSienaStatisticsCounter(adj, effectNames).countStatistics(i);
			// change[j][k]: change of statistic k when i toggles its tie to j; row i: no change
			double[][] change = new double[n][effectNames.length];
			for (int j = 0; j < n; j++) {
				if (j == i) {
					continue;
				}
				// Toggles the tie in place and toggles it back after counting, so each count sees
				// exactly one changed tie and the next j starts from the observed network again.
				adj[i][j] = 1 - adj[i][j];
				double[] after = new RSienaStatisticsCounter(adj, effectNames).countStatistics(i);
				adj[i][j] = 1 - adj[i][j];
				for (int k = 0; k < effectNames.length; k++) {
					change[j][k] = after[k] - before[k];
				}
			}
			// Row i stays all zero, so the option of changing nothing has utility 0 in every
			// model; -1 keeps all effects.
			double[] p = choiceProbabilities(change, parameters, -1);
			double sum = 0;
			for (int k = 0; k < effectNames.length; k++) {
				double[] q = choiceProbabilities(change, parameters, k);
				double kl = 0;
				for (int j = 0; j < n; j++) {
					// Options with p zero add nothing, since p log p tends to 0; skipping them
					// avoids evaluating 0 times log 0.
					if (p[j] > 0) {
						kl += p[j] * Math.log(p[j] / q[j]);
					}
				}
				// Example: p = (0.5, 0.5) and q = (0.25, 0.75) give 0.5 ln 2 + 0.5 ln(2/3), about
				// 0.144.
				contributions[i][k] = kl;
				sum += kl;
			}
			for (int k = 0; k < effectNames.length; k++) {
				// An actor's shares sum to 1; when leaving out any effect changes nothing, the sum
				// is 0 and all shares become 0 instead of dividing by zero.
				contributions[i][k] = sum > 0 ? contributions[i][k] / sum : 0;
			}
		}
		plot(contributions, effectNames, new File(path, name + ".contributions.pdf"), perActor, legend);
		return contributions;
	}

	/**
	 * Multinomial logit probabilities of the options, leaving out effect "without" (-1: none).
	 * Effects whose statistic is unknown (NaN) are left out as well.
	 */
	private static double[] choiceProbabilities(double[][] change, ArrayList<Double> parameters, int without) {
		int n = change.length;
		double[] utility = new double[n];
		double max = Double.NEGATIVE_INFINITY;
		for (int j = 0; j < n; j++) {
			for (int k = 0; k < parameters.size(); k++) {
				// Leaving effect k out is the same as setting its parameter to 0.
				if (k != without && !Double.isNaN(change[j][k])) {
					utility[j] += parameters.get(k) * change[j][k];
				}
			}
			max = Math.max(max, utility[j]);
		}
		double total = 0;
		double[] p = new double[n];
		for (int j = 0; j < n; j++) {
			// Subtracting the largest utility keeps every exponent at most 0, so large parameter
			// times change values cannot overflow; the factor cancels in the division by the
			// total. Example: utilities 0 and ln 3 give 0.25 and 0.75.
			p[j] = Math.exp(utility[j] - max);
			total += p[j];
		}
		for (int j = 0; j < n; j++) {
			p[j] /= total;
		}
		return p;
	}

	private void plot(double[][] contributions, String[] effectNames, File file, boolean perActor, boolean legend)
			throws REngineException, REXPMismatchException {
		int n = contributions.length;
		int m = effectNames.length;
		// column-major effects x actors
		double[] values = new double[n * m];
		for (int i = 0; i < n; i++) {
			for (int k = 0; k < m; k++) {
				// Index i*m+k is row k, column i of an m by n matrix filled by column, the order
				// in which R's matrix() reads the vector by default.
				values[i * m + k] = contributions[i][k];
			}
		}
		m_rCon.assign(".contrib.values", new REXPDouble(values));
		m_rCon.assign(".contrib.names", new REXPString(effectNames));
		// Backslashes become slashes so a Windows path needs no escaping in R; all values enter R
		// through assign rather than being pasted into the code.
		m_rCon.assign(".contrib.file", new REXPString(file.getAbsolutePath().replace('\\', '/')));
		// rowMeans over the actor columns gives one mean height per effect; the full matrix gives
		// one stacked bar per actor.
		String heights = perActor ? ".contrib" : "rowMeans(.contrib)";
		m_rCon.parseAndEval(".contrib <- matrix(.contrib.values, nrow=" + m + ", ncol=" + n
				+ ", dimnames=list(.contrib.names, 1:" + n + "))");
		// try keeps an error in barplot from skipping dev.off, so the PDF device is still closed.
		m_rCon.parseAndEval("pdf(.contrib.file); try(barplot(" + heights + ", ylab='relative contribution', xlab='"
				+ (perActor ? "actor" : "effect") + "'" + (legend ? ", legend.text=.contrib.names" : "")
				+ ", col=gray.colors(" + m + "))); dev.off()");
		// Removes the temporary objects so they do not stay in the R workspace.
		m_rCon.parseAndEval("rm(.contrib, .contrib.values, .contrib.names, .contrib.file)");
		logger.info("effect contributions plotted into " + file);
	}
}
