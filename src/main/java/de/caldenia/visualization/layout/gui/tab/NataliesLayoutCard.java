/*
 * Options card for a stress layouter driven by dyad attributes, with two independent switches. The
 * first takes target distances from shortest paths or from a distance matrix, optionally
 * interpolated between a minimum and maximum length; the second takes weights from inverse
 * distances raised to an exponent or from a weight matrix. initializePanel builds the items with
 * the matrix boxes and interpolation fields disabled, matching the checked switches. It registers
 * the switches through affectsOthers so toggleOptionItemsEnabled keeps dependent items in step,
 * and setParameters hands the network and every value to the algorithm.
 */
package de.caldenia.visualization.layout.gui.tab;

import de.caldenia.attributes.AttributeStructure;
import de.caldenia.attributes.DyadAttribute;
import de.caldenia.base.Mediator;
import de.caldenia.base.Network;
import de.caldenia.gui.tabs.option.BooleanOptionItem;
import de.caldenia.gui.tabs.option.IntegerOptionItem;
import de.caldenia.gui.tabs.option.LengthOptionItem;
import de.caldenia.gui.util.AttributeStructureComboBox;
import de.caldenia.gui.util.DyadAttributeComboBox;
import de.caldenia.visualization.layout.stress.NataliesMatrixLayouter;

/**
 * This is the GUI to the dyad attribute based stress minimization algorithms.
 * 
 *
 * @param <T> the alorithm the card handles
 */
public class NataliesLayoutCard<T extends NataliesMatrixLayouter> extends AbstractLayoutAlgorithmCard<T>{

	private static final String DISTANCE_MATRIX = "distance matrix";
	private static final String WEIGHTS_MATRIX = "weight matrix";
	private static final String INVERSE_DISTANCES = "<html>inverse distances<br>as weights";
	private static final String SHORTEST_PATH = "<html>shortest path<br>distances";
	private static final String EXPONENT = "distance exponent";
	private static final String LINK_LENGTH = "desired link length";
	private static final String INTERPOLATE = "interpolate lengths";
	private static final String MIN_LINK_LENGTH = "minimum distance";
	private static final String MAX_LINK_LENGTH = "maximum distance";

	private LengthOptionItem m_linkLength;

	private BooleanOptionItem m_useDistances;
	private BooleanOptionItem m_useWeights;

	private IntegerOptionItem m_distance2ThePower;

	private AttributeStructureComboBox<DyadAttribute> m_distanceMatrixBox;
	private AttributeStructureComboBox<DyadAttribute> m_weightMatrixBox;

	private BooleanOptionItem m_interpolateLength;
	
	private LengthOptionItem m_minLength;
	private LengthOptionItem m_maxLength;

	
	public NataliesLayoutCard(String name, Mediator m, T alg) {
		super(name, m, alg);
	}
	
	@Override
	public void setParameters(Network n) {
		// The network is set first and the matrices are resolved against that same network; a
		// matrix is read only when its checkbox is off.
		algorithm.setNetwork(n);
		
		if(!m_useDistances.getValue())
			algorithm.setDistanceMatrix(m_distanceMatrixBox.getValue().getAttribute(n));
		
		if(!m_useWeights.getValue())
			algorithm.setWeightMatrix(m_weightMatrixBox.getValue().getAttribute(n));
		
		// The flags and the length, interpolation and exponent values are sent in every case, even
		// for items the panel has disabled.
		algorithm.setUsePower(m_useWeights.getValue());
		algorithm.setUseShortestPath(m_useDistances.getValue());
		algorithm.interpolateDesiredDistances(m_interpolateLength.getValue());
		
		algorithm.setMinInterpolValue(this.m_minLength.getValue());
		algorithm.setMaxInterpolValue(this.m_maxLength.getValue());

		algorithm.setLinkLength(m_linkLength.getValue());
		algorithm.setExpontent(m_distance2ThePower.getValue());
	}
	
