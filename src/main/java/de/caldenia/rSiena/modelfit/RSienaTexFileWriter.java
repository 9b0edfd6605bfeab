/*
 * Writes a LaTeX longtable that compares observed effect statistics with their simulated means,
 * one column per included effect. The header row draws each effect's structure through
 * EffectPicsWriter. Each actor group then gets a row of box plots. A second pass repeats those box
 * rows and adds one bar-graph row per actor. All data comes from the RSienaDataManager for one
 * iteration, and groups come from the NodeGroupsManager singleton. The bar-graph helpers share
 * barWidth, which beginBarGraphPic sets, so within each cell it must run before plotBar, drawAxis
 * and setMark.
 */
package de.caldenia.rSiena.modelfit;

import de.caldenia.attributes.AttributeInterface;
import de.caldenia.base.Network;
import de.caldenia.rSiena.DataTransmitter;
import de.caldenia.rSiena.SienaConnector;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Set;

public class RSienaTexFileWriter extends MyRSienaWriter {

	private final String mainColor = "gray!40";
	private final String edgeColor ="gray!70";
	private final RSienaDataManager dataManager;
	/**
	 * Set by beginBarGraphPic to half of xscale and read by the later drawing helpers of the same
	 * picture.
	 */
	double barWidth = 0;
	double xscale = 0;
	
	public RSienaTexFileWriter(String path,RSienaDataManager dataManager){
		super(path);
		this.dataManager=dataManager;
	}
	
