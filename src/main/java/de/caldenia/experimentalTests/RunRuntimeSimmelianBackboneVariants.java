/*
 * Times two quadrilateral Simmelian backbone variants on every .graphml file in a fixed folder,
 * processing files in order of size. For each graph it first computes the maximum core score, the
 * maximum degree and the sum over edges of the smaller endpoint degree. It then runs each variant
 * five times, recording only doAnalysis in the timing. Every run appends one semicolon-separated
 * row to a timestamped CSV through WriteLine; the header is written only when that call creates
 * the file. A fresh mediator loads each file, the network is disposed afterwards, and the input is
 * moved to finished/.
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
import org.calderio.graphml.h.NodeCursor;
import org.calderio.graphml.h.NodeMap;

public class RunRuntimeSimmelianBackboneVariants {
	private static final String BACKBONE = "backbone";
	static int count = 0;
	static String prefix = "";
	/**
	 * Set once by main; the three-argument WriteRuntimes reads it and does nothing while it is
	 * null.
	 */
	private static String csvFile;
	
	private static boolean moveFiles = true;

	public static void main(String[] args) {

		String sourceFolder = "/home/user/projects/backbone/experiments/facebook100graphml/";
		
		String format = new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss").format(Calendar
				.getInstance().getTime());
		csvFile =sourceFolder+"SimmelianBackboneVariants-"+format+".csv";
		System.out.println("ResultsCSV: " + csvFile);

		File folder = new File(sourceFolder);
		if (!folder.exists())
			throw new RuntimeException("input folder does not exist");

		String targetFolder = sourceFolder + "finished/";
		new File(targetFolder).mkdir();

		// Only plain files directly in the folder whose names end in .graphml; finished/ is a
		// directory and is excluded.
		File[] filesToRead = getGraphMLfiles(folder);

		Arrays.sort(filesToRead, new Comparator<File>() {
			public int compare(File a, File b) {
				return new Long(a.length()).compareTo(b.length());
			}
		});

		for (File graphFile : filesToRead) {
			int progress = count++;
			String progresString = "Processing \t" + progress + "/"
					+ filesToRead.length;

			Mediator mediator = new SimpleMediator();
			Network network = singleReadOnly(graphFile, mediator.getIOManager());
			System.out.println(progresString + "\t reading done:\t \t"
					+ graphFile);

			mediator.setActiveNetwork(network);
			NetworkBundle bundle = mediator.getBundle(network);
			String graphName = bundle.getNetworkName();

			// New variant instances for each graph, so no analysis object is shared between
			// networks.
			ArrayList<AbstractSimmelianBackbone> list = new ArrayList<>();
			list.add(new SimmelianBackboneQuadrilateral());
			list.add(new SimmelianBackboneQuadrilateralFast2());
			

			for (AbstractSimmelianBackbone backbone : list) {

				// Computed outside the timing loop, so these statistics do not count toward the
				// measured runtime.
				int core_max = getMaxCoreNetwork(network);
				int max_deg = getMaxDegree(network.getGraph2D());
				int sum_min_deg = getSumMinDegree(network.getGraph2D());

				int repetitions =5;

				for (int k = 0; k < repetitions; k++) {
					// Ranking type and network are set again before every run, so each repetition
					// starts from the same configuration.
					backbone.setRankingType(AbstractSimmelianBackbone.RankingType.QUADRILATERAL);
					backbone.setNetwork(network);
					// Only doAnalysis lies between the two nanoTime calls; the console output and
					// CSV writes are excluded.
					long start = System.nanoTime();
					backbone.doAnalysis();
					long time_elapsed = System.nanoTime() - start;
					// Nanoseconds to seconds, e.g. 1,500,000,000 ns gives 1.5.
					double elapsedTime = 1.0 * time_elapsed / 1000000000.0;
					String algoName = backbone.getClass().getSimpleName();
					Graph2D graph = network.getGraph2D();
					System.out.println(" \t \t" + progresString + " \t"
							+ algoName + " \t\t" + graphFile.getName());

					// Columns match the WriteLine header:
					// graph;V;E;dmax;maxCore;sumMinDeg;method;iteration;runtime, with the
					// iteration counted from 1. The static prefix keeps the last row for later
					// WriteRuntimes calls.
					prefix = graphName + ";" + graph.nodeCount() + ";" + graph.edgeCount()
							+ ";" + max_deg + ";" + core_max+";"+sum_min_deg+";" + algoName + ";"
							+ new Integer(k + 1).toString() + ";"
							+ elapsedTime;
					WriteLine(csvFile, prefix);

				}
			}

			// Disposed only after both variants have finished all repetitions on it.
			mediator.disposeNetwork(network);

			if (moveFiles) {
				try {
					if (graphFile.renameTo(new File(targetFolder
							+ graphFile.getName())))
						System.out.println("Moved file successfully: "
								+ graphFile);
					else
						System.out.println("Failed to move: " + graphFile);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			System.out.println("!!!! \t Finished file \t !!!!: " + graphFile);
		}
	}

	/**
	 * Sums min(deg(source), deg(target)) over all edges, e.g. for path a-b-c with degrees 1, 2, 1
	 * the edges give 1 + 1 = 2; accumulated in an int.
	 */
	private static int getSumMinDegree(Graph2D graph) {
		int sum_min_deg = 0;
		for (Edge e : graph.getEdgeArray()) {
			int src_deg = e.source().degree();
			int tgt_deg = e.target().degree();
			sum_min_deg += Math.min(src_deg, tgt_deg);
		}
		return sum_min_deg;
	}

	/**
	 * Largest node degree, 0 for an empty graph.
	 */
	private static int getMaxDegree(Graph2D graph) {
		int max_deg = 0;
		NodeCursor nc = graph.nodes();
		while (nc.ok()) {
			int deg = nc.node().degree();
			if (deg > max_deg)
				max_deg = deg;
			nc.next();
		}
		return max_deg;
	}

	/**
	 * Runs CoreAlgorithm on the network and returns the highest integer score per node, starting
	 * from 0.
	 */
	private static int getMaxCoreNetwork(Network network) {
		Graph2D graph = network.getGraph2D();

		CoreAlgorithm core = new CoreAlgorithm();
		
		core.setNetwork(network);
		core.doAnalysis();
		NodeMap result = core.getNodeResult();

		int max_coreMax = 0;
		NodeCursor nc = graph.nodes();
		while (nc.ok()) {
			int coreScore = result.getInt(nc.node());
			if (coreScore > max_coreMax)
				max_coreMax = coreScore;
			nc.next();
		}

		return max_coreMax;
	}

	/**
	 * Forwards to the five-argument overload with csvFile and the row last stored in prefix.
	 */
	public static synchronized void WriteRuntimes(String method, String name,
			double elapsedTime) {
		if (csvFile != null) {
			WriteRuntimes(csvFile, prefix, method, name, elapsedTime);
		}
	}

	public static synchronized void writeGraphml(IOManager iomanager,
			NetworkBundle bundle, File outputFile) {
		iomanager.write(outputFile, bundle);
	}

	protected static synchronized DefaultNetwork singleReadOnly(File dataFile,
			IOManager iomanager) {
		return iomanager.read(dataFile, true);
	}

	private static File[] getGraphMLfiles(File folder) {
		return folder.listFiles(new FileFilter() {
			@Override
			public boolean accept(File file) {
				if (file.isFile() && file.getName().endsWith(".graphml")) {
					return true;
				}
				return false;
			}
		});
	}

	/**
	 * Removes every direct subdirectory of path recursively; returns at once if path is not a
	 * directory.
	 */
	private static void deleteAllDirectFolders(String path) {
		File source_folder = new File(path);
		if (!source_folder.isDirectory())
			return;

		File[] listOfFolders = source_folder.listFiles(new FileFilter() {
			public boolean accept(File file) {
				if (file.isDirectory()) {
					return true;
				}
				return false;
			}
		});

		for (File folder : listOfFolders) {
			deleteFolder(folder);
		}
	}

	/**
	 * Deletes children before the folder itself, since a non-empty directory cannot be deleted.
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

	public static void WriteTriQuadEdgeAttributes(Network network) {
	}

	/**
	 * Creates the file with the header only when it does not exist yet.
	 */
	private synchronized static void writerHead(String file_path,
			String header_text) {
		File file = new File(file_path);

		if (!file.exists()) {
			try {
				FileWriter fw = new FileWriter(file_path);
				fw.write(header_text);
				fw.flush();
				fw.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Appends prefix + algoName;name;elapsedTime as one line.
	 */
	public synchronized static void WriteRuntimes(String file_path,
			String prefix, String algoName, String name, double elapsedTime) {
		try {
			String stats_csv = file_path;
			String stats_csv_header = "graph;V;E;dmax;maxCore;method;iteration;algoName;algoStep;runtime\n";
			writerHead(stats_csv, stats_csv_header);
			BufferedWriter out = null;
			out = new BufferedWriter(new FileWriter(stats_csv, true));
			String msg = prefix + algoName + ";" + name + ";" + elapsedTime
					+ "\n";
			out.write(msg);
			out.flush();
			out.close();
		} catch (IOException e) {
			e.printStackTrace();
		}

	}

	/**
	 * Appends prefix as one line after ensuring the file starts with this header.
	 */
	public synchronized static void WriteLine(String file_path,
			String prefix) {
		try {
			String stats_csv = file_path;
			String stats_csv_header = "graph;V;E;dmax;maxCore;sumMinDeg;method;iteration;runtime\n";
			writerHead(stats_csv, stats_csv_header);
			BufferedWriter out = null;
			out = new BufferedWriter(new FileWriter(stats_csv, true));
			String msg = prefix +"\n";
			out.write(msg);
			out.flush();
			out.close();
		} catch (IOException e) {
			e.printStackTrace();
		}

	}

}
