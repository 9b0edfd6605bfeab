/*
 * Reads every .graphml or .graphmlz file in a fixed folder, reduces it to its largest connected
 * component and computes four-node edge motifs. For each integer edge attribute whose name starts
 * with "f_", it draws two stress layouts: one uses the attribute as edge length and one uses its
 * reciprocal. Each layout is written as a PNG and as zipped GraphML into layouted/. doStressLayout
 * first places the nodes with PivotMDS and then runs stress majorization from those positions.
 * Inputs are moved to finished/ only when moveFiles is set, which here it is not.
 */
package de.caldenia.experimentalTests;

import de.caldenia.analysis.CoreAlgorithm;
import de.caldenia.analysis.centrality.FourNodeEdgeMotifs;
import de.caldenia.analysis.networkcentrality.ClusterQualityAnalysisIncremental;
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
import de.caldenia.visualization.layout.stress2.interfaces.StressMajorizationLayouter;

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

import org.calderio.graphml.P.DefaultGraph2DRenderer;
import org.calderio.graphml.P.Graph2D;
import org.calderio.graphml.P.Graph2DView;
import org.calderio.graphml.f.GraphConnectivity;
import org.calderio.graphml.h.Edge;
import org.calderio.graphml.h.EdgeCursor;
import org.calderio.graphml.h.Node;
import org.calderio.graphml.h.NodeCursor;
import org.calderio.graphml.h.NodeList;
import org.calderio.graphml.h.NodeMap;

public class RunExperimentsLocalStatisticsStressMinimizationOnGraphML {

	private static final String BACKBONE = "backbone";
	static int count = 0;
	static String prefix = "";
	private static String csvFile;
	/**
	 * False, so input files stay in place and a rerun processes them again.
	 */
	private static boolean moveFiles=false;

	public static void main(String[] args) {
		String path = "/home/analyst/ownCloud/Data/gk-stressWeighted/";
		String date = new SimpleDateFormat("yyyy-MM-dd__HH-mm-ss")
				.format(Calendar.getInstance().getTime());
		// The timestamp makes each run's CSV name unique.
		csvFile = path + "Experiments-_" + date + ".csv";
		System.out.println("ResultsCSV: " + csvFile);
		File folder = new File(
				path);
		if (!folder.exists())
			throw new RuntimeException("input folder does not exist");
		
		String finishedFolder = path+"finished/";		
		new File(finishedFolder).mkdir();
		
		
		// Both layouts of every qualifying attribute are written into this folder.
		String outputFolder = path+"layouted/";		
		new File(outputFolder).mkdir();
		

		// Unlike the edge-list runner, files are not sorted, so they are processed in the order
		// listFiles returns them.
		File[] graphFiles = getGraphMLfiles(folder);
		
		Mediator med = new SimpleMediator();
		
		IOManager graphIOManager = med.getIOManager();
		for (File fi : graphFiles) {
			int currentNr = count++;
			String s = "Processing \t" + currentNr + "/" + graphFiles.length;
			Network nw = singleReadOnly(fi, graphIOManager);
			
			Graph2D g = nw.getGraph2D();
			// Pruning comes first, so the invariants, motifs and layouts all see only the largest
			// component.
			keepOnlyBiggestConnectedComponent(g);
			
			System.out.println(s + "\t reading done:\t \t" + fi);

			// ".graphmlz" is stripped before ".graphml"; in the other order "x.graphmlz" would
			// become "xz".
			String name = fi.getName().replaceAll("\\.txt", "").replaceAll("\\.graphmlz","").replaceAll("\\.edgelist","").replaceAll("\\.mtx","").replaceAll("\\.graphml","");

			FourNodeEdgeMotifs motifs = new FourNodeEdgeMotifs();
			
			// Computed on the pruned graph.
			int coreNetwork = getMaxCoreNetwork(nw);
			int dmax = getMaxDegree(nw.getGraph2D());
			int sumMinDeg = getSumMinDegree(nw.getGraph2D());
			int sumMaxDeg = getSumMaxDegree(nw.getGraph2D());
			
			motifs.setNetwork(nw);
			motifs.setAbsoluteValue(true);
			motifs.doAnalysis();
			
			// Only Integer edge attributes are listed, and names without the "f_" prefix are
			// skipped.
			for (AttributeInterface at:nw.getEdgeAttributeManager().getAttributes(AttributeStructure.AttributeType.Integer)){
				if (!at.getName().startsWith("f_")) continue;
				
				g.firePreEvent();
				
				NetworkBundle bundle = med.getBundle(nw);
				
				String layoutedSuffix;
				String outputPath;
				
				// For file "g" and attribute "f_a" this gives "g-f_a", so the first outputs are
				// "g-f_aweightedStress.png" and ".graphmlz".
				String name2=name+"-"+at.getName();
				
				
				// The first layout uses the attribute values directly as link lengths.
				layoutedSuffix = "weightedStress";				
				//pure drawing
				doStressLayout(nw,true,at.getName(), false);		
				// write out
				writePNG(graphIOManager, nw, bundle, outputFolder+name2+layoutedSuffix+".png");
				outputPath = outputFolder+name2+layoutedSuffix+".graphmlz";
				graphIOManager.write(new File(outputPath), new ZipGraphMLIOHandler(), bundle,false);
				System.out.println("wrote out: "+ outputPath);				
				
				// doStressLayout runs PivotMDS again, so this layout starts from new pivot
				// coordinates rather than from the first stress result.
				layoutedSuffix = "InvertedWeightedStress";
				//pure drawing
				doStressLayout(nw,true,at.getName(), true);		
				// write out
				writePNG(graphIOManager, nw, bundle, outputFolder+name2+layoutedSuffix+".png");
				outputPath = outputFolder+name2+layoutedSuffix+".graphmlz";
				graphIOManager.write(new File(outputPath), new ZipGraphMLIOHandler(), bundle,false);
				System.out.println("wrote out: "+ outputPath);				
				
				
				
			}
			// Releases the network only after both layouts of every f_ attribute have been
			// written.
			med.disposeNetwork(nw);
			
			moveFilesIfActivated(finishedFolder, fi);
			
			
			System.out.println("!!!! \t Finished file \t !!!!: " + fi);
		}
	}

