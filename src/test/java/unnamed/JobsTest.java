/*
 * Drives the running MIDlet through Phone's helpers. Each test serves markup pages from the
 * in-test HTTP server, opens them with PageLoader and checks the resulting screens, requests and
 * stored properties. Tests share one emulator, the history and the request log. For that reason
 * they register distinct page paths and compare request counts relative to a point in time, not
 * absolute values.
 */
package unnamed;

import handler.Media;
import java.io.*;
import java.lang.reflect.Field;
import java.util.*;
import javax.imageio.ImageIO;
import javax.microedition.lcdui.Command;
import javax.microedition.rms.RecordStore;
import joca.Joca;
import org.junit.*;

import static javax.microedition.lcdui.Canvas.*;
import static org.junit.Assert.*;
import static unnamed.Phone.*;

public class JobsTest {
    /**
     * An OK-type command used to fire a form's or alert's commandAction directly.
     */
    private final Command OK_CMD = new Command("OK", Command.OK, 0);

    @BeforeClass
    public static void startPhone() throws Exception {
        // start() returns at once after its first run, so one emulator serves every test.
        start();
    }

    @Test
    public void startShowsTheRootPage() {
        assertEquals("Root", first.getTitle());
    }

    @Test
    public void aPageBecomesItsScreens() {
        // The style property's entries 0 and 2 become text red and background green through
        // StyleResolver, as checked below on item 0.
        pages.put("/s.xml", "<jcl><prop n='style.x' v='ff0000,,00ff00'/><v>1</v><form><p style='x'>p</p>"
                + "<a>a</a><button>b</button><li>l</li><hr/><calc>={n}</calc><input id='n' value='v'/>"
                + "<textarea>t</textarea><gauge value='1' max='2'/><select><option>o</option></select>"
                + "<tab><option label='T'/></tab><p flags='4'>-</p><blink>-</blink><rsk/></form>"
                + "<form id='two' title='Two'/></jcl>");
        Form form = open("/s.xml");
        // Item lines are joined by '|'. The test expects "=v" for the calc of input n, the gauge
        // half filled at 1 of 2, and ">[T]" for the highlighted, selected tab. It expects no lines
        // for the flags='4' p, blink or rsk.
        assertEquals("p|> a|b|* l||=v|[v]|[t]|[#####     ] 1|>[ ]o|>[T]|", lines(form));
        form.setIndex(0);
        assertEquals(0xff0000, form.getCurrentItem().getColor(0));
        assertEquals(0x00ff00, form.getCurrentItem().getBgColor(0));
        assertEquals("Two", open("/s.xml#two").getTitle());
        // "#1" opens by zero-based form index, so it reaches the second form, "Two".
        assertEquals("Two", open("/s.xml#1").getTitle());
    }

    @Test
    public void linksAndBack() {
        pages.put("/l/a.xml", "<jcl><form><a href='b.xml'/><a href='/abs.xml'/><a href='#n'/><a href='#2'/>"
                + "</form><form id='n' title='N'><a back='true'/></form><form title='Last'/></jcl>");
        pages.put("/l/b.xml", "<jcl><form title='B'/></jcl>");
        pages.put("/abs.xml", "<jcl><form title='Abs'/></jcl>");
        Form a = open("/l/a.xml");
        assertEquals("B", press(a, 0, FIRE).getTitle());
        Joca.processCommand(new Command("Back", Command.BACK, 0));
        // Back returns to a.xml's first form, which has no title.
        assertSame(null, title());
        int fetched = requests.size();
        assertEquals("N", press(a, 2, FIRE).getTitle());
        // A "#n" link opens a form of the page already loaded, so no new request is made.
        assertEquals(fetched, requests.size());
        assertEquals("/l/a.xml#n", PageLoader.historyAt(1));
        // The back='true' link on form n returns to a's untitled form.
        assertEquals(null, press((Form) current(), 0, FIRE).getTitle());
        assertEquals("Abs", press(a, 1, FIRE).getTitle());
        press(a, 3, FIRE).commandAction(OK_CMD, null);
        assertEquals("Root", title());
    }

