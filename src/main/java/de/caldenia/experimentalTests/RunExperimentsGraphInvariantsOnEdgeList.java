/*
 * Runs two Simmelian backbone variants on every .txt, .mtx or .edgelist file in a fixed folder and
 * appends one CSV row per run, holding graph invariants and the runtime. Files are sorted by size,
 * smallest first, and each is read into a dummy network from a single SimpleMediator. Max core,
 * max degree, the sums of the smaller and larger endpoint degrees and the max in-degree after
 * orientation are computed once per file. Each backbone then runs with quadrilateral ranking and
 * is timed with nanoTime. The static csvFile and prefix fields are shared between main and the
 * writer methods. When moveFiles is set, each processed input is renamed into finished/, so a
 * rerun no longer lists it.
 */
package de.caldenia.experimentalTests;

import de.caldenia.analysis.CoreAlgorithm;
import de.caldenia.analysis.backbone.AbstractSimmelianBackbone;
import de.caldenia.analysis.backbone.SimmelianBackboneQuadrilateral;
import de.caldenia.analysis.backbone.SimmelianBackboneQuadrilateralFast2;
import de.caldenia.base.DefaultNetwork;
import de.caldenia.base.Mediator;
import de.caldenia.base.Network;
import de.caldenia.base.NetworkBundle;
import de.caldenia.base.SimpleMediator;
import de.caldenia.gui.IOManager;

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

import org.calderio.graphml.P.Graph2D;
import org.calderio.graphml.h.Edge;
import org.calderio.graphml.h.Node;
import org.calderio.graphml.h.NodeCursor;
import org.calderio.graphml.h.NodeMap;

public class RunExperimentsGraphInvariantsOnEdgeList {

	private static final String BACKBONE = "backbone";
	/**
	 * Incremented once per file, so the progress index starts at 0.
	 */
	static int count = 0;
	/**
	 * Holds the last CSV row built in main; the three-argument WriteRuntimes puts it in front of
	 * its own fields.
	 */
	static String prefix = "";
	/**
	 * Null until main sets it; while it is null the three-argument WriteRuntimes writes nothing.
	 */
	private static String csvFile;
	private static boolean moveFiles=true;

	public static void main(String[] args) {
		String path = "/home/analyst/projects/backbone/experiments/facebook100-edgeList/";
		String date = new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss")
				.format(Calendar.getInstance().getTime());
		// The timestamp gives each run a new CSV file, so writerHead writes the header exactly
		// once per run.
		csvFile = path + "Experiments-ClusteringCoefficient" + date + ".csv";
		System.out.println("ResultsCSV: " + csvFile);
		File folder = new File(
				"/home/analyst/projects/backbone/experiments/facebook100-edgeList/");
		if (!folder.exists())
			throw new RuntimeException("input folder does not exist");
		String finishedFolder = "/home/analyst/projects/backbone/experiments/facebook100-edgeList/finished/";
		
		
		// The return value of mkdir is ignored, so an existing folder is fine; being a directory,
		// it is also skipped by the isFile checks in getTXTFiles.
		new File(finishedFolder).mkdir();
		
	

		File[] txt = getTXTFiles(folder);
		// Sorts ascending by byte length, so a 10 KB file is processed before a 2 MB one.
		Arrays.sort(txt, new Comparator<File>() {
			public int compare(File arg0, File arg1) {
				return new Long(arg0.length()).compareTo(arg1.length());
			}
		});
		Mediator med = new SimpleMediator();
		for (File fi : txt) {
			// Post-increment, so the first of five files prints "0/5".
			int currentNr = count++;
			String s = "Processing \t" + currentNr + "/" + txt.length;
			 Network nw =med.createDummyNetwork();
			IOReader.readEdgeListMTX(fi, nw);

			System.out.println(s + "\t reading done:\t \t" + fi);

			// replaceAll takes a regex, so each escaped extension is removed wherever it occurs;
			// "a.mtx" becomes "a".
			String name = fi.getName().replaceAll("\\.txt", "").replaceAll("\\.edgelist","").replaceAll("\\.mtx","");

			ArrayList<AbstractSimmelianBackbone> backBones = new ArrayList<AbstractSimmelianBackbone>();

			backBones.add(new SimmelianBackboneQuadrilateral());
			backBones.add(new SimmelianBackboneQuadrilateralFast2());
			
			
			// The invariants are computed once per file and reused in the row of every backbone
			// run.
			int coreNetwork = getMaxCoreNetwork(nw);
			int dmax = getMaxDegree(nw.getGraph2D());
			int sumMinDeg = getSumMinDegree(nw.getGraph2D());
			int sumMaxDeg = getSumMaxDegree(nw.getGraph2D());
			// Runs an orientation transformation on nw before the backbones are given the same
			// network.
			int pseudoArboricityNetwork = getPseudoArboricity(nw);
			
			// With one iteration each backbone runs once, so the iteration column is always 1.
			int maxIterations = 1;
			for (AbstractSimmelianBackbone backbone : backBones) {
				for (int i = 0; i < maxIterations; i++) {					
					backbone.setRankingType(AbstractSimmelianBackbone.RankingType.QUADRILATERAL);
					backbone.setNetwork(nw);
					// Only doAnalysis falls between the two nanoTime calls; reading the file and
					// computing the invariants are not part of the runtime.
					long start = System.nanoTime();
					backbone.doAnalysis();
					long finish = System.nanoTime();

					// 1e9 ns per second, so 5,000,000,000 ns gives 5.0.
					double diff = 1d*(finish-start)/1e9;				
					String algo = backbone.getClass().getSimpleName();
					Graph2D graph = nw.getGraph2D();
					System.out.println(" \t \t" + s + " \t" + algo
							+ " \t\t" + fi.getName());
					// Eleven semicolon-separated fields in the same order as the header in
					// WriteLine, e.g.
					// "g;100;500;40;12;...;SimmelianBackboneQuadrilateral;1;0.25;7".
					prefix = ""
							+ name  
							+ ";" + graph.nodeCount()
							+ ";" + graph.edgeCount()
							+ ";" + dmax
							+ ";" + coreNetwork
							+ ";" + sumMinDeg 
							+ ";" + sumMaxDeg
							+ ";" + algo 
							+ ";" + new Integer(i + 1).toString()
							+ ";" + diff
							+ ";" + pseudoArboricityNetwork;
					WriteLine(csvFile, prefix);
					
				}
			}
			// Releases the network before the file is moved and the next file is read.
			med.disposeNetwork(nw);
			
			if (moveFiles){
				try {			
			        // File (or directory) with old name
			        File file = fi;
			        // File (or directory) with new name
			        File file2 = new File(finishedFolder+fi.getName());

			        // Rename file (or directory)
			        boolean success = file.renameTo(file2);
			        // renameTo reports failure by returning false instead of throwing, so this
			        // branch only prints the outcome and the loop goes on.
			        if (success) {
			            // File was successfully renamed
			        	System.out.println("Moved file successfully: "+fi);
			        }else{
			        	System.out.println("Failed to move: "+fi);
			        }
			    } catch (Exception e) {
			        // Any exception from the move is printed, and processing continues with the
			        // next file.
			        e.printStackTrace();
			    }		
			}
			System.out.println("!!!! \t Finished file \t !!!!: " + fi);
		}
	}
	
	
	

