/*
 * A choice list drawn on one text line: LEFT and RIGHT move a cursor through the options, and FIRE
 * selects or toggles the option under it; selected holds each option's state.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Choice;

public class ChoiceItem extends Item {
    public final boolean[] selected;
    private final String[] options;
    /**
     * Choice.EXCLUSIVE, MULTIPLE or POPUP (only the option at the cursor is shown)
     */
    private final int type;
    private int cursor;

    public ChoiceItem(Object label, int type, String[] options) {
        this.label = label;
        this.type = type;
        this.options = options;
        selected = new boolean[options.length];
    }

    public void setSelected(int i, boolean on) {
        // For non-MULTIPLE types, turning one option on clears all the others first, so at most
        // one stays selected.
        if (on && (type != Choice.MULTIPLE))
            for (int j = 0; j < selected.length; j++)
                selected[j] = false;
        if (on)
            cursor = i;
        selected[i] = on;
    }

    boolean keyPressed(int action) {
        // Adding length before subtracting keeps the result non-negative: with 3 options, LEFT
        // from cursor 0 goes to 2. On FIRE, MULTIPLE flips the option and the other types always
        // turn it on.
        if (action == Canvas.LEFT)
            cursor = (cursor + options.length - 1) % options.length;
        else if (action == Canvas.RIGHT)
            cursor = (cursor + 1) % options.length;
        else if (action == Canvas.FIRE)
            setSelected(cursor, (type != Choice.MULTIPLE) || !selected[cursor]);
        // Returning true tells Form every key was used here, so FIRE never becomes a SELECT
        // command for this item.
        return true;
    }

    protected String text() {
        StringBuffer out = new StringBuffer();
        // Example: options a and b, cursor on b, a selected, type EXCLUSIVE gives " [x]a>[ ]b";
        // POPUP shows only ">[ ]b".
        for (int i = 0; i < options.length; i++)
            if ((type != Choice.POPUP) || (i == cursor))
                out.append((i == cursor) ? '>' : ' ').append(selected[i] ? "[x]" : "[ ]")
                        .append(options[i]);
        return out.toString();
    }
}
