package de.caldenia.visualization.layout;

import de.caldenia.base.Mediator;
import de.caldenia.util.Lang;

import org.calderio.graphml.L.LayoutModule;
import org.calderio.graphml.M.OptionHandler;
import org.calderio.graphml.P.Graph2D;

public class RadialLevelLayouterModule extends LayoutModule {
	
	private Mediator mediator;
        private Graph2D beginGraph;

        static final String HORIZORIENT = 
		Lang.getString("layoutAlgo.radial_level.horizontalOrientation");
	static final String RADIAL = 
		Lang.getString("layoutAlgo.radial_level.doRadialLayouting");
	static final String BACKGROUND = 
		Lang.getString("layoutAlgo.radial_level.doBackgroundCircleDrawings");	
        
        static final String[] horizOrients =
	       Lang.getStrings(RadialLevelLayoutAlgorithm.orientationKeys);

	
	/**
	 * Constructs the radial level layouter module.
	 *
	 * @param mediator the mediator instance that provides access to caldenia
	 */
	public RadialLevelLayouterModule(Mediator mediator) {
		super("Radial Level Layouter",
		      "Jonas Berger",
		      "radial level layouter");
		this.mediator = mediator;

                // beginGraph is a copy of the network that is active when the module is
                // constructed; mainrun lays out the module's graph, not this copy.
                this.beginGraph = new Graph2D(mediator.getActiveNetwork().
                                              getGraph2D());
	}
	
	@Override
	protected OptionHandler createOptionHandler() {
		OptionHandler oh = new OptionHandler(getModuleName());
		
		// The default index 0 is the median orientation. The option list must keep the order of
		// orientationKeys, because the index is passed on unchanged.
		oh.addChoiceItem(HORIZORIENT, horizOrients , 0);
		oh.addBooleanItem(RADIAL, true);
		oh.addBooleanItem(BACKGROUND, true);		

		return oh;
	}
	

	@Override
	public void mainrun()
	{
		
		OptionHandler optionHandler = getOptionHandler();

		int horizOrient = 	optionHandler.getSelectedIndex(HORIZORIENT);
		boolean radial = 	optionHandler.getBool(RADIAL);
		boolean background = 	optionHandler.getBool(BACKGROUND);			
		
		RadialLevelLayoutAlgorithm layoutAlgo =
			new RadialLevelLayoutAlgorithm(horizOrient, radial, background,
                                                       this.mediator);
		launchLayouter(layoutAlgo);

		mediator.updateViews();
	}
	
}
