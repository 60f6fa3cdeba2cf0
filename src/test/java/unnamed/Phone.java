/*
 * Runs the MIDlet headless in MicroEmulator against a local HTTP server. The server answers from
 * the pages map and logs every request URI. start() writes a JAD whose "server" property points at
 * that server, boots the emulator, and waits for the first Form. The other helpers read the
 * current screen, open pages, press keys and poll conditions.
 */
package unnamed;

import com.sun.net.httpserver.HttpServer;
import java.awt.image.BufferedImage;
import java.io.*;
import java.net.InetSocketAddress;
import java.util.*;
import java.util.function.BooleanSupplier;
import javax.imageio.ImageIO;
import joca.Joca;
import org.microemu.app.Headless;

import static org.junit.Assert.assertTrue;

/**
 * Starts the MIDlet in MicroEmulator's Headless against a page server of the test's own.
 */
class Phone {
    static final Map<String, String> pages = new HashMap<>();
    /**
     * A synchronized Vector, because the server's handler thread appends while tests read.
     */
    static final List<String> requests = new Vector<>();
    static Form first;

    static synchronized void start() throws Exception {
        if (first != null)
            return;
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        // A blank 40×40 PNG is returned for every path ending in .png.
        ImageIO.write(new BufferedImage(40, 40, BufferedImage.TYPE_INT_RGB), "png", png);
        HttpServer server = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
        server.createContext("/", exchange -> {
            requests.add(exchange.getRequestURI().toString());
            String path = exchange.getRequestURI().getPath();
            byte[] body = path.endsWith(".png") ? png.toByteArray()
                    : pages.getOrDefault(path, "").getBytes("UTF-8");
            // An empty body means an unknown path, answered 404.
            exchange.sendResponseHeaders(body.length == 0 ? 404 : 200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        pages.put("/", "<jcl><form title=\"Root\"/></jcl>");
        File jad = File.createTempFile("joca", ".jad");
        try (Writer out = new FileWriter(jad)) {
            out.write("MIDlet-1: Joca, , joca.Joca\nserver: http://localhost:"
                    + server.getAddress().getPort() + "\n");
        }
        Headless.main(new String[] {"--appclassloader", "system", "--propertiesjad", jad.getPath(),
                "joca.Joca"});
        await(() -> current() instanceof Form);
        first = (Form) current();
    }

    static Object current() {
        // Before the MIDlet instance exists, this returns null instead of failing.
        return (Joca.getInstance() == null) ? null : Joca.getInstance().getCurrent();
    }

    static String title() {
        return ((Form) current()).getTitle();
    }

    static Form open(String url) {
        PageLoader.open(url, false);
        return (Form) current();
    }

    static Form press(Form form, int index, int action) {
        form.setIndex(index);
        // Converts a game action such as FIRE into the device key code that keyPressed expects.
        form.keyPressed(form.getKeyCode(action));
        return (Form) current();
    }

    static String lines(Form form) {
        StringBuilder lines = new StringBuilder();
        for (int i = 0; i < form.count(); i++) {
            // setIndex moves the selection, so the form is left on its last item.
            form.setIndex(i);
            lines.append(form.getCurrentItem().line()).append('|');
        }
        return lines.toString();
    }

    static void await(BooleanSupplier condition) throws InterruptedException {
        // Polls up to 100 × 50 ms, about 5 seconds, then asserts so a timeout fails the test.
        for (int i = 0; (i < 100) && !condition.getAsBoolean(); i++)
            Thread.sleep(50);
        assertTrue(condition.getAsBoolean());
    }
}