	/**
	 * renameTo returns false on failure rather than throwing, and any exception that is thrown is
	 * printed.
	 */
	private static void moveFilesIfActivated(String finishedFolder, File fi) {
		if (moveFiles){
			try {			
		        // File (or directory) with old name
		        File file = fi;
		        // File (or directory) with new name
		        File file2 = new File(finishedFolder+fi.getName());

		        // Rename file (or directory)
		        boolean success = file.renameTo(file2);
		        if (success) {
		            // File was successfully renamed
		        	System.out.println("Moved file successfully: "+fi);
		        }else{
		        	System.out.println("Failed to move: "+fi);
		        }
		    } catch (Exception e) {
		        e.printStackTrace();
		    }		
		}
	}

	/**
	 * Keeps the first component of strictly largest size, so with sizes 5, 5 and 2 the first
	 * 5-node component stays. With no nodes, nothing is removed. The removals are enclosed by pre
	 * and post events.
	 */
	private static void keepOnlyBiggestConnectedComponent(Graph2D g) {
		g.firePreEvent();
		NodeList[] comps = GraphConnectivity.connectedComponents(g);
		int max = 0;
		NodeList maxComponent = null;
		for (NodeList con:comps){
			if (con.size()>max){
			max=con.size();
			maxComponent = con;
			}
		}
		for (NodeList con:comps){
			if (con==maxComponent) continue;
			for (NodeCursor nc=con.nodes();nc.ok();nc.next()){
				g.removeNode(nc.node());
			}
		}
		g.firePostEvent();	
	}

	/**
	 * Builds a fresh view with edges drawn first, so nodes are painted over them, and sets it as
	 * current before the PNG handler writes the bundle.
	 */
	private static void writePNG(IOManager graphIOManager,
			Network nw, NetworkBundle bundle, String outputPath) {
			Graph2D g = nw.getGraph2D();
			Graph2DView gv = new Graph2DView(g);
			DefaultGraph2DRenderer vs = (DefaultGraph2DRenderer)gv.getGraph2DRenderer();
			vs.setDrawEdgesFirst(true);

			g.setCurrentView(gv);
						
			ImageOutputHandlerFactory ih = new ImageOutputHandlerFactory(ImageOutputHandlerFactory.FileFormat.PNG);
			graphIOManager.write(new File(outputPath), ih.getOutputHandler(), bundle,false);
		
	}

	/**
	 * Because of >=, the last of equal coefficients wins, so with 0.3, 0.5, 0.5 the third is
	 * returned. The start at -1 admits any coefficient from -1 up, and an empty list returns null.
	 */
	private static ClusterQualityAnalysisIncremental.FilterPosition getOptimalFilterPosition(
			ArrayList<ClusterQualityAnalysisIncremental.FilterPosition> positions) {
		double coefficient = -1;
		ClusterQualityAnalysisIncremental.FilterPosition result = null;
		for (ClusterQualityAnalysisIncremental.FilterPosition f:positions){
			if (f.coefficient>=coefficient){
				coefficient=f.coefficient;
				result=f;
			}
		}
		return result;
	}

	/**
	 * Sorts the array in place by file length, smallest first.
	 */
	private static void sortInputFilesAccordingToSize(File[] txt) {
		Arrays.sort(txt, new Comparator<File>() {
			public int compare(File arg0, File arg1) {
				return new Long(arg0.length()).compareTo(arg1.length());
			}
		});
	}

	

	

