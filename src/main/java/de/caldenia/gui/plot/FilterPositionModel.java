/*
 * Presents a list of ClusterQualityAnalysisIncremental.FilterPosition entries as plot data: x is
 * each entry's numEdges relative to the first entry's, and y is its coefficient. The constructor
 * scans the list once for the extreme coefficients and then places the marker on the highest one,
 * so the scan has to run before marker is set. setMarker notifies every registered
 * XYModelListener. getIndexFromX expects x to fall as the index grows.
 */
package de.caldenia.gui.plot;

import de.caldenia.analysis.networkcentrality.ClusterQualityAnalysisIncremental;

import java.util.ArrayList;

import javax.swing.event.EventListenerList;

public class FilterPositionModel implements XYModel<ClusterQualityAnalysisIncremental.FilterPosition> {

	private final EventListenerList listenerList;
	
	private final ArrayList<ClusterQualityAnalysisIncremental.FilterPosition> positions;
	private int marker;
	
	private int maxIndex;
	private int minIndex;
	private double minCoeff;
	private double maxCoeff;

	private String xLabel;
	private String yLabel;

	public FilterPositionModel(ArrayList<ClusterQualityAnalysisIncremental.FilterPosition> positions) {
		this.positions = positions;
		calculateSignificantValues();
		xLabel = "";
		yLabel = "";

		marker = maxIndex;
		
		listenerList = new EventListenerList();
	}

	@Override
	public int size() {
		return positions.size();
	}

	@Override
	public double getX(int idx) {
		if (idx < positions.size()) {
			// The first entry is the reference: with 200 edges there and 50 here, x is 0.25, and
			// entry 0 maps to 1.0 whenever its count is nonzero.
			return (double) positions.get(idx).numEdges / (double) positions.get(0).numEdges;
		}
		return Double.NaN;
	}


	@Override
	public double getY(int idx) {
		if (idx < positions.size()) {
			return positions.get(idx).coefficient;
		}
		return Double.NaN;
	}

	@Override
	public ClusterQualityAnalysisIncremental.FilterPosition getData(int index) {
		// Indices at or past the end give null instead of reaching the list.
		if (index < positions.size()) {
			return positions.get(index);
		}
		return null;
	}
	
	@Override
	public int getIndexFromX(double x) {
		// binary search over the x values, which decrease with the index
		int min = 0;
		// Returns the first index whose x is at most the target. With x = [1.0, 0.8, 0.5, 0.2] and
		// target 0.6, mid 1 (0.8) moves min to 2, then mid 2 (0.5) sets max to 2, giving 2. A
		// target below every x returns the last index.
		int max = size() - 1;
		while(min != max) {
			int mid = (min + max) / 2;
			if(getX(mid) > x) {
				min = mid + 1;
			}
			else {
				max = mid;
			}
		}
		return min;

	}

	@Override
	public int getMarkerIndex() {
		return marker;
	}

	//TODO: maybe the marker x value should be set, not the index?
	@Override
	public double getMarkerX() {
		// Gives the marker as a fraction of the entry count, so marker 10 of 40 gives 0.25, not
		// the marker's x value.
		return (double) marker / (double) positions.size();
	}

	@Override
	public double getMarkerY() {
		return getY(marker);
	}

	@Override
	public String getMarkerLabel() {
		return null;
	}

	@Override
	public void setMarker(int markerIndex) {
		marker = markerIndex;
		fireMarkerChanged();
	}

	@Override
	public double getMaxY() {
		return maxCoeff;
	}

	@Override
	public int getMaxIndex() {
		return maxIndex;
	}

	@Override
	public int getMinIndex() {
		return minIndex;
	}

	@Override
	public double getMinY() {
		return minCoeff;
	}

	public void calculateSignificantValues() {
		int maxIdx = 0;
		double maxVal = Double.NEGATIVE_INFINITY;
		int minIdx = 0;
		double minVal = Double.MAX_VALUE;
		ClusterQualityAnalysisIncremental.FilterPosition p;

		// With >= the last occurrence of the maximum wins, and with <= the last occurrence of the
		// minimum. Every value is tested for both the maximum and the minimum.
		for (int i = 0; i < positions.size(); i++) {
			p = positions.get(i);

			if (p.coefficient >= maxVal) {
				maxVal = p.coefficient;
				maxIdx = i;
			}
			if (p.coefficient <= minVal) {
				minVal = p.coefficient;
				minIdx = i;
			}
		}

		minIndex = minIdx;
		// Reading back through positions.get needs at least one entry; an empty list throws
		// IndexOutOfBoundsException here, and so in the constructor.
		minCoeff = positions.get(minIndex).coefficient;

		maxIndex = maxIdx;
		maxCoeff = positions.get(maxIndex).coefficient;
	}

	@Override
	public void addChangeListener(XYModelListener listener) {
		listenerList.add(XYModelListener.class, listener);
	}
	
	@Override
	public void removeChangeListener(XYModelListener listener) {
		listenerList.remove(XYModelListener.class, listener);
	}
	
	protected void fireMarkerChanged() {
		XYModelListener[] listeners = listenerList.getListeners(XYModelListener.class);
		for (XYModelListener listener: listeners) {
			listener.onChangeMarker(this);
		}
	}

	@Override
	public String getXLabel() {
		return xLabel;
	}
	
	@Override
	public void setXLabel(String xLabel) {
		this.xLabel = xLabel;
	}
	
	@Override
	public String getYLabel() {
		return yLabel;
	}
	
	@Override
	public void setYLabel(String yLabel) {
		this.yLabel = yLabel;
	}
	

	
	
}
