package de.caldenia.visualization.mapping.size;

import de.caldenia.visualization.mapping.NodeVisualization;

import org.calderio.graphml.P.bK;
import org.calderio.graphml.P.ct;
import org.calderio.graphml.h.p;

/**
 * A class responsible for node height.
 * 
 */
public class NodeHeightVisualization extends SizeVisualization<p> implements NodeVisualization {

	public NodeHeightVisualization(double scale, double minimum, double maximum) {
		super(scale, minimum, maximum);
	}

	public NodeHeightVisualization() {
		super();
	}

	@Override
	protected void setSize(p item, double size) {		
		// With label adaption the mapped height is ignored. The height becomes the label height
		// plus 3, and the width stays as it is.
		if(getLabelAdaption()){
			doLabelAdaption(item);
		}else{
			double w = viewGraph.getWidth(item);
			// Only the height changes, and the current width is kept.
			viewGraph.setSize(item, w, size);
		}
	}

	private void doLabelAdaption(p node) {
		ct realizer = (ct) viewGraph.getRealizer(node);
		bK label = realizer.getLabel();
		double newH = label.getHeight() + 3;
		realizer.setHeight(newH);
	}

	@Override
	protected double getSize(p item) {
		return viewGraph.getHeight(item);
	}

	@SuppressWarnings("nls")
	@Override
	public String getName() {
		return "Node Height";
	}

	@SuppressWarnings("nls")
	@Override
	public String getProperty() {
		return "Property.NodeHeight";
	}

}
