package de.caldenia.rSiena;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import javax.swing.JOptionPane;

import org.apache.log4j.Logger;
import org.rosuda.REngine.REXP;
import org.rosuda.REngine.REXPDouble;
import org.rosuda.REngine.REXPLogical;
import org.rosuda.REngine.REXPMismatchException;
import org.rosuda.REngine.REngine;
import org.rosuda.REngine.REngineException;
import org.rosuda.REngine.RList;

/**
 * class to communicate with the <code>effects</code> object in R.
 */
public class EffectsWrapper {

	private static final Logger logger = Logger.getLogger(EffectsWrapper.class);

	/**
	 * The R effects object is kept here. changeEffects edits its list in place and assigns the
	 * same object back to R.
	 */
	private final REXP m_effectsR;
	private final ArrayList<Effect> m_effectsJava;

	/**
	 * Maps an R row index to the position in m_effectsJava. Skipped rows shift positions: if rows
	 * 0, 1 and 2 load but row 1 is skipped, then 0 maps to 0 and 2 maps to 1.
	 */
	private HashMap<Integer, Integer> m_rID2listID = new HashMap<Integer, Integer>();

	private final LinkedList<Integer> m_selectedIndices;

	private final String[][][] m_rNames2Caldenia;

	private final REngine m_rEngine;

	private final String m_effectsName;

	/**
	 * Class constructor. A reference to the <code>effects</code> object in R is
	 * stored, so that the {@link Effect}s in it can be loaded and displayed in
	 * the dialog.
	 * 
	 * @param effectsName
	 *            the name of the object in the R environment
	 * @param caldeniaNameMap
	 *            the map with the naming translations from R names to caldenia
	 *            names
	 * @param r
	 *            a reference to the R engine
	 * @throws REngineException
	 *             if the <code>effects</code> can't be retrieved
	 */

	public EffectsWrapper(String effectsName,
			String[][][] caldeniaNameMap, REngine r) throws REngineException, REXPMismatchException {
		m_effectsName = effectsName;
		m_rEngine = r;
		m_rNames2Caldenia = caldeniaNameMap;

		// replace crashing NA with "NA"
		m_rEngine.parseAndEval(m_effectsName + "$period[is.na("
				+ m_effectsName + "$period)==TRUE]<-\"NA\" ");

		// Like period, rateType NA values become the string "NA" before the object is fetched.
		// changeEffects turns both back into NA after writing to R.
		m_rEngine.parseAndEval(m_effectsName + "$rateType[is.na("
				+ m_effectsName + "$rateType)==TRUE]<-\"NA\" ");

		// get reference to effects in R
		this.m_effectsR = m_rEngine.get(m_effectsName, null, true);

		// m_selectedIndices: the R ids of all selected effects
		m_selectedIndices = new LinkedList<Integer>();
		m_rID2listID = new HashMap<Integer, Integer>();
		m_effectsJava = new ArrayList<Effect>();
	}

