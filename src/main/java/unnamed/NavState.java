/*
 * Tracks the elements of a document's pages by page number, plus extra key/value pairs, and reads
 * input values straight from their on-screen items. push files an element under the page in index,
 * creating empty pages as needed. valueOf feeds CommandLabel templates. validate checks the
 * required inputs of the page in index before writing its values and all pairs to ValueStore. Only
 * text, gauge and choice items have a value; any other content yields null and is skipped.
 */
package unnamed;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import joca.Joca;

/**
 * The elements of each page of a document, the page shown, and the values that a submit stores.
 */
public final class NavState {
    public int index;
    private final Vector pages = new Vector();
    private final Hashtable pairs = new Hashtable();

    public void push(ElementInfo info) {
        // Example: with no pages and index 2, empty pages 0 and 1 are created first, so the
        // element lands in page 2.
        while (pages.size() <= index)
            pages.addElement(new Vector());
        ((Vector) pages.elementAt(index)).addElement(info);
    }

    public ElementInfo find(Object content) {
        // Matches by identity, so it finds the entry for a given item object.
        return search(content, null);
    }

    public void put(String key, String value) {
        pairs.put(key, value);
    }

    /**
     * The current value of the input with that id, else the put() value, else "".
     */
    String valueOf(String key) {
        ElementInfo info = search(null, key);
        String value = (info == null) ? (String) pairs.get(key) : value(info);
        return (value == null) ? "" : value;
    }

    private ElementInfo search(Object content, String id) {
        for (int p = 0; p < pages.size(); p++) {
            Vector page = (Vector) pages.elementAt(p);
            for (int i = 0; i < page.size(); i++) {
                ElementInfo info = (ElementInfo) page.elementAt(i);
                // An id matches only when the element has a value, so an id shared with a
                // non-input element still finds the input. Pages are searched in order, so among
                // duplicates the earliest wins.
                if ((id == null) ? (info.content == content)
                                 : (id.equals(info.id) && (value(info) != null)))
                    return info;
            }
        }
        return null;
    }

    /**
     * Checks the inputs of page index; returns a message naming the first empty required one, or
     * stores every value and returns null.
     */
    public String validate() {
        // An index past the pages counts as an empty page: nothing fails, and only the pairs are
        // stored.
        Vector page = (index < pages.size()) ? (Vector) pages.elementAt(index) : new Vector();
        for (int i = 0; i < page.size(); i++) {
            ElementInfo info = (ElementInfo) page.elementAt(i);
            String value = value(info);
            // Only inputs with the lowest flag bit set and an empty value fail. The first one in
            // page order is reported, by its label if it has one, else by id.
            if ((value != null) && ((info.flags & 1) != 0) && (value.length() == 0)) {
                Object label = ((Item) info.content).label;
                return ((label == null) ? info.id : label) + " is required";
            }
        }
        // Values are stored only after every input has passed, so a failing page writes nothing.
        for (int i = 0; i < page.size(); i++) {
            ElementInfo info = (ElementInfo) page.elementAt(i);
            String value = value(info);
            if (value == null)
                continue;
            if (info.id != null)
                ValueStore.put(info.id, value);
            // askSaveId values are also kept across runs through Joca's record store.
            if (info.askSaveId != null)
                Joca.setProperty(info.askSaveId, value, false);
        }
        // Pairs set with put are stored on every successful validation, whichever page is shown.
        for (Enumeration keys = pairs.keys(); keys.hasMoreElements(); ) {
            String key = (String) keys.nextElement();
            ValueStore.put(key, (String) pairs.get(key));
        }
        return null;
    }

    private static String value(ElementInfo info) {
        if (info.content instanceof TextItem)
            return ((TextItem) info.content).text;
        if (info.content instanceof GaugeItem)
            return Integer.toString(((GaugeItem) info.content).value);
        if (!(info.content instanceof ChoiceItem))
            return null;
        boolean[] selected = ((ChoiceItem) info.content).selected;
        StringBuffer value = new StringBuffer();
        // A choice value is the values entries of the selected options joined by commas: selected
        // true, false, true with values a, b, c gives "a,c".
        for (int i = 0; i < selected.length; i++)
            if (selected[i])
                value.append((value.length() > 0) ? "," : "").append(info.values[i]);
        return value.toString();
    }
}
