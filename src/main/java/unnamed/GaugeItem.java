/*
 * A numeric slider item: LEFT and RIGHT move its value between 0 and max, and it is drawn as a
 * ten-cell bar.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;

public class GaugeItem extends Item {
    public int value;
    private final int max;

    public GaugeItem(Object label, int value, int max) {
        this.label = label;
        this.value = value;
        this.max = max;
    }

    boolean keyPressed(int action) {
        if ((action == Canvas.LEFT) && (value > 0))
            value--;
        else if ((action == Canvas.RIGHT) && (value < max))
            value++;
        // FIRE is reported as unused, so Form turns it into SELECT.
        return action != Canvas.FIRE;
    }

    protected String text() {
        // Example: value 3 with max 7 gives full = 30 / 7 = 4, shown as "[####      ] 3"; a max of
        // 0 shows an empty bar.
        int full = (max == 0) ? 0 : value * 10 / max;
        return "[" + "##########".substring(0, full) + "          ".substring(full) + "] "
               + value;
    }
}
