/*
 * Writes a node label's placement to GML after the attributes written by LabelSerializer. The
 * static tables turn label model, position and port bytes into the names used in the file. encode
 * uses the first two tables, writing the model name and then either the label's location or its
 * position name.
 */
package org.calderio.graphml.codec;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.calderio.graphml.i.Point;
import org.calderio.graphml.P.GraphLabel;

public class NodeLabelEncoder extends LabelSerializer
{
	/**
	 * Label model byte to name, for example 1 to centered and 4 to free.
	 */
	public static final Map modelNames = new HashMap(23);
	/**
	 * Label position byte to name, for example 12 to center.
	 */
	public static final Map positionNames = new HashMap(23);
	public static final Map portNames = new HashMap(23);

	static
	{
		modelNames.put(new Byte((byte)1), "centered");
		modelNames.put(new Byte((byte)5), "center_slider");
		modelNames.put(new Byte((byte)6), "side_slider");
		modelNames.put(new Byte((byte)4), "free");
		modelNames.put(new Byte((byte)0), "two_pos");
		modelNames.put(new Byte((byte)3), "three_center");
		modelNames.put(new Byte((byte)2), "six_pos");


		positionNames.put(new Byte((byte)12), "center");
		positionNames.put(new Byte((byte)18), "tcentr");
		positionNames.put(new Byte((byte)17), "scentr");
		positionNames.put(new Byte((byte)99), "anywhere");

		positionNames.put(new Byte((byte)15), "stail");
		positionNames.put(new Byte((byte)16), "ttail");
		positionNames.put(new Byte((byte)11), "tail");

		positionNames.put(new Byte((byte)13), "shead");
		positionNames.put(new Byte((byte)14), "thead");
		positionNames.put(new Byte((byte)10), "head");


		portNames.put(new Byte((byte)2),"target");
		portNames.put(new Byte((byte)34),"target_right");
		portNames.put(new Byte((byte)18),"target_left");
		portNames.put(new Byte((byte)10),"target_on_edge");
		portNames.put(new Byte((byte)1),"source");
		portNames.put(new Byte((byte)33),"source_right");
		portNames.put(new Byte((byte)17),"source_left");
		portNames.put(new Byte((byte)9),"source_on_edge");

		portNames.put(new Byte((byte)4),"center");
		portNames.put(new Byte((byte)36),"center_right");
		portNames.put(new Byte((byte)20),"center_left");
		portNames.put(new Byte((byte)12),"center_on_edge");

		portNames.put(new Byte((byte)0),"anywhere");
		portNames.put(new Byte((byte)8),"on_edge");

		portNames.put(new Byte((byte)16),"left");
		portNames.put(new Byte((byte)32),"right");
	}

	public void encode(Object object, GmlWriter writer) throws IOException
	{
		// The base class writes first, so its attributes are present even when the text is empty
		// and the rest is skipped.
		super.encode(object, writer);
		GraphLabel label = (GraphLabel)object;

		if(label.getText()==null || label.getText().equals(""))
		{
			//no label to encode, so encode nothing
			return;
		}
		// The model name comes from modelNames by the label's model byte, and the same byte picks
		// the branch below.
		writer.addAttribute("model", modelNames.get(new Byte(label.getModel())));
		byte nodeLabelModel = label.getModel();
		//free and slider models are written with their location instead of a position
		if(nodeLabelModel==4||nodeLabelModel==6||nodeLabelModel==5)
		{
			Point labelPoint=label.getLocation();
			writer.addAttribute("x", labelPoint.x);
			writer.addAttribute("y", labelPoint.y);
		}
		else
		{
			// Other models write a position name looked up by byte: a label with model 1 and
			// position 12 writes model centered and position center.
			writer.addAttribute("position", positionNames.get(new Byte(label.getPosition())));
		}
	}

}
