/*
 * Computes summary statistics over the numeric values of one attribute and stores each one as a
 * decimal network attribute prefixed with the set name. doMainAnalysis collects values through
 * fillList, either from a dyad matrix or from every item of an attribute, and skips NaN and
 * infinite values. From these it derives the minimum, maximum, sum, mean, central moments,
 * standard deviation and entropy. The setters must be called before the run, and the scope selects
 * which of the two attributes is read.
 */
package de.caldenia.analysis.networkcentrality;

import static java.lang.Math.log;
import static java.lang.Math.max;
import static java.lang.Math.min;
import static java.lang.Math.pow;
import static java.lang.Math.sqrt;

import de.caldenia.analysis.AnalysisAlgorithm;
import de.caldenia.analysis.gui.tab.AccumulationControl;
import de.caldenia.attributes.AttributeInterface;
import de.caldenia.attributes.AttributeStructure;
import de.caldenia.attributes.DyadAttribute;
import de.caldenia.attributes.NetworkAttribute;

import java.util.LinkedList;
import java.util.List;

public class Accumulation extends AnalysisAlgorithm{

	
	private AttributeInterface<?> attribute;
	private DyadAttribute attribute2;
	private AccumulationControl.Scope scope;
	
	private boolean isMissing = false;
	private boolean ignoreDiagonal;
	
	private int size;
	private double max;
    private double average;
    private double variance;
    private double skew;
    private double curtosis;
    private double entropy;
    private double sum;
    private double min;
    private double stdDeviation;
    private String name = "";
    
    //names used to store the results in NetworkAttributes
    
    public static final String MAX = "maximum";
    public static final String MIN = "minimum";
	public static final String AVG = "average";
	public static final String VAR = "variance";
	public static final String SKEW = "skew";
	public static final String CURTOSIS = "curtosis";
	public static final String ENTROPY = "entropy";
	public static final String SUM = "sum";
	public static final String DEV = "standard deviation";
		
	
	
	public AttributeStructure.AttributeType getResultType() {
		return null;
	}
	
	
	protected void doMainAnalysis() {
		
		List <Double> list = new LinkedList<Double>(); 
		fillList(list, scope==AccumulationControl.Scope.DYAD);
		
		
		size=list.size();
		// An empty list flags missing values and leads to the exception below, which is thrown
		// before any statistic is stored.
		if(size == 0) isMissing =true;
		
		sum = 0;
		if(size!= 0){
			max=list.get(0);
			min=list.get(0);
		}
		for(double d : list){
			max = max(max, d);
			min = min(min,d);
			sum+=d;
		}
		// The moments divide by the count, not by the count minus one, and skew and curtosis are
		// raw third and fourth central moments. For 1, 2, 3 the mean is 2, the variance 2/3, the
		// skew 0 and the curtosis 2/3.
		average = sum/(double)size;
		variance =0;
		curtosis =0;
		skew =0;
		entropy =0;
		Double p;
		for(Double d: list){
			variance += pow(d-average, 2);
			skew += pow(d-average, 3);
			curtosis += pow(d-average, 4);
			// Entropy uses each value's share of the sum with the natural log and skips
			// non-positive shares. For values 1 and 3 the shares are 0.25 and 0.75, which gives
			// about 0.562.
			p = d/sum;
			if(p>0)
				entropy -= p*log(p);
		}

		variance /= size;
		skew /= size;
		curtosis /= size;
		stdDeviation = sqrt(variance);
		if(size == 0) throw new RuntimeException("could not create attribute statistics because there are no attribute values present");
	    
	    storeResult(MIN, min);
	    storeResult(MAX, max);
	    storeResult(AVG, average);
	    storeResult(VAR, variance);
	    storeResult(SKEW, skew);
	    storeResult(CURTOSIS, curtosis);
	    storeResult(DEV, stdDeviation);
	    // The seven statistics above are already stored when a zero sum stops the run, so only the
	    // entropy is left out.
	    if(sum == 0) throw new RuntimeException("could not create all attribute statistics due to a division by zero (sum of the attibute values shouldn't equal zero)");
	    storeResult(ENTROPY, entropy);

	    if(isMissing) {
	    	// The flag is reset before the throw, so the notice refers only to the run that
	    	// skipped values.
	    	isMissing = false;
	    	throw new RuntimeException("missing attribute values have been ignored in the summary calculations");
	    }
	}

	private <GraphItem> void fillList(List<Double> list, boolean doDyad){
		if(doDyad){
			double [][] matrix = attribute2.getNumericMatrix();
			for(int i = 0; i<matrix.length;i++)
				for(int j=0;j<matrix[i].length;j++){
					Double d = matrix[i][j];
					// Invalid cells are skipped, and diagonal cells are kept unless ignoreDiagonal
					// is set.
					if(d.isNaN() || d.isInfinite())
						isMissing =true;
					else if(i!=j)
						list.add(d);
					else{
						if(!ignoreDiagonal)
							list.add(d);
					}
				
			}
		}else{
			@SuppressWarnings("unchecked")
			AttributeInterface<GraphItem> attr = (AttributeInterface<GraphItem>) attribute;
			Double d;
			for(GraphItem i : attr.getAllItems())
				if((d = attr.getDouble(i)).isNaN() || d.isInfinite())
					isMissing = true;
				else
					list.add(d);	
		}
		
	}


	public void setAttribute(AttributeInterface<?> attr1) {
		attribute= attr1;
	}
	public void setDiagonalTreatment(boolean diagonalTreatment){
		ignoreDiagonal = diagonalTreatment;
	}
	public void setAttribute(DyadAttribute attr) {
		attribute2= attr;
		
	}

	public void setName(String n) {
		name = n;
	}

	public void setScope(AccumulationControl.Scope dyad) {
		scope = dyad;
	}
	private void storeResult(String type, double result){
		// Each name joins the set name and the statistic; with the name weight, the mean is stored
		// as "weight: average".
		NetworkAttribute attr = network.getNetworkAttributeManager().createAttribute(name+": "+type, AttributeStructure.AttributeType.Decimal);
		attr.set(result);
		
	}
}
