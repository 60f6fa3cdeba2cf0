/*
 * Builds a pop-up message Form holding one text item and a single BACK-type command, and routes
 * that command when it is chosen.
 */
package unnamed;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Image;

import joca.Joca;

/**
 * Message pages. The one command goes back to next when given, else to the listener, else to
 * Joca.processCommand.
 */
public final class AlertFactory implements Commands {
    private final Commands listener;
    private final Joca app;
    private final Object next;

    private AlertFactory(Commands listener, Joca app, Object next) {
        this.listener = listener;
        this.app = app;
        this.next = next;
    }

    public static Form create(String title, Image image, String label, String text,
                              Commands listener, Joca app, Object next) {
        Form form = new Form(title);
        StringItem item = new StringItem(null, text, 0);
        item.setImage(image);
        form.append(item);
        form.showPopup = true;
        // The REFERENCE command every Form starts with is removed, so the OK label (or the given
        // label) is the only command.
        form.removeCommand(REFERENCE);
        form.addCommand(new Command((label == null) ? Joca.getText("ok.cmd") : label,
                                    Command.BACK, 0));
        form.setListener(new AlertFactory(listener, app, next));
        return form;
    }

    public void handleCommand(Command cmd, Object screen) {
        // next takes priority over listener. For example, showError with back false passes the
        // previous screen as next, so dismissing simply shows it again.
        if (next != null)
            app.setCurrent(next);
        else if (listener != null)
            listener.handleCommand(cmd, screen);
        else
            Joca.processCommand(cmd);
    }
}
