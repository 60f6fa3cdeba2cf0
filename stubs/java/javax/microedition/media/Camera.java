/*
 * Stand-in camera: its snapshot is a picture of the size asked for, encoded with javax.imageio.
 */
package javax.microedition.media;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;

import javax.imageio.ImageIO;
import javax.microedition.media.control.VideoControl;

import org.microemu.midp.media.BasicPlayer;

final class Camera extends BasicPlayer implements VideoControl {
    public Control getControl(String type) {
        return type.endsWith("VideoControl") ? this : null;
    }

    public Control[] getControls() {
        return new Control[] {this};
    }

    public String getContentType() {
        return "video/x-camera";
    }

    public void close() {
        setState(CLOSED);
    }

    public Object initDisplayMode(int mode, Object arg) {
        return null;
    }

    /**
     * Shows nothing, whereas a real VideoControl shows or hides the video.
     */
    public void setVisible(boolean visible) {
    }

    /**
     * Returns a generated gradient of the requested size, not a captured frame.
     */
    public byte[] getSnapshot(String imageType) throws MediaException {
        String encoding = "png";
        int width = 160;
        int height = 120;
        for (String part : String.valueOf(imageType).split("&")) {
            String value = part.substring(part.indexOf('=') + 1);
            if (part.startsWith("encoding="))
                encoding = value;
            else if (part.startsWith("width="))
                width = Integer.parseInt(value);
            else if (part.startsWith("height="))
                height = Integer.parseInt(value);
        }
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        for (int y = 0; y < height; y++)
            for (int x = 0; x < width; x++)
                image.setRGB(x, y, (x * 255 / width) << 16 | (y * 255 / height) << 8);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            if (!ImageIO.write(image, encoding, out))
                throw new MediaException("Cannot encode " + encoding);
        } catch (IOException e) {
            throw new MediaException(e.toString());
        }
        return out.toByteArray();
    }
}
