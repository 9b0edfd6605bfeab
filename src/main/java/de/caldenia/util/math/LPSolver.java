/*
 * Builds and solves a linear program with ojalgo. The constructor creates one variable per index,
 * setObjectiveFunction sets each variable's objective weight and the direction, the add methods
 * attach row constraints or variable bounds, and solve optimises the model. Every coefficient
 * array needs at least one entry per variable.
 */
package de.caldenia.util.math;

import java.math.BigDecimal;

import org.ojalgo.optimisation.Expression;
import org.ojalgo.optimisation.ExpressionsBasedModel;
import org.ojalgo.optimisation.Optimisation;
import org.ojalgo.optimisation.Variable;

public class LPSolver {

	private Variable[] variables;
	private ExpressionsBasedModel model;
	private int nExpressions = 0;
	private boolean maximize;

	public LPSolver(int nVariables) {

		variables = new Variable[nVariables];

		for (int i = 0; i < nVariables; i++) {
			variables[i] = new Variable("X" + i);
		}

		model = new ExpressionsBasedModel(variables);
	}

	public void setObjectiveFunction(double[] coeff, boolean maximize) {

		for (int i = 0; i < variables.length; i++) {
			variables[i].weight(coeff[i]);
		}

		this.maximize = maximize;
	}

	public void addUpperBoundConstraint(double coef[], double value) {

		// Upper and lower constraints share one counter, so their names stay distinct, e.g. U1
		// followed by L2.
		Expression constraint = model.addExpression("U" + ++nExpressions);

		for (int i = 0; i < variables.length; i++) {

			if (coef[i] != 0)
				constraint.set(variables[i], coef[i]);
		}

		constraint.upper(value);
	}

	public void addLowerBoundConstraint(double coef[], double value) {

		Expression constraint = model.addExpression("L" + ++nExpressions);

		for (int i = 0; i < variables.length; i++) {

			if (coef[i] != 0)
				constraint.set(variables[i], coef[i]);
		}

		constraint.lower(value);
	}

	/**
	 * Only tightens the bound: with an existing upper limit of 5, a new bound of 8 is ignored
	 * while 3 replaces it; the lower-bound method mirrors this.
	 */
	public void addVariableUpperBoundConstraint(int var, double bound) {

		BigDecimal upperLimit = variables[var].getUpperLimit();

		if (upperLimit != null && upperLimit.doubleValue() <= bound) {
			return;
		}

		variables[var].upper(bound);
	}

	public void addVariableLowerBoundConstraint(int var, double bound) {

		BigDecimal lowerLimit = variables[var].getLowerLimit();

		if (lowerLimit != null && lowerLimit.doubleValue() >= bound) {
			return;
		}

		variables[var].lower(bound);

	}

	/**
	 * Minimises unless setObjectiveFunction asked for maximisation; returns the variable values by
	 * index for an OPTIMAL or DISTINCT result, and null for any other state.
	 */
	public double[] solve() {

		Optimisation.Result result;

		if (maximize)
			result = model.maximise();
		else
			result = model.minimise();

		switch (result.getState()) {
		case OPTIMAL:
		case DISTINCT:
			return result.toRawCopy1D();
		default:
			return null;
		}
	}
}
