/*
 * Processes every .graphml or .graphmlz file in a fixed folder, smallest file first. Each graph is
 * read through one shared Mediator and its IOManager, and cut down to its largest connected
 * component. Its edges are then scored with quadrilateral Simmelian backbone strengths and
 * sparsified to a backbone that stays connected. The graph is styled and laid out (PivotMDS, then
 * stress majorization) with non-backbone edges hidden, and written as PNG and zipped GraphML into
 * a "layouted" subfolder before the network is disposed. Static fields hold the progress counter
 * and the CSV path and prefix used by the runtime-logging helpers, which write a header only when
 * a file is new.
 */
package de.caldenia.experimentalTests;

import de.caldenia.analysis.CoreAlgorithm;
import de.caldenia.analysis.backbone.AbstractSimmelianBackbone;
import de.caldenia.analysis.backbone.SimmelianBackboneQuadrilateral;
import de.caldenia.analysis.networkcentrality.ClusterQualityAnalysisIncremental;
import de.caldenia.analysis.networkcentrality.ClusterQualityAnalysisIncremental.FilterPosition;
import de.caldenia.analysis.networkcentrality.ClusteringCoefficientBackbone;
import de.caldenia.attributes.AttributeInterface;
import de.caldenia.attributes.AttributeStructure;
import de.caldenia.base.DefaultNetwork;
import de.caldenia.base.Mediator;
import de.caldenia.base.Network;
import de.caldenia.base.NetworkBundle;
import de.caldenia.base.SimpleMediator;
import de.caldenia.gui.IOManager;
import de.caldenia.gui.tabs.DefaultAttributeFactory;
import de.caldenia.gui.util.CollectionComboBoxFactory;
import de.caldenia.io.ImageOutputHandlerFactory;
import de.caldenia.io.graphml.ZipGraphMLIOHandler;
import de.caldenia.visualization.layout.PivotMDS;
import de.caldenia.visualization.layout.backbone.BackboneLayout;
import de.caldenia.visualization.layout.backbone.BackboneSparsification;
import de.caldenia.visualization.layout.backbone.SpanningTrees;
import de.caldenia.visualization.layout.stress2.interfaces.StressMajorizationLayouter;

import java.awt.Color;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileFilter;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Comparator;

import org.calderio.graphml.N.GraphHider;
import org.calderio.graphml.P.DefaultGraph2DRenderer;
import org.calderio.graphml.P.Graph2D;
import org.calderio.graphml.P.Graph2DView;
import org.calderio.graphml.P.LineType;
import org.calderio.graphml.P.NodeRealizer;
import org.calderio.graphml.f.GraphConnectivity;
import org.calderio.graphml.h.Edge;
import org.calderio.graphml.h.EdgeCursor;
import org.calderio.graphml.h.EdgeMap;
import org.calderio.graphml.h.Node;
import org.calderio.graphml.h.NodeCursor;
import org.calderio.graphml.h.NodeList;
import org.calderio.graphml.h.NodeMap;

public class RunExperimentsStressMinimizationOnGraphML {

	/**
	 * Edge attribute name that the sparsification step writes to and that is then read back as the
	 * binary weight for BackboneLayout.
	 */
	private static final String BACKBONE = "backbone";
	/**
	 * Incremented once per input file and used only in the progress message.
	 */
	static int count = 0;
	/**
	 * Passed as the method column by the short WriteRuntimes overload; it is empty unless set
	 * elsewhere.
	 */
	static String prefix ="";
	/**
	 * Set in main to a timestamped CSV in the input folder; while it is null, the short
	 * WriteRuntimes overload writes nothing.
	 */
	private static String csvFile ;
	/**
	 * When true, each processed input is renamed into the "finished" subfolder, so a later run
	 * skips it.
	 */
	private static boolean moveFiles = false ;
	
