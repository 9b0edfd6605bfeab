/*
 * Reads every .graphml file directly inside a fixed folder, smallest file first, and computes
 * degree figures and core scores for each graph. It then appends one row per graph to a CSV file
 * named with the time of the run. For each file, a fresh SimpleMediator loads the network,
 * CoreAlgorithm scores its nodes, and the network is disposed once the row is written. The input
 * file is then moved into finished/. The CSV header is written only by whichever writer first
 * creates the file, so the row layout must match that first header.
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
import org.calderio.graphml.h.NodeCursor;
import org.calderio.graphml.h.NodeMap;

/**
 * Runs CoreAlgorithm on every .graphml file in sourceFolder and appends one CSV row per graph with
 * graph.nodeCount(), graph.edgeCount(), degree figures, the largest core score and how many nodes reach it.
 */
public class RunMaxCoreOnGraphs {
	private static final String BACKBONE = "backbone";
	/**
	 * Progress counter for main; the value before the increment is printed, so the first file
	 * shows as 0/N.
	 */
	static int count = 0;
	static String prefix = "";
	private static String csvFile;
	
	/**
	 * When true, each processed input is moved into finished/; because only plain files directly
	 * in the source folder are listed, a rerun then skips graphs already done.
	 */
	private static boolean moveFiles = true;

	public static void main(String[] args) {

		String sourceFolder = "/home/user/projects/backbone/experiments/facebook100graphml/";
		
		String format = new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss").format(Calendar
				.getInstance().getTime());
		// A new timestamped name per run means each run starts its own CSV; WriteRuntimes does
		// nothing while this is still null.
		csvFile =sourceFolder+"maxCore-"+format+".csv";
		System.out.println("ResultsCSV: " + csvFile);

		File folder = new File(sourceFolder);
		if (!folder.exists())
			throw new RuntimeException("input folder does not exist");

		String targetFolder = sourceFolder + "finished/";
		// mkdir returns false without throwing when the folder already exists, so reruns are
		// unaffected.
		new File(targetFolder).mkdir();

		File[] filesToRead = getGraphMLfiles(folder);

		// Ascending by byte size, so small graphs produce their rows before large ones.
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

			CoreAlgorithm core = new CoreAlgorithm();

			int repetitions = 1;

			for (int k = 0; k < repetitions; k++) {
				String algoName = core.getClass().getSimpleName();
				Graph2D graph = network.getGraph2D();
				System.out.println(" \t \t" + progresString + " \t" + algoName
						+ " \t\t" + graphFile.getName());

				// get max and average degree 
				int max_deg = 0, sum_deg = 0;
				NodeCursor nc2 = graph.nodes();
				while (nc2.ok()) {
					int deg = nc2.node().degree();
					sum_deg += deg;
					if (deg > max_deg)
						max_deg = deg;
					nc2.next();
				}
				// Average is the degree sum over node count, e.g. degrees 2, 2, 2 give 6 / 3 =
				// 2.0; with no nodes the double division yields NaN.
				double avg_deg = (sum_deg * 1.0 / graph.nodeCount());
				
				core.setNetwork(network);
				core.doAnalysis();
				NodeMap result = core.getNodeResult();
				
				// get max core number
				int max_coreMax = 0;
				// The maximum starts at 0, so a graph whose scores are all 0 or that has no nodes
				// reports 0.
				NodeCursor nc = graph.nodes();
				while (nc.ok()) {
					int coreScore = result.getInt(nc.node());
					if (coreScore > max_coreMax)max_coreMax = coreScore;
					nc.next();
				}
				
				// get number of nodes in max core
				int count_maxCore = 0;
				// A second pass is needed because the maximum is only known after the first;
				// scores 1, 3, 3, 2 give max 3 and a count of 2.
				nc = graph.nodes();
				while (nc.ok()) {
					if(result.getInt(nc.node()) == max_coreMax)count_maxCore++;
					nc.next();
				}
				
				try {
					String stats_csv =csvFile;
					String stats_csv_header ="graph;V;E;dmax;davg;coreMax;coreMaxCount\n";
					// The header must be written before the append writer opens, because opening
					// in append mode would create the file empty.
					writerHead(stats_csv, stats_csv_header);
					BufferedWriter out = null;
					// Append mode, reopened per row, so every finished graph is on disk before the
					// next one starts.
					out = new BufferedWriter(new FileWriter(stats_csv, true));
					String msg = graphName +";"+graph.nodeCount()+";"+graph.edgeCount()+";"+max_deg+";"+avg_deg+";"+max_coreMax+";"+count_maxCore+"\n";
					out.write(msg);
					out.flush();
					out.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}

			mediator.disposeNetwork(network);

			if (moveFiles) {
				try {
					// renameTo reports failure through its return value, which is only logged; the
					// loop continues with the next file.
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
	 * Appends a row only after main has set csvFile, using the static prefix as the leading
	 * columns.
	 */
	public static synchronized void WriteRuntimes(String method, String name,
			double elapsedTime) {
		if (csvFile != null) {
			WriteCores(csvFile, prefix, method, name, elapsedTime);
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
	 * Deletes each direct subdirectory of path with all its contents; plain files at the top level
	 * stay.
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
	 * Depth-first, so children are removed before their folder, as File.delete fails on a
	 * non-empty directory.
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
	 * Writes the header only when the file is absent; an existing file is left untouched.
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
	 * Appends prefix + algoName;name;elapsedTime, supplying its own header only if the file does
	 * not exist yet.
	 */
	public synchronized static void WriteCores(String file_path,
			String prefix, String algoName, String name, double elapsedTime) {
		try {
			String stats_csv = file_path;
			String stats_csv_header = "graph;V;E;dmax;method;iteration;algoName;algoStep;runtime\n";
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

}
