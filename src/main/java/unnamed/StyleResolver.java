package unnamed;

import java.util.Hashtable;

import joca.Joca;

/**
 * Colours from the property "style.<class>": a comma list of hex colours, entry 0 the text and
 * entry 2 the background.
 */
public final class StyleResolver {
    public static int resolve(String styleClass, int color, int kind) {
        String style = Joca.getProperty("style." + styleClass);
        if (style != null) {
            String[] colors = Util.split(style, ',');
            if ((kind < colors.length) && (colors[kind].trim().length() > 0))
                return Integer.parseInt(colors[kind].trim(), 16);
        }
        return color;
    }

    public static void apply(Hashtable attributes, Form form) {
        String style = (String) attributes.get("style");
        if (style != null) {
            form.color = resolve(style, form.color, 0);
            form.bgColor = resolve(style, form.bgColor, 2);
        }
    }
}