	public static void main (String args[]){
		
		String inputFolder ="/home/researcher/ownCloud/projects/backbones/experiments/Auburn/";
		
		// The pattern uses only digits, hyphens and underscores, so the result can be part of a
		// file name, and each run gets its own CSV.
		String timeStamp = new SimpleDateFormat("yyyy-MM-dd__HH-mm-ss").format(Calendar.getInstance().getTime());
		csvFile =   inputFolder+"Experiments-_"+timeStamp+".csv";
		System.out.println("ResultsCSV: "+csvFile);
		
		File inputDir = new File(inputFolder);
		if (!inputDir.exists()){
			throw new RuntimeException("input folder does not exist");
		} 
		
		String doneFolder = inputFolder+"finished/"; 
		// The mkdir result is ignored, so a folder that already exists is fine.
		new File (doneFolder).mkdir();

		String outFolder = inputFolder+"layouted/";
		new File (outFolder).mkdir();
		
		File inputFiles[] = getGraphMLfiles(inputDir);
		// Sorting ascends by byte length, so small graphs are processed before large ones.
		sortInputFilesAccordingToSize(inputFiles);

		
		Mediator m = new SimpleMediator();
		IOManager ioManager = m.getIOManager();
		
		for (File inputFile :  inputFiles){
			// Postfix increment, so the first file reports 0/N and the last reports N-1/N.
			String message = "Processing \t"+count+++"/"+inputFiles.length; 
			Network network =  singleReadOnly(inputFile, ioManager);
			Graph2D  graph = network.getGraph2D();
			
			// remove all except biggest connected component
			keepOnlyBiggestConnectedComponent(graph);
			System.out.println(message+"\t reading done:\t \t"+inputFile);

			// Each known extension is removed wherever it matches, and ".graphmlz" goes before
			// ".graphml". For example, "net.graphmlz" becomes "net" rather than "netz".
			String runName = inputFile.getName().replaceAll("\\.txt","").replaceAll("\\.graphmlz","").replaceAll("\\.edgelist","").replaceAll("\\.mtx","").replaceAll("\\.graphml","");
			
			// Every entry gets the full pipeline below, and its outputs are written under the same
			// runName-based file names.
			ArrayList<ClusterQualityAnalysisIncremental> algorithms = new ArrayList<ClusterQualityAnalysisIncremental>();
			
			algorithms.add(new ClusteringCoefficientBackbone());
			
			
 			// These statistics are taken after the component reduction, so they describe only the
 			// largest component.
 			int maxcore = getMaxCoreNetwork(network);
			int dmax = getMaxDegree(network.getGraph2D());
			int minDegSum=getSumMinDegree(network.getGraph2D());
 			int maxDegSum=getSumMaxDegree(network.getGraph2D());

			// compute quadrilateral backbone to get backbone coefficients
			SimmelianBackboneQuadrilateral quad= new  SimmelianBackboneQuadrilateral();
			// Strengths are stored in the edge attribute "backboneStrength" and fetched back as
			// edgeWeightTriQuad. That attribute feeds the cluster analysis, the spanning tree and
			// the sparsification, and its name goes to doStressLayout.
			quad.setNetwork(network);
			quad.setRankingType(AbstractSimmelianBackbone.RankingType.QUADRILATERAL);
			quad.doCentralityAnalysis();
			quad.setToAttribute("backboneStrength");
			AttributeInterface edgeWeightTriQuad = (AttributeInterface) network.getEdgeAttributeManager().getAttribute("backboneStrength");
			// The cluster attribute falls back from "dorm" to "labels" to "group", and stays null
			// if none of them exists.
			AttributeInterface clusterAttribute = (AttributeInterface) network.getNodeAttributeManager().getAttribute("dorm");
			if (clusterAttribute==null) clusterAttribute = (AttributeInterface) network.getNodeAttributeManager().getAttribute("labels");
			if (clusterAttribute==null) clusterAttribute = (AttributeInterface) network.getNodeAttributeManager().getAttribute("group");
			
			// compute Stress Layout
	        for (ClusterQualityAnalysisIncremental cqa : algorithms){
	        	// Each run repeats the whole pipeline on the same network, so attributes written
	        	// by a run are overwritten by the next one.
	        	int runs = 1;
	        	for (int run = 0;run<runs;run++){
	        		// Paired with firePostEvent below, this brackets the attribute and realizer
	        		// changes as one modification.
	        		graph.firePreEvent();	    
	        	
		        		long startTime = System.nanoTime();
		        		
		        		// algorithm
		        		cqa.setNetwork(network);
		        		cqa.setEdgeStrength(edgeWeightTriQuad);
		        		cqa.setClusterAttribute(clusterAttribute);
		        		ArrayList<FilterPosition> filterPositions = cqa.computeClusterQualityIncremental();
		        		// Picks the filter position with the highest coefficient, as traced in
		        		// getOptimalFilterPosition.
		        		FilterPosition optimalFilterPosition = getOptimalFilterPosition(filterPositions);
		        		
		        		
		        		SpanningTrees.MaxMST(network.getGraph2D(), edgeWeightTriQuad.getDataMap(), true, false);
		        		
		        		BackboneSparsification bsparse = new BackboneSparsification();
		        		bsparse.setNetwork(network);
		        		bsparse.setEdgeWeight(edgeWeightTriQuad);
		        		bsparse.setKeepConnectivity(true);
		        		bsparse.setThresholdType(BackboneSparsification.ThresholdType.Percentage);
		        		bsparse.setThresholdValue(0d);
		        		bsparse.doAnalysis();
		        		// Boolean per edge, read below to decide which edges stay visible during
		        		// layout and PNG export.
		        		EdgeMap backboneEdgesAfterThreshold = bsparse.getEdgeResult();
		        		bsparse.setToAttribute("backbone");
		        		AttributeInterface edgeAttributeBackbone = (AttributeInterface) network.getEdgeAttributeManager().getAttribute(BACKBONE);
		        		// end sparsification
		        		
		        		// highlight the backbone edges
		        		BackboneLayout bl = new BackboneLayout();
		        		bl.setBackboneType(BackboneLayout.BackboneType.ATTRIBUTE_BINARY);
		        		bl.setDeleteWeakEdges(false);
		        		bl.setEdgeWeight(edgeAttributeBackbone);
		        		bl.setDoLayout(false);
		        		bl.setHighlightStrongEdges(true);
		        		// The three highlight colors carry alpha values, so the styled edges are
		        		// partly transparent.
		        		bl.setHighlightColors(new Color(204,204,204,80), new Color(99,99,99,180), new Color(51,51,51,76));
		        		bl.doLayout(network);
		        		
		        		// beautify the nodes and edges
		        		Graph2D g = graph;
		        		
		        		// Every node gets the same fill color and a line type of width 2.
		        		NodeCursor nc = g.nodes();
		          		while (nc.ok()){
		          			NodeRealizer re = g.getRealizer(nc.node());
		          			re.setFillColor(new Color(253,219,199));
		          			re.setLineType(LineType.getLineType(2, (byte) 0));
		          			nc.next();
		          		}		          		

		          		// Each edge is marked undirected through the network and given a line type
		          		// of width 4.
		          		EdgeCursor ec = network.getGraph2D().edges();
		          		while (ec.ok()){
		          			network.setDirected(ec.edge(), false);
		          			g.getRealizer(ec.edge()).setLineType(LineType.getLineType(4, (byte) 0));
		          			ec.next();
		          		}
		          		
		          		graph.firePostEvent();
		          		// hide all edges that are not in the backbone
		        		GraphHider uu = new GraphHider(network.getGraph2D());
		        		EdgeCursor ecur =  network.getGraph2D().edges();
		        		while (ecur.ok()){
		        			Edge e= ecur.edge();
		        			if (!backboneEdgesAfterThreshold.getBool(e)){
		        				uu.hide(e);
		        			}
		        			ecur.next();
		        		}

		        		NetworkBundle bundle = m.getBundle(network);
		        		// weightedEdges is false, so the uniform link-length branch runs and the
		        		// weight name and invert flag have no effect.
		        		doStressLayout(network, false,edgeWeightTriQuad.getName(), true);
		        		writePNG(ioManager, network, bundle, outFolder+runName+"-adaptiveClustering.png");
		        		uu.unhideAll();
		        		double stop = 1.0* (System.nanoTime()-startTime)/10000000000d;
		        		
		        		// write the out
		        		String outPath = outFolder+runName+"-adaptiveClustering.graphmlz";
		        		ioManager.write(new File(outPath), new ZipGraphMLIOHandler(), bundle, false);
		        		System.out.println("wrote out: "+outPath);
		        	}
		    	}
	        
	        
	        
	        
			// Disposal happens only after both outputs are written, because writing uses the
			// network's bundle.
			m.disposeNetwork(network);
			
			
			
			
			
			// move files
			if (moveFiles ){
				try
	 		      {
	 		         
					// renameTo reports failure by returning false rather than throwing, so both
					// outcomes are printed.
					if(inputFile.renameTo(new File(doneFolder+inputFile.getName()))){
						System.out.println("Moved file successfully: "+inputFile);
					 		}else{
				         System.out.println("Failed to move: "+inputFile);
					 		}
	 		        
	 		      }catch(Exception e){
	 		         e.printStackTrace();
	 		      }
				
				
			}
			System.out.println("!!!! \t Finished file \t !!!!: "+inputFile);
		}
			
	}
	
	
	
	
	
		
	/**
	 * Keeps only the largest connected component by removing the nodes of every other component.
	 * The component lists are computed once before any removal, and the pre/post events bracket
	 * all removals.
	 */
	private static void keepOnlyBiggestConnectedComponent(Graph2D g){
		g.firePreEvent();
		
		NodeList[] sps = GraphConnectivity.connectedComponents(g);
		NodeList biggest =null;
		int biggestValue = 0;
		for (NodeList sp2 : sps){
			// A strict comparison keeps the first of several equally large components. On a graph
			// with no components, biggest stays null and nothing is removed.
			if (sp2.size()> biggestValue){
				biggest=sp2;
				biggestValue = sp2.size();
			} 
		} 
		
		for (NodeList sp2 : sps){
			if (sp2!=biggest){
				NodeCursor sc = sp2.nodes();
				while (sc.ok()){
					g.removeNode(sc.node());
					sc.next();
				}
			}
		}
		g.firePostEvent();
	}
	
	
	/**
	 * Renders the graph into a new view with edges drawn before nodes, makes that view current,
	 * and writes it as PNG through the IOManager.
	 */
	private static void writePNG(IOManager ioManager,  Network network, NetworkBundle bundle, String pngPath) {
		Graph2D graph = network.getGraph2D();
		Graph2DView view = new Graph2DView(graph);

		((DefaultGraph2DRenderer)view.getGraph2DRenderer()).setDrawEdgesFirst(true);
		
		// only necessary if we want to selectively remove edges !
		graph.setCurrentView(view);
		
		
		ImageOutputHandlerFactory imageOutputFactory = new ImageOutputHandlerFactory(ImageOutputHandlerFactory.FileFormat.PNG);
		ioManager.write(
				new File(pngPath), 
				imageOutputFactory.getOutputHandler(),
				bundle,
				false);
	}
	
	



