/*
 * Defines what PlotDialog draws from: indexed x and y values, the y extremes and their indices, a
 * marker index, axis labels and listener registration. getIndexFromX must map an x value back to
 * an index.
 */
package de.caldenia.gui.plot;

public interface XYModel<T> {

	int size();
	
	double getX(int idx);
	double getY(int idx);
	
	T getData(int index);
	
	int getIndexFromX(double x);
	
	int getMarkerIndex();
	double getMarkerX();
	double getMarkerY();
	String getMarkerLabel();
	void setMarker(int index);
	
	//range of the y values
	double getMinY();
	double getMaxY();
	//indices where those values occur
	int getMinIndex();
	int getMaxIndex();
	
	void addChangeListener(XYModelListener l);
	void removeChangeListener(XYModelListener l);
	
	String getXLabel();
	void setXLabel(String xLabel);
	String getYLabel();
	void setYLabel(String yLabel);
	
	
}