    @Test
    public void referenceOpensTheCref() {
        pages.put("/r.xml", "<jcl><form><p>x</p><p cref='/r2.xml'>y</p></form></jcl>");
        pages.put("/r2.xml", "<jcl><form title='R2'/></jcl>");
        Form form = open("/r.xml");
        // REFERENCE on an item without cref leaves the same screen showing.
        form.commandAction(Commands.REFERENCE, form);
        assertSame(form, current());
        form.setIndex(1);
        form.commandAction(Commands.REFERENCE, form);
        assertEquals("R2", title());
    }

    @Test
    public void submitValidatesSendsAndPreselects() {
        String options = "<option value='a'>A</option><option>b</option><option value='c'>C</option></select>";
        // The replace marks only options whose value attribute ends with "'>", so A and C become
        // selected and b stays unselected.
        pages.put("/f.xml", "<jcl><form><input id='name' label='Name' flags='1' askSaveId='saved'/>"
                + "<select id='c' type='2'>" + options.replace("'>", "' selected='true'>")
                + "<button id='go'/></form><form><a href='g.xml'/></form></jcl>");
        pages.put("/g.xml", "<jcl><form><input id='name' flags='8'/><select id='c' flags='8' type='2'>"
                + options + "</form></jcl>");
        Form form = open("/f.xml");
        // Index 2 is the button; the required Name is still empty, so an alert appears instead of
        // a request.
        Form alert = press(form, 2, FIRE);
        assertEquals("Invalid data", alert.getTitle());
        assertEquals("Name is required|", lines(alert));
        alert.commandAction(new Command("OK", Command.BACK, 0), alert);
        assertSame(form, current());
        form.setIndex(0);
        ((TextItem) form.getCurrentItem()).text = "Ann B";
        Form g = press(press(form, 2, FIRE), 0, FIRE);
        String request = requests.get(requests.size() - 1);
        assertTrue(request, request.startsWith("/g.xml?"));
        // Both selected values are joined by a comma and then encoded, giving "a%2Cc". The
        // button's id travels as submitId.
        for (String pair : new String[] {"name=Ann%20B", "c=a%2Cc", "submitId=go"})
            assertTrue(request, request.contains(pair));
        // g.xml's flags='8' fields are expected to show the values just submitted.
        assertEquals("[Ann B]|>[x]A [ ]b [x]C|", lines(g));
        // askSaveId stores the entered name as the property "saved".
        assertEquals("Ann B", Joca.getProperty("saved"));
    }

    @Test
    public void tabsAdvanceOrReload() {
        pages.put("/t.xml", "<jcl><form><tab selected='0'><option href='t1.xml'/><option href='t2.xml'/>"
                + "<option href='t3.xml'/></tab></form></jcl>");
        for (int i = 1; i <= 3; i++)
            pages.put("/t" + i + ".xml", "<jcl><form title='T" + i + "'/></jcl>");
        Form form = open("/t.xml");
        assertEquals("T1", press(form, 0, FIRE).getTitle());
        // Matching TabState.advance: current equals selected (0), so the selection moves to 1 and
        // T2 loads.
        form.commandAction(OK_CMD, form);
        assertEquals("T2", title());
        press(form, 0, LEFT);
        // After LEFT, current is 0 and selected is 1, so advance selects the highlighted tab and
        // T1 loads.
        form.commandAction(OK_CMD, form);
        assertEquals("T1", title());
    }

    @Test
    public void timedFollowUp() throws Exception {
        pages.put("/w.xml", "<jcl timeout='1' followup='/w2.xml'><form title='Wait'/></jcl>");
        pages.put("/w2.xml", "<jcl><form title='Followed'/></jcl>");
        pages.put("/v.xml", "<jcl timeout='1' followup='/v2.xml'><form/></jcl>");
        // v.xml's timer must not fire once w.xml replaces it; the check at the end waits past its
        // 1-second timeout.
        open("/v.xml");
        assertEquals("Wait", open("/w.xml").getTitle());
        await(() -> "Followed".equals(title()));
        Thread.sleep(1500);
        assertFalse(requests.contains("/v2.xml"));
    }