	/**
	 * (Re)loads the effects from the R environment.
	 */
	public void loadEffectsFromR() {
		m_effectsJava.clear();
		m_rID2listID.clear();
		m_selectedIndices.clear();
		REXP effects;

		try {
			// get the list of effects from R
			effects = m_effectsR;

			RList ef = effects.asList();

			// get the individual names and other relevant data for the effects
			// and store it in the java data structures
			String[] tmpNames = ef.at("effectName").asStrings();
			// Counts only the effects that are kept, so it falls behind rID once an effect is
			// skipped.
			int javaID = 0;
			for (int rID = 0; rID < tmpNames.length; rID++) {
				String effectName = tmpNames[rID];
				String functionName = ef.at("functionName").asStrings()[rID];

				// if it is a endowment or creation function
				if (ef.at("type").asStrings()[rID].equals("endow")) {
					effectName = effectName + " (endow)";
					functionName = functionName + " (endow)";
				}
				if (ef.at("type").asStrings()[rID].equals("creation")) {
					effectName = effectName + " (creation)";
					functionName = functionName + " (creation)";
				}

				// ignore unspecified interaction effects, caldenia can't handle
				if (effectName.startsWith("unspecified interaction"))
					continue;// excludes wrong display in the
								// VSienaDialog

				// replace the names of the effects with their caldenia
				// equivalents, if available
				for (String[][] a : m_rNames2Caldenia)
					if (a.length > 0) {
						// a[0][j] is replaced by a[1][j], so a[1] needs at least as many entries
						// as a[0]. Pairs apply in order, so later pairs see the output of earlier
						// ones.
						for (int j = 0; j < a[0].length; j++) {
							effectName = effectName.replace(a[0][j], a[1][j]);
							functionName = functionName.replace(a[0][j],
									a[1][j]);
						}
					}

				// Built as "shortName | functionName". getShortNamesOfSelectedEffects splits on
				// this exact separator.
				String hint = ef.at("shortName").asStrings()[rID] + " | "
						+ functionName;

				Boolean include = JRIhelper.isTrue(ef.at("include").asBytes()[rID]);
				if (include)
					m_selectedIndices.add(rID);

				Double initial_Value = ef.at("initialValue").asDoubles()[rID];

				m_effectsJava.add(new Effect(rID, // id of object in R
						effectName, // name displayed to user
						hint, // key word to search for,
								// includes information about
								// where this object stems from
								// in R
						include, // should the effect be included
								// in calculations
						initial_Value)); // the initial_value
				// Rows skipped above get no entry, so mapRidToJavaId must not be called with them.
				m_rID2listID.put(rID, javaID);
				javaID++;
			}
		} catch (REXPMismatchException e) {

			JOptionPane.showMessageDialog(null,
					"Could not get list of available effects from RSiena.",
					"R error", JOptionPane.ERROR_MESSAGE);
			logger.error(e);
		}
	}

	/**
	 * This function returns a copy of {@link #m_effectsJava}.
	 * 
	 * @return a copy of {@link #m_effectsJava}
	 */
	public ArrayList<Effect> getCopyOfEffects() {
		ArrayList<Effect> tmp = new ArrayList<Effect>();
		for (Effect e : m_effectsJava)
			tmp.add(e.copy());
		return tmp;
	}

	/*
	 * Returns the Java List position of an Effect to a given RID.
	 */
	public int mapRidToJavaId(int i) {
		Integer tmp;
		tmp = m_rID2listID.get(i);
		// Unboxing throws NullPointerException for an R id that was skipped or not loaded yet.
		// Callers must pass only ids that loadEffectsFromR mapped.
		return tmp.intValue();
	}

