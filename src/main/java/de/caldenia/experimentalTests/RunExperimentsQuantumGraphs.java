/*
 * Reads each GraphML file in an input folder, turns every edge's "PMF" attribute into
 * value/probability pairs, draws five random sample networks from it and lays them out together as
 * one collection with a linking stress layouter. The static Random with a fixed seed makes these
 * draws repeat for the same files in the same order. main sets csvFile and advances the static
 * count. The remaining static helpers compute degree, core and in-degree statistics, append CSV
 * rows after writing a header to new files, filter input files and delete folders.
 */
package de.caldenia.experimentalTests;

import de.caldenia.analysis.CoreAlgorithm;
import de.caldenia.attributes.AttributeInterface;
import de.caldenia.attributes.AttributeStructure;
import de.caldenia.base.DefaultNetwork;
import de.caldenia.base.Mediator;
import de.caldenia.base.Network;
import de.caldenia.base.NetworkBundle;
import de.caldenia.base.SimpleMediator;
import de.caldenia.collections.NetworkCollection;
import de.caldenia.gui.IOManager;
import de.caldenia.visualization.layout.stress.dynamic.CollectionLayouter;
import de.caldenia.visualization.layout.stress.dynamic.LinkingLayouter;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileFilter;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Comparator;
import java.util.Random;

import org.calderio.graphml.P.Graph2D;
import org.calderio.graphml.h.Edge;
import org.calderio.graphml.h.EdgeCursor;
import org.calderio.graphml.h.EdgeMap;
import org.calderio.graphml.h.Node;
import org.calderio.graphml.h.NodeCursor;
import org.calderio.graphml.h.NodeMap;

public class RunExperimentsQuantumGraphs {

	private static final String BACKBONE = "backbone";
	/**
	 * Advanced once per input file in main, so it gives the zero-based progress index.
	 */
	static int count = 0;
	/**
	 * Column value that WriteRuntimes puts in front of each row; main declares a local prefix that
	 * shadows it, so this stays "".
	 */
	static String prefix = "";
	/**
	 * Null until main sets it; the three-argument WriteRuntimes writes nothing while it is null.
	 */
	private static String csvFile;
	
	/**
	 * While false, moveFileToSubFolder leaves every input file where it is.
	 */
	private static boolean moveFiles = false;
	/**
	 * Seed 5 gives the same sequence of edge draws on every run.
	 */
	private static Random rand = new Random(5); 
	
