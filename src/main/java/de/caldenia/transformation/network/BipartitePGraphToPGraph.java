package de.caldenia.transformation.network;

import de.caldenia.attributes.AttributeInterface;
import de.caldenia.attributes.AttributeManager;
import de.caldenia.attributes.AttributeStructure;
import de.caldenia.transformation.TransformationAlgorithm;
import de.caldenia.util.ScopedGraphHider;

import java.awt.Color;

import org.calderio.graphml.P.GenericNodeRealizer;
import org.calderio.graphml.P.Graph2D;
import org.calderio.graphml.P.LineType;
import org.calderio.graphml.h.Edge;
import org.calderio.graphml.h.EdgeCursor;
import org.calderio.graphml.h.Node;

/**
 * Transformation From Pgraph To Pgraph. Since we have a Bipartite Pgraph as input,
 * this class keeps every family Node as the node of the parental pair and links it
 * by new edges.
 **/
public class BipartitePGraphToPGraph extends TransformationAlgorithm {

	/** constant String for gender */
	private static final String FEMALE = "FEMALE";

	/** constant String for node type */
	private static final String FAMILY = "FAMILY";

	@Override
	protected void doTransformation() {
		Graph2D graph2D = this.network.getGraph2D();
		AttributeManager nodeAM = this.network.getNodeAttributeManager();
		AttributeInterface type = (AttributeInterface) nodeAM.getAttribute("GedcomType");
		AttributeInterface firstName = (AttributeInterface) nodeAM.getAttribute("GedFirstName");
		AttributeInterface lastName = (AttributeInterface) nodeAM.getAttribute("GedLastName");

		/* Create a new edge Attribute for name information of edges */
		AttributeInterface nameE = (AttributeInterface) this.network.getEdgeAttributeManager()
				.createAttribute("name", AttributeStructure.AttributeType.Text);
		/* Create a new node Attribute for name information of nodes(parent pairs) */
		AttributeInterface nameN = (AttributeInterface) this.network.getNodeAttributeManager()
				.createAttribute("name", AttributeStructure.AttributeType.Text);

		// The two "name" attributes above are created before this check, so they exist even when
		// the exception is thrown.
		if (type == null) {
			throw new RuntimeException("Given Graph has no GedcomType Attribute.");
		}
		// use this construct to ensure that the hider is closed
		//TODO: think about it, do we really hide?
		try (ScopedGraphHider edgeHider = new ScopedGraphHider(graph2D)) {
			for (Node node : graph2D.getNodeArray()) {
				// Node founded is a family node
				if (((String) type.get(node)).equals(FAMILY)) {
					EdgeCursor ec = node.inEdges();
					Node sup1 = null;
					Node sup2 = null;
					// With one entry, sup2 stays null, and with none, both stay null. Only the
					// first two entries are ever used.
					if (ec.ok()) {
						sup1 = ec.edge().opposite(node);
						ec.next();
					}
					if (ec.ok()) {
						sup2 = ec.edge().opposite(node);
					}
					Node male = null;
					Node female = null;

					// The first FEMALE node wins. If neither node is FEMALE, the roles are
					// positional: sup1 becomes female and sup2 becomes male.
					if (!(sup1 == null && sup2 == null)) {
						/* Sup1 is the female of parental pair */
						if (sup1 != null && type.get(sup1).equals(FEMALE)) {
							male = sup2;
							female = sup1;
							/* Sup2 is the female of parental pair */
						} else if (sup2 != null && type.get(sup2).equals(FEMALE)) {
							male = sup1;
							female = sup2;
							/* no female parent */
						} else {
							male = sup2;
							female = sup1;
						}
					}

					// get Firstname + Lastname of female-parent in format: Firstname
					// /Lastname/
					String fNameF = "";
					String lNameF = "";
					if (female != null) {
						if (firstName.get(female) != null) {
							fNameF = firstName.get(female).toString();
						}
						if (lastName.get(female) != null) {
							lNameF = lastName.get(female).toString();
						}
					}
					// For example, first name "X" and last name "Y" give "X /Y/". A missing parent
					// or missing names give " //".
					String maleFemale = fNameF + " /" + lNameF + "/";

					// get Firstname + Lastname of male-parent in format: Firstname
					// /Lastname/
					String fNameM = "";
					String lNameM = "";
					if (male != null) {
						if (firstName.get(male) != null) {
							fNameM = firstName.get(male).toString();
						}
						if (lastName.get(male) != null) {
							lNameM = lastName.get(male).toString();
						}
					}
					String maleMale = fNameM + " /" + lNameM + "/";

					/* store female and male in family node */
					firstName.set(node, maleFemale); // Firstname
					lastName.set(node, maleMale); // Lastname

					String label = new String(maleFemale + " & " + maleMale);
					/* Add a name attribute to family nodes */
					nameN.set(node, label);

					System.out.println(label);
					/* use the pair name as label of the family node */
					graph2D.getRealizer(node).setLabelText(label);

					/* Paint family node lightgray */
					((GenericNodeRealizer) graph2D.getRealizer(node)).setFillColor(Color.LIGHT_GRAY);
					graph2D.getRealizer(node).setSize(250, 35);

					// iterate over all parents of family node
					for (EdgeCursor cursor = node.inEdges(); cursor.ok();) {
						Edge e = cursor.edge();
						// get the opposing parent of an Edge e and the family node
						Node parent = e.opposite(node);
						// take all children of the actual parent
						EdgeCursor children = parent.inEdges();
						for (; children.ok(); children.next()) {
							// get the current child
							Edge child = children.edge();
							// Each new edge is hidden as soon as it is made. Its line type and
							// name come from the parent reached through e.
							Edge edge = graph2D.createEdge(child.source(), node);
							// hide the newly created edge
							edgeHider.hide(edge);
							// EdgeRealizer for edge
							if (type.get(parent).equals(FEMALE)) {
								graph2D.getRealizer(edge).setLineType(LineType.DASHED_1);
								nameE.set(edge, maleFemale);
							} else {
								nameE.set(edge, maleMale);
							}

							// remove the former edge
							if (parent.outDegree() == 1) {
								graph2D.removeEdge(child);
							}
						}
						// delete old edge to parent
						graph2D.removeEdge(e);
						// delete parent node
						if (parent.outDegree() == 0) {
							graph2D.removeNode(parent);
						}
						cursor.next();
					}
				}
			}
		}

		/* build the label of every node from its name attributes */
		for (Node node : graph2D.getNodeArray()) {
			// For example, first name "X /Y/" and last name "Z /W/" give "X /Y/ & Z /W/". Without
			// a first name the label is " " followed by the last name.
			String label = new String("");
			if (firstName.get(node) != null) {
				label += firstName.get(node).toString();
			}
			if (lastName.get(node) != null) {
				if (label.equals("")) {
					label += " ";
				} else {
					label += " & ";
				}
				label += lastName.get(node).toString();
			}
			graph2D.getRealizer(node).setLabelText(label);
		}

		// make everything directed
		for (Edge edge : graph2D.getEdgeArray()) {
			this.network.makeDirected(edge);
		}

		// reverse every edges
		for (Edge edge : graph2D.getEdgeArray()) {
			this.network.reverseEdge(edge);
			//TODO: think about it, shouldn't network set dirty again?
			this.network.getGraph2D().getRealizer(edge).setDirty();
		}
	}
}