	/**
	 * Returns the last position with the maximal coefficient, because of the >= comparison. For
	 * coefficients 0.2, 0.5, 0.5 the third position is chosen. An empty list returns null, and
	 * coefficients below -1 are never selected.
	 */
	private static ClusterQualityAnalysisIncremental.FilterPosition getOptimalFilterPosition(ArrayList<FilterPosition> filterPositions) {
		double highestCoefficient = -1;
		FilterPosition OptimalFilterPosition = null;
		for (FilterPosition fp : filterPositions){
			if (fp.coefficient>=highestCoefficient){
				highestCoefficient = fp.coefficient;
				OptimalFilterPosition = fp;
			}
		}
		return OptimalFilterPosition;
	}
	
	
	private static void sortInputFilesAccordingToSize(File[] inputFiles) {
		Arrays.sort(inputFiles, new Comparator<File> (){

			@Override
			public int compare(File o1, File o2) {
				// Compares file byte lengths, giving ascending order.
				return new Long(o1.length()).compareTo(new Long(o2.length()));
			}
		});
			
		}




	/***
	 * Sum over all edges of the smaller degree of its two end nodes, e.g., a sun shape graph (K_{1, n}) has mindeg E = 1* n.
	 */
	
	private static int getSumMinDegree(Graph2D  g){
		int mindeg=0;
		for (Edge e : g.getEdgeArray()) {
			mindeg += Math.min(e.source().degree() ,  e.target().degree());
		}
		return mindeg;
	}
	
