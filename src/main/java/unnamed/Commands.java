/*
 * Receiver of commands from screens, plus shared Command objects that receivers compare by
 * identity, such as INIT and SHOW.
 */
package unnamed;

import javax.microedition.lcdui.Command;

public interface Commands {
    public static final Command INIT = new Command("Init", Command.SCREEN, 0);
    public static final Command SHOW = new Command("Show", Command.SCREEN, 0);
    public static final Command REFERENCE = new Command("Reference", Command.SCREEN, 2);
    public static final Command DONE = new Command("Done", Command.OK, 0);

    public void handleCommand(Command cmd, Object screen);
}
