package org.calderio.graphml.codec;

import java.io.IOException;
import java.io.LineNumberReader;
import java.io.PushbackReader;
import java.io.Reader;
import java.util.ArrayList;
import java.util.List;

/**
 * GML Parser. This parser fires three events on its ParserHandler:
 * beginScope, endScope and attribute.
 * <p>
 * Set a ParserHandler and call <code>parse(Reader r)</code> to trigger the
 * parser. <br>
 * 
 */
public class GmlParser
{

	/**
	 * Token codes returned by classify and nextToken; classify returns -1 for any character that
	 * fits no class.
	 */
	private static final int OPEN = 0;

	private static final int CLOSE = 1;

	private static final int AMP = 2;

	private static final int QUOTE = 3;

	private static final int WHITESPACE = 4;

	private static final int LETTER = 5;

	private static final int DIGIT = 6;

	private static final int EOF = 7;

	private static final int NEWLINE = 8;

	private static final int COMMENT = 9;

	private ParseHandler handler;

	public GmlParser()
	{
		this(null);
	}

	public GmlParser(final ParseHandler handler)
	{
		setHandler(handler);
	}

	/**
	 * Parse failures other than RuntimeExceptions surface as an IOException naming the line, even
	 * though this method declares none.
	 */
	public void parse(final Reader in)
	{
		final LineNumberReader r = new LineNumberReader(in);
		final PushbackReader reader = new PushbackReader(r);
		try
		{
			parseList(reader);
		}
		catch (final RuntimeException e)
		{
			// RuntimeExceptions, such as a NumberFormatException from readNumber, pass through
			// without line information.
			throw e;
		}
		catch (final Exception e)
		{
			// parseList throws its IOException undeclared
			final IOException e2 = new IOException("Parse error at line "
					+ (r.getLineNumber() + 1) + ": " + e.getMessage());
			e2.initCause(e);
			throw sneakyThrow(e2);
		}
	}

	/**
	 * returns a code for the next token in <code>sr</code>. Does not read any
	 * value. It just looks at the next char in <code>sr</code>
	 */
	protected int nextToken(final PushbackReader reader) throws IOException
	{
		// Peeks at one char and pushes it back. The PushbackReader holds only one char, so a
		// second peek must not follow without a read in between.
		final int c = reader.read();
		if (c == -1)
		{
			return EOF;
		}
		reader.unread(c);
		return classify((char) c);
	}

	/**
	 * parses a GML list. skips whitespaces and parses key-value pairs and
	 * nested lists. if value is a list then recursion is used to parse it.
	 * stops if closing bracket is hit. so <code>parse</code> should be used
	 * to parse a complete GML document
	 */
	protected void parseList(final PushbackReader reader)
	{
		try
		{
			// Skips comment lines before the first token.
			int token = nextToken(reader);
			while (token == COMMENT)
			{
				skipComment(reader);
				token = nextToken(reader);
			}
			while (token != EOF)
			{
				token = nextToken(reader);
				if (token == WHITESPACE)
				{
					skipWhitespace(reader);
					continue;
				}
				if (token == NEWLINE)
				{
					skipWhitespace(reader);
					token = nextToken(reader);
					while (token == COMMENT)
					{
						skipComment(reader);
						token = nextToken(reader);
					}
					continue;
				}
				// got key
				if (token == LETTER)
				{
					// get Key and save to local var
					final String key = readKey(reader);

					// skipwhitespace to get beginning of value
					skipWhitespace(reader);
					token = nextToken(reader);

					// get right value depending on token
					if (token == OPEN) // subscope encountered
					{
						// beginScope is called before the nested list is parsed and endScope after
						// it, so handler calls nest like the brackets.
						this.handler.beginScope(key);
						reader.read(); // skip [
						parseList(reader);
						this.handler.endScope(key);
					}
					else
					{
						final Object value = readValue(reader);
						// Only String and Number values reach the handler.
						if (value instanceof String)
							this.handler.attribute(key, (String) value);
						else if (value instanceof Number)
							this.handler.attribute(key, (Number) value);
					}
					continue;
				}
				if (token == CLOSE)
				{
					reader.read(); // skip ]
					return;
				}
				if (token == EOF)
				{
					break; // while (token != EOF) loop
				}
				else if (token == -1) // neither A-Z, EOF nor ] found.
				{
					// malformed GML or comment found!
					throw new IOException(
							"ParseException, did not find LETTER, EOF or ] but '"
									+ (char) reader.read() + '\'');
				}
				else
				{
					// malformed GML or comment found!
					throw new IOException(
							"Malformed GML! Did not find LETTER, EOF or ] but '"
									+ (char) reader.read() + '\'');
				}
			}
		}
		catch (final IOException e)
		{
			throw sneakyThrow(e);
		}
	}