	@Override
	protected void initializePanel() {
		// Defaults: shortest-path distances and inverse-distance weights are checked, link length
		// 200, interpolation on between 200 and 2000, exponent 2.
		m_useDistances = new BooleanOptionItem();
		m_useDistances.setValue(true);
		addOptionItem(m_useDistances, SHORTEST_PATH);
        
		m_linkLength = new LengthOptionItem(200);
		addOptionItem(m_linkLength, LINK_LENGTH);
		
		//DISTANCE_MATRIX
        m_distanceMatrixBox = new DyadAttributeComboBox(new AttributeStructure.AttributeType[]{AttributeStructure.AttributeType.Decimal});
        m_distanceMatrixBox.setEnabled(false);
        addOptionItem(m_distanceMatrixBox, DISTANCE_MATRIX);

        m_interpolateLength = new BooleanOptionItem();
        m_interpolateLength.setValue(true);
        m_interpolateLength.setEnabled(false);
        addOptionItem(m_interpolateLength, INTERPOLATE);
        
        m_minLength = new LengthOptionItem(200);
        m_minLength.setEnabled(false);
        addOptionItem(m_minLength,	MIN_LINK_LENGTH);
        
        m_maxLength = new LengthOptionItem(2000);
        m_maxLength.setEnabled(false);
        addOptionItem(m_maxLength,	MAX_LINK_LENGTH);
        
        affectsOthers(m_useDistances);
        affectsOthers(m_interpolateLength);
        
        m_useWeights = new BooleanOptionItem();
        m_useWeights.setValue(true);
        addOptionItem(m_useWeights, INVERSE_DISTANCES);

        // The exponent starts at 2 and cannot go below 0.
        m_distance2ThePower = new IntegerOptionItem(2,0,Integer.MAX_VALUE,0,5,1);
        addOptionItem(m_distance2ThePower, EXPONENT);

        m_weightMatrixBox = new DyadAttributeComboBox(true, new AttributeStructure.AttributeType[]{AttributeStructure.AttributeType.Decimal});
        m_weightMatrixBox.setEnabled(false);
        addOptionItem(m_weightMatrixBox, WEIGHTS_MATRIX);
        
        affectsOthers(m_useWeights);
	}

	@Override
	protected void toggleOptionItemsEnabled() {
		// With shortest paths the link length field applies and the matrix and interpolation items
		// are off; with a distance matrix those switch roles.
		if(m_useDistances.getValue()){
			//SHORTEST_PATH is enabled so turn off optItems for DISTANCE_MATRIX and INTERPOLATE
			//and calc. EDGE_LENGTH (LINK_LENGTH)
			m_linkLength.setEnabled(true);
			m_distanceMatrixBox.setEnabled(false);
			m_interpolateLength.setEnabled(false);
			m_minLength.setEnabled(false);
			m_maxLength.setEnabled(false);
		}
		else{
			//DISTANCE_MATRIX is enabled so we can checkout the INTERPOLATE_LENGTH
			m_interpolateLength.setEnabled(true);
			
			if(m_interpolateLength.getValue()){
				this.m_minLength.setEnabled(true);
				this.m_maxLength.setEnabled(true);
			}
			m_distanceMatrixBox.setEnabled(true);
			m_linkLength.setEnabled(false);
		}
		
		// This check decides the min and max fields last, following only the interpolate checkbox,
		// so it overrides what either branch above set for them; for example, with shortest paths
		// on and interpolate still checked, both end up enabled.
		if(m_interpolateLength.getValue()){
			this.m_minLength.setEnabled(true);
			this.m_maxLength.setEnabled(true);
		}
		else{
			this.m_minLength.setEnabled(false);
			this.m_maxLength.setEnabled(false);
		}

		// Inverse-distance weights use the exponent field; otherwise the weight matrix box is
		// enabled instead.
		if(m_useWeights.getValue()){
			//INVERSE_DISTANCES are used so the distance exponent applies
			m_distance2ThePower.setEnabled(true);
			m_weightMatrixBox.setEnabled(false);
		}
		else{
			m_distance2ThePower.setEnabled(false);
			m_weightMatrixBox.setEnabled(true);
		}
	}

}