	public void writeStructuresTexFile(int x, int iteration) {
			
		// The data manager is indexed from zero, while the network collection below is read with
		// iteration+1.
		iteration =iteration-1;
		String[] effectNames = dataManager.getIncludedEffects();
		HashMap<Integer, HashMap<String, HashMap<Double, Integer>>> barGraphMap = dataManager.getBarGraphMap(iteration);
		
		
		double[][] effectObjectiveFunction = dataManager.getObservedStatisticsCount(iteration);
		
		double[][] meanEffectObjFunct= dataManager.getStatisticsMeanCounts(iteration);
		
		dataManager.getGroupBarGraphMap(iteration);
		dataManager.getObservedGroupStatisticsCount(iteration);
		dataManager.getGroupStatisticsMeanCounts(iteration);	
		
		String finEmbeddedPic = "\\end{tikzpicture}";
		HashMap<Integer, ArrayList<Integer>> actorGroups;
		// If no singleton exists, the code relies on construction to make getInstance() return the
		// new manager; an empty group map is filled with all nodes as one pass.
		if (NodeGroupsManager.getInstance()!=null){
			actorGroups = NodeGroupsManager.getInstance().getActorGroups();
			if (actorGroups.isEmpty()){
				NodeGroupsManager.getInstance().addAllNodes();
				actorGroups = NodeGroupsManager.getInstance().getActorGroups();
			}
		}else{
			new NodeGroupsManager();
			NodeGroupsManager.getInstance().addAllNodes();
			actorGroups = NodeGroupsManager.getInstance().getActorGroups();
		}
		
		// Column spec has one centred label column plus one left-aligned column per effect, e.g. 3
		// effects give "{|c|l|l|l|}".
		write("\\begin{longtable}{");
		write("|c|");
		for (int i = 0; i < effectNames.length; i++) {
			write("l|");
		}
		writeln("}");
		writeln("\\hline");
		
		for (int i = 0; i < effectNames.length; i++) {
			writeln("&");

		}
		writeln("\\\\");
		// Each header cell wraps the effect's drawing in a picture opened by beginStructurePic and
		// closed by finEmbeddedPic.
		for (int i = 0; i < effectNames.length; i++) {
			writeln("&");
			String structure = beginStructurePic(i,
					effectObjectiveFunction[0][i]);
			writeln(structure);
			String text = EffectPicsWriter.writeEffectPic(effectNames[i]);
			writeln(text);
			writeln(finEmbeddedPic);
		}
		writeln("\\\\");
		writeln("\\hline");
		writeln("\\endhead");
		
		writeln("\\hline");
		writeln("\\endfoot");

		
		for (Integer groupID : actorGroups.keySet()) {
			// The decrement is undone by the +1 below, so the group lookup and the graphN.pdf name
			// both use the original key.
			groupID--;// groupIds start with 1 but i will use arrays -->arrayPosition = groupID-1;
			ArrayList<Integer> group = actorGroups.get(groupID + 1);
			for (int i = 0; i < effectNames.length; i++) {
				write("&");
			}
			writeln("\\\\");
			writeln("\\includegraphics[width=0.1\\textwidth]{graph"+(groupID+1)+".pdf}");
			for (int i = 0; i < effectNames.length; i++) {
				//draw the box
				double[] box = new double[group.size()];
				int pos = 0;
				for (Integer actor : group) {
					// Actor numbers from the group are used directly as row indices into the
					// observed and mean arrays.
					box[pos] = effectObjectiveFunction[actor][i]
							- meanEffectObjFunct[actor][i];//observed minus mean
					pos++;
				}
				writeln("&");
				String structure = beginBoxPic(i,x);
				writeln(structure);
				String box2tex = drawBox(box);
				writeln(box2tex);
				writeln(finEmbeddedPic);
		}
			writeln("\\\\");
			
		}
		writeln("\\hline");
		for (Integer groupID : actorGroups.keySet()) {
			groupID--;// groupIds start with 1 but i will use arrays -->arrayPosition = groupID-1;
			ArrayList<Integer> group = actorGroups.get(groupID + 1);
			for (int i = 0; i < effectNames.length; i++) {
				write("&");
			}
			writeln("\\\\");
			writeln("\\includegraphics[width=0.1\\textwidth]{graph"+(groupID+1)+".pdf}");
			for (int i = 0; i < effectNames.length; i++) {
				//draw the box
				double[] box = new double[group.size()];
				int pos = 0;
				for (Integer actor : group) {
					box[pos] = effectObjectiveFunction[actor][i]
							- meanEffectObjFunct[actor][i];//observed minus mean
					pos++;
				}
				writeln("&");
				String structure = beginBoxPic(i,x);
				writeln(structure);
				String box2tex = drawBox(box);
				writeln(box2tex);
				writeln(finEmbeddedPic);
		}
			writeln("\\\\");
			Network n =  SienaConnector.getInstance().getActiveNetworkCollection().getNetwork(iteration+1);
			AttributeInterface pNodeID = (AttributeInterface) n.getNodeAttributeManager().getAttribute("id");
			for (Integer actor : group) {
				
				// Maps the actor's position among nodes sorted by Siena id to that node's "id"
				// attribute, made zero-based; this value then keys barGraphMap and the statistic
				// rows.
				actor = pNodeID.getInt(DataTransmitter.getNodesSortedBySienaId(n)[actor - 1]) - 1;
				
				// Pads one-digit labels, so actor 0 prints as "01" and actor 9 as "10".
				if(actor<9){
					writeln("\\textcolor{darkgray}{0"+(actor+1)+"}\\qquad");
				}else writeln("\\textcolor{darkgray}{"+(actor+1)+"}\\qquad");
				for (int i = 0; i < effectNames.length; i++) {
					//draw bargraphs
					HashMap<Double,Integer> bars = barGraphMap.get(boxInteger(actor)).get(effectNames[i]);
					Set<Double> values = bars.keySet();
					// Largest bar value truncated to int, or -1 when the actor has no bars for
					// this effect.
					Integer max = boxInteger(-1);
					for (Double index : values) {
						max = boxInteger(Math.max(index.intValue(), max.intValue()));
					}
					writeln("&");
					
					String structure = beginBarGraphPic(i,x,max.intValue());
					writeln(structure);
					// Observed statistic rounded to the nearest count, used as the position of the
					// black mark.
					Integer actualCount = boxInteger((int) Math.round(effectObjectiveFunction[actor][i]));
					
					//"0" is the position of first bar on the grid:
					int integralActorPosition=0;
					for (Double index : values) {
						integralActorPosition += (bars.get(index))*Math.abs(actualCount-index.intValue());
						String plotBar = plotBar(index.intValue(),bars.get(index),"gray!50",x);
						writeln(plotBar);
					}
					
					String axis =drawAxis(0, max,effectObjectiveFunction[actor][i], meanEffectObjFunct[actor][i]);
					writeln(axis);	
					
					String setMark=setMark(actualCount,"black!80");
					writeln(setMark);
					
					writeln(finEmbeddedPic);
				}
				writeln("\\\\");
		}
			
		}
		writeln("\\end{longtable}");
	}
	