	public static void main(String[] args) {
		String[] inputFolders = {"/home/user/ownCloud/projects/quantum graph/sample1/"};
		
		// The timestamp makes every run write to a new CSV file instead of appending to an old
		// one.
		String dateAndTime = new SimpleDateFormat("yyyy-MM-dd__HH-mm-ss").format(Calendar.getInstance().getTime());
		csvFile = inputFolders[0] +  "Experiments-QuantumGraphs" + dateAndTime + ".csv"; 
		System.out.println("ResultsCSV: " + csvFile);
		
		String inputFolder = inputFolders[0];
		File inputFile = new File(inputFolder);
		if (!inputFile.exists()) {
			throw new RuntimeException("input folder does not exist");
		}
		
		String finishedFolder = inputFolder + "finished/";
		// The result of mkdir is ignored, so a finished folder that already exists is fine.
		new File(finishedFolder).mkdir();
		
		//RUN FOR ALL FILES
		File[] inputFiles = getGraphMLfiles(inputFile);
		Mediator mediator = new SimpleMediator();
		IOManager i = mediator.getIOManager();
		
		for (File file : inputFiles) {
			int fileIndex = count++;
			
			String prefix = "Processing \t" + fileIndex + "/" + inputFiles.length;
			
			Network n = singleReadOnly(file, i);			
			System.out.println(prefix + "\t reading done:\t \t" + file);
			
			// The ".graphmlz" suffix is removed before ".graphml", so "x.graphmlz" becomes "x" and
			// not "xz".
			String graphName = file.getName()
				.replaceAll("\\.txt", "")
				.replaceAll("\\.graphmlz", "")
				.replaceAll("\\.edgelist", "")
				.replaceAll("\\.mtx", "")
				.replaceAll("\\.graphml", "");
			
			AttributeInterface<Edge> attrEdge = n.getEdgeAttributeManager().getAttribute("PMF");
			Graph2D g = n.getGraph2D();
			EdgeMap map = g.createEdgeMap();
			
			// the PMF attribute holds space separated pairs of value and probability
			for (Edge edge: g.getEdgeArray()) {
				// Example: "1 0.5 3 0.25" gives four tokens and vals {{1,0.5},{3,0.25}}; an odd
				// trailing token is dropped by the integer division.
				String[] pairs = attrEdge.getString(edge).split(" ");
				double[][] vals = new double[pairs.length/2][2];
				for (int ii = 0; ii < vals.length; ii++) {
					vals[ii][0] = Double.parseDouble(pairs[2 * ii]);
					vals[ii][1] = Double.parseDouble(pairs[2 * ii + 1]);
				}
				// Keyed by edges of the read graph n; getNetworkSample finds them again through
				// the edge index of each copy.
				map.set(edge, vals);
			}
				
			
			// Each sample is drawn on its own copy of n, so the five differ only through the
			// random draws.
			Network[] networks = new Network[5];
			
			//GENERATE COLLECTION
			for (int ii = 0; ii < networks.length; ii++) {
				networks[ii] = getNetworkSample(n, map);
			}
			
			LinkingLayouter augmentationLayouter = new LinkingLayouter();
			augmentationLayouter.setStability(0.3);
			augmentationLayouter.setInitialzeBy(CollectionLayouter.INITIALIZE_BY_OPTION.AGGREGATE);
			augmentationLayouter.setLinkingType(LinkingLayouter.LINKING_TYPE.WINDOW1);
			augmentationLayouter.setGaussianVariance(1.0);
			augmentationLayouter.setGaussianShift(0.0);
			augmentationLayouter.setDoInitializationOnly(false);
			augmentationLayouter.setNumberOfIterations(250);
			
			NetworkCollection c = mediator.getNetworkCollectionManager().createNetworkCollection("QuantumCollect");
			for (Network network: networks) {
				try {
					// A network the collection refuses is skipped after its stack trace is
					// printed, so the collection can hold fewer than five.
					c.addNetwork(network);
				} catch (NetworkCollection.CollectionConditionsNotFulfilledException ex) {
					ex.printStackTrace();
				}
			}
			augmentationLayouter.setNetworkCollection(c);
			augmentationLayouter.doLayout(200, false);
			
			//RE-PREPARE EXPERIMENT
			
			mediator.disposeNetwork(n);
			moveFileToSubFolder(finishedFolder, file);
			System.out.println("!!!! \t Finished file \t !!!!: " + file);
		}
	}
	
	/**
	 * Copies n and visits each unordered node pair i<j of the copy. For each pair it picks one PMF
	 * entry uniformly and keeps the edge with that entry's probability by storing its value as
	 * "edgeWeight"; otherwise the attribute stays unset. Example: entries {{1,0.5},{3,0.25}},
	 * nextInt gives 1; rand1 = 0.2 is at most 0.25, so the weight is 3, while rand1 = 0.4 leaves
	 * it unset.
	 */
	private static Network getNetworkSample(Network n, EdgeMap pmfMap) {
		Network nSample = n.createCopy();
		AttributeInterface<Edge> attr = nSample.getEdgeAttributeManager().createAttribute("edgeWeight", AttributeStructure.AttributeType.Decimal);
	    
		Node[] nodes = nSample.getGraph2D().getNodeArray();
		Edge[] edges = n.getGraph2D().getEdgeArray();
		
		for (int i = 0; i < nodes.length - 1; i++) {
			for (int j = i + 1; j < nodes.length; j++) {
				Edge f0 = nodes[i].getEdgeTo(nodes[j]);
				// Two draws per pair in a fixed order; changing that order changes every later
				// sample for the same seed.
				double rand1 = rand.nextDouble();
				
				// The copy's edge index selects the edge of n with the same index, and pmfMap
				// holds its PMF.
				int id = f0.index();
			
				double[][] map1 = (double[][]) pmfMap.get(edges[id]);
				
				//select one of the (discretized) values according to uniform distribution
				int number = rand.nextInt(map1.length);
				double prob = map1[number][1];
				
				if (rand1 <= prob) {
					//edge exists
					double value = map1[number][0];
					attr.setDouble(f0, value);
				}
			}
		}
		
		return nSample;
	}

	private static void moveFileToSubFolder(String finishedFolder, File file) {
		if (moveFiles) {
			try {
				// renameTo reports failure through its return value, which is printed instead of
				// thrown.
				boolean success = file.renameTo(new File(finishedFolder + file.getName()));
		 
				if (success) {
					System.out.println("Moved file successfully: " + file);
				} else {
					System.out.println("Failed to move: " + file);
				}
			} catch (Exception e) {
		
				e.printStackTrace();
			}
		}
	}

