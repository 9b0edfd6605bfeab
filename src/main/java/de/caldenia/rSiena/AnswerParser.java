/*
 * Reads an RSiena estimation result out of an R session through REngine and writes estimates,
 * standard errors, t-statistics and p-values onto a copy of the selected effects. parseAnswer
 * fetches the named result list. readValues turns it into four parallel arrays, with rows given by
 * THETA, TSTAT, STD and PVALUE. Standard errors come from extractStd and normal p-values from
 * extractPValue. Values are matched to effects in ascending R-index order, and the edited copy is
 * handed back through changeEffects. R failures show a dialog and mostly end the parse early.
 */
package de.caldenia.rSiena;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;

import javax.swing.JOptionPane;

import org.apache.log4j.Logger;
import org.rosuda.REngine.REXPMismatchException;
import org.rosuda.REngine.REngine;
import org.rosuda.REngine.REngineException;
import org.rosuda.REngine.RList;

/**
 * 
 * Offers static methods for extracting and storing the results of Rsiena algorithms in caldenia.
 * 
 */
public class AnswerParser {

	private static final Logger logger = Logger.getLogger(AnswerParser.class);

	/**
	 * Row indices into the four-row array that readValues returns.
	 */
	private static final int THETA = 0;
	private static final int TSTAT = 1;
	private static final int STD = 2;
	private static final int PVALUE = 3;

	public static void parseAnswer(String resultName, EffectsWrapper effectsWrapper, REngine re, String condName) {
		LinkedList selectedIndices = effectsWrapper.getSelectedIndices();
		// Sorting is required because slot i of the value arrays belongs to the i-th smallest R
		// index, and pollFirst below consumes the list in that order, emptying it.
		Collections.sort(selectedIndices);
		ArrayList copyOfEffects = effectsWrapper.getCopyOfEffects();
		RList result;
		try {
			result = re.get(resultName, null, true).asList();
		} catch (REXPMismatchException e) {
			JOptionPane.showMessageDialog(null, "Unexpected format of RSiena estimation results.", "R error", JOptionPane.ERROR_MESSAGE);
			e.printStackTrace();
			return;
		} catch (REngineException e) {
			JOptionPane.showMessageDialog(null, "Could not access estimation results in RSiena.", "R error", JOptionPane.ERROR_MESSAGE);
			e.printStackTrace();
			return;
		}
		double[][] values = null;
		try {
			values = readValues(re, result, selectedIndices.size(), condName);
		} catch (REXPMismatchException e) {
			JOptionPane.showMessageDialog(null, "Unexpected format of RSiena estimation results.", "R error", JOptionPane.ERROR_MESSAGE);
			e.printStackTrace();
			return;
		}
		// A null result means conditioning on another variable, for which readValues has already
		// shown a dialog.
		if (values == null) {
			return;
		}
		double[] theta = values[THETA];
		double[] std = values[STD];
		double[] tstat = values[TSTAT];
		double[] pvalue = values[PVALUE];

		int testctr = -1;
		// The loop runs over the value arrays, not the index list, so their lengths must agree or
		// pollFirst returns null.
		for (int i = 0; i < theta.length; i++) {
			Effect currentEffect = (Effect) copyOfEffects.get(effectsWrapper.mapRidToJavaId(((Integer) selectedIndices.pollFirst()).intValue()));

			// Fixed or tested effects keep their own value, and only freely estimated ones take
			// theta.
			if (!currentEffect.isSetFix() && !currentEffect.isSetTest()) {
				currentEffect.setValue(theta[i]);
			}

			currentEffect.setStandartError(std[i]);

			if (Double.isNaN(tstat[i])) {
				currentEffect.setTStatistic(null);
			} else {
				currentEffect.setTStatistic(new Double(tstat[i]));
			}

			if (currentEffect.isSetTest()) {
				try {
					// testctr counts the tested effects seen so far, so the k-th tested effect
					// reads the k-th score-test entry. If the first entry is NaN, the overall test
					// result is used instead.
					testctr++;
					// The chi-square upper tail with one degree of freedom turns each test
					// statistic into a p-value, and R is queried again for every tested effect.
					double[] pVals = re.parseAndEval("1-pchisq(" + resultName + "$testresult, 1)").asDoubles();
					double pVal;
					if ((testctr == 0) && (Double.isNaN(pVals[0]))) {
						pVal = re.parseAndEval("1-pchisq(" + resultName + "$testresOverall, 1)").asDouble();
					} else {
						pVal = pVals[testctr];
					}
					if (Double.isNaN(pVal)) {
						currentEffect.setPValue(null);
					} else {
						currentEffect.setPValue(new Double(pVal));
					}

				} catch (REXPMismatchException e) {
					JOptionPane.showMessageDialog(null, "error while reading test results.", "R error", JOptionPane.ERROR_MESSAGE);
					currentEffect.setPValue(null);
					logger.error("error while reading test results: " + e.getMessage(), e);
				} catch (REngineException e) {
					JOptionPane.showMessageDialog(null, "error while reading test results.", "R error", JOptionPane.ERROR_MESSAGE);
					currentEffect.setPValue(null);
					logger.error("error while reading test results: " + e.getMessage(), e);
				}
			} else {
				if (Double.isNaN(pvalue[i])) {
					currentEffect.setPValue(null);
				} else {
					currentEffect.setPValue(new Double(pvalue[i]));
				}
			}
		}
		effectsWrapper.changeEffects(copyOfEffects);
	}

