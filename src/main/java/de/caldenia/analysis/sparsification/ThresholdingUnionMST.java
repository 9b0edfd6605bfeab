/*
 * Runs a BackboneSparsification on the analysis network and writes what it yields to binary
 * attributes. In Bins mode it repeats the sparsification once per bin at falling percentages and
 * stores each pass under its own numbered name. Otherwise it maps the selected threshold type onto
 * the sparsifier, runs it once and stores one attribute under the result name. The threshold type
 * and bin count are read only when doMainAnalysis runs, so the setters are called first.
 */
package de.caldenia.analysis.sparsification;

import de.caldenia.analysis.AnalysisAlgorithm;
import de.caldenia.analysis.gui.tab.ThresholdingUnionMSTCard;
import de.caldenia.attributes.AttributeStructure;
import de.caldenia.visualization.layout.backbone.BackboneSparsification;

import org.apache.commons.lang3.StringUtils;

public class ThresholdingUnionMST extends AnalysisAlgorithm {


	String mResultName = "backbone";

	BackboneSparsification sparsifyer;

	private ThresholdingUnionMSTCard.ThresholdTypeExt thresholdType;
	
	private int numBins = 10;
	
	public ThresholdingUnionMST(){
		sparsifyer = new BackboneSparsification();
	}

	@Override
	public void doMainAnalysis() {
		sparsifyer.setNetwork(network);
		
		if (thresholdType==ThresholdingUnionMSTCard.ThresholdTypeExt.Bins){
			sparsifyer.setThresholdType(BackboneSparsification.ThresholdType.Percentage);
			// Bin i uses percentage 1 - i/numBins; with numBins 10 the passes run 0.9, 0.8 and so
			// on down to 0.0 for the last bin.
			double stepsize = 1.0/numBins;
			// Bin numbers are zero-padded to the digit count of numBins so the names sort in
			// order: with 10 bins they run from backbone_01 to backbone_10.
			int ndigits = String.valueOf(numBins).length();
			for (int i=1; i<=numBins; i++){
				sparsifyer.setPercentage(1-i*stepsize);
				sparsifyer.doAnalysis();
				String binname = StringUtils.leftPad(String.valueOf(i), ndigits, "0");
				sparsifyer.setToAttribute(mResultName + "_" + binname);
			}
		}
		else {
			switch (thresholdType){
				case Percentage: sparsifyer.setThresholdType(BackboneSparsification.ThresholdType.Percentage); break;
				case Manual: sparsifyer.setThresholdType(BackboneSparsification.ThresholdType.Treshold_Value); break;
				// Any other type leaves the sparsifier's current threshold type as it was.
				default: break;
			}
	
			sparsifyer.doAnalysis();
			sparsifyer.setToAttribute(mResultName);
		}

	}



	public void setResultName(String resultName) {
		mResultName = resultName;
	}

	@Override
	public AttributeStructure.AttributeType getResultType() {
		return AttributeStructure.AttributeType.Binary;
	}

	public BackboneSparsification getSparsifyer() {
		return sparsifyer;
	}


	public void setThresholdType(ThresholdingUnionMSTCard.ThresholdTypeExt threshtype){
		thresholdType = threshtype;
	}


	/**
	 * @param binsCount the number of bins to create
	 */
	public void setNumBins(int binsCount){
		numBins = binsCount;
	}
}
