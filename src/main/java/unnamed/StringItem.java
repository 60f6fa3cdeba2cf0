/*
 * A text item showing the toString of a fixed object in a chosen font style; kind 9 draws a
 * centered horizontal line instead of text.
 */
package unnamed;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public class StringItem extends Item {
    private final Object text;
    private final int kind;
    public int style;
    public int width;

    public StringItem(Object label, Object text, int kind) {
        this.label = label;
        this.text = text;
        this.kind = kind;
    }

    protected String text() {
        return (text == null) ? "" : text.toString();
    }

    protected Font font() {
        return Font.getFont(Font.FACE_SYSTEM, style, Font.SIZE_MEDIUM);
    }

    int getHeight() {
        // A line row takes 5 pixels instead of a text line's height.
        return (kind == 9) ? 5 : super.getHeight();
    }

    int paint(Graphics g, int y, int width, boolean focused) {
        if (kind != 9)
            return super.paint(g, y, width, focused);
        // The field width is a percentage of the row: 50 on a 240-pixel row gives a 120-pixel line
        // from x 60 to 180.
        int length = width * this.width / 100;
        g.setColor(getColor(focused ? 1 : 0));
        g.drawLine((width - length) / 2, y + 2, (width + length) / 2, y + 2);
        return getHeight();
    }
}
