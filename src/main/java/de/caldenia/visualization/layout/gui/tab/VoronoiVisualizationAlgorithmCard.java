/*
 * Builds a settings panel for a Voronoi treemap layout and hands its values to the layout
 * algorithm. initializePanel creates the option items in display order under headings.
 * toggleOptionItemsEnabled switches dependent items on or off from the current values of the
 * controlling items. setParameters copies every value into the algorithm and its
 * VoronoiTreemapInterface. The controlling items are the ones passed to affectsOthers, and cleanup
 * clears the Voronoi map before the base cleanup runs.
 */
package de.caldenia.visualization.layout.gui.tab;

import de.caldenia.attributes.AttributeInterface;
import de.caldenia.attributes.AttributeStructure;
import de.caldenia.base.Mediator;
import de.caldenia.base.Network;
import de.caldenia.gui.tabs.ValueChangeListener;
import de.caldenia.gui.tabs.option.BooleanOptionItem;
import de.caldenia.gui.tabs.option.DoubleOptionItem;
import de.caldenia.gui.tabs.option.DropdownOptionItem;
import de.caldenia.gui.tabs.option.IntegerOptionItem;
import de.caldenia.gui.tabs.option.IterationsOptionItem;
import de.caldenia.gui.tabs.option.LengthOptionItem;
import de.caldenia.gui.tabs.option.MultipleLimitDoubleOptionItem;
import de.caldenia.gui.tabs.option.PercentageOptionItem;
import de.caldenia.gui.tabs.option.TextOptionItem;
import de.caldenia.gui.util.AttributeStructureComboBox;
import de.caldenia.gui.util.CollectionComboBoxFactory;
import de.caldenia.visualization.layout.treemap.voronoi.AbstractVoronoiVisualization;
import de.caldenia.visualization.mapping.gui.tab.AbstractVisualizationAlgorithmCard;

import kn.uni.voronoitreemap.interfaces.VoronoiTreemapInterface;

import org.apache.log4j.Logger;
import org.calderio.graphml.h.Node;

