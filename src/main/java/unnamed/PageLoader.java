/*
 * Static loader that fetches pages and images over HTTP and keeps a history of opened URLs for
 * going back. open splits a URL at '#' and reuses a document from loading when one exists for the
 * path. Otherwise it fetches the path with the stored values appended as a query, then shows the
 * page named by the fragment. URLs without a scheme are prefixed with the "server" property.
 * Images are fetched, optionally scaled to a share of the screen width and cached by URL, then
 * placed on one of several target kinds before the current Form is repainted.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;
import javax.microedition.lcdui.Image;

import joca.Joca;

/**
 * Fetches pages and images from the server and keeps the history of the pages shown.
 */
public final class PageLoader {
    public static Hashtable loading = new Hashtable();
    public static Vector history = new Vector();
    private static final Hashtable images = new Hashtable();

    public static String historyAt(int n) {
        // n counts back from the newest entry, so historyAt(1) is the current page; n larger than
        // the history gives "".
        return (n > history.size()) ? "" : (String) history.elementAt(history.size() - n);
    }

    public static void open(String url, boolean replace) {
        if ("/client/_back".equals(url)) {
            // The last entry is kept, so going back from the first page reopens it.
            if (history.size() > 1)
                history.removeElementAt(history.size() - 1);
            // replace is true, so the reopened page is not added to history a second time.
            open(historyAt(1), true);
            return;
        }
        Joca app = Joca.getInstance();
        app.busy = true;
        try {
            int hash = url.indexOf('#');
            String path = (hash == -1) ? url : url.substring(0, hash);
            MarkupDocument doc = (MarkupDocument) loading.get(path);
            // A document found in loading is reused with no request, and so without the query
            // values.
            if (doc == null) {
                // only a page request carries the stored values, not its images
                String query = ValueStore.query();
                // Example: path "/a?x=1" with query "id=5" is fetched as "/a?x=1&id=5".
                if (query.length() > 0)
                    query = ((path.indexOf('?') == -1) ? '?' : '&') + query;
                doc = new MarkupDocument(path, fetch(path + query));
            }
            // Entries keep the fragment, so going back returns to the same page of a document.
            if (!replace)
                history.addElement(url);
            doc.showPage((hash == -1) ? "" : url.substring(hash + 1), replace);
        } catch (Exception e) {
            // false passes the current screen, so dismissing the error returns to it rather than
            // going back.
            Joca.showError(e, false);
        } finally {
            // Cleared in finally, so a failed load does not leave busy set.
            app.busy = false;
        }
    }

    /**
     * Puts the image on the target: an Item, a Form (its icon), a Form[] (that form's background)
     * or the Image[] holder of Form.getImages(); width is a percentage of the screen width.
     */
    public static void loadImage(MarkupDocument doc, final String url, final String width,
                                 final Object target, final String cache) {
        // asyncImages decides whether the fetch blocks the caller or runs on its own thread.
        if (doc.asyncImages)
            new Thread(new Runnable() {
                public void run() {
                    loadImage(url, width, target, cache);
                }
            }).start();
        else
            loadImage(url, width, target, cache);
    }

    private static void loadImage(String url, String width, Object target, String cache) {
        try {
            // The cache is read and filled only when cache is "true"; otherwise the image is
            // fetched each time.
            Image image = "true".equals(cache) ? (Image) images.get(url) : null;
            if (image == null) {
                byte[] data = fetch(url);
                image = scale(Image.createImage(data, 0, data.length), width);
                if ("true".equals(cache))
                    images.put(url, image);
            }
            if (target instanceof Item)
                ((Item) target).setImage(image);
            else if (target instanceof Form)
                ((Form) target).icon = image;
            else if (target instanceof Form[])
                ((Form[]) target)[0].bg = image;
            else
                ((Image[]) target)[0] = image;
            Object current = Joca.getInstance().getCurrent();
            // Only a Form on screen is repainted to show the new image.
            if (current instanceof Form)
                ((Form) current).repaint();
        } catch (Exception e) {
            Log.error("Cannot load image " + url, e);
        }
    }

    private static Image scale(Image image, String width) {
        if (Util.isBlank(width))
            return image;
        // A new Form's width serves as the screen width. Width "50" on a 240-pixel canvas gives w
        // 120, and a 200x100 image then gets h = 100 * 120 / 200 = 60.
        int w = Math.max(1, new Form(null).getWidth() * Integer.parseInt(width) / 100);
        int h = Math.max(1, image.getHeight() * w / image.getWidth());
        int[] from = new int[image.getWidth() * image.getHeight()];
        image.getRGB(from, 0, image.getWidth(), 0, 0, image.getWidth(), image.getHeight());
        int[] to = new int[w * h];
        // Nearest-neighbour sampling: each target pixel copies the source pixel at the same
        // relative row and column, and the true flag keeps alpha.
        for (int y = 0; y < h; y++)
            for (int x = 0; x < w; x++)
                to[y * w + x] = from[(y * image.getHeight() / h) * image.getWidth()
                                     + x * image.getWidth() / w];
        return Image.createRGBImage(to, w, h, true);
    }

    private static byte[] fetch(String url) throws IOException {
        int colon = url.indexOf(':');
        // A colon at index 1 to 5 counts as a scheme, as in "http:". With no colon, or one
        // elsewhere, the URL is taken as relative to the server.
        if ((colon <= 0) || (colon >= 6))
            url = Joca.getProperty("server") + url;
        HttpConnection connection = (HttpConnection) Connector.open(url);
        try {
            // Any status other than 200 becomes an IOException carrying the code and URL, which
            // callers log or show.
            if (connection.getResponseCode() != HttpConnection.HTTP_OK)
                throw new IOException(connection.getResponseCode() + " " + url);
            InputStream in = connection.openInputStream();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[1024];
            // Reads in 1 KB chunks until read returns -1 or 0.
            for (int n; (n = in.read(buffer)) > 0; )
                out.write(buffer, 0, n);
            in.close();
            return out.toByteArray();
        } finally {
            // Closed in finally, so the connection is released even when the status check or a
            // read throws.
            connection.close();
        }
    }
}