	/**
	 * Sum over all edges of the larger end degree. For example, a star K_{1,n} gives n edges each
	 * with max degree n, so n².
	 */
	private static int getSumMaxDegree(Graph2D  g){
		int sum = 0;
		for (Edge e : g.getEdgeArray()) {
			sum += Math.max(e.source().degree() ,  e.target().degree());
		}
		return sum;
	}
	
	
	/**
	 * Largest node degree, or 0 for a graph with no nodes.
	 */
	private static int getMaxDegree(Graph2D g) {
		NodeCursor nc = g.nodes();
 
		int max =0;
		while (nc.ok()) {
			int deg = nc.node().degree();
			if (deg > max) {
				max = deg;
			}

			nc.next();
		}
		return max;
	}
	
	/***
	 * maximum core number of a vertex of a graph
	 */
	private static int getMaxCoreNetwork(Network n) {
		// Runs CoreAlgorithm on the network and returns the largest per-node integer result, or 0
		// if there are no nodes.
		Graph2D g = n.getGraph2D();
		CoreAlgorithm algo = new CoreAlgorithm();
		algo.setNetwork(n);
		algo.doAnalysis();
		NodeMap maxcore = algo.getNodeResult();
		NodeCursor c = g.nodes();
		int max =0;
		while (c.ok()) {
			int core = maxcore.getInt(c.node());
			if (core > max) {
				max = core;
			}

			c.next();
		}
		return max;
	}
	
