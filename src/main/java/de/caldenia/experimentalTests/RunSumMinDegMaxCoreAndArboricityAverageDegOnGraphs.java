/*
 * Reads every .graphml file in a fixed folder, smallest first, and writes one CSV row of
 * structural statistics per graph. For each network it collects node count, edge count, maximum
 * and average degree, the largest core number and how many nodes have it, and, over all edges, the
 * sums of the smaller and the larger endpoint degree. Core numbers come from a CoreAlgorithm run
 * on the network; after that the graph is disposed and its file moved into a finished subfolder.
 * The CSV header is written only when the file is first created, and later rows are appended.
 * WriteRuntimes and WriteCores write rows with a runtime layout, using the static prefix.
 */
package de.caldenia.experimentalTests;

import de.caldenia.analysis.CoreAlgorithm;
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
import java.util.Arrays;
import java.util.Calendar;
import java.util.Comparator;

import org.calderio.graphml.P.Graph2D;
import org.calderio.graphml.h.Edge;
import org.calderio.graphml.h.NodeCursor;
import org.calderio.graphml.h.NodeMap;


public class RunSumMinDegMaxCoreAndArboricityAverageDegOnGraphs {
	private static final String BACKBONE = "backbone";
	static int count = 0;
	static String prefix = "";
	private static String csvFile;
	private static boolean moveFiles = true;

