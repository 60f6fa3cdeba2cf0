/*
 * Holds the SELECT command that Form sends on an unused FIRE, and a test for OK- or ITEM-type
 * commands, which SELECT passes.
 */
package unnamed;

import javax.microedition.lcdui.Command;

public final class FormCommands {
    public static final Command SELECT = new Command("Select", Command.ITEM, 0);

    public static boolean isFormCommand(Command cmd) {
        int type = cmd.getCommandType();
        return (type == Command.OK) || (type == Command.ITEM);
    }
}
