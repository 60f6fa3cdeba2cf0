package handler;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.control.VideoControl;

import joca.Joca;
import unnamed.Commands;
import unnamed.NavState;
import unnamed.PageHandler;
import unnamed.SnapshotTask;
import unnamed.XmlReader;

/**
 * The camera page (the media element): shows the camera, and Capture takes a snapshot of type
 * area.
 */
public class Media implements PageHandler, CommandListener {
    public Commands owner;
    public String area;
    private String path;
    private String src;
    public final View display = new View();
    private final Command capture = new Command(Joca.getText("capture.cmd"), Command.SCREEN, 0);
    private final Command back = new Command(Joca.getText("back.cmd"), Command.BACK, 0);
    private Player camera;
    private VideoControl video;
    private String error;

    public final class View extends Canvas {
        public byte[] image;

        protected void paint(Graphics g) {
            // The background is white only when there is an image or an error text to draw on it;
            // with neither, the live feed shows over black.
            g.setColor((image == null) && (error == null) ? 0x000000 : 0xffffff);
            g.fillRect(0, 0, getWidth(), getHeight());
            g.setColor(0x000000);
            if (image != null)
                g.drawImage(Image.createImage(image, 0, image.length), 0, 0,
                            Graphics.TOP | Graphics.LEFT);
            else if (error != null)
                g.drawString(error, 0, 0, Graphics.TOP | Graphics.LEFT);
        }
    }

    public Media() {
        display.addCommand(capture);
        display.addCommand(back);
        display.setCommandListener(this);
    }

    public void handle(Commands document, XmlReader in, NavState navigation) {
        owner = document;
        area = in.attr(null, "area");
        path = in.attr(null, "path");
        src = in.attr(null, "src");
        if (src == null)
            src = "capture://video";
    }

    public void handleCommand(Command cmd, Object screen) {
        // Only INIT and SHOW open the camera; any other command sent through the page-handler
        // route is ignored here.
        if ((cmd != INIT) && (cmd != SHOW))
            return;
        try {
            camera = Manager.createPlayer(src);
            camera.realize();
            video = (VideoControl) camera.getControl("VideoControl");
            video.initDisplayMode(VideoControl.USE_DIRECT_VIDEO, display);
            video.setVisible(true);
            camera.start();
        } catch (Exception e) {
            // A failure at any step keeps its message for the canvas to paint in place of the
            // feed; the canvas is still made current below.
            error = e.toString();
        }
        Joca.getInstance().setCurrent(display);
    }

    public void commandAction(Command cmd, Displayable screen) {
        if (cmd == capture)
            new SnapshotTask(this, path);
        else {
            // The camera is closed before the owner acts on the command, so the player is not left
            // running behind the next screen.
            finish();
            owner.handleCommand(cmd, null);
        }
    }

    public static VideoControl player(Media media) {
        return media.video;
    }

    public void finish() {
        if (camera != null)
            camera.close();
        // Cleared so that a second call to finish does not close the same player again.
        camera = null;
        display.repaint();
    }

    public static void setError(Media media, String error) {
        media.error = error;
        media.display.repaint();
    }
}
