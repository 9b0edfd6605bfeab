/*
 * Maps an effect short name to the extra ties of its pattern and then writes a fixed drawing: ego
 * and alter, the thick i -> j tie, each extra tie, and dots on the nodes. The ties array is read
 * in pairs (from, to). h is declared and drawn only when some pair uses it.
 */
package de.caldenia.rSiena.modelfit;

/**
 * Draws the structure of an RSiena effect as TikZ commands, to go inside a tikzpicture that
 * defines the coordinate styles ego, alter and group: ego i on the left, alters j and h, the tie
 * i -> j changed by the actor drawn thick, the other ties of the structure thin.
 */
public class EffectPicsWriter {

	private EffectPicsWriter() {
	}

	/**
	 * @param effectShortName the RSiena short name of the effect (e.g. "recip")
	 * @return the TikZ commands; for an effect without a known structure its name as text
	 */
	public static String writeEffectPic(String effectShortName) {
		// the ties of the structure besides i -> j, as pairs of node names
		String[] ties;
		// transTrip and transTies share one picture, since both have the two-path i -> h -> j
		// beside i -> j.
		switch (effectShortName) {
		case "density":
			ties = new String[0];
			break;
		case "recip":
			ties = new String[] { "j", "i" };
			break;
		case "transTrip":
		case "transTies":
			ties = new String[] { "i", "h", "h", "j" };
			break;
		case "transMedTrip":
			ties = new String[] { "h", "i", "h", "j" };
			break;
		case "cycle3":
			ties = new String[] { "j", "h", "h", "i" };
			break;
		case "inPop":
			ties = new String[] { "h", "j" };
			break;
		case "outPop":
			ties = new String[] { "j", "h" };
			break;
		case "inAct":
			ties = new String[] { "h", "i" };
			break;
		case "outAct":
			ties = new String[] { "i", "h" };
			break;
		default:
			return "\\node at (0.5,0.3) {\\tiny " + effectShortName.replace("_", "\\_").replace("&", "\\&") + "};";
		}
		StringBuilder pic = new StringBuilder();
		pic.append("\\coordinate[ego] (i) at (0,0);");
		pic.append("\\coordinate[alter] (j) at (1,0);");
		// density and recip have no h, so only i and j are drawn for them.
		boolean withH = ties.length > 0 && (String.join("", ties).contains("h"));
		if (withH) {
			pic.append("\\coordinate[group] (h) at (0.5,0.6);");
		}
		pic.append("\\draw[->,line width=1pt,color=black] (i) -- (j);");
		for (int t = 0; t + 1 < ties.length; t += 2) {
			// a tie against i -> j is bent so that both stay visible
			String bend = ties[t].equals("j") && ties[t + 1].equals("i") ? "[bend left=30]" : "";
			pic.append("\\draw[->] (" + ties[t] + ") to" + bend + " (" + ties[t + 1] + ");");
		}
		pic.append("\\fill[black] (i) circle (1.5pt);");
		pic.append("\\fill (j) circle (1.5pt);");
		if (withH) {
			pic.append("\\fill (h) circle (1.5pt);");
		}
		return pic.toString();
	}
}