	/**
	 * Changes the <code>include</code>, <code>fix</code>, <code>test</code>
	 * attributes of the effects stored in R according to the changes made in
	 * the dialog and also adjusts the initial values. Furthermore, it resets
	 * the period and rate type of the effects to a role that can be known by R
	 * and updated the GUI's list of effects.
	 * 
	 * @param newEffects
	 *            a list of {@link Effect}s in the order in which they are
	 *            displayed by the GUI
	 * @return <code>true</code> if the operation was successful,
	 *         <code>false</code> otherwise
	 */
	public boolean changeEffects(List<Effect> newEffects) {

		m_selectedIndices.clear();

		try {
			// grab the information on which effects currently should be
			// included
			RList rlistTemp = m_effectsR.asList();

			// get size of vectors, which might be different to m_effectsJava,
			// if not all effects are visible in the GUI
			final int size = rlistTemp.at("include").length();

			// store the results in java arrays
			boolean inc[] = new boolean[size];
			for (int i = 0; i < size; i++)
				inc[i] = false;
			// Every visible effect starts excluded. Only effects in newEffects with include set
			// are enabled again, so an effect left out of newEffects ends up excluded in both R
			// and Java.
			for (int i = 0; i < m_effectsJava.size(); i++) {// set all visible
															// effects false
				Effect temp = m_effectsJava.get(i);
				temp.setInclude(false);
			}

			// This assumes fix and test are logical vectors. Rows not in newEffects keep their
			// current fix, test and initialValue.
			final boolean[] fix = ((REXPLogical) rlistTemp.at("fix")).isTRUE();
			final boolean[] test = ((REXPLogical) rlistTemp.at("test"))
					.isTRUE();
			final double init_v[] = rlistTemp.at("initialValue").asDoubles();

			// set the includes according to the checked boxes
			Effect e = null;
			Effect temp = null;
			for (Iterator<Effect> it = newEffects.iterator(); it.hasNext();) {
				e = it.next();
				int rid = e.getRID();
				// Every effect in newEffects must carry an R id that loadEffectsFromR mapped.
				temp = m_effectsJava.get(m_rID2listID.get(rid));
				if (e.isSetInclude()) {
					m_selectedIndices.add(rid);
					inc[rid] = true;
					temp.setInclude(true);// keeps the Java effect list and the
											// R list synchronized
				}
				// likewise for fix and test
				fix[rid] = e.isSetFix();
				temp.setFix(e.isSetFix());
				test[rid] = e.isSetTest();
				temp.setTest(e.isSetTest());
				init_v[rid] = e.getValue();
				temp.setValue(e.getValue());
				// Statistics are copied only when present, so missing ones keep their earlier
				// values.
				if (e.getStandartError() != null)
					temp.setStandartError(e.getStandartError());
				if (e.getPValue() != null)
					temp.setPValue(e.getPValue());
				if (e.getTStat() != null)
					temp.setTStatistic(e.getTStat());

			}
			// write updated information back into R variables
			rlistTemp.put("include", new REXPLogical(inc));
			// These writes go into the list taken from m_effectsR, and that object is assigned
			// back to R below.
			rlistTemp.put("fix", new REXPLogical(fix));
			rlistTemp.put("test", new REXPLogical(test));
			rlistTemp.put("initialValue", new REXPDouble(init_v));
		} catch (REXPMismatchException e) {

			JOptionPane.showMessageDialog(null,
					"Could not get list of available effects from RSiena.",
					"R error", JOptionPane.ERROR_MESSAGE);

			logger.error(e);
			return false;
		}

		// write the effects object back into the REngine
		try {
			// The assign has to come first. The Java object still holds "NA" strings, and the two
			// statements below restore real NA values in R afterwards.
			m_rEngine.assign(m_effectsName, m_effectsR);

			// have to change the "NA" -Strings in period and RateType back to
			// NA, because otherwise RSiena won't work.
			m_rEngine.parseAndEval(m_effectsName + "$period[" + m_effectsName
					+ "$period==\"NA\"]<-NA ");

			m_rEngine.parseAndEval(m_effectsName + "$rateType["
					+ m_effectsName + "$rateType==\"NA\"]<-NA ");

		} catch (REngineException e) {

			JOptionPane.showMessageDialog(null,
					"Could not set selected effects in RSiena.", "R error",
					JOptionPane.ERROR_MESSAGE);

			logger.error(e);
			return false;
		} catch (REXPMismatchException e) {

			JOptionPane.showMessageDialog(null,
					"Could not set selected effects in RSiena.", "R error",
					JOptionPane.ERROR_MESSAGE);
			logger.error(e);
			return false;
		}

		return true;
	}

	/**
	 * Returns the short names of selected effects in selection order, leaving out names that
	 * contain "Rate".
	 */
	public String[] getShortNamesOfSelectedEffects() {
		ArrayList<Effect> ef = getCopyOfEffects();
		int n = m_selectedIndices.size();
		// do not select rate effects
		ArrayList<String> tmp = new ArrayList<String>();
		for (int i = 0; i < n; i++) {
			String hint = ef.get(mapRidToJavaId(m_selectedIndices.get(i)))
					.getHint();
			// "shortName | functionName" ;
			hint = hint.substring(0, hint.indexOf("|") - 1);
			if (!hint.contains("Rate"))
				tmp.add(hint);
		}
		String[] effectsName = new String[tmp.size()];
		for (int i = 0; i < tmp.size(); i++)
			effectsName[i] = tmp.get(i);
		return effectsName;
	}

	/**
	 * Returns the R ids of the currently selected {@link Effect}s. These ids
	 * reference the m_effectsR object and can be mapped back to the
	 * m_effectsJava list via {@link #mapRidToJavaId(int)}.
	 * 
	 * @return the R ids of the selected effects
	 */
	public LinkedList<Integer> getSelectedIndices() {
		// Returns the live list, which loadEffectsFromR and changeEffects clear and refill.
		return m_selectedIndices;
	}
}