    @Test
    public void propsAreSetAndKeptWhenAsked() throws Exception {
        // The prop with t='TRUE' is expected in record 1 of store "joca"; the other is kept only
        // in memory.
        pages.put("/p.xml", "<jcl><prop n='kept' v='1' t='TRUE'/><prop n='mem' v='2'/></jcl>");
        PageLoader.open("/p.xml", false);
        assertEquals("2", Joca.getProperty("mem"));
        RecordStore store = RecordStore.openRecordStore("joca", false);
        String saved = new String(store.getRecord(1), "UTF-8");
        store.closeRecordStore();
        assertTrue(saved.contains("kept"));
        assertFalse(saved.contains("mem"));
    }

    @Test
    public void unknownHandlerOrMissingPageShowsTheError() {
        pages.put("/u.xml", "<jcl><widget instantiationErrorText='No widget'/></jcl>");
        assertEquals("No widget|", lines(open("/u.xml")));
        Object before = current();
        // The server answers 404 for unknown paths. OK (BACK) on the Error form returns to the
        // screen shown before.
        Form error = open("/missing.xml");
        assertEquals("Error", error.getTitle());
        error.commandAction(new Command("OK", Command.BACK, 0), error);
        assertSame(before, current());
    }

    /**
     * The area's "&amp;" reaches the camera as "&". The Media handler is read through the current
     * screen's this$0 field, its enclosing instance.
     */
    private static Media snapshot(String area) throws Exception { // what Capture does
        pages.put("/m.xml", "<jcl><media area='" + area + "'/><form title='After'/></jcl>");
        PageLoader.open("/m.xml", false);
        Field outer = current().getClass().getDeclaredField("this$0");
        outer.setAccessible(true);
        Media media = (Media) outer.get(current());
        new SnapshotTask(media, null);
        return media;
    }

    @Test
    public void snapshotOfTheAskedSizeThenNextPage() throws Exception {
        Media media = snapshot("encoding=png&amp;width=40&amp;height=30");
        await(() -> (current() instanceof Form) && "After".equals(title()));
        assertEquals(30, ImageIO.read(new ByteArrayInputStream(media.display.image)).getHeight());
        // No ImageIO writer exists for "nothing", so the camera throws MediaException; the Error
        // page shows and no image is stored.
        Media failed = snapshot("encoding=nothing");
        await(() -> (current() instanceof Form) && "Error".equals(title()));
        assertNull(failed.display.image);
    }

    @Test
    public void addListenerReplaysQueuedEvents() {
        MarkupDocument doc = new MarkupDocument("/x", "<jcl/>".getBytes());
        doc.listeners = new Hashtable();
        Vector<Object> seen = new Vector<>();
        doc.listeners.put("e", new Vector<>(Arrays.asList("one", "two")));
        // Events already queued under "e" are replayed to the new listener in order; "other" has
        // nothing queued, so it adds nothing.
        doc.addListener("e", seen::add);
        doc.addListener("other", seen::add);
        assertEquals(Arrays.asList("one", "two"), seen);
    }

    @Test
    public void imagesSpritesScalingAndSelectedOffer() {
        pages.put("/i.xml", "<jcl><form><img src='a.png#20,10,4/2'/><p img='a.png' w='50'/>"
                + "<a img='a.png' href='o.xml'/></form></jcl>");
        pages.put("/o.xml", "<jcl><form><img src='/client/selectedOffer.png'/></form></jcl>");
        Form form = open("/i.xml");
        form.setIndex(0);
        assertEquals(22, form.getCurrentItem().getHeight());
        form.setIndex(1);
        // w='50' is expected to scale the image to half the form width.
        assertEquals(form.getWidth() / 2, form.getCurrentItem().getImage().getWidth());
        form.setIndex(2);
        Object image = form.getCurrentItem().getImage();
        // The offer page's selectedOffer image is expected to be the same object as the link's
        // image on the previous page.
        assertSame(image, press(form, 2, FIRE).getCurrentItem().getImage());
    }
}
