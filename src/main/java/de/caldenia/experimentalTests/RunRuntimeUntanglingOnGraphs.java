/*
 * Benchmarks a backbone layout on every .graphml file in a fixed folder, smallest file first, and
 * appends timing rows to a CSV whose name carries a timestamp. For each file, main reads the
 * network, then runs a newly configured BackboneLayoutRuntimeTests three times, and finally
 * disposes the network and moves the file into a finished subfolder. Before each run it sets the
 * static prefix with graph name, node count, edge count, maximum degree, method and iteration.
 * WriteRuntimes then appends that prefix plus a step name, algorithm name and runtime. The static
 * csvFile and prefix are shared state, so WriteRuntimes writes nothing until main has set csvFile,
 * and each row carries the prefix set most recently.
 */
package de.caldenia.experimentalTests;

import de.caldenia.base.DefaultNetwork;
import de.caldenia.base.Mediator;
import de.caldenia.base.Network;
import de.caldenia.base.NetworkBundle;
import de.caldenia.base.SimpleMediator;
import de.caldenia.gui.IOManager;
import de.caldenia.visualization.layout.backbone.BackboneSparsification;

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
import org.calderio.graphml.h.NodeCursor;


public class RunRuntimeUntanglingOnGraphs {
	private static final String BACKBONE = "backbone";
	/**
	 * Running file counter; the progress text shows its value before the increment, so the first
	 * file appears as 0/N.
	 */
	static int count = 0;
	/**
	 * Leading CSV columns for the current graph and iteration, each ending in ';', reused by every
	 * row written until the next iteration replaces it.
	 */
	static String prefix = "";
	private static String csvFile;
	private static boolean moveFiles = true;

	public static void main(String[] args) {
		String inFolder = "/home/user/projects/backbone/experiments/facebook100graphml/";

		// The timestamp makes the CSV name unique per launch, so each run starts a fresh file and
		// gets its own header.
		String date = new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss").format(Calendar.getInstance().getTime());
		csvFile = "/home/user/projects/backbone/experiments/facebook100graphml/" + "runtime" + "-" + date + ".csv";
		System.out.println("ResultsCSV: " + csvFile);

		File folder = new File(inFolder);
		if (!folder.exists()) {
			throw new RuntimeException("input folder does not exist");
		}
		String finishedFolder = inFolder + "finished/";
		// Processed files are moved here, so an interrupted run can be restarted on the remaining
		// files only.
		new File(finishedFolder).mkdir();
		File[] graphfiles = getGraphMLfiles(folder);
		// sort
		Arrays.sort(graphfiles, new Comparator<File>() {
			@Override
			public int compare(File f1, File f2) {
				// Sorts by file size in bytes, ascending, so small graphs are processed and logged
				// first.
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

			BackboneLayoutRuntimeTests algo1 = new BackboneLayoutRuntimeTests();

			int maxIterations = 3;
			// Each iteration builds its own instance, so no state carries over between the three
			// timed runs.
			for (int i = 0; i < maxIterations; i++) {
				BackboneLayoutRuntimeTests configured = new BackboneLayoutRuntimeTests();
				configured.setBackboneType(BackboneLayoutRuntimeTests.BackboneType.QUADRILATERAL);
				configured.setDoLayout(true);
				configured.getSparsifyer().setKeepConnectivity(true);
				configured.getSparsifyer().setThresholdType(BackboneSparsification.ThresholdType.Percentage);
				configured.getSparsifyer().setPercentage(0.2);
				// The last setter call decides the flag, so doLayout ends up false for the run.
				configured.setDoLayout(false);

				String algoname = algo1.getClass().getSimpleName();
				Graph2D graph = network.getGraph2D();
				System.out.println(" \t \t" + eprefix + " \t" + algoname + " \t\t" + file.getName());
				// Maximum node degree, found by a full scan of the nodes; it stays 0 for a graph
				// without nodes.
				int dmax = 0;
				NodeCursor nc = graph.nodes();
				while (nc.ok()) {
					int deg = nc.node().degree();
					if (deg > dmax) {
						dmax = deg;
					}
					nc.next();
				}
				// For example, a graph named g with 100 nodes, 250 edges and maximum degree 12
				// gives "g;100;250;12;quadrilateral;1;" on the first iteration.
				prefix = networkName + ";" + graph.nodeCount() + ";" + graph.edgeCount() + ";" + dmax + ";" + "quadrilateral" + ";"
						+ Integer.valueOf(i + 1).toString() + ";";
				configured.doLayout(network);
			}

			// The network is released before the file is moved, so the graph does not stay in
			// memory for the next file.
			mediator.disposeNetwork(network);

			// move file
			if (moveFiles) {
				try {

					// renameTo reports failure by returning false rather than throwing, so both
					// outcomes are only logged and the loop goes on.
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

	public static synchronized void WriteRuntimes(String string, String algoName, double runtime) {
		// Calls made before main sets csvFile are silently dropped.
		if (csvFile != null) {
			WriteRuntimes(csvFile, prefix, string, algoName, runtime);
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
	 * Removes only the immediate subdirectories of folder, with all their contents; plain files at
	 * the top level stay.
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
	 * Recurses depth first, because File.delete removes a directory only once it is empty.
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
	 * Writes the header only when the file does not exist yet, so later calls leave existing rows
	 * alone.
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

	public static synchronized void WriteRuntimes(String csvFile, String prefix, String string, String algoName, double runtime) {
		try {
			String head = "graph;V;E;dmax;method;iteration;algoName;algoStep;runtime" + "\n";
			writerHead(csvFile, head);
			FileWriter filewriter = null;
			// Opening with append=true adds each row after the header and earlier rows instead of
			// overwriting them.
			BufferedWriter output = new BufferedWriter(new FileWriter(csvFile, true));
			output.write(prefix + string + ";" + algoName + ";" + runtime + "\n");
			output.flush();
			output.close();
		} catch (IOException e) {
			e.printStackTrace();
		}

	}

}
