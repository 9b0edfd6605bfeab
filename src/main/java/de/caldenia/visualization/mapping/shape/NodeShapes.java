package de.caldenia.visualization.mapping.shape;

import de.caldenia.gui.realizer.PolygonSimple;
import de.caldenia.gui.realizer.CaldeniaGroupNodeRealizer;

import java.awt.Color;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import org.calderio.graphml.P.ShapeNodeRealizer;

/**
 * Some static methods for node shapes.
 * 
 */
@SuppressWarnings("nls")
public class NodeShapes {

	/**
	 * The two maps are inverses of each other. A new shape has to be added to both, and to the
	 * lists below if it should be offered.
	 */
	public static final Map<Byte, String> ByteToString;
	public static final Map<String, Byte> StringToByte;

	static {
		// Keys are the shape type bytes used by getNodeShapeList and by the label adaption switch
		// in NodeAreaVisualization.
		Map<Byte, String> aMap = new HashMap<Byte, String>();
		aMap.put((byte) 2, "ellipse");
		aMap.put((byte) 0, "rectangle");
		aMap.put((byte) 8, "diamond");
		aMap.put((byte) 4, "hexagon");
		aMap.put((byte) 7, "octagon");
		aMap.put((byte) 3, "parallelogram");
		aMap.put((byte) 6, "rectangle 3D");
		aMap.put((byte) 9, "trapezoid");
		aMap.put((byte) 1, "rounded rectangle");
		aMap.put((byte) 10, "trapezoid 2");
		aMap.put((byte) 5, "triangle");
		aMap.put((byte) 11, "polygon");
		ByteToString = Collections.unmodifiableMap(aMap);

		Map<String, Byte> bMap = new HashMap<String, Byte>();
		bMap.put("ellipse", (byte) 2);
		bMap.put("rectangle", (byte) 0);
		bMap.put("diamond", (byte) 8);
		bMap.put("hexagon", (byte) 4);
		bMap.put("octagon", (byte) 7);
		bMap.put("parallelogram", (byte) 3);
		bMap.put("rectangle 3D", (byte) 6);
		bMap.put("trapezoid", (byte) 9);
		bMap.put("rounded rectangle", (byte) 1);
		bMap.put("trapezoid 2", (byte) 10);
		bMap.put("triangle", (byte) 5);
		bMap.put("polygon", (byte) 11);
		StringToByte = Collections.unmodifiableMap(bMap);
	}

	/**
	 * Returns a list of all basic node shapes available.
	 * 
	 * @return an arraylist of nodeRealizers with basic shapes
	 */
	public static ArrayList<ShapeNodeRealizer> getNodeShapeList() {
		// The polygon entry is not in this list, because getGroupNodeShapeList appends it as the
		// last element. This order, not the byte order, fixes the indices used by
		// getNodeShapeTexts and getByteToIndexMap.
		ArrayList<ShapeNodeRealizer> list = new ArrayList<ShapeNodeRealizer>(11);
		list.add(new ShapeNodeRealizer(ShapeNodeRealizer.ELLIPSE));
		list.add(new ShapeNodeRealizer(ShapeNodeRealizer.TRIANGLE));
		list.add(new ShapeNodeRealizer(ShapeNodeRealizer.RECT));
		list.add(new ShapeNodeRealizer(ShapeNodeRealizer.DIAMOND));
		list.add(new ShapeNodeRealizer(ShapeNodeRealizer.HEXAGON));
		list.add(new ShapeNodeRealizer(ShapeNodeRealizer.OCTAGON));
		list.add(new ShapeNodeRealizer(ShapeNodeRealizer.PARALLELOGRAM));
		list.add(new ShapeNodeRealizer(ShapeNodeRealizer.RECT_3D));
		list.add(new ShapeNodeRealizer(ShapeNodeRealizer.TRAPEZOID));
		list.add(new ShapeNodeRealizer(ShapeNodeRealizer.ROUND_RECT));
		list.add(new ShapeNodeRealizer(ShapeNodeRealizer.TRAPEZOID_2));

		// Every sample is 40 by 40 at the origin with a gray fill, so the samples differ only in
		// shape.
		for (ShapeNodeRealizer r : list) {
			r.setWidth(40);
			r.setHeight(40);
			r.setLocation(0, 0);
			r.setFillColor(Color.GRAY);
		}
		return list;
	}

	/**
	 * Returns a list of all node shapes available, including polygon.
	 * 
	 * @return an arraylist of nodeRealizers with basic shapes and polygon shape
	 */
	public static ArrayList<ShapeNodeRealizer> getGroupNodeShapeList() {
		ArrayList<ShapeNodeRealizer> list = getNodeShapeList();
		// Added last, so with 11 basic shapes its index is 11.
		CaldeniaGroupNodeRealizer groupReal = new CaldeniaGroupNodeRealizer(PolygonSimple.getDummy());
		groupReal.setWidth(40);
		groupReal.setHeight(40);
		groupReal.setLocation(0, 0);
		groupReal.setFillColor(Color.GRAY);
		list.add(groupReal);
		return list;
	}

	/**
	 * Returns a list of all names of all node shapes in {@link NodeShapes#getGroupNodeShapeList()}
	 * 
	 * @return an array of Strings
	 */
	public static String[] getNodeShapeTexts() {
		// Each call of getGroupNodeShapeList builds new realizers. text[i] names the entry at
		// index i of that list.
		String[] text = new String[getGroupNodeShapeList().size()];
		for (int i = 0; i < text.length; i++) {
			text[i] = ByteToString.get(getGroupNodeShapeList().get(i).getShapeType());
		}
		return text;
	}

	/**
	 * Returns a map of all byte-index combinations of node shap indices and their corresponding index in
	 * {@link NodeShapes#getGroupNodeShapeList()}.
	 * 
	 * @return a map of byte keys and integer values
	 */
	public static HashMap<Byte, Integer> getByteToIndexMap() {
		// If two realizers report the same shape type, the later index wins.
		HashMap<Byte, Integer> map = new HashMap<Byte, Integer>();
		int index = 0;
		for (ShapeNodeRealizer r : getGroupNodeShapeList()) {
			map.put(r.getShapeType(), index);
			index++;
		}
		return map;
	}

}
