/*
 * Base class for one row of a Form. Subclasses supply the text and may take keys, and the base
 * paints an optional background, an image and the "label text" line at the chosen alignment.
 * Colors are indexed by state, 0 normal and 1 focused, and Form passes the focused flag when
 * painting. An image may be a sprite sheet, from which paint cuts one cell using the frame number
 * and column count. getHeight and paint share the same height, which Form's layout sums rely on.
 */
package unnamed;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.ImageItem;

/**
 * One line of a Form: an optional image (or sprite frame), the label and the item's text.
 */
public abstract class Item {
    public Object label;
    public int layout;
    public boolean needsLoad = true;
    private Image image;
    /**
     * Frames are numbered from 1, so the default shows the first cell.
     */
    private int frame = 1;
    private int columns = 1;
    private int frameHeight;
    private int frameWidth;
    // state 0 normal, 1 focused; a background of -1 is not drawn
    private final int[] colors = {0x000000, 0xffffff};
    private final int[] bgColors = {-1, 0x3366cc};

    public void setLayout(int layout) {
        this.layout = layout;
    }

    public void setImage(Image image) {
        this.image = image;
    }

    public Image getImage() {
        return image;
    }

    /**
     * Shows frame (1 is the first) of an image cut into frames of frameWidth x frameHeight, in
     * rows of columns; a frameHeight of 0 shows the whole image.
     */
    public void setSprite(Image image, int frame, int columns, int frameHeight, int frameWidth,
                          int frameCount) {
        if (image != null)
            this.image = image;
        this.frame = frame;
        this.columns = columns;
        this.frameHeight = frameHeight;
        this.frameWidth = frameWidth;
    }

    public void setColor(int state, int color) {
        colors[state] = color;
    }

    public int getColor(int state) {
        return colors[state];
    }

    public void setBgColor(int state, int color) {
        bgColors[state] = color;
    }

    public int getBgColor(int state) {
        return bgColors[state];
    }

    protected abstract String text();

    /**
     * By default no key is used, so FIRE on such an item becomes a SELECT command.
     */
    boolean keyPressed(int action) {
        return false;
    }

    protected Font font() {
        return Font.getDefaultFont();
    }

    String line() {
        // The label and text are joined with a space; this is also the text Form wraps in its
        // popup.
        return (label == null) ? text() : label + " " + text();
    }

    int getHeight() {
        int height = font().getHeight();
        if (image != null)
            height = Math.max(height, spriteHeight());
        // One pixel of margin above and below the taller of text and image: a 16-pixel font with a
        // 20-pixel frame gives 22.
        return height + 2;
    }

    int paint(Graphics g, int y, int width, boolean focused) {
        int state = focused ? 1 : 0;
        int height = getHeight();
        if (bgColors[state] != -1) {
            g.setColor(bgColors[state]);
            g.fillRect(0, y, width, height);
        }
        String line = line();
        int w = font().stringWidth(line) + ((image == null) ? 0 : spriteWidth() + 2);
        // Right alignment leaves a 1-pixel margin. Centering 60 pixels of content in a 120-pixel
        // row puts x at 30.
        int x = (layout == ImageItem.LAYOUT_RIGHT) ? width - w - 1
                : (layout == ImageItem.LAYOUT_CENTER) ? (width - w) / 2 : 1;
        if (image != null) {
            // Example: with 3 columns, frame 5 is index 4, which is column 1, row 1, so the region
            // starts one frame width across and one frame height down.
            g.drawRegion(image, (frame - 1) % columns * spriteWidth(),
                         (frame - 1) / columns * spriteHeight(), spriteWidth(), spriteHeight(),
                         0, x, y + 1, Graphics.TOP | Graphics.LEFT);
            x += spriteWidth() + 2;
        }
        g.setColor(colors[state]);
        g.setFont(font());
        g.drawString(line, x, y + 1, Graphics.TOP | Graphics.LEFT);
        // The returned height is what Form adds to y to place the next row.
        return height;
    }

    private int spriteWidth() {
        // A frameHeight of 0 means the whole image is one frame, so both sizes come from the
        // image.
        return (frameHeight == 0) ? image.getWidth() : frameWidth;
    }

    private int spriteHeight() {
        return (frameHeight == 0) ? image.getHeight() : frameHeight;
    }
}
