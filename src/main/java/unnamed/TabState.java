package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;

/**
 * A tab bar: current is the tab highlighted, selected the tab whose page is shown.
 */
public class TabState extends Item {
    public Vector labels = new Vector();
    public Vector hrefs = new Vector();
    public int current;
    public int selected;
    public int initial;
    private final boolean fixed;

    public TabState(boolean fixed) {
        this.fixed = fixed;
    }

    public void addTab(Object label) {
        labels.addElement(label);
    }

    /**
     * The selection moves to the highlighted tab, or to the next one when that is selected.
     */
    public void advance() {
        selected = (current != selected) ? current : (selected + 1) % hrefs.size();
        current = selected;
    }

    boolean keyPressed(int action) {
        if (fixed || ((action != Canvas.LEFT) && (action != Canvas.RIGHT)))
            return false;
        current = (current + ((action == Canvas.LEFT) ? labels.size() - 1 : 1)) % labels.size();
        return true;
    }

    protected String text() {
        StringBuffer out = new StringBuffer();
        for (int i = 0; i < labels.size(); i++)
            out.append((i == current) ? '>' : ' ')
                    .append((i == selected) ? "[" + labels.elementAt(i) + "]"
                                            : String.valueOf(labels.elementAt(i)));
        return out.toString();
    }
}