	private static void sortInputFilesAccordingToSize(File[] inputFiles) {
		// Orders the array in place by ascending file length in bytes.
		Arrays.sort(inputFiles, new Comparator<File>(){
		   public int compare(File o1, File o2) {
		       return new Long(o1.length()).compareTo(o2.length());
		   }
		});
	}

	
	/**
	 * Each edge adds the smaller degree of its two endpoints; an edge between degrees 2 and 5 adds
	 * 2.
	 */
	private static int getSumMinDegree(Graph2D g) {
		int sumDegree = 0;
		for (Edge edge: g.getEdgeArray()) {
			sumDegree += Math.min(edge.source().degree(), edge.target().degree());
		}
		
		return sumDegree;
	}

	/**
	 * Same walk as getSumMinDegree, but the edge between degrees 2 and 5 adds 5.
	 */
	private static int getSumMaxDegree(Graph2D g) {
		int sumDegree = 0;
		for (Edge edge: g.getEdgeArray()) {
			sumDegree += Math.max(edge.source().degree(), edge.target().degree());
		}
		
		return sumDegree;
	}

	/**
	 * Starts at 0, so an empty graph gives 0.
	 */
	private static int getMaxDegree(Graph2D g) {
		int degree = 0;
		NodeCursor w = g.nodes();
		while (w.ok()) {
			int tmpDegree = w.node().degree();
			if (tmpDegree > degree) {
				degree = tmpDegree;
			}
			w.next();
		}
		return degree;
	}

	/**
	 * Runs CoreAlgorithm on n and returns the largest per-node value in its node result, or 0 if
	 * the graph has no nodes.
	 */
	private static int getMaxCoreNetwork(Network n) {
		Graph2D g = n.getGraph2D();
		CoreAlgorithm c = new CoreAlgorithm();
		c.setNetwork(n);
		c.doAnalysis();
		NodeMap nm = c.getNodeResult();
		
		
		int maxCore = 0;
		
		//CALCULATE MAX CORE OF THE NETWORK (FOR LABEL)
		NodeCursor ww = g.nodes();
		while (ww.ok()) {
			
			int core = nm.getInt(ww.node());
			if (core > maxCore) {
				maxCore = core;
			}
			
			ww.next();
		}
		return maxCore;
	}

	/**
	 * Delegates with csvFile and the static prefix as the graph column.
	 */
	public synchronized static void WriteRuntimes(String method, String iteration,
			double timeRuns) {
		if (csvFile != null) {
			WriteRuntimes(csvFile, RunExperimentsQuantumGraphs.prefix, method, iteration, timeRuns);	
		}
	}

	public synchronized static void writeGraphml(IOManager i, NetworkBundle networkBundle, File f) {
		i.write(f, networkBundle);
	}

	protected synchronized static DefaultNetwork singleReadOnly(File file, IOManager i) {
		return i.read(file, true);
	}
	
	/**
	 * Accepts regular files ending in ".graphml" or ".graphmlz"; listFiles returns null if the
	 * path is not a directory or cannot be read.
	 */
	private static File[] getGraphMLfiles(File inputFile) {
		File[] inputFiles = inputFile.listFiles(new FileFilter() {
			@Override
			public boolean accept(File pathname) {
				if (pathname.isFile() && pathname.getName().endsWith(".graphml")) {
					return true;
				} else {
					if (pathname.isFile() && pathname.getName().endsWith(".graphmlz")) {
						return true;
					} else {
						return false;
					}
				}
			}	
		});
		return inputFiles;
	}

	
	/**
	 * Same filter as getGraphMLfiles, for ".txt", ".mtx" and ".edgelist" files.
	 */
	private static File[] getTXTFiles(File inputFile) {
		File[] inputFiles = inputFile.listFiles(new FileFilter() {
			@Override
			public boolean accept(File pathname) {
				if (pathname.isFile() && pathname.getName().endsWith(".txt")) {
					return true;
				} else {
					if (pathname.isFile() && pathname.getName().endsWith(".mtx")) {
						return true;
					}
					if (pathname.isFile() && pathname.getName().endsWith(".edgelist")) {
						return true;
					}
					return false;
				}
			}	
		});
		return inputFiles;
	}

	/**
	 * Removes each immediate subfolder with its contents; plain files directly in folder are kept.
	 */
	private static void deleteAllDirectFolders(String folder) {
		File f = new File(folder);
		if (!f.isDirectory()) {
			return;
		}
		File[] childs = f.listFiles(new FileFilter() {
			@Override
			public boolean accept(File pathname) {
				if (pathname.isDirectory()) {
					return true;
				} else {
					return false;
				}
			}
		});

		for (File child: childs) {
			deleteFolder(child);
		}
	}
	
