package unnamed;

import javax.microedition.lcdui.Canvas;

public class ChoiceItem extends Item {
    public final boolean[] selected;
    private final String[] options;
    /**
     * 1 exclusive, 2 multiple, 4 popup (only the option at the cursor is shown)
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
        if (on && (type != 2))
            for (int j = 0; j < selected.length; j++)
                selected[j] = false;
        if (on)
            cursor = i;
        selected[i] = on;
    }

    boolean keyPressed(int action) {
        if (action == Canvas.LEFT)
            cursor = (cursor + options.length - 1) % options.length;
        else if (action == Canvas.RIGHT)
            cursor = (cursor + 1) % options.length;
        else if (action == Canvas.FIRE)
            setSelected(cursor, (type != 2) || !selected[cursor]);
        return true;
    }

    protected String text() {
        StringBuffer out = new StringBuffer();
        for (int i = 0; i < options.length; i++)
            if ((type != 4) || (i == cursor))
                out.append((i == cursor) ? '>' : ' ').append(selected[i] ? "[x]" : "[ ]")
                        .append(options[i]);
        return out.toString();
    }
}