	/**
	 * Draws a horizontal band from the 5% to the 95% order statistic, a red tick at the mean and a
	 * gray tick at zero; e.g. N=40 spans sorted indices 2 to 38. An empty array makes values.get
	 * throw IndexOutOfBoundsException.
	 */
	private String drawBox(double[] actualGroup) {
		int N = actualGroup.length;
		double actualMean = 0;
	
		ArrayList<Double> values = new ArrayList<Double>();
		for (int i = 0; i < actualGroup.length; i++) {
			values.add(actualGroup[i]);
			actualMean += actualGroup[i];
		}
		
		Collections.sort(values);
		actualMean = actualMean / N;
		
		double lineLength=0.15;//line length parameter
		double plotedActualMean=actualMean;
		double pos = (values.get(N / 2));
		// Shifts all x positions by 2 so the gray tick at xShift marks a deviation of zero.
		int xShift = 2;//xshift
		double yShift = 0.75;//yshift
		double left =(values.get((N / 20)));
		double right =(values.get((N * 19) / 20));
		double linesize=lineLength/2;
		String draw = "\\draw(0,0);"+"\\" +
				"draw[" + mainColor + "," +
						"line width = 0.15cm](" +
								(xShift + left) + "," +
								yShift + ")--(" +
								(xShift + right) + "," + yShift + ");" +
						"\\draw[red] (" +
								(xShift + plotedActualMean) + ",-" +
								(linesize - yShift) + ")--(" +
								(xShift + plotedActualMean) + "," +
								(linesize + yShift) + ");" +
						"\\draw[gray] (" +
								(xShift) + ",-" +
								(lineLength - yShift) + ")--(" +
								(xShift) + "," +
								(lineLength + yShift) + ");";
	return draw;
	}
	
	/**
	 * Returns the same half-width picture opening for any arguments.
	 */
	private String beginBoxPic(int pos,int division){
		double lineSize = 1;
		String search = "\\begin{tikzpicture}" +
				"[xscale=0.5 , yscale=1," +
				"line width=" + lineSize + "," +
				"color =" + mainColor +
				"]";
		return search;
	}
	
	private String beginStructurePic(int pos, double centerStatistic) {
		double lineSize = 0.5;
		int xscale = 1;
		// Declares ego, alter and group as bare coordinate styles for the effect drawings written
		// after it.
		String search = " \\begin{tikzpicture}" +
				"[ego/.style={coordinate}," +
				"alter/.style={coordinate}," +
				"group/.style={coordinate},"+
				">=latex',line width=" + lineSize + "pt, color =" +
						edgeColor + ","+
						"xscale=" +
						xscale + " , yscale=1]";
		return search;
	}
	
	private String beginBarGraphPic(int pos, int division,int max) {
		xscale=2.5;
		double yscale=2.5;
		// Narrows the scale once more than 14 values are shown, e.g. max 30 gives 2.5*15/30 = 1.25
		// and a barWidth of 0.625.
		if(max>14){
			xscale = xscale *(15./((double)max));//numbers of rectangles=13  (+min and max =15)
		}
		barWidth = xscale / 2;
		double lineSize = barWidth;
		String search = new StringBuilder()
		.append("\\begin{tikzpicture}")
		.append("[xscale=" + xscale + ", yscale=" + yscale)
		.append(",xshift =" + ((75*(pos + 1) - 50) / xscale)  + "")
		.append(",line width=" + lineSize )
		.append(",color =" + mainColor)
		.append("]\\draw(0," + (10) + "pt);")
		.toString();
		
		return search;
	}
	