	/**
	 * Adds the smaller endpoint degree of each edge; an edge between degrees 2 and 7 adds 2.
	 */
	private static int getSumMinDegree(Graph2D g) {
		int sum = 0;
		
		for (Edge e:g.getEdgeArray()){
				sum +=Math.min(e.source().degree(), e.target().degree());			
		}
		
		return sum;
	}

	/**
	 * Adds the larger endpoint degree of each edge; the same 2–7 edge adds 7.
	 */
	private static int getSumMaxDegree(Graph2D g) {
		int sum = 0;
		
		for (Edge e:g.getEdgeArray()){
				sum +=Math.max(e.source().degree(), e.target().degree());			
		}
		
		return sum;
	}
	
	/**
	 * Returns 0 for a graph without nodes.
	 */
	private static int getMaxDegree(Graph2D g) {
		int maxDeg = 0;
		for (NodeCursor nc = g.nodes(); nc.ok(); nc.next()) {
			int deg = nc.node().degree();
			if (deg>maxDeg) maxDeg = deg;
		}
		return maxDeg;
	
	}


	/**
	 * Returns the largest per-node int that CoreAlgorithm stores, or 0 when there are no nodes.
	 */
	private static int getMaxCoreNetwork(Network nw) {
		int maxCore=0;
		Graph2D g = nw.getGraph2D();
		CoreAlgorithm core = new CoreAlgorithm();
		core.setNetwork(nw);
		core.doAnalysis();
		NodeMap core_nm = core.getNodeResult();
		for (NodeCursor nc = g.nodes();nc.ok();nc.next()){
			Node n = nc.node();
			int nCoreNumb = core_nm.getInt(n);
			if (nCoreNumb>maxCore) maxCore = nCoreNumb;
		}
		
		return maxCore;
	}

	/**
	 * Uses the prefix and csvFile fields and does nothing while csvFile is null.
	 */
	public static synchronized void WriteRuntimes(String algo1, String algo2,
			double time) {
		if (csvFile != null)
			WriteRuntimes(csvFile, prefix, algo1, algo2, time);
	}



	public static synchronized void writeGraphml(IOManager imanager,
			NetworkBundle bundle, File outFile) {
		imanager.write(outFile, bundle);
	}

	protected static synchronized DefaultNetwork singleReadOnly(File graphFile,
			IOManager graphIOManager) {
		return graphIOManager.read(graphFile, true);
	}

	/**
	 * Accepts regular files ending in ".graphml" or ".graphmlz"; the checks are case-sensitive.
	 */
	private static File[] getGraphMLfiles(File folder) {
		File[] res = folder.listFiles(new FileFilter() {
			public boolean accept(File pathname) {
				if (pathname.isFile()) {
					if (pathname.getName().endsWith(".graphml")) {
						return true;
					}
				}
				if (pathname.isFile()) {
					if (pathname.getName().endsWith(".graphmlz")) {
						return true;
					}
				}
				return false;
			}
		});
		return res;
	}

	/**
	 * Accepts regular files with one of three case-sensitive suffixes.
	 */
	private static File[] getTXTFiles(File folder) {
		File[] res = folder.listFiles(new FileFilter() {
			public boolean accept(File pathname) {
				if (pathname.isFile()) {
					if (pathname.getName().endsWith(".txt")) {
						return true;
					}

				}
				if (pathname.isFile()) {
					if (pathname.getName().endsWith(".mtx")) {
						return true;
					}

				}
				if (pathname.isFile()) {
					if (pathname.getName().endsWith(".edgelist")) {
						return true;
					}

				}
				return false;
			}
		});
		return res;
	}

	/**
	 * Deletes each direct subdirectory recursively and leaves plain files; returns if path is not
	 * a directory.
	 */
	private static void deleteAllDirectFolders(String path) {
		File file = new File(path);
		if (!file.isDirectory())
			return;
		File[] folders = file.listFiles(new FileFilter() {
			public boolean accept(File pathname) {
				if (pathname.isDirectory()) {
					return true;
				}
				return false;
			}
		});
		for (File f : folders) {
			deleteFolder(f);
		}
	}