	/**
	 * Empties folders depth first, because a directory can only be deleted once it is empty; the
	 * delete results are ignored.
	 */
	public static void deleteFolder(File folder) {
	    File[] files = folder.listFiles();
	    if(files!=null) { //listFiles returns null if the folder cannot be read
	        for(File f: files) {
	            if(f.isDirectory()) {
	            	deleteFolder(f);
	            } else {
	                f.delete();
	            }
	        }
	    }
	    folder.delete();
	}
	
	public static void WriteTriQuadEdgeAttributes(Network n) {
	}

	// writes the header if the output file does not exist yet
	private synchronized static void writerHead(String outputFile, String headerString) {
		
		// Writes the header only for a file that does not exist yet, so later appends do not
		// repeat it.
		File f = new File(outputFile);
		if (!f.exists()) {
			try {
				FileWriter fw;

				fw = new FileWriter(f);
				fw.write(headerString);
				fw.flush();
				fw.close();
			} catch (IOException e1) {
				e1.printStackTrace();
			}
			
		}
	}
	
	/**
	 * Opens the file in append mode after writerHead. Example: graph "", method "m", iteration "3"
	 * and time 1.5 give the line "m;3;1.5", since graph and method are joined without a separator.
	 */
	public static synchronized void WriteRuntimes(String outputFile, String graph, String method, String iteration, double time) {
		final boolean append = true;
		try {
			String headerString = "graph;V;E;dmax;maxCore;method;iteration;algoName;algoStep;runtime\n";
			writerHead(outputFile, headerString);
			BufferedWriter bw = null;
	
			bw = new BufferedWriter(new FileWriter(outputFile, append));
			bw.write(graph + method + ";" + iteration + ";" + time + "\n");
			bw.flush();
			bw.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Like WriteRuntimes, but appends the caller's line as given, with the caller's header for a
	 * new file.
	 */
	public static synchronized void WriteLine(String outputFile, String line, String headerString) {
		final boolean append = true;

		try {

			writerHead(outputFile, headerString);
			BufferedWriter bw = null;
		
			bw = new BufferedWriter(new FileWriter(outputFile, append));
			bw.write(line + "\n");
			bw.flush();
			bw.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * After EgalitarianOrientation transforms n, returns the largest in-degree of any node, or 0
	 * for an empty graph.
	 */
	static int getPseudoArboricity(Network n) {
		EgalitarianOrientation orientation = new EgalitarianOrientation();
		orientation.setNetwork(n);
		orientation.doTransformation();
	
		NodeCursor nodes = n.getGraph2D().nodes();
		
		int max = 0;
		while (nodes.ok()) {
			Node node = nodes.node();
			if (node.inDegree() > max) {
				max = node.inDegree();
			}
			
			nodes.next();
		}
		
		return max;
	}

	public static double getMissingEdgePercentage(Network n, AttributeInterface<Node> dormMap) {
		
		// Only an attribute named "dorm" is counted; any other gives 0.
		if (!dormMap.getName().equals("dorm")) {
			return 0;
		}
		int count = 0;

		EdgeCursor edges = n.getGraph2D().edges();
		while(edges.ok()) {
			Edge edge = edges.edge();
			// The else branch counts an edge once, even when both endpoints have value 0.
			if (dormMap.getInt(edge.source()) == 0) {
				count++;
			} else {
				if (dormMap.getInt(edge.target()) == 0) {
					count++;
				}
			}
			edges.next();
		}

		// Example: 4 edges, one with a 0 source and one with both ends 0, give 2/4 = 0.5; a graph
		// with no edges gives 0.0/0, which is NaN.
		return count * 1.0 / n.getGraph2D().edgeCount();
	}
	
	public static double getMissingNodePercentage(Network n, AttributeInterface<Node> dormMap) {
		
		if (!dormMap.getName().equals("dorm")){
			return 0;
		}
		int count = 0;

		NodeCursor nodes = n.getGraph2D().nodes();
		while(nodes.ok()) {
			Node node = nodes.node();
			if (dormMap.getInt(node) == 0) {
				count++;
			}
			nodes.next();
		}

		// Fraction of nodes with "dorm" value 0; an empty graph gives NaN in the same way.
		return count * 1.0 / n.getGraph2D().nodeCount();
	}
	

}
