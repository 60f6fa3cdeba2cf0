/*
 * MIDlet entry point that restores saved string properties from a record store and then opens the
 * root page on a new thread. Two maps hold the properties: properties has every value for this
 * run, and saved has the subset kept across runs, both filled from record 1 at start. setProperty
 * rewrites all saved pairs as one record of UTF key/value strings whenever a persistent value
 * changes. getProperty falls back to the application descriptor, and getText maps a dotted key to
 * a dashed property name. The static instance is how other classes reach the display and the
 * current screen.
 */
package joca;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Enumeration;
import java.util.Hashtable;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;

import unnamed.AlertFactory;
import unnamed.Log;
import unnamed.PageLoader;

/**
 * The MIDlet: opens the root page of the server named by the property "server".
 */
public class Joca extends MIDlet implements Runnable {
    public static Joca instance;
    public boolean busy;
    public Image selectedOfferImage;
    private static final Hashtable properties = new Hashtable();
    // the properties that are kept across runs
    private static final Hashtable saved = new Hashtable();
    private Object current;

    public static Joca getInstance() {
        return instance;
    }

    protected void startApp() {
        // startApp runs again after a pause; this guard keeps the properties and the root page
        // from being loaded a second time.
        if (instance == this)
            return;
        instance = this;
        try {
            RecordStore store = RecordStore.openRecordStore("joca", true);
            // The store holds one record, read as readUTF key then value pairs until no bytes
            // remain.
            if (store.getNumRecords() > 0) {
                DataInputStream in = new DataInputStream(
                        new ByteArrayInputStream(store.getRecord(1)));
                while (in.available() > 0) {
                    String key = in.readUTF();
                    String value = in.readUTF();
                    saved.put(key, value);
                    properties.put(key, value);
                }
            }
            store.closeRecordStore();
        } catch (Exception e) {
            Log.error("Cannot read the saved properties", e);
        }
        // Loading the root page does network I/O, so it runs on its own thread rather than the one
        // that called startApp.
        new Thread(this).start();
    }

    public void run() {
        PageLoader.open("/", false);
    }

    protected void pauseApp() {
    }

    protected void destroyApp(boolean unconditional) {
    }

    public void setCurrent(Object screen) {
        // Recorded here so that showError and the image loader can read back the screen this class
        // last showed.
        current = screen;
        Display.getDisplay(this).setCurrent((Displayable) screen);
    }

    public Object getCurrent() {
        return current;
    }

    /**
     * Dismissing the error returns to the screen that was current, or, when back, goes back in
     * history.
     */
    public static void showError(Exception e, boolean back) {
        Log.error("Error", e);
        // The 5th argument (the listener) is null. With back, next is null too, so the alert's
        // BACK-type command falls through to processCommand and opens the previous history page.
        // Otherwise dismissing the alert shows the screen that was current again.
        instance.setCurrent(AlertFactory.create("Error", null, null, e.toString(), null, instance,
                                                back ? null : instance.getCurrent()));
    }

    public static void processCommand(Command cmd) {
        if (cmd.getCommandType() == Command.BACK)
            PageLoader.open("/client/_back", false);
        else if (cmd.getCommandType() == Command.EXIT)
            instance.notifyDestroyed();
    }

    /**
     * The JAD property of that name with '-' for '.', as MicroEmulator reads a JAD as a manifest.
     */
    public static String getText(String key) {
        String text = getProperty(key.replace('.', '-'));
        // A missing text returns the key itself, so an unset "ok.cmd" shows as "ok.cmd".
        return (text == null) ? key : text;
    }

    public static String getProperty(String key) {
        String value = (String) properties.get(key);
        // In-memory values, including those restored from the store, take priority over the
        // descriptor.
        return ((value == null) && (instance != null)) ? instance.getAppProperty(key) : value;
    }

    public static void setProperty(String key, String value, boolean memoryOnly) {
        properties.put(key, value);
        // A memory-only value lasts until the MIDlet exits and is never written to the store.
        if (memoryOnly)
            return;
        saved.put(key, value);
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            DataOutputStream out = new DataOutputStream(bytes);
            // The whole saved map is written, not just the changed key, because one record holds
            // every pair.
            for (Enumeration keys = saved.keys(); keys.hasMoreElements(); ) {
                String name = (String) keys.nextElement();
                out.writeUTF(name);
                out.writeUTF((String) saved.get(name));
            }
            byte[] data = bytes.toByteArray();
            RecordStore store = RecordStore.openRecordStore("joca", true);
            // The first save adds the record, which startApp then reads as record 1; later saves
            // overwrite record 1.
            if (store.getNumRecords() == 0)
                store.addRecord(data, 0, data.length);
            else
                store.setRecord(1, data, 0, data.length);
            store.closeRecordStore();
        } catch (Exception e) {
            Log.error("Cannot save " + key, e);
        }
    }
}
