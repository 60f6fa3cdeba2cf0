/*
 * A static store of submitted values, shared by the whole application. get falls back to a Joca
 * property and then to the default. query() turns the stored pairs into a percent-encoded query
 * string.
 */
package unnamed;

import java.util.Enumeration;
import java.util.Hashtable;

import joca.Joca;

/**
 * The values submitted since the last page; they go to the server as the next request's query.
 */
public final class ValueStore {
    private static final Hashtable values = new Hashtable();

    /**
     * Submitted values hide a property of the same key; a key found in neither place gives def.
     */
    public static String get(String key, String def) {
        String value = (String) values.get(key);
        if (value == null)
            value = Joca.getProperty(key);
        return (value == null) ? def : value;
    }

    public static void put(String key, String value) {
        values.put(key, value);
    }

    public static void clear() {
        values.clear();
    }

    /**
     * Pairs follow Hashtable enumeration order, not insertion order; an empty store gives "".
     */
    static String query() {
        StringBuffer query = new StringBuffer();
        for (Enumeration keys = values.keys(); keys.hasMoreElements(); ) {
            String key = (String) keys.nextElement();
            if (query.length() > 0)
                query.append('&');
            encode(query, key);
            query.append('=');
            encode(query, (String) values.get(key));
        }
        return query.toString();
    }

    /**
     * Percent-encodes each UTF-8 byte except letters, digits and "-_.~"; "a,c" becomes "a%2Cc" and
     * "Ann B" becomes "Ann%20B".
     */
    private static void encode(StringBuffer out, String s) {
        byte[] bytes;
        try {
            bytes = s.getBytes("UTF-8");
        } catch (java.io.UnsupportedEncodingException e) {
            // Falls back to the platform default encoding if UTF-8 is unavailable.
            bytes = s.getBytes();
        }
        for (int i = 0; i < bytes.length; i++) {
            // Masking gives 0..255, so b >> 4 and b & 15 both index within the 16 hex digits.
            int b = bytes[i] & 0xff;
            if (((b >= 'a') && (b <= 'z')) || ((b >= 'A') && (b <= 'Z'))
                || ((b >= '0') && (b <= '9')) || ("-_.~".indexOf(b) != -1))
                out.append((char) b);
            else
                out.append('%').append("0123456789ABCDEF".charAt(b >> 4))
                        .append("0123456789ABCDEF".charAt(b & 15));
        }
    }
}
