/*
 * A Canvas page that stacks Items vertically and draws its own title, icon, background, top-right
 * image and scrolling ticker. UP and DOWN move the focus index, while LEFT, RIGHT and FIRE go to
 * the focused item. A FIRE the item does not use becomes a SELECT command, and all commands reach
 * the listener together with the focused item. Images that PageLoader fetches later land in icon,
 * bg or the getImages holder, followed by a repaint. With showPopup set, a focused line wider than
 * the screen is also wrapped into a box at the bottom.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import joca.Joca;

/**
 * A page screen: its items one under the other, UP/DOWN move the focus, LEFT/RIGHT/FIRE go to the
 * focused item. Commands go to the listener with the focused item.
 */
public class Form extends Canvas implements CommandListener {
    public boolean vAlign = true;
    public boolean showPopup;
    public Image icon;
    public Image bg;
    public int color;
    public int bgColor = 0xffffff;
    /**
     * A one-element holder, so an image loader can fill the top-right image after the form is
     * built.
     */
    private final Image[] images = new Image[1];
    private final Vector items = new Vector();
    /**
     * The focus position in items. On an empty form it is 0 and getCurrentItem returns null.
     */
    private int index;
    private Commands listener;

    public Form(String title) {
        setTitle(title);
        // Every form starts with REFERENCE; AlertFactory removes it for message pages.
        addCommand(Commands.REFERENCE);
        setCommandListener(this);
    }

    public void setListener(Commands listener) {
        this.listener = listener;
    }

    public void append(Item item) {
        items.addElement(item);
    }

    public int count() {
        return items.size();
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public Item getCurrentItem() {
        return (index < items.size()) ? (Item) items.elementAt(index) : null;
    }

    public Image[] getImages() {
        return images;
    }

    public void commandAction(Command cmd, Displayable screen) {
        if (listener != null)
            listener.handleCommand(cmd, getCurrentItem());
    }

    protected void keyPressed(int keyCode) {
        int action = getGameAction(keyCode);
        Item item = getCurrentItem();
        if ((action == UP) && (index > 0))
            index--;
        else if ((action == DOWN) && (index < items.size() - 1))
            index++;
        else if ((item != null) && (action == FIRE)) {
            // Records the focused item's image on the MIDlet before the item or the listener acts
            // on FIRE.
            Joca.getInstance().selectedOfferImage = item.getImage();
            // Items that return false on FIRE, such as GaugeItem or any item using the default,
            // turn it into a SELECT command for the listener.
            if (!item.keyPressed(action))
                commandAction(FormCommands.SELECT, this);
        } else if ((item != null) && ((action == LEFT) || (action == RIGHT)))
            item.keyPressed(action);
        // Repaints after every key, including keys that changed nothing.
        repaint();
    }

    protected void paint(Graphics g) {
        int width = getWidth();
        int height = getHeight();
        g.setColor(bgColor);
        g.fillRect(0, 0, width, height);
        if (bg != null)
            g.drawImage(bg, 0, 0, Graphics.TOP | Graphics.LEFT);
        if (images[0] != null)
            g.drawImage(images[0], width, 0, Graphics.TOP | Graphics.RIGHT);
        int y = 0;
        if (icon != null) {
            g.drawImage(icon, 0, 0, Graphics.TOP | Graphics.LEFT);
            y = icon.getHeight();
        }
        if (getTitle() != null) {
            g.setColor(color);
            g.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_MEDIUM));
            // The title starts 1 pixel in, or 2 pixels past the icon's right edge.
            g.drawString(getTitle(), (icon == null) ? 1 : icon.getWidth() + 2, 0,
                         Graphics.TOP | Graphics.LEFT);
            // The items begin below whichever is taller, the icon or the title line.
            y = Math.max(y, g.getFont().getHeight() + 2);
        }
        if (getTicker() != null) {
            // the display repaints a screen with a ticker, so the text scrolls by the clock
            String text = getTicker().getString();
            int span = width + g.getFont().stringWidth(text);
            g.setColor(color);
            // The x position cycles over span = width + text width, moving 1 pixel every 20 ms.
            // The text enters at the right edge and leaves fully off the left before it starts
            // again.
            g.drawString(text, width - (int) (System.currentTimeMillis() / 20 % span), y,
                         Graphics.TOP | Graphics.LEFT);
            y += g.getFont().getHeight() + 2;
        }

        // centre the items, or scroll until the focused one is shown
        int total = 0;
        int focusBottom = 0;
        // focusBottom ends as the distance from the top of the item list to the bottom edge of the
        // focused item.
        for (int i = 0; i < items.size(); i++) {
            total += ((Item) items.elementAt(i)).getHeight();
            if (i == index)
                focusBottom = total;
        }
        // Example: height 200, y 20 and total 100 start the items at 20 + 40 = 60. Otherwise the
        // list moves up only when the focused item's bottom would fall below the screen.
        if (vAlign && (y + total < height))
            y += (height - y - total) / 2;
        else if (y + focusBottom > height)
            y = height - focusBottom;
        for (int i = 0; i < items.size(); i++)
            y += ((Item) items.elementAt(i)).paint(g, y, width, i == index);

        Item item = getCurrentItem();
        // The popup appears only when the focused line is too wide, that is, when its row would be
        // cut off at the right.
        if (showPopup && (item != null) && (item.font().stringWidth(item.line()) > width))
            paintPopup(g, item.line(), item.font(), width, height);
    }

    /**
     * The whole text of the focused item, wrapped in a box at the bottom.
     */
    private void paintPopup(Graphics g, String text, Font font, int width, int height) {
        Vector lines = new Vector();
        // Greedy wrapping: a line ends before the character that would push it past width minus 4
        // pixels (2 of padding each side), or at the end of the text.
        for (int start = 0, end = 1; end <= text.length(); end++)
            if ((end == text.length())
                || (font.substringWidth(text, start, end + 1 - start) > width - 4)) {
                lines.addElement(text.substring(start, end));
                start = end;
            }
        // The box grows up from the bottom by the number of lines, plus 4 pixels of padding.
        int top = height - lines.size() * font.getHeight() - 4;
        g.setColor(0xffffcc);
        g.fillRect(0, top, width, height - top);
        g.setColor(0x000000);
        g.drawRect(0, top, width - 1, height - top - 1);
        g.setFont(font);
        for (int i = 0; i < lines.size(); i++)
            g.drawString((String) lines.elementAt(i), 2, top + 2 + i * font.getHeight(),
                         Graphics.TOP | Graphics.LEFT);
    }
}
