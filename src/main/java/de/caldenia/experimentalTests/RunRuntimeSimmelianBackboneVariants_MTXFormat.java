/*
 * Times two quadrilateral Simmelian backbone variants on edge-list files (.txt, .mtx, .edgelist)
 * in a fixed folder, smallest file first. One shared mediator supplies an empty network per file,
 * which IOReader.readEdgeListMTX fills. Before timing, it computes the maximum core score, the
 * maximum degree, and the sums over edges of the smaller and larger endpoint degrees. Each variant
 * runs five times, and each run appends one row to a timestamped CSV through WriteLine, which
 * writes the header only when it creates the file. After both variants finish, the network is
 * disposed and the input file is moved to finished/.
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

public class RunRuntimeSimmelianBackboneVariants_MTXFormat {
	private static final String BACKBONE = "backbone";
	static int count = 0;
	static String prefix = "";
	private static String csvFile;
	
	private static boolean moveFiles = true;

	public static void main(String[] args) {

		String sourceFolder = "/home/user/projects/backbone/experiments/facebook100-edgeList/";
		
		String format = new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss").format(Calendar
				.getInstance().getTime());
		csvFile =sourceFolder+"SimmelianBackboneVariants-MTX"+format+".csv";
		System.out.println("ResultsCSV: " + csvFile);

		File folder = new File(sourceFolder);
		if (!folder.exists())
			throw new RuntimeException("input folder does not exist");

		String targetFolder = sourceFolder + "finished/";
		new File(targetFolder).mkdir();

		// Keeps plain files directly in the folder with any of the three edge-list suffixes;
		// finished/ is skipped because it is a directory.
		File[] filesToRead = getTXTFiles(folder);

		Arrays.sort(filesToRead, new Comparator<File>() {
			public int compare(File a, File b) {
				return new Long(a.length()).compareTo(b.length());
			}
		});
		
		// One mediator serves all files; each network is disposed at the end of its iteration, so
		// networks do not pile up in it.
		Mediator mediator = new SimpleMediator();

		for (File graphFile : filesToRead) {
			int progress = count++;
			String progresString = "Processing \t" + progress + "/"
					+ filesToRead.length;

			// The network starts empty and is populated by the reader.
			Network network =mediator.createDummyNetwork();
			IOReader.readEdgeListMTX(graphFile, network);
			System.out.println(progresString + "\t reading done:\t \t"
					+ graphFile);

			// Removes the suffixes as literal text anywhere in the name, e.g. graph1.mtx becomes
			// graph1.
			String graphName = graphFile.getName().replaceAll("\\.txt", "").replaceAll("\\.edgelist", "").replaceAll("\\.mtx", "");

			ArrayList<AbstractSimmelianBackbone> list = new ArrayList<>();
			list.add(new SimmelianBackboneQuadrilateral());
			list.add(new SimmelianBackboneQuadrilateralFast2());
			
			for (AbstractSimmelianBackbone backbone : list) {

				// All four statistics are taken before timing, once per variant, and are excluded
				// from the runtime.
				int core_max = getMaxCoreNetwork(network);
				int max_deg = getMaxDegree(network.getGraph2D());
				int sum_min_deg = getSumMinDegree(network.getGraph2D());
				int sum_max_deg = getSumMaxDegree(network.getGraph2D());

				int repetitions =5;

				for (int k = 0; k < repetitions; k++) {
					// Ranking type and network are reset before every repetition.
					backbone.setRankingType(AbstractSimmelianBackbone.RankingType.QUADRILATERAL);
					backbone.setNetwork(network);
					long start = System.nanoTime();
					backbone.doAnalysis();
					long time_elapsed = System.nanoTime() - start;
					// Nanoseconds to seconds, e.g. 250,000,000 ns gives 0.25.
					double elapsedTime = 1.0 * time_elapsed / 1000000000.0;
					String algoName = backbone.getClass().getSimpleName();
					Graph2D graph = network.getGraph2D();
					System.out.println(" \t \t" + progresString + " \t"
							+ algoName + " \t\t" + graphFile.getName());

					// Columns match the WriteLine header,
					// graph;V;E;dmax;maxCore;sumMinDeg;sumMaxDeg;method;iteration;runtime, with
					// the iteration counted from 1.
					prefix = graphName + ";" + graph.nodeCount() + ";" + graph.edgeCount()
							+ ";" + max_deg + ";" + core_max+";"+sum_min_deg+";"+sum_max_deg+";" + algoName + ";"
							+ new Integer(k + 1).toString() + ";"
							+ elapsedTime;
					WriteLine(csvFile, prefix);

				}
			}

			mediator.disposeNetwork(network);

			// Moving the file means a rerun over the same folder only processes files not yet
			// finished.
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
	 * Sums the smaller endpoint degree over all edges, e.g. path a-b-c with degrees 1, 2, 1 gives
	 * 1 + 1 = 2.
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
	 * Sums the larger endpoint degree over all edges; the same path gives 2 + 2 = 4. Both sums are
	 * accumulated in an int.
	 */
	private static int getSumMaxDegree(Graph2D graph) {
		int sum_min_deg = 0;
		for (Edge e : graph.getEdgeArray()) {
			int src_deg = e.source().degree();
			int tgt_deg = e.target().degree();
			sum_min_deg += Math.max(src_deg, tgt_deg);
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
	 * Runs CoreAlgorithm and returns the highest integer node score, with 0 as the floor.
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
	 * Forwards to the five-argument overload with csvFile and the last row held in prefix; it does
	 * nothing before main sets csvFile.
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

	/**
	 * Lists plain files directly in the folder whose names end in .graphml.
	 */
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
	
	private static File[] getTXTFiles(File folder) {
		return folder.listFiles(new FileFilter() {
			@Override
			public boolean accept(File file) {
				if (file.isFile() && file.getName().endsWith(".txt")) {
					return true;
				}
				if (file.isFile() && file.getName().endsWith(".mtx")) {
					return true;
				}
				if (file.isFile() && file.getName().endsWith(".edgelist")) {
					return true;
				}
				return false;
			}
		});
	}

	/**
	 * Deletes each direct subdirectory of path recursively; it returns early if path is not a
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
	 * Children first, then the folder, because File.delete fails on a non-empty directory.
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
	 * Writes the header only if the file is absent, so the first writer to create the CSV fixes
	 * its header.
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
	 * Appends prefix + algoName;name;elapsedTime as one line, reopening the file in append mode.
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
	 * Appends prefix as a complete row, flushing and closing the file each time so that rows
	 * survive a crash later in the run.
	 */
	public synchronized static void WriteLine(String file_path,
			String prefix) {
		try {
			String stats_csv = file_path;
			String stats_csv_header = "graph;V;E;dmax;maxCore;sumMinDeg;sumMaxDeg;method;iteration;runtime\n";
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