	/**
	 * Delegates to the five-argument overload with prefix as method, algoName as GraphFileName and
	 * algoStep as Iteration. The row therefore becomes prefix+algoName;algoStep;value.
	 */
	public synchronized static void WriteRuntimes(String algoName, String algoStep, double  value){
		if (csvFile!=null)WriteRuntimes(csvFile, prefix, algoName, algoStep, value);
	}
	/**
	 * All static synchronized methods share the class lock, so reads, writes and CSV appends from
	 * several threads run one at a time.
	 */
	public  synchronized static void writeGraphml(IOManager ioManager ,NetworkBundle bundle , File out) {
		ioManager.write(out, bundle);
	}

	protected static synchronized DefaultNetwork singleReadOnly(File input, IOManager ioManager) {
		return ioManager.read(input, true);
	}

	/**
	 * Accepts regular files whose names end in ".graphml" or ".graphmlz", matched
	 * case-sensitively.
	 */
	private static File[] getGraphMLfiles(File folder) {
		FileFilter gmlFileFilter = new FileFilter() {
			@Override
			public boolean accept(File pathname) {
				if (pathname.isFile() && pathname.getName().endsWith(".graphml")) {
					return true;
				}
				if (pathname.isFile() && pathname.getName().endsWith(".graphmlz")) {
					return true;
				}
				return false;
			}
		};
		return folder.listFiles(gmlFileFilter);
	}

