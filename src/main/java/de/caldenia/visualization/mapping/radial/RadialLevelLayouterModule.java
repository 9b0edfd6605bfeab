/*
 * A layout module that offers an orientation choice and two switches, one for radial layout and
 * one for background circle drawing, both on by default. On run it builds a
 * RadialLevelVisualization from these options, applies it to the active network using the "level"
 * node attribute as weight, and refreshes the views.
 */
package de.caldenia.visualization.mapping.radial;

import de.caldenia.base.Mediator;
import de.caldenia.util.Lang;
import org.calderio.graphml.L.LayoutModule;
import org.calderio.graphml.M.OptionHandler;

public class RadialLevelLayouterModule extends LayoutModule{
	
	final static String HORIZORIENT = Lang.getString("layoutAlgo.radial_level.horizontalOrientation"); 
	final static String RADIAL = Lang.getString("layoutAlgo.radial_level.doRadialLayouting");
	final static String BACKGROUND = Lang.getString("layoutAlgo.radial_level.doBackgroundCircleDrawings");
	
	
	public RadialLevelLayouterModule(){
		super("Radial Level Layouter","Alex Sample","radial level layouter");
		
	}
	
	@Override
	protected OptionHandler createOptionHandler(){
		OptionHandler op = new OptionHandler(getModuleName());
		op.addChoiceItem(HORIZORIENT, createOrientationStringArray(), 0);
		
		op.addBooleanItem(RADIAL, true);
		op.addBooleanItem(BACKGROUND, true);
		
		
		return op;
	}
	
	@Override
	public void mainrun() {
		
		
		OptionHandler op = getOptionHandler();
		// The selected index maps directly to the orientation enum, because the choice labels are
		// built in ordinal order.
		int horizontalOrientation = op.getSelectedIndex(HORIZORIENT);
		
		boolean doRadialLayout = op.getBool(RADIAL);
		boolean doBackgroundCircleDrawings = op.getBool(BACKGROUND);
		
		RadialLevelVisualization l =  
			new RadialLevelVisualization(RadialLevelVisualization.Orientation.values()[horizontalOrientation],doRadialLayout,doBackgroundCircleDrawings);
		
			l.setNetwork(Mediator.getInstance().getActiveNetwork());
			// The level attribute is the node weight that gives each node its level.
			l.setWeight(Mediator.getInstance().getActiveNetwork().getNodeAttributeManager().getAttribute("level"));
			l.doLayout();
			
		Mediator.getInstance().updateViews();
	}
	
	private static String[] createOrientationStringArray(){
		String[] array = new String[RadialLevelVisualization.Orientation.values().length];
		
		String startString = "layoutAlgo.radial_level.";
		for(RadialLevelVisualization.Orientation val : RadialLevelVisualization.Orientation.values()){
			// Each label key is the shared prefix followed by the constant's lowercased name,
			// stored at that constant's ordinal.
			array[val.ordinal()] = startString + val.name().toLowerCase();
		}
		
		
		return array;
	}
}
