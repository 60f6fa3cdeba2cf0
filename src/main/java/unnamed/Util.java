/*
 * Static helpers for sleeping, blank checks, splitting and notifying an observer.
 */
package unnamed;

import java.util.Vector;

public final class Util {
    public static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
        }
    }

    public static boolean isBlank(String s) {
        return (s == null) || (s.trim().length() == 0);
    }

    public static String[] split(String s, char separator) {
        Vector parts = new Vector();
        int from = 0;
        // Empty pieces are kept: "ff0000,,00ff00" gives three parts with "" in the middle. A null
        // s throws.
        for (int at; (at = s.indexOf(separator, from)) != -1; from = at + 1)
            parts.addElement(s.substring(from, at));
        parts.addElement(s.substring(from));
        String[] result = new String[parts.size()];
        parts.copyInto(result);
        return result;
    }

    public static void fire(Observer observer, Object event) {
        observer.update(event);
    }
}