	/**
	 * Deletes the children before the folder, because File.delete fails on a non-empty directory.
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

	public static void WriteTriQuadEdgeAttributes(Network nw) {
		
	}

	/**
	 * Writes the header only when the file is new.
	 */
	private static synchronized void writerHead(String file, String header) {
		File statsFile = new File(file);
		if (!statsFile.exists()) {
			try {
				FileWriter outFile = new FileWriter(statsFile);
				outFile.write(header);
				outFile.flush();
				outFile.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	public static synchronized void WriteRuntimes(String path, String runPrefix,
			String algo1, String algo2, double time) {
		try {
			String header = "graph;V;E;dmax;maxCore;method;iteration;algoName;algoStep;runtime"
					+ "\n";
			writerHead(path, header);
			FileWriter outFile = null;
			BufferedWriter out = new BufferedWriter(new FileWriter(path, true));
			String lineToWrite = runPrefix + algo1 + ";" + algo2 + ";" + time + "\n";
			out.write(lineToWrite);
			out.flush();
			out.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * The header argument is used only if the file does not exist yet; later calls just append the
	 * row.
	 */
	public static synchronized void WriteLine(String path, String runPrefix, String header) {
		try {
			writerHead(path, header);
			FileWriter outFile = null;
			BufferedWriter out = new BufferedWriter(new FileWriter(path, true));
			String lineToWrite = runPrefix + "\n";
			out.write(lineToWrite);
			out.flush();
			out.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Returns the largest n.inDegree() over all nodes after the orientation, or 0 for a graph without
	 * nodes.
	 */
	static int getPseudoArboricity(Network nw) {
		// In-degrees are read from the graph after the transformation has run on the same network.
		EgalitarianOrientation eo = new EgalitarianOrientation();
		eo.setNetwork(nw);
		eo.doTransformation();
		
		int maxInDegree = 0;
		for (NodeCursor nc = nw.getGraph2D().nodes();nc.ok();nc.next()){
			 Node n= nc.node();
			 if (n.inDegree()>maxInDegree) maxInDegree=n.inDegree(); 
		}
		return maxInDegree;
	}
	
	
	/**
	 * With useAttributeLength, the attribute named attName supplies the link lengths. With invert,
	 * a new Decimal attribute attName+"_invert" holds the reciprocals, and the method switches to
	 * that name before building the layouter.
	 */
	public static void doStressLayout(Network nw, boolean useAttributeLength, String attName, boolean invert){
		if (useAttributeLength){
			if (invert){
				// replace attribute values with 1/x
				AttributeInterface oldAttribute = (AttributeInterface) nw.getEdgeAttributeManager().getAttribute(attName);
				String newName = attName+"_invert";
				AttributeInterface newAttribute = (AttributeInterface) nw.getEdgeAttributeManager().createAttribute(newName, AttributeStructure.AttributeType.Decimal);
				for (EdgeCursor ec = nw.getGraph2D().edges();ec.ok();ec.next()){
					Edge edge = ec.edge();
					double oldValue = oldAttribute.getDouble(edge);
					// Values at or below 1e-10 are skipped to avoid dividing by zero or by a tiny
					// number; those edges are not set in the new attribute, while a value of 4
					// becomes 0.25.
					if (oldValue <=1.0e-10) continue;
					newAttribute.setDouble(edge, 1/oldValue);	
				}		
				
				double max = 0;
				for (EdgeCursor ec = nw.getGraph2D().edges();ec.ok();ec.next()){
					double tmpVal = newAttribute.getDouble(ec.edge());
					if (tmpVal>max) max=tmpVal;
				}
				newAttribute.setDefaultValue(0);
				// From here on the layouter reads the inverted attribute instead of the original.
				attName = newName;
			}	
		}
		
		
		StressMajorizationLayouter stress = new StressMajorizationLayouter();
		CollectionComboBoxFactory.getComboBoxForAttributeScope(AttributeStructure.AttributeScope.EDGE, false,AttributeStructure.AttributeCategory.Number);

		stress.setNetwork(nw);
		stress.setLayoutComponentsSeparately(true);
		// The factory refers to the edge attribute by name as a Decimal, so it picks up the
		// "_invert" attribute when invert is set.
		DefaultAttributeFactory f = new DefaultAttributeFactory<>(
				attName, AttributeStructure.AttributeType.Decimal, AttributeStructure.AttributeScope.EDGE);
		
		// Without attribute lengths the UNIFORM scheme is used and no factory is passed.
		if (useAttributeLength){
			stress.setLinkLengthScheme(
					StressMajorizationLayouter.LinkScheme.ATTRIBUTE_VALUE,400,f);	
		}else{
			stress.setLinkLengthScheme(StressMajorizationLayouter.LinkScheme.UNIFORM,400,null);
		}
		stress.setInterpolateEdgeLengths(true,250,750);

		// Caps stress majorization at 250 iterations.
		stress.setMaxIterations(250);
		stress.setOnlineMethod(StressMajorizationLayouter.OnlineMethod.NONE);
		
		//layouting
		doPivotMDS(nw);
		
		// Stress majorization starts from the positions PivotMDS has just placed in the graph.
		stress.doLayout(nw.getGraph2D());	
	}
	
	public static void doPivotMDS(Network nw){
		PivotMDS mds = new PivotMDS();
		// Uses 50 pivot nodes for the initial MDS layout.
		mds.setNumberOfPivots(50);
		
		mds.doLayout(nw.getGraph2D());	
	}

}
