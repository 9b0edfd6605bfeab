package org.calderio.graphml.codec;

import java.util.HashMap;
import java.util.Map;

/**
 * Contains the base behaviour for GraphML parsing. The behaviour is rather
 * generic. Extend for specific parsing tasks (Graph, Node, Edge, Labels ...).
 * Usually all we need to do is to provide the appropriate callback methods
 * through {@link #begin()} ... {@link #end()}. An example is provided with
 * {@link GraphParser}.
 * <p>
 * Subclasses may add child handlers through {@link #addChild(String, BaseParser)}.
 * </p>
 *
 */
public class BaseParser implements GmlParser.ParseHandler {

    /**
     * Number of scopes open beneath this parser's own. At 0, events belong to this parser; above
     * 0, they go to the delegate.
     */
    protected int level;
    protected Map attributes = new HashMap();
    protected Map childMap;
    protected BaseParser delegate;

    /** Control flag checked in {@link #beginScope(String)}; 0 by default. */
    public static int guardFlag;

    public BaseParser() {
        childMap = new HashMap();
    }

    /**
     * Maps child tags to handler instances.
     */
    public void addChild(String scope, BaseParser parser) {
        // One handler per scope name; a later registration replaces an earlier one.
        childMap.put(scope, parser);
    }

    /**
     * Checks for a specialized child handler registered through the according id.
     * The child is initialized here, finished on end of the scope. The call back
     * @see #childFinished(BaseParser) usually collects all information from the child in this case.
     */
    public void beginScope(String scope) {
        // Child handlers are chosen only for scopes opening directly in this parser. Deeper scopes
        // go to the current delegate. Unknown scopes still raise level, so their attributes are
        // ignored and the matching endScope balances.
        if (level == 0) {
            BaseParser h = (BaseParser) childMap.get(scope);
            if (h == null) {
                level++;
                // no specific parser for this scope
                return;
            } else {
                delegate = h;
                delegate.begin();
                // With guardFlag 0 the delegate's own opening tag is not forwarded, so it stays at
                // level 0 and collects that scope's attributes itself. Otherwise it also receives
                // beginScope and starts at level 1.
                if (guardFlag == 0) {
                    level++;
                    return;
                }
            }
        }
        // pass event to delegate if available
        if (delegate != null) {
            delegate.beginScope(scope);
        }
        level++;
    }

    public void endScope(String scope) {
        // Decrementing first means closing the delegate's starting tag ends it here: end(), then
        // childFinished. The delegate is cleared before forwarding, so it never sees its own
        // closing tag.
        level--;
        if (level == 0 && delegate != null) {
            delegate.end();
            // for instance, we could pick up child result in here
            childFinished(delegate);
            delegate = null;
        }

        // pass event to delegate if available
        if (delegate != null) {
            delegate.endScope(scope);
        }
    }

    public void attribute(String key, String value) {
        if (level == 0) {
            addAttribute(key, value);
        }
        if (delegate != null) {
            delegate.attribute(key, value);
        }
    }

    public void attribute(String key, Number value) {
        if (level == 0) {
            addAttribute(key, value);
        }
        if (delegate != null) {
            delegate.attribute(key, value);
        }
    }

    /**
     * Stores the attribute value for later retrieval through {@link #getAttributes()}.
     */
    public void addAttribute(String key, Object value) {
        attributes.put(key, value);
    }

    /**
     * Transforms the attribute for key <code>key</code> to a boolean. At
     * this point, only non-zero Number values and values equal to the String "true" count
     * as true.
     */
    public boolean getBoolean(String key) {
        // Only a non-zero Number or exactly "true" count. The string "1" is false here, so callers
        // wanting it check for it themselves.
        Object o = attributes.get(key);
        if (o != null) {
            if (o instanceof Number) {
                return ((Number) o).intValue() != 0;
            }
            return "true".equals(o.toString());
        }
        return false;
    }

    public String getString(String key) {
        Object o = attributes.get(key);
        if (o != null) {
            // A missing key gives "", never null.
            return o.toString();
        }
        return "";
    }

    public double getDouble(String key) {
        Object o = attributes.get(key);
        if (o != null) {
            // Values must be Numbers; a String value makes the cast fail. A missing key gives 0.
            return ((Number) o).doubleValue();
        }
        return 0;
    }

    public double getDouble(String key, double defVal) {
        Object o = attributes.get(key);
        if (o != null) {
            return ((Number) o).doubleValue();
        }
        return defVal;
    }

    public int getInt(String key) {
        Object o = attributes.get(key);
        if (o != null) {
            return ((Number) o).intValue();
        }
        return 0;
    }

    public int getInt(String key, int defVal) {
        Object o = attributes.get(key);
        if (o != null) {
            return ((Number) o).intValue();
        }
        return defVal;
    }

    /**
     * Resets the attributes.
     */
    public void begin() {
        // Handlers are reused per scope, so the map returned by getItem is cleared when the next
        // scope begins.
        attributes.clear();
    }

    /**
     * Called when the scope of this parser ends, base implementation is empty.
     */
    public void end() {
    }

    /**
     * @return The attribute results.
     */
    public Object getItem() {
        return attributes;
    }

    /**
     * Callback after a child parser has ended, base implementation is empty.
     * Override in subclasses to get notified of end of a specific scope.
     */
    public void childFinished(BaseParser child) {
    }

    /**
     * @return The level. 0 means the current parser instance parses the current
     *         scope. A level > 0 means the current scope has one or more levels
     *         openend for prospective child parsers.
     */
    public int getLevel() {
        return level;
    }

    /**
     * @return The attributes.
     */
    public Map getAttributes() {
        return attributes;
    }

}