	/**
	 * classifies single characters indicated by <code>constants</code>
	 */
	protected int classify(final char c)
	{
		// '-', '+' and '.' count as DIGIT so that signed and fractional numbers start a value.
		switch (c)
		{
		case '[':
			return OPEN;
		case ']':
			return CLOSE;
		case '&':
			return AMP;
		case '"':
			return QUOTE;
		case ' ':
		case '\t':
			return WHITESPACE;
		case '\n':
		case '\r':
		case '\f': // probably other chars should be recognized also :-(
			return NEWLINE;
		case '#':
			return COMMENT;
		case '.':
			return DIGIT;
		case '-':
		case '+':
			return DIGIT;
		default:
			// Other Unicode whitespace counts as WHITESPACE, not NEWLINE.
			if (Character.isWhitespace(c))
				return WHITESPACE;
			if (Character.isDigit(c))
				return DIGIT;
			if (Character.isLetter(c))
				return LETTER;
			return -1;
		}
	}

	/**
	 * skips over whitespaces, newlines and comments ('#') that follow a
	 * newline
	 */
	protected void skipWhitespace(final PushbackReader reader)
			throws IOException
	{
		// Comments are skipped only when '#' directly follows a newline; a '#' after spaces on the
		// same line stops the skip.
		int c = reader.read();
		while (c != -1)
		{
			int token = classify((char) c);

			// skip newlines
			if (token == NEWLINE)
			{
				// check for repeating newlines
				while (token == NEWLINE)
				{
					c = reader.read();
					token = classify((char) c);
				}
				// skip comment through to next line
				if (token == COMMENT)
				{
					reader.unread(c);
					skipComment(reader);
					c = reader.read();
					continue;
				}
			}
			if (token == WHITESPACE)
			{
				c = reader.read();
				continue;
			}
			break;
		}
		if (c != -1)
			reader.unread(c);
	}

	/**
	 * skips over comment. treats '#' as comment char
	 */
	protected void skipComment(final PushbackReader reader) throws IOException
	{
		int c = reader.read();
		// The caller must leave the '#' unread.
		if ((char) c != '#')
		{
			throw new IOException("ParseException: expected # but found: " + c);
		}
		c = reader.read();
		int token = classify((char) c);
		// The comment ends before its newline, which is left unread for the caller.
		while ((c != -1) && (token != NEWLINE) && (token != EOF))
		{
			c = reader.read();
			token = classify((char) c);
		}
		if (c != -1)
		{
			reader.unread(c);
		}
	}

	/**
	 * reads in a group of characters until a whitespace is hit.
	 */
	protected String readKey(final PushbackReader reader) throws IOException
	{
		final StringBuffer key = new StringBuffer(20);
		int c = reader.read();
		while ((c != -1) && !Character.isWhitespace((char) c))
		{
			key.append((char) c);
			c = reader.read();
		}
		if (c != -1)
			reader.unread(c);
		return key.toString();
	}

	/**
	 * returns appropriate value for gml-value according to next char in sr
	 */
	protected Object readValue(final PushbackReader reader) throws IOException
	{
		final int token = nextToken(reader);
		if (token == QUOTE)
			return readQuotedString(reader);
		if (token == OPEN)
			return createList(reader);
		if (token == DIGIT)
			// more checks needed for other Gml-number tokens
			return readNumber(reader);
		throw new IOException(
				"ParseException, did not find QUOTE, OPEN or DIGIT but '"
						+ java.lang.Character.toString((char) reader.read())
						+ "'");
	}

	/**
	 * Gives an Integer unless the text contains e, E, '.' or '+'. So "-5" is an Integer, while
	 * "1.5", "2e3" and "+5" are Doubles. Text such as "12abc", or an integer outside int range,
	 * throws NumberFormatException.
	 */
	protected Number readNumber(PushbackReader reader) throws IOException
	{
		final StringBuffer str = new StringBuffer(10);
		int c = reader.read();
		boolean integer = true;
		while ((c != -1) && (!Character.isWhitespace((char) c)))
		{
			if (integer)
			{
				switch (c)
				{
				case 'e':
				case 'E':
				case '.':
				case '+':
					integer = false;
				}
			}
			str.append((char) c);
			c = reader.read();
		}
		if (c != -1)
			reader.unread(c);
		return integer ? (Number)new Integer(str.toString()) : (Number)new Double(str.toString());
	}

