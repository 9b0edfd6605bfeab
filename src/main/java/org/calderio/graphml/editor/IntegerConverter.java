/*
 * Converts text to an Integer clamped to a min and max range and formats values with toString; the
 * class argument is not consulted when parsing.
 */
package org.calderio.graphml.editor;

import java.math.BigInteger;

import org.calderio.graphml.util.Converter;

final class IntegerConverter implements Converter {
    static final BigInteger MIN_INT = new BigInteger(Integer.toString(Integer.MIN_VALUE));
    static final BigInteger MAX_INT = new BigInteger(Integer.toString(Integer.MAX_VALUE));
    private final BigInteger min, max;

    IntegerConverter(int min, int max) {
        this(toBigInteger(min), toBigInteger(max));
    }

    IntegerConverter(BigInteger min, BigInteger max) {
        this.min = min;
        this.max = max;
    }

    public String convertToString(Object value, Class clas) {
        return value != null ? value.toString() : null;
    }

    public Integer toInteger(String text) {
        // The Integer class is looked up once and cached in the static field.
        return (Integer) convertFromString(text, integerClass != null ? integerClass
                : (integerClass = loadClass("java.lang.Integer")));
    }

    @Override
    public Object convertFromString(String text, Class clas) {
        // Null or empty text yields null; other text goes to BigInteger, which throws
        // NumberFormatException on non-numeric input.
        if (text == null || text.length() == 0)
            return null;
        BigInteger result = new BigInteger(text);
        // Parsing as BigInteger lets out-of-int-range values be clamped instead of overflowing:
        // with range 0 to 100, "250" gives 100 and "-7" gives 0.
        if (result.compareTo(max) > 0)
            result = max;
        if (result.compareTo(min) < 0)
            result = min;

        return new Integer(result.intValue());
    }

    private static BigInteger toBigInteger(int i) {
        return new BigInteger(Integer.toString(i));
    }

    static Class loadClass(String s) {
        try {
            return Class.forName(s);
        } catch (ClassNotFoundException classnotfoundexception) {
            throw new NoClassDefFoundError(classnotfoundexception.getMessage());
        }
    }

    static Class integerClass;
}
