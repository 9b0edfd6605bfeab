/*
 * Wraps a list of doubles as plot data, where each index is its own x value and each element is
 * the y value. The smallest and largest values and their indices are cached when the model is
 * built. They are refreshed only by calculateSignificantPoints, which must run again after the
 * list is edited. setMarker just stores the index and does not notify listeners.
 */
package de.caldenia.gui.plot;

import java.util.ArrayList;

import javax.swing.event.EventListenerList;

public class DoubleModel implements XYModel<Double> {

	private final EventListenerList listenerList;
	
	private final ArrayList<Double> points;
	private int marker;
	
	private double min;
	private int minIndex;
	private double max;
	private int maxIndex;
	
	private String xLabel;
	private String yLabel;
	
	public DoubleModel(ArrayList<Double> points) {
		xLabel = "";
		yLabel = "";
		// Keeps the caller's list itself, so later edits to it show through size and getY.
		this.points = points;
		marker = 0;
		calculateSignificantPoints();
		listenerList = new EventListenerList();
	}

	public void calculateSignificantPoints() {
		
		min = Double.POSITIVE_INFINITY;
		max = Double.NEGATIVE_INFINITY;
		
		// Strict comparisons keep the first occurrence: for [2, 5, 1, 5], max is 5 at index 1 and
		// min is 1 at index 2. On an empty list, min stays positive infinity, max stays negative
		// infinity, and both indices keep their previous values (0 at first).
		for (int i = 0; i < points.size(); i++) {
			if (points.get(i) > max) {
				max = points.get(i);
				maxIndex = i;
			}
			if (points.get(i) < min) {
				min = points.get(i);
				minIndex = i;
			}
		}
	}
	
	@Override
	public int size() {
		return points.size();
	}

	@Override
	public double getX(int idx) {
		//TODO: scale X from 0-1?
		return idx;
	}

	@Override
	public double getY(int idx) {
		if (idx < points.size()) {
			return points.get(idx);
		}
		else {
			return Double.NaN;
		}
	}

	@Override
	public Double getData(int idx) {
		return points.get(idx);
	}

	@Override
	public int getIndexFromX(double x) {
		// Truncates toward zero, so x = 3.7 gives index 3.
		return (int)x;
	}

	@Override
	public int getMarkerIndex() {
		return marker;
	}

	@Override
	public double getMarkerX() {
		// Returns the marker as a fraction of the size, so marker 25 of 100 gives 0.25, whereas
		// getX returns the raw index.
		return (double)marker / points.size();
	}

	@Override
	public double getMarkerY() {
		return points.get(marker);
	}

	@Override
	public void setMarker(int index) {
		marker = index;
	}

	@Override
	public String getMarkerLabel() {
		return null;
	}

	@Override
	public double getMinY() {
		return min;
	}

	@Override
	public double getMaxY() {
		return max;
	}

	@Override
	public int getMinIndex() {
		return minIndex;
	}

	@Override
	public int getMaxIndex() {
		return maxIndex;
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