public class VoronoiVisualizationAlgorithmCard<T extends AbstractVoronoiVisualization>
		extends AbstractVisualizationAlgorithmCard<Node, T> {

	/**
	 * Values of the root polygon dropdown; setParameters and toggleOptionItemsEnabled compare the
	 * selection with CUSTOM_POLYGON using equals, so any other value is handled as the rectangle
	 * case.
	 */
	private static final String RECTANGLE = "rectangle";
	private static final String CUSTOM_POLYGON = "custom";

	private static final Logger logger = Logger
			.getLogger(VoronoiVisualizationAlgorithmCard.class);

	private MultipleLimitDoubleOptionItem width;
	private MultipleLimitDoubleOptionItem height;
	private IntegerOptionItem numberThreads;
	private IntegerOptionItem maxIterations;
	private TextOptionItem svgParse;
	private BooleanOptionItem extrapolation;
	private BooleanOptionItem cancleOnMaxIterations;
	private BooleanOptionItem cancleOnThreshold;
	private PercentageOptionItem errorThreshold;
	private PercentageOptionItem preflowPercentage;
	private DropdownOptionItem<String> enableCustomRoot;
	private BooleanOptionItem useNegativeWeights;
	private BooleanOptionItem useBorder;
	private PercentageOptionItem shrinkPercentage;
	private DoubleOptionItem preflowIncrease;

	private BooleanOptionItem guaranteeValidCells;
	private BooleanOptionItem aggressiveMode;

	private IterationsOptionItem seed;
	private AttributeStructureComboBox<AttributeInterface<Node>> referenceMapX;
	private AttributeStructureComboBox<AttributeInterface<Node>> referenceMapY;
	/**
	 * Chooses where initial node positions come from; its value decides which of seed,
	 * referenceMapX and referenceMapY are enabled and how setReferenceMap is called.
	 */
	private DropdownOptionItem<ReferenceMapType> referenceMap;

	public VoronoiVisualizationAlgorithmCard(String name, Mediator mediator, T algorithm) {
		super(name, mediator, algorithm);		
	}
	
	/**
	 * Modes for the reference map, with toString giving the lower-case labels shown in the
	 * dropdown; the default branch is reached only by a constant that has no label case.
	 */
	public enum ReferenceMapType {
		Uniform,
		Attribute,
		CurrentPosition;
		public String toString() {
			switch(this){
			case Uniform: return "uniform";
			case Attribute: return "attribute";
			case CurrentPosition: return "current position";
			default: throw new IllegalArgumentException();
			}
		}
	};
	
	@Override
	public void initializePanel() {
		referenceMap = new DropdownOptionItem<ReferenceMapType>(ReferenceMapType.values());
		addOptionItem(referenceMap, "reference map");
		affectsOthers(referenceMap);
	
		// The default seed 1985 is used only in Uniform mode, where setParameters passes it to
		// setRandomSeed.
		seed = new IterationsOptionItem(1985);
		addOptionItem(seed, "seed");
		seed.setToolTip("seed for random positions, which are used to initialize the nodes");

		referenceMapX = CollectionComboBoxFactory.getComboBoxForAttributeScope(AttributeStructure.AttributeScope.NODE, false, AttributeStructure.AttributeCategory.Number);
		// Each change of the x attribute is forwarded to attributeChanged with the newly selected
		// value.
		referenceMapX.addValueChangeListener(new ValueChangeListener() {public void valueChanged(boolean valueChange) {attributeChanged(referenceMapX.getValue()); }});
		addOptionItem(referenceMapX, "x");
		referenceMapX.setToolTip("node attribute with relative x-positions in the range [-1,1]");

		referenceMapY = CollectionComboBoxFactory.getComboBoxForAttributeScope(AttributeStructure.AttributeScope.NODE, false, AttributeStructure.AttributeCategory.Number);
		addOptionItem(referenceMapY, "y");
		referenceMapY.setToolTip("node attribute with relative y-positions in the range [-1,1]");
		
		
		addHeading("root polygon");

		// root polygon
		enableCustomRoot = new DropdownOptionItem<String>(new String[] { CUSTOM_POLYGON, RECTANGLE });
		this.addOptionItem(enableCustomRoot, "type");
		// Custom polygon is the initial type, so toggleOptionItemsEnabled starts with the SVG text
		// enabled and width and height disabled.
		enableCustomRoot.setValue(CUSTOM_POLYGON);
		affectsOthers(enableCustomRoot);

		svgParse = new TextOptionItem();
		// The default is eight space-separated x,y pairs forming a convex polygon; with the
		// rectangle type selected, setParameters sends an empty root polygon instead of this text.
		svgParse.setValue("500,50 1000,50 1250,300 1250,800 1000,1050 500,1050 250,800 250,300");
		addOptionItem(svgParse, "convex polygon (svg)");
		svgParse.setToolTip("<html>list of points defining a convex polygon as in SVG format <br>e.g., triangle: 200,10 250,190 160,210</html>");

		width = new LengthOptionItem(1024);
		addOptionItem(width, "width");
		height = new LengthOptionItem(768);
		addOptionItem(height, "height");


		// nesting
		addHeading("nesting");

		useBorder = new BooleanOptionItem();
		useBorder.setValue(true);
		addOptionItem(useBorder, "border on nesting");
		useBorder.setToolTip("adds a border for every layer.");
		affectsOthers(useBorder);

		shrinkPercentage = new PercentageOptionItem(0.02);
		addOptionItem(shrinkPercentage, "shrink percentage");
		shrinkPercentage.setToolTip("the polygon is shrinked by this percentage before going to the next layer");

		// convergence
		addHeading("convergence criteria");

		cancleOnMaxIterations = new BooleanOptionItem();
		addOptionItem(cancleOnMaxIterations, "max. iterations");
		cancleOnMaxIterations.setToolTip("the computation is stopped if the maximal number of iterations is reached.");
		cancleOnMaxIterations.setValue(true);

		maxIterations = new IterationsOptionItem(200);
		addOptionItem(maxIterations, "<html>max. iterations</html>");
		this.affectsOthers(cancleOnMaxIterations);

		cancleOnThreshold = new BooleanOptionItem();
		addOptionItem(cancleOnThreshold, "error threshold");
		cancleOnThreshold.setToolTip("the computation is stopped when the area error is below the given threshold.");
		cancleOnThreshold.setValue(true);
		this.affectsOthers(cancleOnThreshold);

		errorThreshold = new PercentageOptionItem(0.05);
		addOptionItem(errorThreshold, "area error");

		// speedup
		addHeading("speedup");

		// The thread count defaults to the number of available processors, for example 8 on an
		// eight-core machine, with 1 as the lower limit.
		int maxP = Runtime.getRuntime().availableProcessors();
		numberThreads = new IntegerOptionItem(maxP, 1, Integer.MAX_VALUE);
		addOptionItem(numberThreads, "parallel threads");		
		aggressiveMode = new BooleanOptionItem();
		addOptionItem(aggressiveMode, "aggressive mode");
		aggressiveMode.setToolTip("results my have smaller area error but computation is not stable.");
		
		// speedup
		extrapolation = new BooleanOptionItem();
		extrapolation.setValue(false);
		addOptionItem(extrapolation, "speedup heuristic");
		extrapolation.setToolTip("can yield faster convergence");
		this.affectsOthers(extrapolation);

		preflowPercentage = new PercentageOptionItem(0.08);
		addOptionItem(preflowPercentage, "min. area");

		// Growth factor for the minimum area, default 1.5 within 1.0 to 10.0 in steps of 0.1; like
		// preflowPercentage it is editable only while the speedup heuristic is on.
		preflowIncrease = new DoubleOptionItem(1.5, 1.0, 10.0, 0.1);
		addOptionItem(preflowIncrease, "min. area increase");

		useNegativeWeights = new BooleanOptionItem();
		useNegativeWeights.setValue(true);
		addOptionItem(useNegativeWeights, "<html>negative weights <br> (faster convergence)</html>");
		
		guaranteeValidCells = new  BooleanOptionItem();
		guaranteeValidCells.setValue(false);		
		addOptionItem(guaranteeValidCells, "<html>increase stability<br>(slower)</html>");
		guaranteeValidCells.setToolTip("Increases stability but is up to 50% slower.");
	}

	@Override
	protected void toggleOptionItemsEnabled() {
		// The base toggling runs first, then each dependent item follows the value of its
		// controlling option.
		super.toggleOptionItemsEnabled();

		if (!cancleOnMaxIterations.getValue())
			maxIterations.setEnabled(false);
		else
			maxIterations.setEnabled(true);

		if (cancleOnThreshold.getValue())
			errorThreshold.setEnabled(true);
		else
			errorThreshold.setEnabled(false);

		if (useBorder.getValue())
			shrinkPercentage.setEnabled(true);
		else
			shrinkPercentage.setEnabled(false);

		if (extrapolation.getValue()) {
			preflowPercentage.setEnabled(true);
			preflowIncrease.setEnabled(true);
		} else {
			preflowPercentage.setEnabled(false);
			preflowIncrease.setEnabled(false);
		}

		// For a custom polygon the SVG points define the root, so width and height are locked; for
		// the rectangle it is the reverse.
		if (enableCustomRoot.getValue().equals(CUSTOM_POLYGON)) { 
			width.setEnabled(false);
			height.setEnabled(false);
			svgParse.setEnabled(true);
		} else {
			width.setEnabled(true);
			height.setEnabled(true);
			svgParse.setEnabled(false);
		}
		
		// Uniform needs only the seed, CurrentPosition needs neither the seed nor the attributes,
		// and Attribute needs both attribute boxes; the three branches cover every
		// ReferenceMapType constant.
		if(referenceMap.getValue() == ReferenceMapType.Uniform) {
			referenceMapX.setEnabled(false);
			referenceMapY.setEnabled(false);
			seed.setEnabled(true);
		} else if(referenceMap.getValue() == ReferenceMapType.CurrentPosition) {
			referenceMapX.setEnabled(false);
			referenceMapY.setEnabled(false);
			seed.setEnabled(false);
		}else if(referenceMap.getValue() == ReferenceMapType.Attribute) {
			referenceMapX.setEnabled(true);
			referenceMapY.setEnabled(true);
			seed.setEnabled(false);
		}
	}

	@Override
	protected void setParameters(Network network) {

		// For the rectangle type the root polygon is set to the empty string.
		if (enableCustomRoot.getValue().equals(CUSTOM_POLYGON))
			algorithm.setRootPolygon(svgParse.getValue());
		else
			algorithm.setRootPolygon("");

		VoronoiTreemapInterface voronoiMap = algorithm.getVoronoiMap();
		// The map is cleared first, then each option value is copied into it, starting with a root
		// rectangle at the origin sized by width and height.
		voronoiMap.clear();
		voronoiMap.setRootRectangle(0.0, 0.0, width.getValue(), height.getValue());
		voronoiMap.setNumberThreads(numberThreads.getValue());
		voronoiMap.setUseExtrapolation(extrapolation.getValue());
		voronoiMap.setPreflowIncrease(preflowIncrease.getValue());
		voronoiMap.setPreflowPercentage(preflowPercentage.getValue());
		voronoiMap.setCancelOnThreshold(cancleOnThreshold.getValue());
		voronoiMap.setErrorAreaThreshold(errorThreshold.getValue());
		voronoiMap.setNumberMaxIterations(maxIterations.getValue());
		voronoiMap.setUseNegativeWeights(useNegativeWeights.getValue());
		voronoiMap.setUseBorder(useBorder.getValue());
		// The option holds how much to shrink, while the map receives the remaining scale: the
		// default 0.02 becomes 0.98.
		voronoiMap.setShrinkPercentage(1.0-shrinkPercentage.getValue());
		voronoiMap.setGuaranteeValidCells(guaranteeValidCells.getValue());
		voronoiMap.setAggressiveMode(aggressiveMode.getValue());

		
		// Uniform uses the seed from the panel and the other modes set seed 0. The third
		// setReferenceMap argument is true only for CurrentPosition, and only Attribute resolves
		// the chosen x and y attributes against the given network.
		if(referenceMap.getValue() == ReferenceMapType.Uniform) {
			algorithm.setReferenceMap(null, null, false);
			voronoiMap.setRandomSeed(seed.getValue().intValue());
		} else if(referenceMap.getValue() == ReferenceMapType.CurrentPosition) {
			algorithm.setReferenceMap(null,  null, true);
			voronoiMap.setRandomSeed(0L);
		}else if(referenceMap.getValue() == ReferenceMapType.Attribute) {
			algorithm.setReferenceMap((AttributeInterface) referenceMapX.getValue().getAttribute(network),  (AttributeInterface) referenceMapY.getValue().getAttribute(network), false);
			voronoiMap.setRandomSeed(0L);
		}
	}
	
	@Override
	public void cleanup(Network network){
		// Clears the Voronoi map held by the algorithm before the base card's cleanup.
		algorithm.getVoronoiMap().clear();
		super.cleanup(network);		
	}
}