	/**
	 * Accepts regular files ending in ".txt", ".mtx" or ".edgelist".
	 */
	private static File[] getTXTFiles(File folder) {
		FileFilter gmlFileFilter = new FileFilter() {
			@Override
			public boolean accept(File pathname) {
				if (pathname.isFile() && pathname.getName().endsWith(".txt")) {
					return true;
				}
				if (pathname.isFile() && pathname.getName().endsWith(".mtx")) {
					return true;
				}
				if (pathname.isFile() && pathname.getName().endsWith(".edgelist")) {
					return true;
				}
				
				return false;
			}
		};
		return folder.listFiles(gmlFileFilter);
	}
	/**
	 * Deletes every direct subdirectory of path recursively and leaves plain files in path itself
	 * untouched. It does nothing if path is not a directory.
	 */
	private static void deleteAllDirectFolders(String path) {
		File dir = new File(path);
		if (!dir.isDirectory())
			return;
		FileFilter gmlFileFilter = new FileFilter() {
			@Override
			public boolean accept(File pathname) {
				if (pathname.isDirectory()) {
					return true;
				}
				return false;
			}
		};
		File[] listFiles = dir.listFiles(gmlFileFilter);
		for (File f : listFiles) {
			deleteFolder(f);
		}

	}

	/**
	 * Deletes depth-first because File.delete removes only empty directories. For a plain file,
	 * listFiles returns null and the file itself is deleted.
	 */
	public static void deleteFolder(File folder) {
		File[] files = folder.listFiles();
		if (files != null) {
			for (File f : files) {
				if (f.isDirectory()) {
					deleteFolder(f);
				} else {
					f.delete();
				}
			}
		}
		folder.delete();
	}

	public static void WriteTriQuadEdgeAttributes(Network network){
		
	}
	/***
	 * Writes the header line if the file does not exist yet.
	 */
	private static synchronized  void writerHead(String path, String head) {
		// Writes head only when the file does not exist yet, so existing CSVs keep their first
		// header. An IOException is printed, not rethrown.
		File file = new File(path);
		
		// check whether the file already exists
		boolean existsBefore = file.exists();
		
		// write header if the file is new
		if (!existsBefore) {
			try{
				FileWriter writer =new FileWriter(file);
				writer.write(head);
				writer.flush();
				writer.close();
			}catch(IOException e){
				e.printStackTrace();
			}
		}
	}
			