	private static double[] extractPValue(REngine re, double[] theta, double[] std) {
		double[] result = new double[theta.length];
		try {
			re.assign("tmpValue", theta);
			re.assign("tmpStd", std);
			// The two-sided normal p-value is computed in R and left in global variables there.
			// For example, theta 2 with std 1 gives 2*pnorm(-2), about 0.0455.
			re.parseAndEval("tmpResult <- 2*pnorm(-abs(tmpValue/tmpStd))");
			result = re.get("tmpResult", null, true).asDoubles();
		} catch (REngineException e) {
			// On failure every p-value becomes -1 instead of NaN, so parseAnswer stores -1 rather
			// than null.
			for (int i = 0; i < theta.length; i++) {
				result[i] = -1;
			}
			JOptionPane.showMessageDialog(null, "Problems when calculating p-values.", "R error", JOptionPane.ERROR_MESSAGE);
			e.printStackTrace();
		} catch (REXPMismatchException e) {
			for (int i = 0; i < theta.length; i++) {
				result[i] = -1;
			}
			JOptionPane.showMessageDialog(null, "Problems when calculating p-values.", "R error", JOptionPane.ERROR_MESSAGE);
			e.printStackTrace();
		}

		return result;
	}

	private static double[] extractStd(double[][] values) {
		double[] result = new double[values.length];
		for (int i = 0; i < result.length; i++) {
			// Each variance on the covariance diagonal becomes a standard error, so 0.25 gives
			// 0.5.
			result[i] = Math.sqrt(values[i][i]);
		}
		return result;
	}

	private static double[][] readValues(REngine re, RList result, int numberOfSelectedEffects, String depVar) throws REXPMismatchException {
		double[] theta;
		double[] tstat;
		double[] std;
		double[] pvalue;
		// In the unconditional branch these rows are replaced by R's own arrays, whose lengths
		// then drive parseAnswer's loop.
		double[][] returnValue = new double[4][numberOfSelectedEffects];
		if (!JRIhelper.isTrue(result.at("cconditional"))) {
			theta = result.at("theta").asDoubles();
			tstat = result.at("tstat").asDoubles();
			std = extractStd(result.at("covtheta").asDoubleMatrix());
			pvalue = extractPValue(re, theta, std);
			returnValue[THETA] = theta;
			returnValue[TSTAT] = tstat;
			returnValue[STD] = std;
			returnValue[PVALUE] = pvalue;

		} else {

			// if the underlying network was not conditioned, nothing can be done in caldenia
			if (result.at("condname").asString() == null || (!result.at("condname").asString().equals(depVar))) {
				JOptionPane.showMessageDialog(null, "Estimation, conditioning on other dependent variables than the underlying network, is not supported in caldenia.", "R error", JOptionPane.ERROR_MESSAGE);
				return null;
			}

			// Conditional estimation puts rate parameters first, with vrate stored directly as
			// their error and NaN t and p values. Theta follows at offset r, so 2 rates and 3
			// thetas fill slots 0-1 and then 2-4.
			double[] rate = result.at("rate").asDoubles();
			double[] vrate = result.at("vrate").asDoubles();
			for (int i = 0; i < rate.length; i++) {
				returnValue[THETA][i] = rate[i];
				returnValue[STD][i] = vrate[i];
				returnValue[TSTAT][i] = Double.NaN;
				returnValue[PVALUE][i] = Double.NaN;
			}

			theta = result.at("theta").asDoubles();
			tstat = result.at("tstat").asDoubles();
			std = extractStd(result.at("covtheta").asDoubleMatrix());
			pvalue = extractPValue(re, theta, std);

			int offset = rate.length;

			for (int i = 0; i < theta.length; i++) {
				returnValue[THETA][offset + i] = theta[i];
				returnValue[TSTAT][offset + i] = tstat[i];
				returnValue[STD][offset + i] = std[i];
				returnValue[PVALUE][offset + i] = pvalue[i];
			}
		}
		return returnValue;
	}
}