	private String setMark(int x, String color) {
		String mark = "";
		int yshift = 0;
		// Centres the dot on the bar drawn at the same x.
		double offsetX = x + barWidth / 2;
		
		String actLine = new StringBuilder().append("\\fill[color=" + color + "]")
				.append("("+ offsetX +"pt,"+yshift+"pt)")
				.append("circle("+(0.5)+"pt);")
				.toString();
		mark = actLine;
		
		return mark;
	}
	
	private String plotBar(int x, int y, String color,int division) {
		String line = "";
		
		// Bar heights are scaled by 10/division, e.g. division 5 gives 2.0; division 0 yields an
		// infinite scale.
		double yshift = (((10.))/((double) division));
		
		double offsetX = x + barWidth / 2;
		
		String actLine = new StringBuilder().
				append("\\draw[ycomb,color=" +color+",yscale = "+yshift+"]").
				append(" plot coordinates{")
				.append("("+offsetX+"pt,"+y+"pt)}")
				.append(";").toString();
		line = actLine;
		return line;
	}
	
	/**
	 * Draws a baseline from min to max+barWidth with end ticks, then adds a segment between mean
	 * and observed value: red when observed is higher, blue when lower, none when equal.
	 */
	private String drawAxis(int min, int max, double actValue, double value) {
		String axis = "";
		double yshift = 0.5;
		String line1 = new StringBuilder()
		.append("\\draw[color = "+edgeColor+",line width=0.025]")
		.append("(" + min + "pt," + yshift + "pt)--")
		.append("(" + min + "pt,0pt)--")// min == (0,0)
		.append("(" + (max+ barWidth) + "pt," + "0pt)--")// to show symmetry to min value 
		.append("(" + (max+ barWidth) + "pt," + yshift + "pt);")
		.toString();
		axis = line1;
		double lineSize = 1.5;
		double shiftYpos = 0.;
		if (actValue > value) {
			String line = new StringBuilder().
					append(axis)
					.append("\\draw[color = " + "red!50" + ",line cap=round," +
							"line width=" + lineSize + "]")
					.append("("+((value)+(barWidth/2))+"pt,-"+shiftYpos+"pt)--")
					.append("("+ ((actValue)+(barWidth/2)) +"pt,-"+shiftYpos+"pt);")
					.toString();
			
			axis = line;
		} else if (actValue < value) {
			String line = new StringBuilder().
					append(axis)
					.append("\\draw[color = " + "blue!75" + ",line cap=round," + 
							"line width=" + lineSize + "]")
					.append("("+((actValue)+(barWidth/2))+"pt,-"+shiftYpos+"pt)--")
					.append("("+((value)+barWidth/2)+"pt,-"+shiftYpos+"pt);")
					.toString();
			
			axis = line;
		}
		return axis;
	}
	
	private Integer boxInteger(int x){
		Integer integer = x;
		return integer;
	}
	
	/**
	 * Writes the preamble and inputs each named file from the input directory, separated by line
	 * breaks.
	 */
	public void writeMainTexFile(ArrayList<String> fileNames){
		writeln("\\documentclass{article}");
		writeln("\\usepackage[latin1]{inputenc}");
		writeln("\\usepackage{pgf}");
		writeln("\\usepackage{tikz}");
		writeln("\\usepgflibrary{arrows}");
		writeln("\\usetikzlibrary{calc}");
		writeln("\\usepackage{pgfkeys}");
		writeln("\\usepackage{longtable}");
		writeln("\\usepackage[left=1.5cm, right=1.5cm, top=3cm, bottom=4cm]{geometry}");
		writeln("\\parindent 0.pt");
		writeln("\\begin{document}");
		for(String file:fileNames){
			writeln("\\input{input/"+file+"}");
			writeln("\\\\");
		}
		
		writeln("\\end{document}");
		
	}
	
}
