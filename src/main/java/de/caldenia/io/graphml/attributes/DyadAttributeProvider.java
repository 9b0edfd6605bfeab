/*
 * Writes a dyad attribute as one XML-escaped GraphML value. The name is the dyad prefix plus the
 * attribute name, and the matrix is encoded as nested CSV, the form the dyad parser in
 * AbstractAttributeFactory reads back.
 */
package de.caldenia.io.graphml.attributes;

import de.caldenia.attributes.DyadAttribute;

import org.apache.commons.lang3.StringEscapeUtils;
import org.calderio.graphml.e.GraphMLWriteContext;

public class DyadAttributeProvider extends ExtendedAttributeProvider<DyadAttribute> {

	public DyadAttributeProvider(DyadAttribute attribute) {
		super(attribute);
	}

	@Override
	public String getName() {
		return StringEscapeUtils.escapeXml(DyadAttributeFactory.DYAD_ATTRIBUTE_PREFIX + attribute.getName());
	}

	@Override
	public Object getValue(GraphMLWriteContext ge) {
		// Each row's cells are joined into one quoted CSV line, and the row lines are then joined
		// again. The matrix is treated as square by its row count, and one cols array is reused
		// for every row.
		Object[][] values = attribute.get();
		String[] rows = new String[values.length];
		String[] cols = new String[values.length];
		for (int row = 0; row < values.length; row++) {
			for (int col = 0; col < values.length; col++) {
				cols[col] = convertToString(values[row][col]);
			}
			rows[row] = csvParser.parseToLine(cols, true);
		}
		return StringEscapeUtils.escapeXml(csvParser.parseToLine(rows, true));
	}

}