	public static void main(String[] args) {
		String inFolder = "/home/user/projects/backbone/experiments/facebook100graphml/";

		String date = new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss").format(Calendar.getInstance().getTime());
		// The timestamp in the name gives each launch a new CSV, so the header check in writerHead
		// creates it once per run.
		csvFile = "/home/user/projects/backbone/experiments/facebook100graphml/" + "SumMinDeg-SumMaxDeg-maxCore" + "-" + date + ".csv";
		System.out.println("ResultsCSV: " + csvFile);

		File folder = new File(inFolder);
		if (!folder.exists()) {
			throw new RuntimeException("input folder does not exist");
		}
		String finishedFolder = inFolder + "finished/";
		new File(finishedFolder).mkdir();
		File[] graphfiles = getGraphMLfiles(folder);
		// sort
		Arrays.sort(graphfiles, new Comparator<File>() {
			@Override
			public int compare(File f1, File f2) {
				// Orders files by byte length, ascending, so the cheapest graphs finish first.
				return new Long(f1.length()).compareTo(f2.length());
			}
		});

		for (File file : graphfiles) {
			int currC = count++;
			String eprefix = "Processing \t" + currC + "/" + graphfiles.length;

			Mediator mediator = new SimpleMediator();
			Network network = singleReadOnly(file, mediator.getIOManager());

			System.out.println(eprefix + "\t reading done:\t \t" + file);
			mediator.setActiveNetwork(network);
			NetworkBundle bundle = mediator.getBundle(network);
			final String networkName = bundle.getNetworkName();

			CoreAlgorithm algo1 = new CoreAlgorithm();

			// A single pass, because the statistics are deterministic and are not timed.
			int maxIterations = 1;
			for (int i = 0; i < maxIterations; i++) {
				String algoname = algo1.getClass().getSimpleName();
				Graph2D graph = network.getGraph2D();
				System.out.println(" \t \t" + eprefix + " \t" + algoname + " \t\t" + file.getName());
				int dmax = 0;
				int dsum = 0;
				NodeCursor nc = graph.nodes();
				while (nc.ok()) {
					int deg = nc.node().degree();
					dsum += deg;
					if (deg > dmax) {
						dmax = deg;
					}
					nc.next();
				}
				// Multiplying by 1. makes the division floating point; for example, degree sum 500
				// over 100 nodes gives 5.0, and a graph with no nodes gives NaN.
				double dAvg = (dsum * 1.) / graph.nodeCount();

				algo1.setNetwork(network);
				// doAnalysis must run after setNetwork so that getNodeResult holds a core number
				// for each node of this graph.
				algo1.doAnalysis();
				NodeMap coreRes = algo1.getNodeResult();

				// Highest core number over all nodes; the second scan then needs this final value
				// to count the nodes that reach it.
				int maxCore = 0;
				NodeCursor nc2 = graph.nodes();
				while (nc2.ok()) {
					int coreNumber = coreRes.getInt(nc2.node());
					if (coreNumber > maxCore) {
						maxCore = coreNumber;
					}
					nc2.next();
				}

				// Counts the nodes whose core number equals the maximum; for example, core numbers
				// 1, 2, 2 give maxCore 2 and maxCoreN 2.
				int maxCoreN = 0;
				NodeCursor nc3 = graph.nodes();
				while (nc3.ok()) {
					int coreNumber = coreRes.getInt(nc3.node());
					if (coreNumber == maxCore) {
						++maxCoreN;
					}
					nc3.next();
				}

				int sumMinDeg = 0;
				int sumMaxDeg = 0;
				Edge[] edgeArray = graph.getEdgeArray();
				// Each edge adds the degree of its lower-degree endpoint and of its higher-degree
				// endpoint; for example, an edge between degrees 3 and 5 adds 3 to sumMinDeg and 5
				// to sumMaxDeg.
				for (Edge edge : edgeArray) {
					int degSource = edge.source().degree();
					int degTarget = edge.target().degree();
					sumMinDeg += Math.min(degSource, degTarget);
					sumMaxDeg += Math.max(degSource, degTarget);
				}

				try {
					String head = "graph;V;E;dmax;davg;coreMax;coreMaxCount;sumMinDeg;sumMaxDeg" + "\n";
					// writerHead skips existing files, so this header is written only for the
					// first graph of a run.
					writerHead(csvFile, head);
					FileWriter filewriter = null;
					// Append mode keeps the rows of earlier graphs in the same file.
					BufferedWriter output = new BufferedWriter(new FileWriter(csvFile, true));
					output.write(networkName + ";" + graph.nodeCount() + ";" + graph.edgeCount() + ";" + dmax + ";" + dAvg + ";" + maxCore + ";" + maxCoreN + ";" + sumMinDeg + ";" + sumMaxDeg + "\n");
					output.flush();
					output.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}

			mediator.disposeNetwork(network);

			// move file
			if (moveFiles) {
				try {

					// renameTo returns false instead of throwing when the move fails, so failures
					// are only logged.
					if (file.renameTo(new File(finishedFolder + file.getName()))) {
						System.out.println("Moved file successfully: " + file);
					} else {
						System.out.println("Failed to move: " + file);
					}

				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			System.out.println("!!!! \t Finished file \t !!!!: " + file);
		}

	}

	/**
	 * Drops rows until main has set csvFile, and otherwise forwards them with the current prefix.
	 */
	public static synchronized void WriteRuntimes(String string, String algoName, double runtime) {
		if (csvFile != null) {
			WriteCores(csvFile, prefix, string, algoName, runtime);
		}
	}

	public static synchronized void writeGraphml(IOManager ioManager, NetworkBundle bundle, File gmlOutputFile) {
		ioManager.write(gmlOutputFile, bundle);
	}

	protected static synchronized DefaultNetwork singleReadOnly(File networkFile, IOManager ioManager) {
		return ioManager.read(networkFile, true);
	}

	private static File[] getGraphMLfiles(File dir) {
		return dir.listFiles(new FileFilter() {
			@Override
			public boolean accept(File pathname) {
				if (pathname.isFile() && pathname.getName().endsWith(".graphml")) {
					return true;
				}
				return false;
			}
		});
	}

	/**
	 * Deletes each immediate subdirectory of folder together with its contents, and leaves
	 * top-level files in place.
	 */
	private static void deleteAllDirectFolders(String folder) {
		File dir = new File(folder);
		if (!dir.isDirectory()) {
			return;
		}
		File[] files = dir.listFiles(new FileFilter() {
			@Override
			public boolean accept(File pathname) {
				if (pathname.isDirectory()) {
					return true;
				}
				return false;
			}
		});
		for (File dir2 : files) {
			deleteFolder(dir2);
		}
	}

	/**
	 * Files are deleted before their directory, because File.delete removes only empty
	 * directories.
	 */
	public static void deleteFolder(File folder) {
		File[] files = folder.listFiles();
		if (files != null) { // null for non-directories or on I/O errors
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

	public static void WriteTriQuadEdgeAttributes(Network network) {
	}

	/**
	 * Treats an existing file as already having a header and returns without writing.
	 */
	private static synchronized void writerHead(String filename, String content) {
		File file = new File(filename);
		if (file.exists()) {
			return;//asume that is written
		}
		FileWriter filewriter;
		try {
			filewriter = new FileWriter(file);
			filewriter.write(content);
			filewriter.flush();
			filewriter.close();
		} catch (IOException e1) {
			e1.printStackTrace();
		}
	}

	/**
	 * The header is written only if the file is new, and each row is then appended as prefix,
	 * step, algorithm name and runtime.
	 */
	public static synchronized void WriteCores(String csvFile, String prefix, String string, String algoName, double runtime) {
		try {
			String head = "graph;V;E;dmax;method;iteration;algoName;algoStep;runtime" + "\n";
			writerHead(csvFile, head);
			FileWriter filewriter = null;
			BufferedWriter output = new BufferedWriter(new FileWriter(csvFile, true));
			output.write(prefix + string + ";" + algoName + ";" + runtime + "\n");
			output.flush();
			output.close();
		} catch (IOException e) {
			e.printStackTrace();
		}

	}

}