	/**
	 * Adds, for each edge, the smaller degree of its two endpoints; an edge between degrees 3 and
	 * 5 adds 3, and a graph without edges gives 0.
	 */
	private static int getSumMinDegree(Graph2D g) {
		int sum = 0;
		
		for (Edge e:g.getEdgeArray()){
				sum +=Math.min(e.source().degree(), e.target().degree());			
		}
		
		return sum;
	}

	/**
	 * Adds, for each edge, the larger endpoint degree; the same 3–5 edge adds 5.
	 */
	private static int getSumMaxDegree(Graph2D g) {
		int sum = 0;
		
		for (Edge e:g.getEdgeArray()){
				sum +=Math.max(e.source().degree(), e.target().degree());			
		}
		
		return sum;
	}
	
	/**
	 * Starts at 0, so a graph without nodes returns 0.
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
	 * Runs CoreAlgorithm on nw and takes the largest int it stores per node; this is 0 when there
	 * are no nodes.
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
	 * Reuses the prefix last set by main and does nothing until main has set csvFile.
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
	 * Accepts only regular files whose names end in ".graphml", so directories are skipped.
	 */
	private static File[] getGraphMLfiles(File folder) {
		File[] res = folder.listFiles(new FileFilter() {
			public boolean accept(File pathname) {
				if (pathname.isFile()) {
					if (pathname.getName().endsWith(".graphml")) {
						return true;
					}
				}
				return false;
			}
		});
		return res;
	}

	/**
	 * The suffix checks are case-sensitive, so "a.TXT" is rejected.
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
	 * Recursively deletes every direct subdirectory of path while leaving plain files in place;
	 * returns at once if path is not a directory.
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
	 * Deletes the children first, because File.delete fails on a non-empty directory; when
	 * listFiles returns null, only the folder itself is deleted.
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
	 * Writes the header only if the file does not exist yet, so an existing file is appended to
	 * without a new header.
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
	 * Opens the file in append mode and closes it on every call, so each row is written out before
	 * the method returns.
	 */
	public static synchronized void WriteLine(String path, String runPrefix) {
		try {
			String header = "graph;V;E;dmax;maxCore;sumMinDeg;sumMaxDeg;method;iteration;runtime;pseudoArboricity" + "\n";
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
		// Runs the transformation on nw and then reads in-degrees from the same graph, so the
		// result reflects the orientation that was applied.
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

}
