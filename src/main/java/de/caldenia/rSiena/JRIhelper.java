/*
 * Turns R values from the R engine into Java booleans. The REXP overload looks only at the first
 * element, and the byte overload tests a single element of a logical vector.
 */
package de.caldenia.rSiena;

import org.rosuda.REngine.REXP;
import org.rosuda.REngine.REXPLogical;
import org.rosuda.REngine.REXPMismatchException;

/**
 * Reads R truth values as they come back from the R engine.
 */
public class JRIhelper {

	private JRIhelper() {
	}

	/**
	 * True only for a first element that is a logical TRUE (or a non-zero number); FALSE, NA,
	 * NULL and empty vectors count as false.
	 */
	public static boolean isTrue(REXP value) throws REXPMismatchException {
		if (value == null || value.isNull() || value.length() < 1) {
			return false;
		}
		// isTRUE() is false for an NA element, so an NA first element gives false.
		if (value instanceof REXPLogical) {
			return ((REXPLogical) value).isTRUE()[0];
		}
		if (value.isNumeric()) {
			double d = value.asDoubles()[0];
			// NaN covers numeric NA. Only the first element counts: c(2, 0) is true and c(0, 1) is
			// false.
			return !Double.isNaN(d) && d != 0;
		}
		return false;
	}

	/**
	 * One element of a logical vector read with asBytes(): TRUE is 1, FALSE 0, NA
	 * {@link REXPLogical#NA}.
	 */
	public static boolean isTrue(byte value) {
		return value == REXPLogical.TRUE;
	}
}
