package org.calderio.graphml.codec;

import java.io.IOException;
import java.io.Writer;
import java.util.Collection;
import java.util.Iterator;

/**
 * Writes GML sections and key-value pairs to a {@link Writer}.
 * <br>
 * E.g.: <br>
 * <br><code>
	 * char str[] = new char[100];<br>
	 * CharArrayReader reader = new CharArrayReader(str);<br>
	 * CharArrayWriter writer = new CharArrayWriter();<br>
	 * GmlWriter gmlWriter = new GmlWriter(writer);<br>
	 * gmlWriter.beginSection("graph");<br>
	 * gmlWriter.beginSection("group");<br>
	 * gmlWriter.addAttribute("text", "zentrum");<br>
	 * gmlWriter.beginSection("owner");<br>
	 * gmlWriter.addAttribute("text","zentrum");<br>
	 * gmlWriter.endSection();<br>
	 * gmlWriter.endSection();<br>
	 * gmlWriter.endSection();<br>
	 * String output=writer.toString();<br>
	 * </code>
 * output should look something like<br>
 * <br><code>
	 * graph [<br>
	 *    group [<br>
	 *        text	"zentrum"<br>
	 *        owner [<br>
	 *            text	"zentrum"<br>
	 *        ]<br>
	 *    ]<br>
	 * ]<br>
 * </code><br>
 */
public class GmlWriter
{
	/**
	 * Holds the tab characters used for indentation; grown by doubling whenever a deeper level
	 * needs more.
	 */
	private StringBuffer indentBuffer;
	private int level;
	private Writer writer;
	private String lineSeparator;

	public GmlWriter(Writer writer)
	{
		indentBuffer = new StringBuffer(100);
		indentBuffer.append("\t\t\t\t");
		level = 0;
		this.writer = writer;

		// Lines end with the platform separator, so line endings in the output differ between
		// platforms.
		lineSeparator = System.getProperty("line.separator");
	}

	protected void writeIndentation() throws IOException
	{
		int length = getLevel();
		// Doubling starts from 4 tabs: level 10 grows the buffer to 8, then 16 tabs, and the first
		// 10 are written.
		while (indentBuffer.length() < length)
		{
			indentBuffer.append(indentBuffer.toString());
		}
		writer.write(indentBuffer.toString(), 0, length);
	}

	/***************************************************************************
	 * starts new GML section by writing '[' and adding one indentation level
	 */
	public void beginSection(String name) throws IOException
	{
		// The name and '[' go on separate lines at the current level. The level is raised
		// afterwards, so the contents are indented one tab deeper.
		writeIndentation();
		writer.write(name);
		writer.write(lineSeparator);
		
		writeIndentation();
		writer.write(new StringBuffer().append("[").append(lineSeparator).toString());
		++level;
	}

	/**
	 * inserts new GML-key-value-Pair
	 */
	protected void writeAttribute(String key, String attribute)
			throws IOException
	{
		writeIndentation();
		writer.write(key);
		writer.write('\t');
		writer.write(attribute);
		writer.write(lineSeparator);
	}

	/**
	 * inserts new GML-key-value-Pair. Overloaded Method.
	 */
	public void addAttribute(String attribute, double value) throws IOException
	{
		// Infinite and NaN values are written as 0, which the parser reads back as an Integer.
		if (Double.isInfinite(value) || Double.isNaN(value)) {
			writeAttribute(attribute, "0");
		} else {
			writeAttribute(attribute, Double.toString(value));
		}
	}

	/**
	 * inserts new GML-key-value-Pair. Overloaded Method.
	 */
	public void addAttribute(String attribute, int value) throws IOException
	{
		writeAttribute(attribute, Integer.toString(value));
	}

	/**
	 * inserts new GML-key-value-Pair. Overloaded Method.
	 */
	public void addAttribute(String attribute, Number value) throws IOException
	{
		if (Double.isInfinite(value.doubleValue()) || Double.isNaN(value.doubleValue())) {
			writeAttribute(attribute, "0");
		} else {
			writeAttribute(attribute, value.toString());			
		}
	}

	/**
	 * inserts new GML-key-value-Pair. Overloaded Method.
	 */
	public void addAttribute(String attribute, boolean value)
			throws IOException
	{
		// Booleans are written unquoted as 1 or 0.
		writeAttribute(attribute, value ? "1" : "0");
	}

	/**
	 * inserts new GML-key-value-Pair. Overloaded Method.
	 */
	public void addAttribute (String attribute, String value) throws IOException
	{
		writeAttribute(attribute, sanatize(value));
	}

	/***********************************************************************
	 * inserts new GML-key-value-Pair. Overloaded Method.
	 */
	public void addAttribute(String attribute, Object object)
			throws IOException
	{
		// Null is written as the quoted string "null", not left out.
		if (object == null)
		{
			addAttribute(attribute, "null");
		}
		else
		{
			if (object instanceof Double)
			{
				addAttribute(attribute, ((Double) object).doubleValue());
			}
			else if (object instanceof Integer)
			{
				addAttribute(attribute, ((Integer) object).intValue());
			}
			else if (object instanceof Number)
			{
				// Other Number types go through double, so a Long above 2^53 can lose precision.
				addAttribute(attribute, ((Number) object).doubleValue());
			}
			else if (object instanceof Collection)
			{
				// Collections become a nested section with one "item" entry per element, each
				// written recursively.
				addAttributes(attribute, "item", (Collection)object);
			}
			else
			{
				addAttribute(attribute, object.toString());
			}
		}
	}

	public void addAttributes(String key, String itemKey, Collection attributes) throws IOException {
		beginSection(key);
		for (Iterator it = attributes.iterator(); it.hasNext();) {
			addAttribute(itemKey, it.next());
		}
		endSection();
	}
	
	/**
	 * Wraps text in quotes. '&' and '"' become named entities, and every char above 0x7F becomes a
	 * hex reference ('é' becomes &#xe9;). Other characters, newlines included, are copied
	 * unchanged.
	 */
	protected String sanatize(String text)
	{
		boolean needEntities = false;

		for (int i = 0; i < text.length(); i++)
		{
			char c = text.charAt(i);
			if ((c > 0x7F) || (c == '&') || (c == '"'))
			{
				needEntities = true;
				break;
			}
		}

		// Text with nothing to escape skips the buffer.
		if (!needEntities)
		{
			return "\"" + text + "\"";
		}

		StringBuffer buf = new StringBuffer(text.length() + 9);
		buf.append('\"');

		for (int i = 0; i < text.length(); i++)
		{
			char c = text.charAt(i);

			if ((c) > 0x7F)
			{
				buf.append("&#x");
				buf.append(Integer.toHexString(c));
				buf.append(';');
			}
			else
			{
				switch (c)
				{
				case '&':
					buf.append("&amp;");
					continue;
				case '\"':
					buf.append("&quot;");
					continue;
				default:
					buf.append(c);
					continue;
				}
			}
		}
		buf.append('\"');
		return buf.toString();
	}

	/**
	 * closes GML sections; writes ']' to outStream and subtracts an indentation level
	 */
	public void endSection() throws IOException
	{
		// The level is lowered before writing, so ']' lines up with its section name.
		--level;
		writeIndentation();
		writer.write(new StringBuffer().append("]").append(lineSeparator).toString());
	}

	/**
	 * returns current indent level (number of tab characters).
	 */
	public int getLevel()
	{
		return level;
	}

}
