/*
 * A text field edited on a separate screen. FIRE remembers the current screen and shows a TextBox
 * seeded with the text and an OK command. commandAction copies the edited string back, resets
 * caret and returns to the remembered screen. text() shows the text from caret onward, masked with
 * stars when bit 0 of mode is set.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.TextBox;

import joca.Joca;

public class TextItem extends Item implements CommandListener {
    public String text;
    public int caret;
    public int mode;
    private final int maxSize;
    private final int type;
    private Object back;
    private TextBox box;

    public TextItem(Object label, String text, int maxSize, int type) {
        this.label = label;
        this.text = (text == null) ? "" : text;
        this.maxSize = maxSize;
        this.type = type;
    }

    protected String text() {
        // A caret past the end is clamped, so substring gives "" instead of throwing; caret 10 on
        // "abc" shows "[]".
        String shown = text.substring(Math.min(caret, text.length()));
        if ((mode & 1) != 0) {
            StringBuffer stars = new StringBuffer();
            for (int i = 0; i < shown.length(); i++)
                stars.append('*');
            shown = stars.toString();
        }
        return "[" + shown + "]";
    }

    boolean keyPressed(int action) {
        if (action != Canvas.FIRE)
            return false;
        back = Joca.getInstance().getCurrent();
        box = new TextBox((label == null) ? "" : label.toString(), text, maxSize,
                          (type & ~0x4000) | (mode << 16));
        box.addCommand(new Command(Joca.getText("ok.cmd"), Command.OK, 0));
        box.setCommandListener(this);
        Joca.getInstance().setCurrent(box);
        return true;
    }

    /**
     * Whatever command arrives is handled as OK, because box carries only the OK command added
     * above.
     */
    public void commandAction(Command cmd, Displayable screen) {
        text = box.getString();
        caret = 0;
        Joca.getInstance().setCurrent(back);
    }
}