	/**
	 * returns a String until closing quote is hit
	 */
	protected String readQuotedString(final PushbackReader reader)
			throws IOException
	{
		int c = reader.read();
		if ((char) c != '"')
			throw new IOException("Expected \" but found " + c);
		// An unterminated string ends in the IOException below.
		final String result = readUntilQuote(reader);
		c = reader.read();
		if ((char) c != '"')
			throw new IOException("Expected \" but found " + c);
		return result;
	}

	/**
	 * reads and returns a whole String (even containing whitespaces) and
	 * stops if closing quote is hit
	 */
	protected String readUntilQuote(final PushbackReader reader)
			throws IOException
	{
		final StringBuffer sb = new StringBuffer(20);
		int c = reader.read();
		while (((char) c != '"') && (c != -1))
		{
			if ((char) c == '&')
			{
				reader.unread(c);
				// The whole entity is replaced by a single char.
				c = readEntity(reader);
			}
			sb.append((char) c);
			c = reader.read();
		}
		reader.unread(c);
		return sb.toString();
	}

	protected char readEntity(final PushbackReader reader) throws IOException
	{
		int c = reader.read();
		if ((char) c != '&')
			throw new IOException("Expected & but found " + c);
		c = reader.read();
		final StringBuffer sb = new StringBuffer(20);
		while ((((char) c != ';')) && (c != -1))
		{
			if (!(Character.isLetterOrDigit((char) c) || ((char) c == '#')))
				throw new IOException(
						"Expected #, letter, digit or ; but found '"
								+ (char) c + "'");
			sb.append((char) c);
			c = reader.read();
		}
		final String entity = sb.toString();
		// "#13" and "para" both give '\n'. Hex forms use "#x" or "#0x" and decimal uses "#", so
		// "#xe9" gives 'é', matching GmlWriter.sanatize. Code points above 0xFFFF are cut to char,
		// and unknown names give '?'.
		if (entity.equals("#13"))
			return '\n';
		else if (entity.equals("para"))
			return '\n';
		else if (entity.equals("amp"))
			return '&';
		else if (entity.equals("quot"))
			return '"';
		else if (entity.startsWith("#x"))
			return (char) Integer.parseInt(entity.substring(2), 16);
		else if (entity.startsWith("#0x"))
			return (char) Integer.parseInt(entity.substring(3), 16);
		else if (entity.startsWith("#"))
			return (char) Integer.parseInt(entity.substring(1));
		return '?';
	}

	/**
	 * creates a new Gml list from given stream
	 */
	protected List createList(final PushbackReader reader)
	{
		final List list = new ArrayList(0);
		return list;
	}
	
	public void setHandler(final ParseHandler handler)
	{
		this.handler = handler;
	}

	/**
	 * Throws the given exception without declaring it.
	 */
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(final Throwable thrown) throws T
	{
		// The unchecked cast lets a checked exception escape undeclared. The return type lets
		// callers write "throw sneakyThrow(e)" so the compiler sees that the path ends.
		throw (T) thrown;
	}

	/**
	 * The Handler for a GmlParser. Its methods are called by the parser when
	 * <ul>
	 * <li>a opening bracket '[' is encountered while parsing a GML document
	 * stream.</li>
	 * <li>a closing bracket ']' is encountered while parsing a GML document
	 * stream.</li>
	 * <li>a new key-value pair is found while parsing a GML document stream</li>
	 * </ul>
	 * A ParserHandler for GML can be written by implementing this interface.
	 */
	public interface ParseHandler
	{
		/**
		 * called on each opening bracket '['. for scanner to recognize GML
		 * stream
		 */
		public void beginScope(final String s);

		/**
		 * called on each closing bracket ']'. for scanner to recognize GML
		 * stream
		 */
		public void endScope(final String n);

		/**
		 * called on each new key-value pair found while parsing a GML stream.
		 * for scanner to recognize GML stream
		 */
		public void attribute(final String key, final String value);
		
		/**
		 * called on each new key-value pair found while parsing a GML stream.
		 * for scanner to recognize GML stream
		 */
		public void attribute(final String key, final Number value);
	}

}