	/**
	 * Ensures the header exists, then opens the file in append mode and adds one row of
	 * method+GraphFileName;Iteration;runTime.
	 */
	public synchronized  static void WriteRuntimes(String path, String method, String GraphFileName, String Iteration, double runTime) {
		try {
			String header = "graph;V;E;dmax;maxCore;method;iteration;algoName;algoStep;runtime\n";
			writerHead(path, header);

			FileWriter writer = null;// if true appends to the file rather than
										// creating and overwriting
			BufferedWriter out = new BufferedWriter(new FileWriter(path, true));

			out.write(method+GraphFileName + ";" + Iteration + ";" + runTime+"\n");
			out.flush();
			out.close();

		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	
	/**
	 * Appends entries plus a newline after ensuring the header, so the caller supplies the
	 * separators.
	 */
	public static synchronized void WriteLine(String path,  String entries,  String header) {
		try {			
			writerHead(path, header);

			FileWriter writer = null;// if true appends to the file rather than
										// creating and overwriting
			BufferedWriter out = new BufferedWriter(new FileWriter(path, true));

			out.write(entries+"\n");
			out.flush();
			out.close();

		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	
	
	/**
	 * Orients the network's edges with EgalitarianOrientation and returns the largest in-degree
	 * over all nodes, or 0 if there are none.
	 */
	static int getPseudoArboricity(Network n) {
		// first transform to a digraph with egalitarian orientation
		EgalitarianOrientation ega = new EgalitarianOrientation();
		ega.setNetwork(n);
		ega.doTransformation();
		int dstar_pseudoArboricity = 0;
		NodeCursor nc = n.getGraph2D().nodes();
		while (nc.ok()) {
			Node v = nc.node();
			if (v.inDegree() > dstar_pseudoArboricity)
				dstar_pseudoArboricity = v.inDegree();
			nc.next();
		}
		return dstar_pseudoArboricity;
	}

	 
	public static void doStressLayout(Network rubieskube, boolean weightedEdges, String weightAttributeName, boolean invertWeights){
		 /* DO EXPERIMENTAL STRESS LAYOUT */
        
        if (weightedEdges)
        {
        	//invert weights
    		if (invertWeights){    			
    			 AttributeInterface edgeWeightAtt = (AttributeInterface) rubieskube.getEdgeAttributeManager().getAttribute(weightAttributeName); 
    			
    			String CreateWeightName = weightAttributeName+"_invert";
            	AttributeInterface edgeWeightAttInverted = (AttributeInterface) rubieskube.getEdgeAttributeManager().createAttribute(CreateWeightName, AttributeStructure.AttributeType.Decimal) ; 
            	
            	// invert weights
            	EdgeCursor ec = rubieskube.getGraph2D().edges();
            	while (ec.ok()){
            		Edge e = ec.edge();
            		double oldWeight = edgeWeightAtt.getDouble(e);
            		// Weights at or below 1e-10 are skipped, so those edges keep the attribute's
            		// default, which is set to 0 below. For example, a weight of 0.25 becomes 4.
            		if (!(oldWeight<=1e-10)){
            			edgeWeightAttInverted.setDouble(e, 1/oldWeight);
            		}
            		ec.next();	
            	}
    			
            	// find max
            	double maxValue = 0;
            	ec = rubieskube.getGraph2D().edges();
            	while (ec.ok()){
            		double weightValue = edgeWeightAttInverted.getDouble(ec.edge());
            		if (weightValue>maxValue)maxValue=weightValue;
            		ec.next();
            	}
            	edgeWeightAttInverted.setDefaultValue(0);

            	// The layouter below reads the inverted attribute instead of the original one.
            	weightAttributeName = CreateWeightName;
			}
        }
        
		StressMajorizationLayouter sml = new StressMajorizationLayouter();
		CollectionComboBoxFactory.getComboBoxForAttributeScope(AttributeStructure.AttributeScope.EDGE, false, AttributeStructure.AttributeCategory.Number);
		
		sml.setNetwork(rubieskube);
		
        // Each connected component is laid out on its own.
        sml.setLayoutComponentsSeparately(true);
        
        DefaultAttributeFactory weightFactory = new DefaultAttributeFactory<>(weightAttributeName, AttributeStructure.AttributeType.Decimal, AttributeStructure.AttributeScope.EDGE);
        if (weightedEdges){
        	// The factory is built for weightAttributeName, which after inversion is the "_invert"
        	// attribute.
        	sml.setLinkLengthScheme(StressMajorizationLayouter.LinkScheme.ATTRIBUTE_VALUE, 400, weightFactory);
        	
        }else{
        	sml.setLinkLengthScheme(StressMajorizationLayouter.LinkScheme.UNIFORM, 400, null);
        }
        
        sml.setInterpolateEdgeLengths(true, 250, 750);

        sml.setMaxIterations(250);
        sml.setOnlineMethod(StressMajorizationLayouter.OnlineMethod.NONE);
        
        
        
        // pmds
     	PivotMDS pMDS = new PivotMDS();
    	// PivotMDS with 50 pivots runs on the same graph before the stress majorization call.
    	pMDS.setNumberOfPivots(50);
    	pMDS.doLayout(rubieskube.getGraph2D());
    	
    	sml.doLayout(rubieskube.getGraph2D());
	}
	/**
	 * Runs only the PivotMDS step with 50 pivots, without stress majorization.
	 */
	public static void doPivotMDS(Network n){
		// pmds
  	PivotMDS pMDS = new PivotMDS();
  	pMDS.setNumberOfPivots(50);
  	pMDS.doLayout(n.getGraph2D());
		
	}



}
