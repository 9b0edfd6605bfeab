package de.caldenia.visualization.mapping.size;

import de.caldenia.visualization.mapping.NodeVisualization;

import org.calderio.graphml.P.ct;
import org.calderio.graphml.h.p;

/**
 * A class responsible for node width.
 * 
 */
public class NodeWidthVisualization extends SizeVisualization<p> implements NodeVisualization {

	public NodeWidthVisualization(double scale, double minimum, double maximum) {
		super(scale, minimum, maximum);
	}

	public NodeWidthVisualization() {
		super();
	}

	@Override
	protected void setSize(p n, double width) {
		// With label adaption the mapped width is ignored. The width becomes the label width plus
		// 3, and the height stays as it is.
		if (getLabelAdaption()){
			doLabelAdaption(n);
		}else{
			double h = viewGraph.getHeight(n);
			viewGraph.setSize(n, width, h);			
		}
	}
	private void doLabelAdaption(p node) {
		ct realizer = (ct) viewGraph.getRealizer(node);
		realizer.setWidth(realizer.getLabel().getWidth() + 3);
	}

	@Override
	protected double getSize(p n) {
		return viewGraph.getWidth(n);
	}

	@Override
	protected double getConvertedValue(double size) {
		// This is the identity, so automatic scaling reserves unrounded widths.
		return size;
	}

	@SuppressWarnings("nls")
	@Override
	public String getName() {
		return "Node Width";
	}

	@SuppressWarnings("nls")
	@Override
	public String getProperty() {
		return "Property.NodeWidth";
	}

}
